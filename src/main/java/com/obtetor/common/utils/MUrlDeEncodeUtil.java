/*
 * Wraps URLEncoder and URLDecoder. The one-argument methods use the platform default charset, and
 * the two-argument encode takes a charset name.
 */
package com.obtetor.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class MUrlDeEncodeUtil {

    public static String urlEncode(String url) {
        String result = "";
        // Input rejected by MStringUtil.isOK returns an empty string instead of being encoded.
        if (MStringUtil.isOK(url)) {
            result = URLEncoder.encode(url);
        }
        return result;
    }

    public static String urlEncode(String url, String string) {
        String result = "";
        try {
            result = URLEncoder.encode(url, string);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static String urlDecode(String url) {
        return URLDecoder.decode(url);
    }

}
