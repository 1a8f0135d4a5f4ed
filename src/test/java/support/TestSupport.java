package support;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.function.Executable;

import standin.LookupEventsServer;
import utils.FileUtil;

public class TestSupport {

    /**
     * Starts the stand-in with the sample file's keys and region, and one event at each of the
     * given epoch seconds, with ids e0, e1, ...
     */
    public static HttpServer startStandIn(int port, long... eventTimes) throws Exception {
        ObjectNode data = FileUtil.getJsonNodeFromFile("stubs/lookup-events-sample.json");
        // putArray replaces any Events array the sample already holds, so the server sees only the
        // given times.
        ArrayNode events = data.putArray("Events");
        for (int i = 0; i < eventTimes.length; i++) {
            events.addObject().put("EventId", "e" + i).put("EventName", "Test").put("EventTime", eventTimes[i]);
        }
        File file = File.createTempFile("events", ".json");
        file.deleteOnExit();
        FileUtil.mapper.writeValue(file, data);
        return LookupEventsServer.start(port, file.getPath());
    }

    public static String stdoutOf(Executable run) throws Throwable {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured as UTF-8 to match the decode at the end, and System.out is restored
        // in finally even when run throws, so later tests do not print into this buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            run.execute();
        } finally {
            System.setOut(original);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
