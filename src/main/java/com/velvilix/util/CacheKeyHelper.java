/*
 * Turns an image key into a name that can be used as a file name: the MD5 of its UTF-8 bytes in
 * lowercase hex, or the decimal hashCode if hashing throws.
 */
package com.velvilix.util;

import java.security.MessageDigest;

/**
 * 
 * 由图片的key生成磁盘缓存的文件名
 */
public final class CacheKeyHelper
{
    /**
     * key的MD5，32位十六进制，可直接作文件名
     */
    public static String generateKey(String key)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // Masking gives the unsigned byte value, and %02x pads it, so the 16 digest bytes
                // always become 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // The fallback can be negative, for example "-12345", and it may collide for different
            // keys.
            return String.valueOf(key.hashCode());
        }
    }
}
