package com.welsalia.plugin.constants2;

public final class Constants {
	
	public static final class DialogText {
		public static String noNetworkText ="当前没有可用网络";
		public static String loadingText = "正在为您加载...";
		public static String cancelText = "取消";
		public static String confirmText = "确定";
		public static String reminderTitle = "温馨提示";
	}
	
	
	public static final class DrawableIds {
		public static  String basePath = "/com/welsalia/plugin/resource/drawable/";
		public static final String welsaliaBgPath = basePath + "welsalia_bg.png";
		public static final String welsaliaLoadingPath = basePath + "welsalia_loading.png";
		public static final String welsaliaDialogBgPath = basePath + "welsalia_dialog_bg.9.png";
		public static final String checkboxFalsePath = basePath + "checkbox_false.png";
		public static final String checkboxTruePath = basePath + "checkbox_true.png";
		public static final String clearEditNormalPath = basePath + "clear_edit_n.png";
		public static final String filterCheckedPath = basePath + "filter_checked.png";
		public static final String imgBackPath = basePath + "img_back.png";
		public static final String imgBtnBgNormalPath = basePath + "img_btnbg_n.9.png";
		public static final String imgBtnBgPressedPath = basePath + "img_btnbg_p.9.png";
		public static final String imgDetailPath = basePath + "img_detail.9.png";
		public static final String imgWelsaliaLogoPath = basePath + "img_welsalia_logo.png";
		public static final String topTitleBgPath = basePath + "top_title_bg.9.png";
		public static final String btnBlackTruePath = basePath + "btn_black_true.9.png";
		public static final String itemClickTruePath = basePath + "item_click_true.9.png";
		public static final String titleBackground = topTitleBgPath;
		public static final String titleBarBackground = topTitleBgPath;
		public static final String backIcon = imgBackPath;
		public static final String helpIcon = imgWelsaliaLogoPath;
		public static final String logoIcon = imgWelsaliaLogoPath;
		public static final String titleRightIcon = imgWelsaliaLogoPath;
		public static final String arrowIcon = imgDetailPath;
		public static final String listBackground = itemClickTruePath;
		public static final String progressDrawable = welsaliaLoadingPath;
	}
	

}
