package com.hikvision.petrel.playlib;

public final class R {
    public static final class string {

		public static final int ERROR_CAS_MSG_PU_NO_RESOURCE = 0x7f0e0000;
		
		public static final int ERROR_DEVICE_PLAY_FAIL = 0x7f0e0001;
		
		public static final int ERROR_DEVICE_no_have_record = 0x7f0e0002;
		
		public static final int ERROR_DEVICE_query_record_fail = 0x7f0e0003;
		
		public static final int ERROR_INNER_STREAM_TIMEOUT = 0x7f0e0004;
		
		public static final int ERROR_NO_ACCESSTOKE = 0x7f0e0005;
		
		public static final int ERROR_NO_EZVIZ_DEVICE_INFO = 0x7f0e0006;
		
		public static final int ERROR_NO_INIT_EZVIZ = 0x7f0e0007;
		
		public static final int ERROR_STREAM_VTDU_STATUS_546 = 0x7f0e0008;
		
		public static final int ERROR_TRANSF_ACCESSTOKEN_ERROR = 0x7f0e0009;
		
		public static final int ERROR_TRANSF_DEVICE_OFFLINE = 0x7f0e000a;
		
		public static final int ERROR_device_connect_fail = 0x7f0e000b;
		
    }
    public static final class raw {
        /** 拍照提示音 */
        public static final int paizhao=0x7f0d0002;
        public static final int record=0x7f0d0003;
    }
    
    public static final class layout {
        /** 三角按钮容器 */
        public static final int layout_ptz_gesture_arrow_all_container=0x7f0a005b;
        /** 扩大区域 */
        public static final int layout_ptz_gesture_arrow_enlargement=0x7f0a005c;
        /** 缩小区域 */
        public static final int layout_ptz_gesture_arrow_shrink=0x7f0a005d;
        /** 云台手势 */
        public static final int view_ptz_gesture=0x7f0a0072;
    }
    
    public static final class id {
        
        /** 箭头  up */
        public static final int arrow_up=0x7f080028;
        /** 箭头  down */
        public static final int arrow_down=0x7f08001b;
        /** 箭头  left */
        public static final int arrow_left=0x7f08001d;
        /** 箭头  right */
        public static final int arrow_right=0x7f080020;
        /** 箭头  left_up */
        public static final int arrow_left_up=0x7f08001f;
        /** 箭头   left_down */
        public static final int arrow_left_down=0x7f08001e;
        /** 箭头   right_down */
        public static final int arrow_right_down=0x7f080021;
        /** 箭头   right_up */
        public static final int arrow_right_up=0x7f080022;
        
        /** 箭头的容器  扩大区域 */
        public static final int arrow_enlargement_layout=0x7f08001c;
        /** 箭头的容器  缩小区域 */
        public static final int arrow_shrink_layout=0x7f080023;
        /** 箭头的容器  区域 */
        public static final int arrow_all_layout=0x7f08001a;
        
        /** 箭头  向左上（加） */
        public static final int arrow_add_left_up = 0x7f080017;
        /** 箭头  向右上（加） */
        public static final int arrow_add_right_up = 0x7f080019;
        /** 箭头  向左下（加） */
        public static final int arrow_add_left_down = 0x7f080016;
        /** 箭头  向右下（加） */
        public static final int arrow_add_right_down = 0x7f080018;
        
        /** 箭头  向左上（减） */
        public static final int arrow_sub_left_up = 0x7f080025;
        /** 箭头  向右上（减） */
        public static final int arrow_sub_right_up = 0x7f080027;
        /** 箭头  向左下（减） */
        public static final int arrow_sub_left_down = 0x7f080024;
        /** 箭头  向右下（减） */
        public static final int arrow_sub_right_down = 0x7f080026;
        
    }
    public static final class drawable {
        public static final int image_recent_play_default=0x7f070152;

        /** 箭头动画, 上 **/
        public static final int animation_arrow_up_list= 0x7f070052;
        
        /** 箭头动画, 右 **/
        public static final int animation_arrow_right_list= 0x7f070050;
        
        /** 箭头动画, 下 **/
        public static final int animation_arrow_down_list=  0x7f07004b;
        
        /** 箭头动画, 左 **/
        public static final int animation_arrow_left_list= 0x7f07004d;
        
        /** 箭头动画, 左上 **/
        public static final int animation_arrow_left_up_list=0x7f07004e;
        
        /** 箭头动画, 左下 **/
        public static final int animation_arrow_left_down_list=0x7f07004c;
        
        /** 箭头动画, 右上 **/
        public static final int animation_arrow_right_up_list=0x7f070051;
        
        /** 箭头动画, 右下 **/
        public static final int animation_arrow_right_down_list=0x7f07004f;
        
        /** ic_arrow_X_1 **/
        public static final int ic_arrow_left_1 = 0x7f07009d;        
        public static final int ic_arrow_right_1 = 0x7f0700a6;       
        public static final int ic_arrow_down_1 = 0x7f07009a;        
        public static final int ic_arrow_up_1 = 0x7f0700b0;
        public static final int ic_arrow_left_down_1 = 0x7f0700a0; 
        public static final int ic_arrow_right_down_1 = 0x7f0700a9;
        public static final int ic_arrow_left_up_1 = 0x7f0700a3; 
        public static final int ic_arrow_right_up_1 = 0x7f0700ac; 
        
        /** ic_arrow_X_2 **/
        public static final int ic_arrow_left_2 = 0x7f07009e;      
        public static final int ic_arrow_right_2 = 0x7f0700a7;        
        public static final int ic_arrow_down_2 = 0x7f07009b;   
        public static final int ic_arrow_up_2 = 0x7f0700b1;
        public static final int ic_arrow_left_down_2 = 0x7f0700a1;  
        public static final int ic_arrow_right_down_2 = 0x7f0700aa;
        public static final int ic_arrow_left_up_2 = 0x7f0700a4;    
        public static final int ic_arrow_right_up_2 = 0x7f0700ad;  
 
        /** ic_arrow_X_3 **/
        public static final int ic_arrow_left_3 = 0x7f07009f;        
        public static final int ic_arrow_right_3 = 0x7f0700a8;         
        public static final int ic_arrow_down_3 = 0x7f07009c;        
        public static final int ic_arrow_up_3 = 0x7f0700b2;
        public static final int ic_arrow_left_down_3 = 0x7f0700a2;   
        public static final int ic_arrow_right_down_3 = 0x7f0700ab;
        public static final int ic_arrow_left_up_3 = 0x7f0700a5;   
        public static final int ic_arrow_right_up_3 = 0x7f0700ae;  

    }
    public static final class dimen {
        /** Default watermarkHeight */
        public static final int realplay_watermark_height=0x7f060072;
        /** Default watermarkWidth */
        public static final int realplay_watermark_width=0x7f060073;
        
    }

}
