/*
 * Spring component over the injected StringRedisTemplate for string values: write with an expiry,
 * read, and delete by key. Each method passes straight to the template, so every call goes to
 * Redis with no local copy.
 */
package com.tormeria.authentication.center.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 缓存工具类
 *
 */
@Component
public class RedisUtil {
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * 写入缓存并设置过期时间
     */
    public void set(String key, String value, long time, TimeUnit unit) {
        // Value and expiry are written together in one call.
        redisTemplate.opsForValue().set(key, value, time, unit);
    }

    /**
     * 读取缓存, null when the key is absent
     */
    public String get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * 删除缓存
     */
    public void del(String key) {
        redisTemplate.delete(key);
    }
}
