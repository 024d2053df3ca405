package com.hikvision.petrel_main.login.verifycode;

import com.hikvision.petrel.common.util.AppContext;
import com.hikvision.petrel_main.R;

public class VerifyCodeConfig {

	/**
	 * Characters drawn by VerifyCodeView.onDraw and asked for by LoginView.isVerifyCodeValid.
	 */
	public static int CHAR_COUNT = 4;
	public static int TEXT_SIZE = 36;
	
	//绘制干扰线的颜色 
	private static int[] LINE_COLORS = AppContext.getContext().getResources().getIntArray(R.array.verify_code_line_color_arr);

	public static int[] getLineColors() {
		return LINE_COLORS;
	}

}
