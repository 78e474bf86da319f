package com.bratarel.loginlib.util;

public class StringUtils {

	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 身份证号校验: 15 digits (old numbers), or 17 digits and a check code (digit or upper-case X)
	 * that matches the weighted sum of the first 17 (GB 11643).
	 */
	public static boolean isValiIdCardNo(String idCardNo) {
		if (idCardNo == null) {
			return false;
		}
		if (idCardNo.matches("\\d{15}")) {
			return true;
		}
		if (!idCardNo.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCardNo.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
		}
		return ID_CARD_CHECK_CODES[sum % 11] == idCardNo.charAt(17);
	}
}
