/*
 * Unchecked exception for token parsing failures, which can wrap a cause or carry a TokenError
 * category with a message.
 */
package com.tormeria.authentication.center.exception;

import com.tormeria.authentication.center.enums.TokenError;

public class TokenParseException extends RuntimeException {

	/**
	 * Null unless the TokenError and message constructor was used.
	 */
	private TokenError errorEnum;
	
	private static final long serialVersionUID = 3687593070118985812L;

	public TokenParseException() {
		super();
	}
	
	public TokenParseException(Throwable cause) {
		super(cause);
	}
	
	public TokenParseException(TokenError errorEnum, String message) {
		super(message);
		this.errorEnum = errorEnum;
	}

	
	
}
