/*
 * Result of parsing a token: the decoded TokenJson and its expiration date, with expire()
 * reporting whether that date is still in the future.
 */
package com.tormeria.authentication.center.token;

import java.util.Date;

/**
 * token 解析返回消息
 */
public class TokenBody {

	/** JSON */
	private TokenJson tokenJson;
	/**
	 * Token 过期时间
	 */
	private Date ttl;

	public TokenJson getTokenJson() {
		return tokenJson;
	}

	public void setTokenJson(TokenJson tokenJson) {
		this.tokenJson = tokenJson;
	}

	public Date getTtl() {
		return ttl;
	}

	public void setTtl(Date ttl) {
		this.ttl = ttl;
	}
	
	/**
	 * 是否仍在有效期内
	 * @return
	 */
	public boolean expire() {
		// A missing expiration counts as not valid.
		if(this.ttl == null) {
			return false;
		}
		
		// An expiration equal to the current instant already counts as expired.
		return this.ttl.after(new Date());
	}

	@Override
	public String toString() {
		return "TokenBody [tokenJson=" + tokenJson + ", ttl=" + ttl + "]";
	}
	
}
