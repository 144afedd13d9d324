/*
 * Validates a merchant order and stops at the first failed rule. isValid stores check's result in
 * the static errorCode and returns true only when that result is null, so callers read errorCode
 * right after the call and each call overwrites it. Forbidden characters are checked first, then
 * required fields with their length and format rules, then optional fields.
 */
package com.welsalia.plugin.constants;

import com.welsalia.plugin.model.OrderMessage;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 校验商家订单；不通过时errorCode为Constants.errorMessages中的错误键
 */
public final class OrderValidator {
	/**
	 * Key of the last failure, or null after an order passes.
	 */
	public static String errorCode;

	public static boolean isValid(OrderMessage order) {
		errorCode = check(order);
		return errorCode == null;
	}

	private static String check(OrderMessage order) {
		// Every field except extend_param is scanned for angle brackets and quotes before any
		// other check.
		String[] values = { order.getMerchantCode(), order.getNotifyUrl(), order.getInterfaceVersion(),
				order.getSignType(), order.getSign(), order.getOrderNo(), order.getOrderTime(), order.getOrderAmount(),
				order.getProductName(), order.getRedoFlag(), order.getProductCode(), order.getProductNum(),
				order.getProductDesc(), order.getExtraReturnParam() };
		for (String value : values) {
			// Null values are skipped here; missing required fields are reported by the checks
			// below.
			if (value != null && Pattern.compile("[<>'\"]").matcher(value).find()) {
				return "PARAMETER_ILL";
			}
		}
		if (isEmpty(order.getMerchantCode())) {
			return "MERCHANT_CODE_IS_NULL";
		}
		if (order.getMerchantCode().length() > 32) {
			return "MERCHANT_CODE_TOO_LONG";
		}
		if (isEmpty(order.getNotifyUrl())) {
			return "NOTIFY_URL_IS_NULL";
		}
		if (order.getNotifyUrl().length() > 200) {
			return "NOTIFY_URL_IS_TOO_LONG";
		}
		if (!Pattern.compile("^https?://\\S+$").matcher(order.getNotifyUrl()).matches()) {
			return "ILLEGAL_URL_FORMAT";
		}
		if (isEmpty(order.getInterfaceVersion())) {
			return "INTERFACE_VERSION_IS_NULL";
		}
		// The version and sign type must equal the constants exactly, including case.
		if (!Constants.version.equals(order.getInterfaceVersion())) {
			return "ILLEGAL_INTERFACE_VERSION";
		}
		if (isEmpty(order.getSignType())) {
			return "SIGN_TYPE_IS_NULL";
		}
		if (!Constants.signType.equals(order.getSignType())) {
			return "ILLEGAL_SIGN_TYPE";
		}
		if (isEmpty(order.getSign())) {
			return "SIGN_IS_NULL";
		}
		if (isEmpty(order.getOrderNo())) {
			return "ORDER_NO_IS_NULL";
		}
		if (order.getOrderNo().length() > 64) {
			return "ORDER_NO_IS_TOO_LONG";
		}
		// Only letters, digits, underscore and hyphen are allowed.
		if (!Pattern.compile("^[A-Za-z0-9_-]+$").matcher(order.getOrderNo()).matches()) {
			return "ORDER_NO_IS_FORMAT";
		}
		if (isEmpty(order.getOrderTime())) {
			return "ORDER_TIME_IS_NULL";
		}
		SimpleDateFormat format = new SimpleDateFormat(Constants.dateFormat);
		// Non-lenient parsing rejects out-of-range parts, such as month 13, instead of rolling
		// them over.
		format.setLenient(false);
		try {
			// parse ignores trailing text, so formatting the parsed date and comparing it with the
			// input also rejects strings with extra characters or other layout differences.
			if (!format.format(format.parse(order.getOrderTime())).equals(order.getOrderTime())) {
				return "ILLEGAL_ORDER_TIME_FORMAT";
			}
		} catch (ParseException e) {
			return "ILLEGAL_ORDER_TIME_FORMAT";
		}
		if (isEmpty(order.getOrderAmount())) {
			return "ORDER_AMOUNT_IS_NULL";
		}
		// Digits with at most two decimals and no sign, so negatives fail here; "12.5" passes,
		// while "12.345" and ".5" fail.
		if (!Pattern.compile("^\\d+(\\.\\d{1,2})?$").matcher(order.getOrderAmount()).matches()) {
			return "ILLEGAL_ORDER_AMOUNT_FORMAT";
		}
		BigDecimal amount = new BigDecimal(order.getOrderAmount());
		// The bound is exclusive: 99999999.99 passes and 100000000 fails.
		if (amount.compareTo(new BigDecimal("100000000")) >= 0) {
			return "ORDER_AMOUNT_IS_TOO_LARGE";
		}
		// signum catches zero at any scale, e.g. "0.00".
		if (amount.signum() == 0) {
			return "ORDER_AMOUNT_ZERO";
		}
		if (isEmpty(order.getProductName())) {
			return "PRODUCT_NAME_IS_NULL";
		}
		if (order.getProductName().length() > 100) {
			return "PRODUCT_NAME_IS_TOO_LONG";
		}
		// Optional fields are checked only when present. product_num must be all digits and at
		// most 9 long, so its value stays below 10^9.
		if (!isEmpty(order.getProductNum()) && !Pattern.compile("^\\d+$").matcher(order.getProductNum()).matches()) {
			return "ILLEGAL_PRODUCT_NUM_FORMAT";
		}
		if (!isEmpty(order.getProductNum()) && order.getProductNum().length() > 9) {
			return "ILLEGAL_PRODUCT_TOO_LONG";
		}
		if (!isEmpty(order.getProductCode()) && order.getProductCode().length() > 60) {
			return "PRODUCT_CODE_IS_TOO_LONG";
		}
		if (!isEmpty(order.getProductDesc()) && order.getProductDesc().length() > 300) {
			return "PRODUCT_DESC_IS_TOO_LONG";
		}
		if (!isEmpty(order.getExtraReturnParam()) && order.getExtraReturnParam().length() > 100) {
			return "EXTRA_RETURN_PARAM_IS_TOO_LONG";
		}
		// When redo_flag is given, it must be exactly "0" or "1".
		if (!isEmpty(order.getRedoFlag()) && !order.getRedoFlag().equals("0") && !order.getRedoFlag().equals("1")) {
			return "ILLEGAL_REDO_FLAG";
		}
		return null;
	}

	/** 为空、全空白或为字符串"null"时返回true */
	private static boolean isEmpty(String value) {
		// A literal "NULL" merchant code therefore reports MERCHANT_CODE_IS_NULL rather than any
		// format error.
		return value == null || value.trim().length() <= 0 || "null".equalsIgnoreCase(value);
	}
}
