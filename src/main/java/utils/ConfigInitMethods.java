/*
 * Builds OAuth2 token requests, AWS Signature Version 4 style authorization headers and signed
 * JWTs from a string map of configuration values kept under fixed keys such as "tokenUrl",
 * "clientId" and "clientSecret". The token loaders assemble request properties and send them
 * through PluginHttpServiceImpl. They then read the "access_token" field from the JSON reply with
 * the shared Jackson mapper. The header signer combines a chained-HMAC signing key with a
 * caller-supplied canonical request. The two JWT builders either sign an HS256 token with the
 * client secret or decrypt an encrypted PKCS#8 PEM key and sign an RS512 assertion with it.
 */
package utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xpolog.plugins.common.interfaces.services.http.BodyContentType;
import com.xpolog.plugins.common.interfaces.services.http.CallType;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpMessageProperties;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

import utils.http.PluginHttpServiceImpl;

public class ConfigInitMethods {

    /**
     * These constants serve as request field names and as the accepted values of
     * "grantTypeForOAuth". PASSWORD, CLIENT_CREDENTIALS and JWT are also the switch labels in
     * createContentToLoadOAuthToken, so changing their text changes which configurations match.
     */
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String JWT = "jwt";
    public static final String CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_TYPE = "grant_type";
    public static final String SECRET_KEY = "secretKey";
    public static final String ACCESS_KEY = "accessKey";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String CODE = "code";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String AUTHORIZATION = "Authorization";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String SCOPE = "scope";
    public static final String RESOURCE = "resource";
    public static final String UTF_8 = "UTF-8";

    /**
     * Shared by the token loaders to parse JSON replies; findAndRegisterModules adds any Jackson
     * modules found on the classpath.
     */
    protected static ObjectMapper mapper = new ObjectMapper().findAndRegisterModules();



