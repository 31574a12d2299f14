package com.evterel.component.utils;

import java.net.URLDecoder;

/**
 * The backend URL-encodes a reply before it encrypts it, so that each RSA block holds whole bytes
 * of ASCII; this undoes that encoding.
 */
public class FormatUtils {
    public static String decode(String text) throws Exception {
        return URLDecoder.decode(text, "UTF-8");
    }
}
