package com.student.base.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalvolin.student.R;

/**
 * 图片加载显示参数：头像用 ic_launcher，图片用 tw_img 占位
 */
public class ImageUtils {

	private static DisplayImageOptions build(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/** 用户头像 */
	public static DisplayImageOptions getImageOption() {
		return build(R.drawable.ic_launcher);
	}

	/** 老师头像 */
	public static DisplayImageOptions getImagetxTeacherOption() {
		return build(R.drawable.ic_launcher);
	}

	/** 老师列表头像 */
	public static DisplayImageOptions getImageTeacherOption() {
		return build(R.drawable.ic_launcher);
	}

	/** 首页广告 */
	public static DisplayImageOptions getBannerOption() {
		return build(R.drawable.tw_img);
	}

	/** 问题图片 */
	public static DisplayImageOptions getImageWtOption() {
		return build(R.drawable.tw_img);
	}
}
