package com.xpolog.plugins.common.interfaces.services.http;

import java.util.Map;

/**
 * Stand-in for the host's description of one HTTP request. The body is either a String or a map
 * of form fields.
 */
public class XpoLogHttpMessageProperties {
	protected String baseUrl;
	protected Map<String, String> headerProperties;
	protected Map<String, String> params;
	protected CallType callType;
	protected Object messageBody;
	protected BodyContentType bodyContentType;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public Map<String, String> getHeaderProperties() {
		return headerProperties;
	}

	public void setHeaderProperties(Map<String, String> headerProperties) {
		this.headerProperties = headerProperties;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public Object getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setMessageBody(Map<String, String> messageBody) {
		this.messageBody = messageBody;
	}

	public BodyContentType getBodyContentType() {
		return bodyContentType;
	}

	public void setBodyContentType(BodyContentType bodyContentType) {
		this.bodyContentType = bodyContentType;
	}
}
