/*
 * Static helper that returns the servlet request bound to the current thread through
 * RequestContextHolder.
 */
package com.tormeria.authentication.center.utils;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 鉴权工具类
 *
 */
public class CommonsUtils {
    /**
     * Private constructor, so the class is used only through its static method.
     */
    private CommonsUtils() {
    }

    /**
     * 获取当前请求的Request信息
     *
     * @return
     */
    public static HttpServletRequest currentRequest() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Returns null when no request is bound, such as on threads that serve no request.
        return Optional.ofNullable(servletRequestAttributes).map(ServletRequestAttributes::getRequest).orElse(null);
    }
}
