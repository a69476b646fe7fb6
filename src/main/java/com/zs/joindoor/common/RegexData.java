/*
 * Checks ID number format and, for 18-character numbers, the weighted checksum.
 */
package com.zs.joindoor.common;

/**
 * 输入格式校验
 */
public class RegexData {
	//18 位身份证前 17 位的加权因子
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	//校验码，下标为加权和除以 11 的余数
	private static final char[] ID_CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 身份证号码：15 位数字（旧号），或 17 位数字加校验码（数字或 X）
	 */
	public static boolean validateIdNumber(String idNumber) {
		if (idNumber.matches("\\d{15}")) {
			return true;
		}
		if (!idNumber.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits mod 11 picks the check character, e.g. remainder
		// 2 requires 'X'; a lowercase x passes after uppercasing.
		return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES[sum % 11];
	}
}
