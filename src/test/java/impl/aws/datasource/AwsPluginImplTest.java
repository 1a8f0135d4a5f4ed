/*
 * Tests AwsPluginImpl against a local HTTP server that TestSupport.startStandIn loads with 60
 * events, e0 to e59, at fixed offsets from now. Each test builds a plugin from the shipped
 * CloudTrail config, points it at that server, reads ids through getNext, and compares them with
 * EXPECTED_IDS. Some tests replace the HTTP service to serve a broken page or to count requests.
 */
package impl.aws.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import api.exeptions.PluginErrorResponseException;
import api.exeptions.PluginIllegalStateException;
import api.pojo.dataref.DataRef;
import api.pojo.event.Event;
import api.pojo.event.JsonEvent;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import main.MainDataSourcePluginTest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;
import utils.FileUtil;
import utils.http.PluginHttpServiceImpl;

/**
 * The stand-in on the shipped config's port. With a three-hour look-back in one-hour windows: 55
 * events in the first window, two pages of the stand-in's 50, and 5 more in the last window.
 */
class AwsPluginImplTest {

    private static HttpServer server;
    /**
     * Filled once in start with e0 to e59, in the order the plugin must return them.
     */
    private static final List<String> EXPECTED_IDS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        long now = Instant.now().getEpochSecond();
        long[] times = new long[60];
        for (int i = 0; i < times.length; i++) {
            // Indexes 0 to 54 fall 9000 s back, which is 2.5 hours and inside the three-hour
            // look-back. Indexes 55 to 59 fall 1800 s back. Each step of i adds one second, so
            // time order matches id order.
            times[i] = i < 55 ? now - 9000 + i : now - 1800 + i;
            EXPECTED_IDS.add("e" + i);
        }
        // plugin() reads the port from the running server rather than from this constant.
        server = TestSupport.startStandIn(8089, times);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private AwsPluginImpl plugin(String accessKey, String secretKey) throws Exception {
        ObjectNode config = FileUtil.getJsonNodeFromFile("src/main/resources/aws/config/AWSCloudTrailDataSourceConfig.json");
        int port = server.getAddress().getPort();
        // Points the endpoint and host at the local server. It also sets one-hour windows over a
        // three-hour look-back in milliseconds: 3 * 3600000 = 10800000.
        config.put("endPoint", "http://localhost:" + port + "/").put("host", "localhost:" + port)
                .put("windowsSizeInMillis", 3600000L).put("maxMillisToGoBack", 3 * 3600000L);
        // Sets the credentials and region that the plugin reads from its form data.
        config.putObject("formData").put("accessKey", accessKey).put("secretKey", secretKey).put("selectedRegion", "us-east-1");
        AwsPluginImpl plugin = new AwsPluginImpl();
        plugin.init(config);
        // The HTTP service is set after init. Some tests below replace it again to intercept
        // requests.
        plugin.setHttpManager(new PluginHttpServiceImpl());
        return plugin;
    }

    private static List<String> read(AwsPluginImpl plugin, int most) throws Exception {
        List<String> ids = new ArrayList<>();
        // Stops after most events or at the first null, whichever comes first.
        for (Event event; ids.size() < most && (event = plugin.getNext()) != null; ) {
            ids.add(((JsonEvent) event).getId());
        }
        return ids;
    }

    @Test
    void readsEveryEventOnceInTimeOrderAcrossPagesAndWindows() throws Exception {
        // A limit of 100 is above the 60 events, so the loop ends on null. The comparison then
        // shows that no event is missing, repeated or out of order.
        assertEquals(EXPECTED_IDS, read(plugin("AKIDEXAMPLESTANDIN", "standin-secret-key"), 100));
    }

    @Test
    void refTakenPartWayResumesWhereItStopped() throws Exception {
        AwsPluginImpl first = plugin("AKIDEXAMPLESTANDIN", "standin-secret-key");
        // Twenty events stop partway through the first window, so the ref has to record a position
        // inside a page.
        List<String> ids = read(first, 20);
        DataRef ref = first.getRef();
        AwsPluginImpl second = plugin("AKIDEXAMPLESTANDIN", "standin-secret-key");
        // A fresh plugin given the ref must go on from e20, with no gap and no repeat.
        second.goToRef(ref);
        ids.addAll(read(second, 100));
        assertEquals(EXPECTED_IDS, ids);
    }

    @Test
    void windowThatFailsIsAskedForAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        AwsPluginImpl plugin = plugin("AKIDEXAMPLESTANDIN", "standin-secret-key");
        // The first request gets a cut-off JSON body, which must surface as
        // PluginIllegalStateException. Every later request goes to the real service.
        plugin.setHttpManager(properties -> requests.incrementAndGet() == 1
                ? new XpoLogHttpResponse(200, "{\"Events\": [") : new PluginHttpServiceImpl().sendMessage(properties));
        assertThrows(PluginIllegalStateException.class, plugin::getNext);
        // After the failure, the same plugin still reads all 60 events from e0, so the failed
        // window is not counted as read.
        assertEquals(EXPECTED_IDS, read(plugin, 100));
    }

    @Test
    void shippedCaseResumesThroughTheProgram() throws Exception {
        // Runners other than GetFirstXEventsTest get their HTTP service only from the factory.
        MainDataSourcePluginTest.main(new String[] { "test/awsCases/selectedPlugin.properties", "test/awsCases/tests/getRefGoToRef.properties" });
        // The case passes when the runner log, written by MainDataSourcePluginTest for the shipped
        // AWS case files, holds only this line.
        assertEquals(Arrays.asList("the arrays are equal "),
                Files.readAllLines(Paths.get("test/log/main.test.datasource.GetRefGoToRefTest/runnerLog.txt")));
    }

    @Test
    void refusedRequestsEndInAnErrorResponse() throws Exception {
        // A bad signature is retried once; an unknown access key is not.
        AtomicInteger requests = new AtomicInteger();
        AwsPluginImpl wrongSecret = plugin("AKIDEXAMPLESTANDIN", "wrong-secret");
        wrongSecret.setHttpManager(properties -> {
            requests.incrementAndGet();
            return new PluginHttpServiceImpl().sendMessage(properties);
        });
        assertThrows(PluginErrorResponseException.class, wrongSecret::getNext);
        // Two requests: the refused one and its single retry.
        assertEquals(2, requests.get());

        // The method reference is evaluated at once, so plugin() builds the plugin before
        // assertThrows runs; only getNext is expected to throw.
        assertThrows(PluginErrorResponseException.class, plugin("UNKNOWN", "standin-secret-key")::getNext);
    }
}
