package com.tormeria.authentication.center.token;

import com.alibaba.fastjson.JSON;
import com.tormeria.authentication.center.common.AuthContants;
import com.tormeria.authentication.center.exception.TokenParseException;

import io.jsonwebtoken.Claims;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Token 生成工具类
 * </p>
 */
public class Tokenutil {

	/**
	 * Separates the signed JWT from the app code appended in plain text.
	 */
	private static String SPACE_MARK = "***";

	/**
	 * 生成token，默认签名密钥
	 * @param tokenJson token信息
	 * @return
	 */
	public static String gen(TokenJson tokenJson) {
		return gen(tokenJson, AuthContants.DEFAULT_SECRYKEY);
	}
	
	/**
	 * 生成token
	 * @param tokenJson token信息
	 * @param secryKey 签名秘钥
	 * @return
	 */
	public static String gen(TokenJson tokenJson, String secryKey) {
		Objects.requireNonNull(tokenJson, "生成token参数tokenJson不能为null");
		// The JWT id joins the user id and device number with no separator.
		String id = tokenJson.getUserId()+tokenJson.getDevicenumber();
		long timeTolive = 30;
		// Result looks like "<jwt>***app1". parseGetTokenBody strips the suffix before verifying.
		return JwtUtil.genJwt(id,tokenJson, timeTolive, TimeUnit.DAYS,secryKey) + SPACE_MARK + tokenJson.getAppCode();
	}

	/**
	 * 验证
	 * @param accesstoken
	 * @param secryKey
	 * @return
	 */
	public static boolean validateToken(String accesstoken, String secryKey) {
		try {
			TokenBody tokenBody = parseGetTokenBody(accesstoken, secryKey);
			// Any exception counts as invalid, so callers cannot tell an expired token from a
			// malformed one.
			return tokenBody.expire();
		}catch (Exception e){
			return false;
		}
	}

	/**
	 * 获取tokne中appcode
	 * @param token
	 * @return
	 */
	public static String getTokenAppCode(String token) {
		int i = token.indexOf(SPACE_MARK);
		// Without the mark, i is -1 and the result starts at index 2.
		return token.substring(i + SPACE_MARK.length());
	}
	
	/**
	 * 解析token
	 * @param token
	 * @param secryKey
	 * @return
	 */
	public static TokenBody parseGetTokenBody(String token, String secryKey) {
		int i = token.indexOf(SPACE_MARK);
		// The check is > 0, so a mark at index 0 stays in the token passed to parseJWT.
		if(i > 0) {
			token = token.substring(0, i);
		}
		Claims claims = JwtUtil.parseJWT(token, secryKey);
		TokenJson tokenJson ;
		try {
			tokenJson =	JSON.parseObject(claims.getSubject(), TokenJson.class);
		}catch (Exception e){
			// Only JSON mapping failures are wrapped here. Errors from parseJWT propagate
			// unchanged.
			throw new TokenParseException(e);
		}
		TokenBody tokenBody = new TokenBody();
		tokenBody.setTokenJson(tokenJson);
		tokenBody.setTtl(claims.getExpiration());
		return tokenBody;
	}


	
}
