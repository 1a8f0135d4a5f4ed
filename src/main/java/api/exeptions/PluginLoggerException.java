/*
 * Unchecked exception that PluginLoggerImpl throws when its log file cannot be created, written or
 * closed.
 */
package api.exeptions;

public class PluginLoggerException extends RuntimeException {
	public PluginLoggerException() {
		super();
	}

	public PluginLoggerException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginLoggerException(String message) {
		super(message);
	}

	public PluginLoggerException(Throwable cause) {
		super(cause);
	}

}
