/*
 * Tests PluginHttpServiceImpl.sendMessage against a local echo server that is started on a free
 * port before each test and stopped after it. The echo reply joins the method, raw query, X-Test
 * header and body with |, so each assertion reads back exactly what was sent. A path ending in bad
 * gets status 400 with the same echo.
 */
package utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xpolog.plugins.common.interfaces.services.http.BodyContentType;
import com.xpolog.plugins.common.interfaces.services.http.CallType;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PluginHttpServiceImplTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes what arrived: method, raw query, the X-Test header and the body.
        server.createContext("/echo", exchange -> {
            // Joining lines with \n drops a trailing line break and turns \r\n into \n, so the
            // echoed body can differ from the sent bytes in line endings.
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .lines().collect(Collectors.joining("\n"));
            byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("X-Test") + "|" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("bad") ? 400 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    /**
     * Every call sends X-Test: yes; a POST gets a JSON string body and no params, a GET gets q=a
     * b&c and no body.
     */
    private XpoLogHttpResponse send(String url, CallType callType) throws Exception {
        XpoLogHttpMessageProperties properties = new XpoLogHttpMessageProperties();
        properties.setBaseUrl(url);
        properties.setCallType(callType);
        properties.setHeaderProperties(Collections.singletonMap("X-Test", "yes"));
        if (callType == CallType.POST) {
            properties.setMessageBody("{\"a\": 1}");
            properties.setBodyContentType(BodyContentType.STRING);
        } else {
            properties.setParams(Collections.singletonMap("q", "a b&c"));
        }
        return new PluginHttpServiceImpl().sendMessage(properties);
    }

    @Test
    void postSendsTheStringBodyAndHeaders() throws Exception {
        XpoLogHttpResponse response = send(base, CallType.POST);
        assertEquals(200, response.getStatusCode());
        // The null query shows that nothing was appended to the URL for the POST.
        assertEquals("POST|null|yes|{\"a\": 1}", response.getContent());
    }

    @Test
    void getSendsEncodedParamsAsTheQuery() throws Exception {
        // a b&c arrives as a+b%26c: the space becomes + and & is escaped, so the value stays one
        // parameter; the body part is empty.
        assertEquals("GET|q=a+b%26c|yes|", send(base, CallType.GET).getContent());
    }

    @Test
    void errorStatusStillReturnsItsBody() throws Exception {
        XpoLogHttpResponse response = send(base + "/bad", CallType.POST);
        assertEquals(400, response.getStatusCode());
        // The 400 body is still read and returned along with its status.
        assertEquals("POST|null|yes|{\"a\": 1}", response.getContent());
    }
}
