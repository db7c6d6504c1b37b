/*
 * Makes a code of Config.TEXT_LENGTH random digits 0 to 9 and checks typed input against it.
 */
package com.welvitor.grabredenvelope.util;

import java.util.Random;

/**
 * 类说明：图形验证码
 */
public class CheckUtil {

	private static Random random = new Random();

	public static int[] getCheckNum() {
		int[] checkNum = new int[Config.TEXT_LENGTH];
		for (int i = 0; i < checkNum.length; i++) {
			checkNum[i] = random.nextInt(10);
		}
		return checkNum;
	}

	public static boolean checkNum(String input, int[] checkNum) {
		StringBuilder sb = new StringBuilder();
		for (int num : checkNum) {
			sb.append(num);
		}
		// Digits are joined without separators, so {3,0,7} matches only "307".
		return sb.toString().equals(input);
	}
}
