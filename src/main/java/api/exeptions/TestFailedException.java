package api.exeptions;

/**
 * Thrown by a runner when the plugin under test fails a check.
 */
public class TestFailedException extends RuntimeException {

	/**
	 * Keeps the underlying failure as the cause, so its stack trace stays attached to the report.
	 */
	public TestFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	public TestFailedException(String message) {
		super(message);
	}

}
