package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.Encoder;

/**
 * Stand-in for the cloud audit service's LookupEvents endpoint, which can't be reached here. It
 * serves HTTP on 127.0.0.1, checks each request's Signature Version 4 authorization against the
 * access key, secret key and region of its JSON file, and pages through the file's "Events" whose
 * EventTime (epoch seconds) lies in the asked range, newest first. The sign-in stand-in
 * (SignInHandler) is served beside it.
 * Start: java standin.LookupEventsServer PORT EVENTS_JSON_FILE
 */
public class LookupEventsServer {

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^/]+)/([^/]+)/([^/]+)/aws4_request, SignedHeaders=([^,]+), Signature=(\\w*)");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Port 0 takes a free port; the server's address tells which.
     */
    public static HttpServer start(int port, String eventsFile) throws IOException {
        ObjectNode data = (ObjectNode) MAPPER.readTree(new File(eventsFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> lookupEvents(exchange, data));
        SignInHandler.register(server);
        server.start();
        return server;
    }

    private static void lookupEvents(HttpExchange exchange, ObjectNode data) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (!"POST".equals(exchange.getRequestMethod()) || target == null || !target.endsWith("LookupEvents")) {
            send(exchange, 400, error("UnknownOperationException"));
            return;
        }
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (!auth.matches()) {
            send(exchange, 400, error("IncompleteSignatureException"));
            return;
        }
        if (!auth.group(1).equals(data.get("accessKey").asText())) {
            send(exchange, 400, error("UnrecognizedClientException"));
            return;
        }
        if (!auth.group(3).equals(data.get("region").asText())
                || !auth.group(6).equals(signature(exchange, body, data.get("secretKey").asText(), auth))) {
            send(exchange, 400, error("InvalidSignatureException"));
            return;
        }
        JsonNode request = MAPPER.readTree(body.isEmpty() ? "{}" : body);
        // NextToken is a plain index into the sorted matches, handed back as its decimal string,
        // where the real service gives an opaque token; MaxResults is not limited to 50 here as it
        // is there.
        long start = request.path("StartTime").asLong(Long.MIN_VALUE);
        long end = request.path("EndTime").asLong(Long.MAX_VALUE);
        int maxResults = request.path("MaxResults").asInt(50);
        int from = request.path("NextToken").asInt(0);
        List<JsonNode> matching = new ArrayList<>();
        for (JsonNode event : data.path("Events")) {
            long time = event.get("EventTime").asLong();
            if (time >= start && time <= end) {
                matching.add(event);
            }
        }
        matching.sort(Comparator.comparingDouble((JsonNode event) -> event.get("EventTime").asDouble()).reversed());
        int to = Math.min(matching.size(), from + maxResults);
        ObjectNode response = MAPPER.createObjectNode();
        response.putArray("Events").addAll(matching.subList(Math.min(from, to), to));
        if (to < matching.size()) {
            response.put("NextToken", String.valueOf(to));
        }
        send(exchange, 200, response.toString());
    }

    /**
     * Signs the request as received: its method, path, query, the headers named in SignedHeaders
     * with their received values, and the body's hash, under the key derived from the secret.
     */
    private static String signature(HttpExchange exchange, String body, String secretKey, Matcher auth) {
        String signedHeaders = auth.group(5);
        // The query is taken raw and unsorted and header names as sent, whereas the standard
        // canonical request sorts query parameters and lowercases header names.
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(exchange.getRequestURI().getRawPath()).append('\n')
                .append(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery()).append('\n');
        for (String header : signedHeaders.split(";")) {
            canonical.append(header).append(':').append(String.valueOf(exchange.getRequestHeaders().getFirst(header)).trim()).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(Encoder.generateHex(body));
        String scope = auth.group(2) + "/" + auth.group(3) + "/" + auth.group(4) + "/aws4_request";
        // X-Amz-Date is only signed and never compared with the clock, unlike the real service,
        // which rejects requests whose time is too far off.
        String stringToSign = "AWS4-HMAC-SHA256\n" + exchange.getRequestHeaders().getFirst("X-Amz-Date") + "\n" + scope
                + "\n" + Encoder.generateHex(canonical.toString());
        byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[] { auth.group(2), auth.group(3), auth.group(4), "aws4_request" }) {
            key = Encoder.HmacSHA256(part, key);
        }
        return Encoder.toHex(Encoder.HmacSHA256(stringToSign, key));
    }

    private static String error(String type) {
        return MAPPER.createObjectNode().put("__type", type).put("message", type).toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
