/*
 * Unchecked exception, so callers need not declare it; each of its four constructors only passes
 * the message and cause to RuntimeException.
 */
package api.exeptions;

public class PluginErrorResponseException extends RuntimeException {

	public PluginErrorResponseException() {
		super();
	}

	public PluginErrorResponseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginErrorResponseException(String message) {
		super(message);
	}

	public PluginErrorResponseException(Throwable cause) {
		super(cause);
	}

}
