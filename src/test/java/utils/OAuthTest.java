package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.Test;

import support.TestSupport;

class OAuthTest {

    /**
     * Base client settings that each test extends; the secret is also the HMAC key the JWT test
     * recomputes with.
     */
    private static Map<String, String> client() {
        Map<String, String> config = new HashMap<>();
        config.put("clientId", "client");
        config.put("clientSecret", "client-secret");
        return config;
    }

    @Test
    void tokensComeFromTheSignInStandIn() throws Exception {
        // Port 0 and no event times: only the sign-in routes are used, and the real port is read
        // back from the server's address.
        HttpServer server = TestSupport.startStandIn(0);
        try {
            Map<String, String> config = client();
            config.put("tokenUrl", "http://localhost:" + server.getAddress().getPort() + "/oauth/token");
            config.put("grantTypeForOAuth", "client_credentials");
            String byParams = ConfigInitMethods.loadToken(config);
            config.put("grantTypeForOAuth", "jwt");
            config.put("jwtAssertion", "assertion");
            String byFormBody = ConfigInitMethods.loadToken(config);
            String byCode = ConfigInitMethods.oAuth2LoadTokenByCode("code", "http://localhost/callback", config);

            assertNotNull(byParams);
            assertNotNull(byFormBody);
            assertNotNull(byCode);
            assertNotEquals(byParams, byFormBody);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void jwtTokenIsSignedWithTheClientSecret() throws Exception {
        // A compact JWT is header.payload.signature, each part base64url without padding.
        String[] parts = ConfigInitMethods.generateJWTToken(client()).split("\\.");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("client-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The HMAC over header.payload under the secret's UTF-8 bytes is encoded the same way, so
        // a change to the key, the signed text or the encoding breaks the equality.
        String signature = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8)));
        assertEquals(signature, parts[2]);
        // The decoded payload must hold the client id as iss, written with no space after the
        // colon.
        assertTrue(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8).contains("\"iss\":\"client\""));
    }

    @Test
    void assertionIsSignedWithTheDecryptedKeyAndAWrongPassphraseIsReported() throws Exception {
        // A seeded generator keeps the key and its encryption, and so the wrong-passphrase outcome, the same.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(7);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        KeyPair keys = generator.generateKeyPair();
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            // Writes the private key as an encrypted PKCS#8 PEM under AES-256-CBC with password
            // right, the form getJWTAssertion must decrypt with the configured passphrase.
            writer.writeObject(new JcaPKCS8Generator(keys.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                    .setProvider(new BouncyCastleProvider()).setRandom(random).setPassword("right".toCharArray()).build()));
        }
        Map<String, String> config = client();
        config.put("privateKey", pem.toString());
        config.put("passphrase", "right");
        config.put("publicKeyID", "key-1");

        JsonWebSignature jws = new JsonWebSignature();
        jws.setCompactSerialization(ConfigInitMethods.getJWTAssertion(config));
        jws.setKey(keys.getPublic());
        // Verifying with the matching public key shows the assertion was signed with the decrypted
        // private key.
        assertTrue(jws.verifySignature());
        assertEquals("RS512", jws.getAlgorithmHeaderValue());
        assertEquals("client", JwtClaims.parse(jws.getPayload()).getIssuer());

        config.put("passphrase", "wrong");
        // A wrong passphrase gives the string bad_assertion instead of an exception.
        assertEquals("bad_assertion", ConfigInitMethods.getJWTAssertion(config));
    }
}
