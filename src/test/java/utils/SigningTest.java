/*
 * Checks the signing helpers: Encoder's SHA-256 hex and HMAC-SHA256 against known vectors, the
 * Signature Version 4 key derivation against its worked example, and the authorization header from
 * ConfigInitMethods, whose signature is recomputed here from the same canonical request and key.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class SigningTest {

    @Test
    void encoderMatchesPublishedVectors() {
        // FIPS 180-2 SHA-256 of "abc", and RFC 4231 test case 2 for HMAC-SHA256.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Encoder.generateHex("abc"));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Encoder.toHex(Encoder.HmacSHA256("what do ya want for nothing?", "Jefe".getBytes(StandardCharsets.UTF_8))));
        // The signing-key derivation example of Signature Version 4.
        assertEquals("f4780e2d9f65fa895f9c67b32ce1baf0b0d8a43505a000a1a9e090d414db404d", Encoder.toHex(
                ConfigInitMethods.getAws4SignatureKey("wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", "20120215", "us-east-1", "iam")));
    }

    @Test
    void signatureIsTheHmacOfTheStringToSignUnderTheDerivedKey() throws Exception {
        Map<String, String> params = new HashMap<>();
        // A canonical request for a POST to / with host as its one signed header, ending in the
        // hash of the body {}.
        params.put("canonicalRequest", "POST\n/\n\nhost:example\n\nhost\n" + Encoder.generateHex("{}"));
        params.put("accessKey", "AKID");
        params.put("secretKey", "secret");
        params.put("X-Amz-Date", "20261212T101010Z");
        params.put("selectedRegion", "us-east-1");
        params.put("service", "cloudtrail");
        params.put("signedHeaders", "host");

        String header = ConfigInitMethods.buildHmacSha256SignedAuthHeader(params);

        // The scope date comes from getDate(), not from X-Amz-Date, so the expected header is
        // built with that same call.
        String date = ConfigInitMethods.getDate();
        String scope = date + "/us-east-1/cloudtrail/aws4_request";
        // The whole header must match, and the 64-hex signature is captured for the recomputation
        // below.
        Matcher matcher = Pattern.compile("AWS4-HMAC-SHA256 Credential=AKID/" + scope + ", SignedHeaders=host, Signature=([0-9a-f]{64})")
                .matcher(header);
        assertTrue(matcher.matches(), header);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(ConfigInitMethods.getAws4SignatureKey("secret", date, "us-east-1", "cloudtrail"), "HmacSHA256"));
        // The string to sign is the algorithm, the X-Amz-Date value, the scope and the hex SHA-256
        // of the canonical request, one per line; its HMAC under the derived key must equal the
        // captured signature.
        String stringToSign = "AWS4-HMAC-SHA256\n20261212T101010Z\n" + scope + "\n" + Encoder.generateHex(params.get("canonicalRequest"));
        assertEquals(Encoder.toHex(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8))), matcher.group(1));
    }
}
