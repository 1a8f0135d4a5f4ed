/*
 * Runs each data-source runner end to end through MainDataSourcePluginTest.main. run writes two
 * numbered files of three lines, plus the properties files that name the plugin class, its inputs
 * and the runner. It then reads what the runner logged under test/log. Two FileLineReaderPlugin
 * subclasses each change one behaviour. They show GetRefGoToRefTest failing when the ref is lost,
 * and BadConfigResponsesTest putting the config back after connect refuses it.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import api.exeptions.PluginBadConfigException;
import api.exeptions.TestFailedException;
import api.pojo.dataref.DataRef;

import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.file.line.FileLineReaderPlugin;
import impl.file.line.FilePluginConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import main.runner.request.PluginRunnerRequest;
import main.test.datasource.BadConfigResponsesTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.FileUtil;

/**
 * Each runner through the program's own entry point, on two numbered files of three lines.
 */
class DataSourceRunnersTest {

    /**
     * JUnit gives each test a fresh folder, and run rewrites every input file in it.
     */
    @TempDir
    Path dir;

    /**
     * A reader that never tells where it stopped, so every part starts again from the beginning.
     */
    public static class ForgetfulReader extends FileLineReaderPlugin {
        @Override
        public DataRef getRef() {
            // With no ref there is nothing to resume from, so each part that GetRefGoToRefTest
            // reads starts again at a1.
            return null;
        }
    }

    /**
     * A reader that refuses to connect when its first file is missing.
     */
    public static class StrictReader extends FileLineReaderPlugin {
        @Override
        public void connect() {
            // Builds the path of file 1 from the configured path and placeholder, e.g.
            // .../log_#.txt with # gives .../log_1.txt.
            String first = pluginConfig.getConfigAsString(FilePluginConfig.FILE_PATH)
                    .replace(pluginConfig.getConfigAsString(FilePluginConfig.INDEX_PLACEHOLDER), "1");
            if (!Files.exists(Paths.get(first))) {
                // Thrown before anything is read, so a changed filePath or placeholder fails at
                // connect.
                throw new PluginBadConfigException("no file " + first);
            }
        }
    }

    private List<String> run(String pluginClass, String runnerProperties) throws Exception {
        write("log_1.txt", "a1\na2\na3\n");
        write("log_2.txt", "b1\nb2\nb3\n");
        write("config.json", "{}");
        write("credentials.properties", "");
        // Properties files treat a backslash as an escape, so Windows paths are written with
        // forward slashes.
        write("parameters.properties", "filePath=" + dir.resolve("log_#.txt").toString().replace("\\", "/") + "\nindexPlaceHolder=#\n");
        write("selectedPlugin.properties", "pluginClassName=" + pluginClass + "\npluginConfigFile=" + file("config.json")
                + "\nuserCredentialsFile=" + file("credentials.properties") + "\ndataSourceParameters=" + file("parameters.properties") + "\n");
        // runnerProperties starts with the runner's simple class name and a newline, followed by
        // that runner's own settings.
        write("test.properties", "runnerClassName=main.test.datasource." + runnerProperties);

        MainDataSourcePluginTest.main(new String[] { file("selectedPlugin.properties"), file("test.properties") });

        // The runner name is taken up to the first newline, so every runnerProperties string must
        // contain one, or indexOf returns -1 and substring throws.
        String runner = runnerProperties.substring(0, runnerProperties.indexOf('\n'));
        // GetRefGoToRefTest reports into runnerLog.txt, and the other runners write their events
        // to events.txt.
        String log = runner.equals("GetRefGoToRefTest") ? "runnerLog.txt" : "events.txt";
        // This log folder is relative to the working directory, not to the temporary folder.
        return Files.readAllLines(Paths.get("test/log/main.test.datasource." + runner, log));
    }

    private void write(String name, String content) throws Exception {
        Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    private String file(String name) {
        return dir.resolve(name).toString().replace("\\", "/");
    }

    @Test
    void getFirstXEventsReadsAcrossFiles() throws Exception {
        assertEquals(Arrays.asList("a1", "a2", "a3", "b1"),
                run("impl.file.line.FileLineReaderPlugin", "GetFirstXEventsTest\namountOfEvents=4\n"));
    }

    @Test
    void getLastEventsReadsUntilNull() throws Exception {
        assertEquals(Arrays.asList("a1", "a2", "a3", "b1", "b2", "b3"), run("impl.file.line.FileLineReaderPlugin",
                "GetLastEventsTest\ntimeToGoBackInMillis=60000\ninfiniteLoopTimeout=10000\n"));
    }

    @Test
    void getRefGoToRefResumesFromTheEndOfAFile() throws Exception {
        assertEquals(Arrays.asList("the arrays are equal "), run("impl.file.line.FileLineReaderPlugin",
                "GetRefGoToRefTest\nnumberOfParts=2\namountOfEventInEachPart=3\n"));
    }

    @Test
    void getRefGoToRefFailsWhenTheResumeIsLost() {
        TestFailedException e = assertThrows(TestFailedException.class, () -> run(ForgetfulReader.class.getName(),
                "GetRefGoToRefTest\nnumberOfParts=2\namountOfEventInEachPart=2\n"));
        assertEquals("the arrays of events are not equal", e.getMessage());
    }

    @Test
    void badConfigResponsesFailsForEachTamperedField() throws Exception {
        assertEquals(Arrays.asList("get events failed", "get events failed"),
                run("impl.file.line.FileLineReaderPlugin", "BadConfigResponsesTest\n").stream()
                        .filter(line -> line.startsWith("get events")).collect(Collectors.toList()));
    }

    @Test
    void badConfigResponsesRestoresEveryFieldWhenConnectFails() throws Exception {
        // Rewrites log_1 with one line. run is not called here, so log_2 does not exist.
        write("log_1.txt", "a1\n");
        ObjectNode config = FileUtil.mapper.createObjectNode();
        config.putObject("formData").put("filePath", file("log_#.txt")).put("indexPlaceHolder", "#").put("windowSize", 3);
        // Copied before the runner touches config, so there is something to compare with
        // afterwards.
        ObjectNode given = config.deepCopy();
        PluginRunnerRequest request = new PluginRunnerRequest();
        request.setPluginClass(StrictReader.class);
        request.setConfigurationRequest(config);
        BadConfigResponsesTest runner = new BadConfigResponsesTest();
        runner.setRunnerRequest(request);
        runner.init();
        runner.execute();
        // The runner was given this very object, so any field it changed and did not put back
        // makes the two differ.
        assertEquals(given, config);
    }
}
