/*
 * Writes log messages to an optional file and optionally to standard output, dropping messages
 * below a configured level. The constructor only makes sure the file and its parent directories
 * exist; the stream is opened lazily on the first message that passes the level check, and later
 * messages reuse it. Each level method compares the configured level with its own and hands
 * accepted messages to printMessage, and the one-argument forms pass a null throwable. dispose
 * closes the writer and the stream, so it belongs after the last log call.
 */
package api.logger;

import api.exeptions.PluginLoggerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class PluginLoggerImpl implements PluginLogger {

	protected File outputFile;
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	private boolean printToConsole;
	private LoggingLevel loggingLevel;

	/**
	 * Lower numbers are more verbose; a message is printed when the configured level's number is
	 * at most the message's number.
	 */
	public enum LoggingLevel {
		ERROR(3),
		WARN(2),
		INFO(1),
		DEBUG(0);

		public final int level;

		LoggingLevel(int level) {
			this.level = level;
		}
	}

	public PluginLoggerImpl(Path filePath, boolean printToConsole, LoggingLevel loggingLevel) {
		this.printToConsole = printToConsole;
		this.loggingLevel = loggingLevel;
		if (filePath != null) {
			try {
				Path parentPath = filePath.getParent();
				if (parentPath != null) {
					File parentDir = parentPath.toFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
				}
				File file = filePath.toFile();
				if (!file.exists()) {
					file.createNewFile();
				}

				outputFile = file;
			} catch (IOException e) {
				throw new PluginLoggerException("failed to initalize file ");
			}

		}
	}

	public void printMessage(String message, Throwable t) {
		try {
			if (outputFile != null) {
				if (fos == null) {
					// Opened without append mode, so the first write by this logger instance
					// truncates whatever the file already held.
					fos = new FileOutputStream(outputFile);
					osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
				}

				osw.write(message + "\n");
				if (t != null) {
					String stacktrace = ExceptionUtils.getStackTrace(t);
					osw.write(stacktrace);
				}
				osw.flush();
			}
		} catch (IOException e) {
			throw new PluginLoggerException("logger failed to log", e);
		}

		if (printToConsole) {
			System.out.println(message);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void dispose() {
		try {
			if (osw != null) {
				osw.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			throw new PluginLoggerException("failed to close the logger", e);
		}

	}

	@Override
	public void error(String message, Throwable t) {
		// With the logger set to WARN (2), error passes because 2 <= 3, while debug is dropped
		// because 2 > 0.
		if (loggingLevel.level <= LoggingLevel.ERROR.level) {
			printMessage(message, t);
		}
	}

	@Override
	public void error(String message) {
		error(message, null);
	}

	public void warn(String message, Throwable t) {
		if (loggingLevel.level <= LoggingLevel.WARN.level) {
			printMessage(message, t);
		}
	}

	public void warn(String message) {
		warn(message, null);
	}

	public void info(String message, Throwable t) {
		if (loggingLevel.level <= LoggingLevel.INFO.level) {
			printMessage(message, t);
		}
	}

	@Override
	public void info(String message) {
		info(message, null);
	}

	@Override
	public void debug(String message, Throwable t) {
		if (loggingLevel.level <= LoggingLevel.DEBUG.level) {
			printMessage(message, t);
		}

	}

	@Override
	public void debug(String message) {
		debug(message, null);

	}

}
