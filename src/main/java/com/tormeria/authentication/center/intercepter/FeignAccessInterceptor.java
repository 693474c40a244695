/*
 * Adds the accessToken header of the current inbound servlet request to each outgoing Feign
 * request, so downstream services see the caller's token.
 */
package com.tormeria.authentication.center.intercepter;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignAccessInterceptor implements RequestInterceptor {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    public void apply(RequestTemplate requestTemplate) {

        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Feign calls made outside a web request have no request attributes
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        // Outside a request the value is an empty string; a request without the header gives null
        // from getHeader.
        String token = request == null ? "" : request.getHeader("accessToken");
        // Logs only whether a token is present, never its value.
        log.info("===Feign Interceptor AccessToken present: " + (token != null && !token.isEmpty()));
        requestTemplate.header("accessToken", token);
    }
}
