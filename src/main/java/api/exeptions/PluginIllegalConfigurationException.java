package api.exeptions;

/**
 * an exception that is thrown if there is configuration error that should be fixed so the system will continue without an error.
 * this means there is condition that should be handle
 */

public class PluginIllegalConfigurationException extends RuntimeException {
	
	public PluginIllegalConfigurationException() {
		super();
	}

	public PluginIllegalConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginIllegalConfigurationException(String message) {
		super(message);
	}

	public PluginIllegalConfigurationException(Throwable cause) {
		super(cause);
	}
}
