/*
 * Compile-time constants that share one namespace. The arrays are paired by index, so entries that
 * belong together sit at the same position.
 */
package com.velrelor.util;

import com.velrelor.R;
import com.velrelor.adapter.CateListAdapter;

/**
 * Constants shared by Main, the adapters and the dialogs.
 */
public interface Const {
	/**
	 * Sets how CateListAdapter shows category descriptions.
	 */
	CateListAdapter.DescriptionDisplayMode CATE_DESCRIPTION_DISPLAY_MODE = CateListAdapter.DescriptionDisplayMode.ALL_IF_ONLY_ONE;
	/**
	 * The apps SupportingApk looks for: the two weibo clients that share buttons send to.
	 */
	String[] SUPPORT_PACKAGE_NAME = { "com.sina.weibo", "com.tencent.WBlog" };
	/**
	 * SINA_WEIBO and TENCENT_WEIBO index into SUPPORT_PACKAGE_NAME and must follow its order.
	 */
	int SINA_WEIBO = 0;
	int TENCENT_WEIBO = 1;
	/**
	 * The splash's animations, each with its duration in ms.
	 */
	int[] SPLASH_ANIM_PATTERN_1_ANIMARRAY = { R.anim.fade_in, R.anim.push_up_in };
	/**
	 * Each duration pairs by index with SPLASH_ANIM_PATTERN_1_ANIMARRAY: 1000 ms for the first
	 * animation and 800 ms for the second. The two arrays must stay the same length.
	 */
	int[] SPLASH_ANIM_PATTERN_1_DURATIONARRAY = { 1000, 800 };
}
