package com.app.wrapper;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a value for a request or an SMS field: letters, digits and "-_.*" stay, a space becomes
 * "+", every other character becomes "%XX" for each byte of its UTF-8 form.
 */
final class UrlEncoder
{
    public static String encode(String value)
    {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return buffer.toString();
    }
}
