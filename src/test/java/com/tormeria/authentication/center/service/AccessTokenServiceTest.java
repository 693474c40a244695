/*
 * Integration tests for AccessTokenService and Tokenutil in a running context with a real Redis,
 * inspected through StringRedisTemplate. Tokens are issued under a fixed test secret and then
 * checked through the service, the static utility and the raw cache entries. The tests pin down
 * the cache key userId_appCode_DEVICETYPE, per-device lifetimes, refusal of tokens with a wrong
 * signature, swapped payload, past expiry or a newer login, and logout across all device types.
 */
package com.tormeria.authentication.center.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormeria.authentication.center.common.AuthContants;
import com.tormeria.authentication.center.exception.TokenParseException;
import com.tormeria.authentication.center.token.JwtUtil;
import com.tormeria.authentication.center.token.TokenJson;
import com.tormeria.authentication.center.token.Tokenutil;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The secret is set through the token.secret-key property, so tokens the service issues can be
 * checked against SECRET directly.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "token.secret-key=" + AccessTokenServiceTest.SECRET)
public class AccessTokenServiceTest {
    static final String SECRET = "TEST_TOKEN_SECRET_KEY";

    @Autowired
    private AccessTokenService tokenService;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Shared with InterceptorTest; the app code is fixed to app1, so every cache key in these
     * tests contains _app1_.
     */
    public static TokenJson tokenJson(String userId, String deviceType, String devicenumber) {
        TokenJson tokenJson = new TokenJson();
        tokenJson.setUserId(userId);
        tokenJson.setAppCode("app1");
        tokenJson.setDeviceType(deviceType);
        tokenJson.setDevicenumber(devicenumber);
        return tokenJson;
    }

    private long lifetimeHours(String key) {
        // Redis reports the remaining TTL in seconds, a little under the set lifetime by the time
        // it is read; adding a minute before truncating to hours makes it round back up, e.g.
        // 14398 s + 60 = 14458 s, which is 4 hours.
        return TimeUnit.SECONDS.toHours(redis.getExpire(key) + 60);
    }

    @Test
    void issuesLoginTokenStoredInRedisForItsLifetime() {
        String web = tokenService.genLoginToken(tokenJson("issue", "WEB", "d1"));
        String app = tokenService.genLoginToken(tokenJson("issue", "APP", "d1"));

        // Issued tokens are the JWT followed by *** and the app code, the same shape the expired
        // token below is built with by hand.
        assertTrue(web.endsWith("***app1"));
        assertEquals(web, redis.opsForValue().get("issue_app1_WEB"));
        assertEquals(app, redis.opsForValue().get("issue_app1_APP"));
        // WEB tokens live 4 hours and APP tokens 30 days, as measured on the Redis key.
        assertEquals(4, lifetimeHours("issue_app1_WEB"));
        assertEquals(30 * 24, lifetimeHours("issue_app1_APP"));
    }

    @Test
    void webLifetimeAndKeyIgnoreDeviceTypeCase() {
        tokenService.genLoginToken(tokenJson("lower", "web", "d1"));
        // A lower-case device type maps to the upper-case key and gets the WEB lifetime.
        assertEquals(4, lifetimeHours("lower_app1_WEB"));
    }

    @Test
    void validatesIssuedTokenAndRejectsEmptyOne() {
        String token = tokenService.genLoginToken(tokenJson("valid", "APP", "d1"));
        assertTrue(tokenService.validateAccessToken(token));
        assertTrue(Tokenutil.validateToken(token, SECRET));
        // An empty string is refused with false rather than an exception.
        assertFalse(tokenService.validateAccessToken(""));
    }

