package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for an OAuth 2 sign-in service, which is not rebuilt here. /oauth/token answers a
 * POST that carries a grant_type, as query parameters or as a form-encoded body, with a new random
 * access_token, and anything else with a 400 OAuth error; /oauth/authorize answers a GET with 200.
 * It checks no client, secret, code or assertion.
 */
public class SignInHandler {

    public static void register(HttpServer server) {
        server.createContext("/oauth/token", SignInHandler::token);
        server.createContext("/oauth/authorize", exchange -> LookupEventsServer.send(exchange,
                "GET".equals(exchange.getRequestMethod()) ? 200 : 405, "{}"));
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> fields = formFields(exchange.getRequestURI().getRawQuery());
        // Query fields count here as well as the form body, which wins on a clash; a standard
        // OAuth 2 token endpoint reads the body.
        fields.putAll(formFields(new String(LookupEventsServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (!"POST".equals(exchange.getRequestMethod()) || fields.get("grant_type") == null) {
            LookupEventsServer.send(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"grant_type is missing\"}");
            return;
        }
        LookupEventsServer.send(exchange, 200, LookupEventsServer.MAPPER.createObjectNode()
                .put("access_token", UUID.randomUUID().toString()).put("token_type", "bearer").put("expires_in", 3600).toString());
    }

    private static Map<String, String> formFields(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return fields;
    }
}
