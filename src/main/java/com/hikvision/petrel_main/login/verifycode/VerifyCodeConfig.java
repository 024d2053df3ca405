package com.hikvision.petrel_main.login.verifycode;

import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel_main.R;

public class VerifyCodeConfig {

	/**
	 * onDraw and isVerifyCodeValid use a literal 4, so changing this field alone changes neither.
	 */
	public static int CHAR_COUNT = 4;
	public static int TEXT_SIZE = 36;
	
	//绘制干扰线的颜色 
	private static int[] LINE_COLORS = AppContext.getContext().getResources().getIntArray(R.array.verify_code_line_color_arr);

	public static int[] getLineColors() {
		return LINE_COLORS;
	}

}
