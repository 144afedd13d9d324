/*
 * Base type for gateway replies that holds the parsed tag-to-text map. Subclasses read their own
 * tags through the package-visible fields map, and absent tags come back as null.
 */
package com.welsalia.plugin.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 支付网关应答报文的字段（按标签名）
 */
public class GatewayResult implements Serializable {
	final Map<String, String> fields;

	public GatewayResult(Map<String, String> fields) {
		this.fields = fields;
	}

	public String getStatus() {
		return fields.get("status");
	}

	public String getSign() {
		return fields.get("sign");
	}

	public String getToken() {
		return fields.get("token");
	}

	public String getErrorCode() {
		return fields.get("error_code");
	}
}
