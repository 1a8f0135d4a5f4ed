package api.exeptions;

/**
 * this means the plugin cant initialized in order we got bad system config.
 */
public class PluginBadConfigException extends RuntimeException {

	public PluginBadConfigException() {
		super();
	}

	public PluginBadConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginBadConfigException(String message) {
		super(message);
	}

	public PluginBadConfigException(Throwable cause) {
		super(cause);
	}

}
