package com.xpolog.plugins.common.interfaces;

/**
 * Stand-in for the host's logger interface, which no registry serves: only the methods the
 * project's loggers implement.
 */
public interface XpoLogLogger {
	void error(String message, Throwable t);

	void error(String message);

	void info(String message);

	void debug(String message, Throwable t);

	void debug(String message);
}
