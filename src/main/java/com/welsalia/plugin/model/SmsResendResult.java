/*
 * Wraps the SMS-code resend reply by passing its field map to GatewayResult.
 */
package com.welsalia.plugin.model;

import java.util.Map;

/** 重发短信验证码应答（mobile_pay_getcode） */
public class SmsResendResult extends GatewayResult {
	public SmsResendResult(Map<String, String> fields) {
		super(fields);
	}
}
