package com.tormeria.authentication.center;

import com.tormeria.authentication.center.intercepter.ApiAccessInterceptor;
import com.tormeria.authentication.center.service.AccessTokenService;
import com.tormeria.authentication.center.token.TokenJson;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Example consuming service: scans the library, guards /api/** with ApiAccessInterceptor and
 * calls itself through Feign, so that FeignAccessInterceptor forwards the token.
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class ExampleApplication implements WebMvcConfigurer {
    @Autowired
    private ApiAccessInterceptor apiAccessInterceptor;
    @Autowired
    private AccessTokenService tokenService;
    /** Lazy, so its URL is resolved once the server's port is known. */
    @Lazy
    @Autowired
    private SelfClient selfClient;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Only paths under /api/ are guarded, so /login stays reachable without a token; it is
        // added as a web request interceptor, not a handler interceptor.
        registry.addWebRequestInterceptor(apiAccessInterceptor).addPathPatterns("/api/**");
    }

    @PostMapping("/login")
    public String login(@RequestBody TokenJson tokenJson) {
        // Returns the service's token string; the service tests expect it cached in Redis under
        // userId_appCode_DEVICETYPE.
        return tokenService.genLoginToken(tokenJson);
    }

    @GetMapping("/api/me")
    public TokenJson me(@RequestHeader("accessToken") String token) {
        return tokenService.getTokenJson(token);
    }

    @PostMapping("/api/logout")
    public void logout(@RequestHeader("accessToken") String token) {
        TokenJson tokenJson = tokenService.getTokenJson(token);
        // The token is resolved to its user first; deleting by user and app then logs out every
        // device type, as deleteAllTokenLogsOutEveryDeviceType checks.
        tokenService.deleteAllToken(tokenJson.getUserId(), tokenJson.getAppCode());
    }

    @GetMapping("/api/relay")
    public String relay() {
        // Sets no accessToken header itself; the relay test expects the caller's token to reach
        // /api/me anyway.
        return selfClient.me();
    }

    /**
     * ${local.server.port} is filled from the running server's port, which is known only after
     * startup.
     */
    @FeignClient(name = "self", url = "http://localhost:${local.server.port}")
    interface SelfClient {
        @GetMapping("/api/me")
        String me();
    }
}
