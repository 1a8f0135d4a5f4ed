package api.exeptions;

/**
 * this exception means that even tough the code is logicaly set up it is not in the expected place. it is a bug indicator.
 */
public class PluginIllegalStateException  extends RuntimeException  {
	
	public PluginIllegalStateException() {
		super();
	}

	public PluginIllegalStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginIllegalStateException(String message) {
		super(message);
	}

	public PluginIllegalStateException(Throwable cause) {
		super(cause);
	}

}
