package com.xpolog.plugins.common.interfaces.services.http;

/**
 * Stand-in for the host's HTTP method enum: the methods the project sends.
 */
public enum CallType {
	GET, POST
}
