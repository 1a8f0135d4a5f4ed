/*
 * PluginLogger that discards every message and has nothing to release on dispose, for callers that
 * need a logger object but want no output.
 */
package api.logger;

public class NoOpLogger implements PluginLogger {

	@Override
	public void error(String message, Throwable t) {
		
	}

	@Override
	public void error(String message) {
		
	}

	public void warn(String message, Throwable t) {
		
	}

	public void warn(String message) {
		
	}

	public void info(String message, Throwable t) {
		
	}

	@Override
	public void info(String message) {
		
	}

	@Override
	public void debug(String message, Throwable t) {
		
	}

	@Override
	public void debug(String message) {
		
	}

	@Override
	public void dispose() {
		
	}


}