    /**
     * Returns today's UTC date formatted by BASIC_ISO_DATE: eight digits, year then month then
     * day, with no separators. It is the date stamp used in the credential scope and in the first
     * key-derivation step.
     */
    public static String getDate(){
        LocalDate localDate= LocalDate.from(ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.UTC));
        return localDate.format(DateTimeFormatter.BASIC_ISO_DATE);
    }


    /**
     * Formats the current instant in UTC with the given formatter, so the output does not depend
     * on the JVM's default time zone.
     */
    public static String getNowInstantInFormat(DateTimeFormatter formatter){
        return ZonedDateTime.ofInstant(Instant.now(),ZoneOffset.UTC).format(formatter);
    }



    /**
     * Form parameters for exchanging an authorization code for a token; grant_type is always
     * "authorization_code".
     */
    public static Map<String, String> oAuth2CreateParamsForToken(String code, String redirectUri){
        Map<String, String> params = new HashMap<>();
        params.put(GRANT_TYPE, AUTHORIZATION_CODE);
        params.put(CODE, code);
        params.put(REDIRECT_URI, redirectUri);
        return params;
    }



    /**
     * Despite the name, oAuth2TwoStepAuthLoadToken passes this map as the params of its GET
     * request to authUrl.
     */
    public static Map<String, String> oAuth2CreateHeadersForInitialAuth(String clientId, String redirectUri,String responseType){
        Map<String, String> headers = new HashMap<>();
        headers.put(CLIENT_ID, clientId);
        headers.put(REDIRECT_URI, redirectUri);
        headers.put(RESPONSE_TYPE, responseType);
        return headers;
    }



    public static Map<String, String> oAuth2GetHeadersForToken(String authHeader){
        Map<String, String> headers = new HashMap<>();
        headers.put(AUTHORIZATION, authHeader);
        return headers;
    }



    /**
     * Exchanges an authorization code by POSTing to "tokenUrl", with "authHeader" sent as the
     * Authorization header. Unlike loadToken, exceptions from sending or parsing reach the caller.
     * A reply without access_token gives a null node, so asText then throws a
     * NullPointerException.
     */
    public static String oAuth2LoadTokenByCode(String code, String redirectUri, Map<String, String> configFormatsMapper) throws Exception {

        XpoLogHttpMessageProperties messageProperties = new XpoLogHttpMessageProperties();
        messageProperties.setBaseUrl(configFormatsMapper.get("tokenUrl"));
        messageProperties.setParams(oAuth2CreateParamsForToken(code, redirectUri));
        messageProperties.setHeaderProperties(oAuth2GetHeadersForToken(configFormatsMapper.get("authHeader")));
        messageProperties.setCallType(CallType.POST);
        XpoLogHttpResponse res = new PluginHttpServiceImpl().sendMessage(messageProperties);

        JsonNode authResponse = mapper.readValue(res.getContent(), JsonNode.class);
        return authResponse.get(ACCESS_TOKEN).asText();
    }


    // Sends the initial authorization request only; the token itself is not loaded here.
    public static String oAuth2TwoStepAuthLoadToken(Map<String, String> configFormatsMapper) {
        // The config keys mix styles: "clientId" is camel case, while "redirect_uri" and
        // "response_type" use the OAuth parameter names themselves.
        String authUrl = configFormatsMapper.get("authUrl");
        XpoLogHttpMessageProperties messageProperties = new XpoLogHttpMessageProperties();
        messageProperties.setBaseUrl(authUrl);

        String clientId = configFormatsMapper.get("clientId");
        String redirectUri = configFormatsMapper.get("redirect_uri");
        String responseType = configFormatsMapper.get("response_type");
        messageProperties.setParams(oAuth2CreateHeadersForInitialAuth(clientId, redirectUri, responseType));
        messageProperties.setCallType(CallType.GET);

        // Any Throwable, including Errors, is caught and printed, and the method returns null in
        // every case, so the result never shows whether the request succeeded.
        try {
            new PluginHttpServiceImpl().sendMessage(messageProperties);
            System.out.println();
        } catch (Throwable t) {
            System.out.println("Could not execute oAuth2TwoStepAuthLoadToken");
            t.printStackTrace();

        }
        return null;
    }


    /**
     * Builds the token-request fields from "grantTypeForOAuth". "password" yields grant_type,
     * client_id, client_secret, username and password. "client_credentials" yields only the first
     * three. "jwt" yields the jwt-bearer URN, an assertion taken from "jwtAssertion", and the
     * client fields. Any other value leaves only grant_type. A missing grant type throws a
     * NullPointerException, because the code switches on a null String.
     */
    public static Map<String, String> createContentToLoadOAuthToken(Map<String, String> configFormatsMapper) {
        Map<String, String> content = new HashMap<>();
        String grantType = configFormatsMapper.get("grantTypeForOAuth");
        content.put(GRANT_TYPE, grantType);
        switch (grantType) {
            case PASSWORD:
                content.put(CLIENT_ID, configFormatsMapper.get("clientId"));
                content.put(CLIENT_SECRET, configFormatsMapper.get("clientSecret"));
                content.put(USERNAME, configFormatsMapper.get("username"));
                content.put(PASSWORD, configFormatsMapper.get("password"));
                break;
            case CLIENT_CREDENTIALS:
                content.put(CLIENT_ID, configFormatsMapper.get("clientId"));
                content.put(CLIENT_SECRET, configFormatsMapper.get("clientSecret"));
                break;
            case JWT:
                // This put replaces the "jwt" value stored before the switch, since the map keeps
                // one value per key.
                content.put(GRANT_TYPE, "urn:ietf:params:oauth:grant-type:jwt-bearer");
                content.put("assertion", configFormatsMapper.get("jwtAssertion"));
                content.put(CLIENT_ID, configFormatsMapper.get("clientId"));
                content.put(CLIENT_SECRET, configFormatsMapper.get("clientSecret"));
                break;
            default:
                break;
        }
        return content;
    }




    /**
     * Requests a token with the fields from createContentToLoadOAuthToken, plus scope and resource
     * when they are configured, and returns the access_token text or null. Because that helper
     * runs first, a null grant type throws before any request is sent.
     */
    public static String loadToken(Map<String, String> configFormatsMapper) {
        String tokenUrl = configFormatsMapper.get("tokenUrl");
        XpoLogHttpMessageProperties messageProperties = new XpoLogHttpMessageProperties();
        messageProperties.setBaseUrl(tokenUrl);
        messageProperties.setCallType(CallType.POST);
        Map<String, String> content = createContentToLoadOAuthToken(configFormatsMapper);

        String scopeForOauth = configFormatsMapper.get("scopeForOauth");
        if (scopeForOauth != null) {
            content.put(SCOPE, scopeForOauth);
        }

        String resourceForOauth = configFormatsMapper.get("resourceForOauth");
        if (resourceForOauth != null) {
            content.put(RESOURCE, resourceForOauth);
        }

        // For "jwt" the fields are sent as a form-urlencoded body. Every other grant type sends
        // them as params of the POST.
        String grantType = configFormatsMapper.get("grantTypeForOAuth");
        if (JWT.equals(grantType)) {
            messageProperties.setBodyContentType(BodyContentType.X_WWW_FORM_URL_ENCODED);
            messageProperties.setMessageBody(content);
        } else {
            messageProperties.setParams(content);
        }
        JsonNode authResponse = null;
        try {
            XpoLogHttpResponse res = new PluginHttpServiceImpl().sendMessage(messageProperties);
            // A non-200 status is only printed. The body is still parsed, and a reply without
            // access_token reaches the null return below.
            if(res.getStatusCode()!=200){
                System.out.println("errors werent handled ");
            }
            authResponse = mapper.readValue(res.getContent(), JsonNode.class);
        } catch (Exception e) {
            System.out.println("Error occurred loading token");
            e.printStackTrace();
            return null;
        }

        if (authResponse == null) {
            return null;
        }

        JsonNode accessTokenNode = authResponse.get(ACCESS_TOKEN);
        if (accessTokenNode == null) {
            return null;
        }

        return accessTokenNode.asText();


    }



    /**
     * Builds the Authorization header. accessKey and secretKey are required, or a RuntimeException
     * is thrown. It also reads canonicalRequest, X-Amz-Date, selectedRegion, service and
     * signedHeaders from the map. For date stamp D, region R and service S, the scope is
     * "D/R/S/aws4_request". The string to sign joins the algorithm, the X-Amz-Date value, that
     * scope and Encoder.generateHex of the canonical request, separated by newlines.
     */
    public static String buildHmacSha256SignedAuthHeader(Map<String, String> configFormatsMapper) {
        String canonical_request = configFormatsMapper.get("canonicalRequest");

        String accessKey = configFormatsMapper.get(ACCESS_KEY);

        if (configFormatsMapper.get(ACCESS_KEY) == null || configFormatsMapper.get(SECRET_KEY) == null) {
            throw new RuntimeException(" SECRET KEY OR ACCESS KEY ARE MISSING ");
        } else {
            String amz_date = configFormatsMapper.get("X-Amz-Date");
            // The scope date comes from the current UTC clock, while the timestamp line comes from
            // the configured X-Amz-Date value; the two are taken separately.
            String date_stamp = getDate();
            String algorithm = "AWS4-HMAC-SHA256";
            String credential_scope = date_stamp + "/" + configFormatsMapper.get("selectedRegion") + "/" + configFormatsMapper.get("service") + "/aws4_request";
            String string_to_sign = algorithm + "\n" + amz_date + "\n" + credential_scope + "\n" + Encoder.generateHex(canonical_request);
            byte[] signing_key = getAws4SignatureKey(configFormatsMapper.get(SECRET_KEY), date_stamp, configFormatsMapper.get("selectedRegion"), configFormatsMapper.get("service"));
            // The signature is the lower-case hex of the HMAC of the string to sign under the
            // derived key.
            String signatureStr = Encoder.toHex(Encoder.HmacSHA256(string_to_sign, signing_key));
            return algorithm + " " + "Credential=" + accessKey + "/" + credential_scope + ", " + "SignedHeaders=" + configFormatsMapper.get("signedHeaders") + ", " + "Signature=" + signatureStr;

        }

    }


    /**
     * Derives the signing key through four HMAC-SHA256 steps, each keyed with the previous output.
     * "AWS4" plus the secret signs the date stamp, that result signs the region, the next signs
     * the service, and the last signs the literal "aws4_request". Changing the order gives a
     * different key. The catch returns null, but it cannot run in practice, because every JVM
     * supports UTF-8.
     */
    public static byte[] getAws4SignatureKey(String key, String dateStamp, String regionName, String serviceName) {
        try {
            byte[] kSecret = ("AWS4" + key).getBytes(UTF_8);
            byte[] kDate = Encoder.HmacSHA256(dateStamp, kSecret);
            byte[] kRegion = Encoder.HmacSHA256(regionName, kDate);
            byte[] kService = Encoder.HmacSHA256(serviceName, kRegion);
            byte[] kSigning = Encoder.HmacSHA256("aws4_request", kService);
            return kSigning;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds a compact HS256 JWT signed with "clientSecret". The header and payload are
     * base64url-encoded without padding and joined by a dot, then the HMAC of that string is
     * appended after another dot. The payload holds iss, set to clientId, and exp, set to the
     * current time in seconds plus 6000, which is 100 minutes ahead. Any signing failure,
     * including a null secret, becomes a RuntimeException that does not carry the original cause.
     */
    public static String generateJWTToken(Map<String, String> configFormatsMapper) throws RuntimeException {
        String secretKey = configFormatsMapper.get("clientSecret");
        String clientId = configFormatsMapper.get("clientId");
        // JWT header claims

        String header = "{\"typ\":\"JWT\",\"alg\":\"HS256\"}";
        String base64UrlHeader = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(header.getBytes());

        //payload with Claims
        //Expiration time
        long timeSecs = (System.currentTimeMillis() / 1000) + 6000;
        String payload = "{\"iss\":\"" + clientId + "\",\"exp\":" + timeSecs + "}";
        String base64UrlPayload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes());

        //signature
        try {
            String base64UrlSignature = hmacEncode(base64UrlHeader + "." + base64UrlPayload, secretKey);
            return (base64UrlHeader + "." + base64UrlPayload + "." + base64UrlSignature);
        } catch (Exception e) {
            throw new RuntimeException("Unable to generate a JWT token.");
        }
    }


    /**
     * Returns the unpadded base64url HMAC-SHA256 of data under key. Both are converted with
     * String.getBytes, which uses the platform default charset.
     */
    private static String hmacEncode(final String data, final String key)
            throws Exception {
        // get hmac instance
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        // create secret key
        final SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        // init hmac
        sha256_HMAC.init(secret_key);
        // return encoded signature
        return Base64.getUrlEncoder().withoutPadding().encodeToString(sha256_HMAC.doFinal(data.getBytes()));
    }



    /**
     * Builds an RS512-signed assertion with an encrypted PKCS#8 PEM key taken from "privateKey"
     * and unlocked with "passphrase". The claims are iss set to clientId, aud set to
     * authenticationUrl, sub set to enterpriseID, box_sub_type, a random jti and an expiry 45
     * seconds ahead. The header kid is publicKeyID. It returns the compact serialization,
     * "bad_assertion" for one specific exception message, and null on any other failure.
     */
    public static String getJWTAssertion(Map<String, String> configFormatsMapper) {
        String assertion = null;
        try {

            final String clientID = configFormatsMapper.get("clientId");
            final String clientSecret = configFormatsMapper.get("clientSecret");
            final String publicKeyID = configFormatsMapper.get("publicKeyID");
            // Literal backslash-n pairs, as found when a multi-line PEM is stored as a one-line
            // config value, become real newlines so PEMParser can read the block. A missing key
            // throws a NullPointerException here, which the catch turns into null.
            final String privateKey = configFormatsMapper.get("privateKey").replaceAll("\\\\n", "\n");
            final String passphrase = configFormatsMapper.get("passphrase");
            final String enterpriseID = configFormatsMapper.get("enterpriseID");
            final String authenticationUrl = configFormatsMapper.get("authenticationUrl");

            // Security.addProvider does nothing if a provider with the same name is already
            // installed, so repeated calls add nothing. The "BC" lookup below needs this provider
            // registered.
            Security.addProvider(new BouncyCastleProvider());

            PEMParser pemParser = new PEMParser(new StringReader(privateKey));

            Object keyPair = pemParser.readObject();
            pemParser.close();

            char[] passphraseAsCharArray = passphrase.toCharArray();

            //Create decryptor
            JceOpenSSLPKCS8DecryptorProviderBuilder decryptBuilder = new JceOpenSSLPKCS8DecryptorProviderBuilder()
                    .setProvider("BC");
            InputDecryptorProvider decryptProvider = decryptBuilder.build(passphraseAsCharArray);

            //Create private key info
            PrivateKeyInfo keyInfo = ((PKCS8EncryptedPrivateKeyInfo) keyPair).decryptPrivateKeyInfo(decryptProvider);

            //Create private key
            PrivateKey key = new JcaPEMKeyConverter().getPrivateKey(keyInfo);


            // Claims
            JwtClaims claims = new JwtClaims();
            claims.setIssuer(clientID);
            claims.setAudience(authenticationUrl);
            claims.setSubject(enterpriseID);
            claims.setClaim("box_sub_type", "enterprise");
            // The argument is the number of random bytes used to generate the jti.
            claims.setGeneratedJwtId(64);
            // 0.75 minutes is 45 seconds.
            claims.setExpirationTimeMinutesInTheFuture(0.75f);

            // JWT
            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claims.toJson());
            jws.setKey(key);
            jws.setAlgorithmHeaderValue("RS512");
            jws.setHeader("typ", "JWT");
            jws.setHeader("kid", publicKeyID);

            // Signed JWT
           assertion= jws.getCompactSerialization();
        } catch (Exception e) {
            // Only a message containing this text produces "bad_assertion". Every other exception,
            // including one with no message, gives null.
            if (e.getMessage() != null && e.getMessage().contains("Error finalising cipher")) {
                return "bad_assertion";
            }
            return null;
        }
        return assertion;
    }


}
