/*
 * Issues and checks login tokens, keeping the most recently issued token for each user, app code
 * and device type in Redis under a key built by genTokenKey. genLoginToken signs a token through
 * Tokenutil and caches it. validateAccessToken parses the token, checks its expiry and then
 * requires it to equal the cached copy, so a later login with the same key makes earlier tokens
 * invalid. deleteAllToken removes the keys for every enum device type.
 */
package com.tormeria.authentication.center.service;

import com.tormeria.authentication.center.enums.LoginDeviceType;
import com.tormeria.authentication.center.exception.TokenParseException;
import com.tormeria.authentication.center.token.TokenBody;
import com.tormeria.authentication.center.token.TokenJson;
import com.tormeria.authentication.center.token.Tokenutil;
import com.tormeria.authentication.center.utils.RedisUtil;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AccessTokenService {
    /** Token签名密钥 */
    @Value("${token.secret-key}")
    private String hxgy_ehospitalSecretKey;

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private RedisUtil redisUtil;

    /**
     * Returns false instead of throwing, checking in this order: empty, parse or signature,
     * expiry, cache entry present, cache entry equal.
     */
    public Boolean validateAccessToken(String accessToken) {
        if (StringUtils.isEmpty(accessToken)) {
            log.error("Token参数解析失败，accessToken为空");
            return false;
        }
        TokenBody tokenBody = null;
        try {
            tokenBody = Tokenutil.parseGetTokenBody(accessToken,
                    hxgy_ehospitalSecretKey);
        } catch (Exception e) {
            //Token验签失败
            log.error("Token参数解析失败，Token信息[{}]", accessToken, e);
            return false;
        }
        //Token失效
        if (!tokenBody.expire()) {
            log.error("Token已过期，Token信息[{}]", tokenBody);
            return false;
        }
        TokenJson tokenJson = tokenBody.getTokenJson();
        String tokenKey = genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        String cacheToken = getCacheToken(tokenKey);
        // No cached entry means, for example, a WEB login older than 4 hours or keys removed by
        // deleteAllToken.
        if (StringUtils.isEmpty(cacheToken)) {
            log.error("Token登录信息已失效，Token信息[{}]", tokenBody);
            return false;
        }
        //缓存中token与传的不一致
        if (!accessToken.equals(cacheToken)) {
            log.error("Token登录信息已失效，用户在其他设备已重新登录,Token信息[{}]", accessToken);
            return false;
        }
        return true;
    }

    /**
     * 生成登录token
     *
     * @param tokenJson
     * @return
     */
    public String genLoginToken(TokenJson tokenJson) {
        String loginToken = Tokenutil.gen(tokenJson, hxgy_ehospitalSecretKey);
        String tokenKey = genTokenKey(tokenJson.getUserId(), tokenJson.getAppCode(), tokenJson.getDeviceType());
        // The device type comparison ignores case, and so does the key. WEB
        // logins lapse from the cache after 4 hours, although the JWT itself lasts 30 days.
        if (LoginDeviceType.WEB.toString().equalsIgnoreCase(tokenJson.getDeviceType())) {
            //4小时
            redisUtil.set(tokenKey, loginToken, 4L, TimeUnit.HOURS);
        } else {
            // APP, WX_H5 and any other device string are cached for 30 days, the same as the JWT
            // lifetime.
            redisUtil.set(tokenKey, loginToken, 30L, TimeUnit.DAYS);
        }
        return loginToken;
    }

    /**
     * 根据token key值，获取缓存中的token信息
     *
     * @param tokenKey
     * @return
     */
    public String getCacheToken(String tokenKey) {
        // A null key returns null without a Redis call, and callers treat that as no login.
        if (tokenKey == null) {
            return null;
        }
        return redisUtil.get(tokenKey);
    }

    /**
     * 解析token 获取到tokenjson
     *
     */
    public TokenBody parseEffectiveToken(String accessToken, Boolean checkExpir) {
        // Unlike validateAccessToken, this method never consults Redis, and it catches only the
        // listed exceptions while others propagate.
        try {
            TokenBody tokenBody = Tokenutil.parseGetTokenBody(accessToken, hxgy_ehospitalSecretKey);
            // When checkExpir is false, this date test is skipped.
            if (checkExpir && tokenBody.getTtl().before(new Date())) {
                log.warn("token已过期 返回null");
                return null;
            }
            return tokenBody;
        } catch (MalformedJwtException | ExpiredJwtException | SignatureException | TokenParseException e) {
            log.error("token解析异常，accessToken{}", accessToken);
            return null;
        }
    }

    /**
     *
     * @param userId 用户唯一Id
     */
    public void deleteAllToken(String userId, String appCode) {
        // Builds keys such as u1_app1_APP, u1_app1_WEB and u1_app1_WX_H5, so only these enum names
        // are cleared.
        for (LoginDeviceType loginDeviceType : LoginDeviceType.values()) {
            String tokenKey = genTokenKey(userId, appCode, loginDeviceType.toString());
            redisUtil.del(tokenKey);
        }
    }

    /**
     * 生成Token key
     *
     * @param userId  用户ID
     * @param appCode 公众号
     * @param deviceType 登录设备类型
     * @return
     */
    public String genTokenKey(String userId, String appCode, String deviceType) {
        // Example: userId "u1", appCode "app1", deviceType "WEB" or "web" gives "u1_app1_WEB".
        return userId + "_" + appCode + "_" + StringUtils.upperCase(deviceType);
    }

    public TokenJson getTokenJson(String token){
        // Has no catch, so parse and signature failures reach the caller.
        return Tokenutil.parseGetTokenBody(token, hxgy_ehospitalSecretKey).getTokenJson();
    }
}
