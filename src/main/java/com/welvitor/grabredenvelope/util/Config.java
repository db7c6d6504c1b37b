package com.welvitor.grabredenvelope.util;

import android.graphics.Color;

/**
 * Common config
 */
public class Config {

	public static final int PTEDE_TIME = 1200; // 背景动画刷新时间
	public static final int POINT_NUM = 100; // 干扰点数目
	public static final int COLOR = Color.BLUE; // 验证码颜色
	/**
	 * TEXT_SIZE and TEXT_LENGTH are not final, so they can be changed at runtime.
	 */
	public static int TEXT_SIZE = 30; // 验证码字体大小
	public static int TEXT_LENGTH = 4; // 验证码长度
	public static final int LINE_NUM = 2; // 干扰线条数
}
