/*
 * Implements the plugin HTTP service with HttpURLConnection. sendMessage builds the URL from the
 * base URL and the encoded params, then sets the method and headers and writes any body. It then
 * reads the whole response, success or error, into a UTF-8 string. urlEncode and encode turn a map
 * into key=value pairs joined by &. Each call opens its own connection and closes the streams it
 * writes and reads.
 */
package utils.http;

import com.xpolog.plugins.common.interfaces.services.http.BodyContentType;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Sends a request over plain HTTP(S): params go into the query string, and a map body is sent
 * form-encoded. The body of an error status is returned like any other.
 */
public class PluginHttpServiceImpl implements XpoLogHttpService {

    @Override
    public XpoLogHttpResponse sendMessage(XpoLogHttpMessageProperties messageProperties) throws IOException {
        String url = messageProperties.getBaseUrl();
        if (messageProperties.getParams() != null && !messageProperties.getParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + urlEncode(messageProperties.getParams());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A request with no call type is sent as a GET.
        connection.setRequestMethod(messageProperties.getCallType() == null ? "GET" : messageProperties.getCallType().name());
        if (messageProperties.getHeaderProperties() != null) {
            // Headers are set before the body, so the form branch below can replace a Content-Type
            // given here.
            messageProperties.getHeaderProperties().forEach(connection::setRequestProperty);
        }
        Object body = messageProperties.getMessageBody();
        if (body != null) {
            String text;
            if (messageProperties.getBodyContentType() == BodyContentType.X_WWW_FORM_URL_ENCODED) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // In this mode the body must be a Map of strings; a body of any other type fails
                // on this cast.
                text = urlEncode((Map<String, String>) body);
            } else {
                // In every other mode the body must already be a String, which is sent as UTF-8.
                text = (String) body;
            }
            // getOutputStream throws unless doOutput is set first. The try block closes the stream
            // before the response code is requested.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        int statusCode = connection.getResponseCode();
        // At 400 or above, getInputStream would throw, so the error stream is read instead. It can
        // be null when there is no body, and the response text is then empty.
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] chunk = new byte[8192];
                // With an 8192-byte buffer, read returns at least 1 byte or -1 at the end of the
                // stream, so > 0 stops exactly at the end.
                for (int n; (n = stream.read(chunk)) > 0; ) {
                    content.write(chunk, 0, n);
                }
            }
        }
        return new XpoLogHttpResponse(statusCode, new String(content.toByteArray(), StandardCharsets.UTF_8));
    }

    private static String urlEncode(Map<String, String> values) {
        return values.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String encode(String value) {
        try {
            // A null key or value is sent as an empty string. Form encoding turns a space into +,
            // e.g. "a b" becomes a+b.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            // The platform must support UTF-8, so this checked failure is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
