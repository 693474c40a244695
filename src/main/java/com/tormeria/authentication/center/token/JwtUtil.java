package com.tormeria.authentication.center.token;

import com.alibaba.fastjson.JSON;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * JWT 签发与验签 (HS256)
 * </p>
 */
public class JwtUtil {

	/**
	 * 签发JWT, the TokenJson as JSON in the subject
	 * @param id JWT id
	 * @param tokenJson token信息
	 * @param ttl 有效期, counted from now
	 * @param unit 有效期单位
	 * @param secryKey 签名秘钥
	 * @return
	 */
	public static String genJwt(String id, TokenJson tokenJson, long ttl, TimeUnit unit, String secryKey) {
		long now = System.currentTimeMillis();
		return Jwts.builder()
				.setId(id)
				.setSubject(JSON.toJSONString(tokenJson))
				.setIssuedAt(new Date(now))
				.setExpiration(new Date(now + unit.toMillis(ttl)))
				.signWith(SignatureAlgorithm.HS256, secryKey.getBytes(StandardCharsets.UTF_8))
				.compact();
	}

	/**
	 * 验签并解析JWT; jjwt's exceptions (signature, expiry, malformed) propagate
	 * @param jwt
	 * @param secryKey 签名秘钥
	 * @return
	 */
	public static Claims parseJWT(String jwt, String secryKey) {
		return Jwts.parser()
				.setSigningKey(secryKey.getBytes(StandardCharsets.UTF_8))
				.parseClaimsJws(jwt)
				.getBody();
	}
}
