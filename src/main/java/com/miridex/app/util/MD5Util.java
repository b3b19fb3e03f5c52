package com.miridex.app.util;

import java.nio.charset.StandardCharsets;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        return com.midenia.cuid.security.MD5Util.toMd5(text.getBytes(StandardCharsets.UTF_8), true);
    }
}