    @Test
    void rejectsForgedExpiredAndReplacedTokens() {
        TokenJson tokenJson = tokenJson("reject", "APP", "d1");
        // Each bad token is put in the cache, so only the check under test can refuse it.
        String otherKey = Tokenutil.gen(tokenJson, "ANOTHER_SECRET_KEY");
        redis.opsForValue().set("reject_app1_APP", otherKey, 1, TimeUnit.MINUTES);
        assertFalse(tokenService.validateAccessToken(otherKey));

        String valid = Tokenutil.gen(tokenJson, SECRET);
        // Takes the payload segment (index 1 of header.payload.signature) of a token for user
        // intruder and splices it into a valid token, keeping the old signature; the result is
        // cached under intruder's key so a cache match alone would pass.
        String forgedPayload = Tokenutil.gen(tokenJson("intruder", "APP", "d1"), SECRET).split("\\.")[1];
        String tampered = valid.replace(valid.split("\\.")[1], forgedPayload);
        redis.opsForValue().set("intruder_app1_APP", tampered, 1, TimeUnit.MINUTES);
        assertFalse(tokenService.validateAccessToken(tampered));

        // A ttl of -1 second puts the expiry before the issue time, so the JWT is already expired
        // when parsed.
        String expired = JwtUtil.genJwt("reject", tokenJson, -1, TimeUnit.SECONDS, SECRET) + "***app1";
        redis.opsForValue().set("reject_app1_APP", expired, 1, TimeUnit.MINUTES);
        assertFalse(tokenService.validateAccessToken(expired));

        String first = tokenService.genLoginToken(tokenJson);
        String second = tokenService.genLoginToken(tokenJson("reject", "APP", "d2"));
        // Same user, app and device type with another device number overwrites the cached token,
        // so only the later login stays valid.
        assertFalse(tokenService.validateAccessToken(first));
        assertTrue(tokenService.validateAccessToken(second));
    }

    @Test
    void readsTokenContents() {
        String token = tokenService.genLoginToken(tokenJson("read", "WX_H5", "d1"));

        assertEquals("read", tokenService.parseEffectiveToken(token, true).getTokenJson().getUserId());
        assertEquals("WX_H5", tokenService.getTokenJson(token).getDeviceType());
        // genTokenKey builds the key the service caches under, and getCacheToken reads the stored
        // token back.
        assertEquals(token, tokenService.getCacheToken(tokenService.genTokenKey("read", "app1", "WX_H5")));

        // The one-argument gen signs with the default key from AuthContants, so SECRET refuses it;
        // getTokenAppCode takes no key and still returns app1.
        String byDefaultKey = Tokenutil.gen(tokenJson("read", "APP", "d1"));
        assertTrue(Tokenutil.validateToken(byDefaultKey, AuthContants.DEFAULT_SECRYKEY));
        assertFalse(Tokenutil.validateToken(byDefaultKey, SECRET));
        assertEquals("app1", Tokenutil.getTokenAppCode(byDefaultKey));
    }

    @Test
    void parseErrorsOnGarbageAndForeignSubjects() {
        // parseEffectiveToken returns null for a non-JWT string, while parseGetTokenBody throws
        // TokenParseException when a validly signed subject is not TokenJson JSON.
        assertNull(tokenService.parseEffectiveToken("garbage", true));

        String notTokenJson = Jwts.builder().setSubject("not a token")
                .signWith(SignatureAlgorithm.HS256, SECRET.getBytes(StandardCharsets.UTF_8)).compact();
        assertThrows(TokenParseException.class, () -> Tokenutil.parseGetTokenBody(notTokenJson, SECRET));
    }

    @Test
    void deleteAllTokenLogsOutEveryDeviceType() {
        String app = tokenService.genLoginToken(tokenJson("logout", "APP", "d1"));
        String web = tokenService.genLoginToken(tokenJson("logout", "WEB", "d1"));
        String lowerCase = tokenService.genLoginToken(tokenJson("logout", "wx_h5", "d1"));

        // One call clears the user's tokens for every device type in app1, including the one
        // issued with a lower-case type, so all three then fail validation.
        tokenService.deleteAllToken("logout", "app1");

        assertFalse(redis.hasKey("logout_app1_APP"));
        assertFalse(tokenService.validateAccessToken(app));
        assertFalse(tokenService.validateAccessToken(web));
        assertFalse(tokenService.validateAccessToken(lowerCase));
    }
}
