package com.tormeria.authentication.center.intercepter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormeria.authentication.center.service.AccessTokenServiceTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InterceptorTest {
    @Autowired
    private TestRestTemplate rest;

    private String login(String userId) {
        // Passes APP as the device type and d1 as the device number; the shared helper fixes the
        // app code to app1.
        return rest.postForObject("/login", AccessTokenServiceTest.tokenJson(userId, "APP", "d1"), String.class);
    }

    private ResponseEntity<String> get(String path, String token) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no header at all, which is how the missing-header case is produced.
        if (token != null) {
            headers.set("accessToken", token);
        }
        return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class);
    }

    @Test
    void guardsApiRequests() {
        String token = login("guard");

        ResponseEntity<String> noHeader = get("/api/me", null);
        ResponseEntity<String> badToken = get("/api/me", "not-a-token");
        ResponseEntity<String> valid = get("/api/me", token);

        // Rejections come back as 500 with the error text in the body, not as 401; both the
        // missing header and the bad token are expected that way.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, noHeader.getStatusCode());
        assertTrue(noHeader.getBody().contains("request header 'accessToken' is  missing"));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, badToken.getStatusCode());
        assertTrue(badToken.getBody().contains("Token checked no pass"));
        assertEquals(HttpStatus.OK, valid.getStatusCode());
        assertTrue(valid.getBody().contains("\"userId\":\"guard\""));
    }

    @Test
    void forwardsTokenOnFeignCalls() {
        String token = login("relay");

        // Only this outer request carries the header; a 200 holding the relay user's id shows the
        // inner Feign call to /api/me passed the guard too.
        ResponseEntity<String> relay = get("/api/relay", token);

        assertEquals(HttpStatus.OK, relay.getStatusCode());
        assertTrue(relay.getBody().contains("\"userId\":\"relay\""));
    }
}
