/*
 * Checks that a PluginLoggerImpl set to WARN keeps error and warn messages and drops info and
 * debug ones. This holds both in its log file and on standard output, which TestSupport.stdoutOf
 * captures.
 */
package api.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestSupport;

class PluginLoggerImplTest {

    @Test
    void dropsMessagesBelowItsLevelInFileAndConsole(@TempDir Path dir) throws Throwable {
        // The logs folder does not exist yet, and the test reads the file afterwards, so the
        // logger has to create it.
        Path file = dir.resolve("logs").resolve("log.txt");
        String console = TestSupport.stdoutOf(() -> {
            PluginLoggerImpl logger = new PluginLoggerImpl(file, true, PluginLoggerImpl.LoggingLevel.WARN);
            logger.error("broke", new IllegalStateException("cause"));
            logger.warn("careful");
            logger.info("fyi");
            logger.debug("detail");
            // dispose is called inside the capture and before the file is read.
            logger.dispose();
        });

        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        assertEquals("broke", lines.get(0));
        // The cause's stack trace follows the error message, so its first line comes second. The
        // warning is the last line.
        assertEquals("java.lang.IllegalStateException: cause", lines.get(1));
        assertEquals("careful", lines.get(lines.size() - 1));
        // The console gets only the two messages, with no stack trace, and a platform line
        // separator after each.
        assertEquals(String.format("broke%ncareful%n"), console);
        assertTrue(lines.stream().noneMatch(line -> line.equals("fyi") || line.equals("detail")));
    }
}
