package com.xpolog.plugins.common.interfaces.services.http;

/**
 * Stand-in for the host's HTTP response: the status code and the body as text.
 */
public class XpoLogHttpResponse {
	protected int statusCode;
	protected String content;

	public XpoLogHttpResponse(int statusCode, String content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getContent() {
		return content;
	}
}
