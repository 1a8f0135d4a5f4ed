package com.xpolog.plugins.common.interfaces.services.http;

/**
 * Stand-in for the host's body encoding enum: a body sent as it is, or a form encoded from a map.
 */
public enum BodyContentType {
	STRING, X_WWW_FORM_URL_ENCODED
}
