/*
 * Guards web requests by requiring an accessToken header and passing it to AccessTokenService
 * before the handler runs. Each failure is logged with the request URL and then thrown as a
 * RuntimeException. The post-handle and completion hooks do nothing.
 */
package com.tormeria.authentication.center.intercepter;

import com.tormeria.authentication.center.service.AccessTokenService;
import com.tormeria.authentication.center.utils.CommonsUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;

@Component
public class ApiAccessInterceptor implements WebRequestInterceptor {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AccessTokenService tokenService;

    @Override
    public void preHandle(WebRequest webRequest) throws Exception {
        //获取accessToken
        String token = webRequest.getHeader("accessToken");
        //校验Token
        if (StringUtils.isEmpty(token)) {
            log.info("进入权限校验,请求头中未获取到token信息====>URL:{}", CommonsUtils.currentRequest().getRequestURL());
            // preHandle returns void, so throwing is the only way this interceptor can stop the
            // request.
            throw new RuntimeException("request header 'accessToken' is  missing ");
        }
        // Validation covers the signature, the expiry and a match with the token cached for the
        // same user, app code and device type, so a newer login on that key makes this fail.
        if (!tokenService.validateAccessToken(token)) {
            log.info("进入权限校验,token校验不通过====>URL:{}", CommonsUtils.currentRequest().getRequestURL());
            throw new RuntimeException("Token checked no pass");
        }
    }

    @Override
    public void postHandle(WebRequest webRequest, ModelMap modelMap) throws Exception {

    }

    @Override
    public void afterCompletion(WebRequest webRequest, Exception e) throws Exception {

    }

}
