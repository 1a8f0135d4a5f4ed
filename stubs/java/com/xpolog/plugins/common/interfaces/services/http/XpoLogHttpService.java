package com.xpolog.plugins.common.interfaces.services.http;

import java.io.IOException;

/**
 * Stand-in for the host's HTTP service interface, which no registry serves.
 */
public interface XpoLogHttpService {
	XpoLogHttpResponse sendMessage(XpoLogHttpMessageProperties messageProperties) throws IOException;
}
