package com.tormeria.authentication.center.enums;

/**
 * @Description: Token解析错误类型, carried by TokenParseException. No caller names a constant yet.
 */
public enum TokenError {
}
