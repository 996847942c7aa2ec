/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtil {

    private StringUtil() {
    }

    /** Length in bytes as the service counts it: 1 for an ASCII character, 2 for any other; null is 0. */
    public static int getTextByteLength(String text) {
        if (text == null) return 0;
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += (text.charAt(i) < 0x80) ? 1 : 2;
        }
        return length;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True when the text has nothing but white space (or nothing at all). */
    public static boolean isSpace(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** url + "?" (or "&amp;" when url has a query) + the parameters, their values URL-encoded. */
    public static String makeRequestURLString(String url, Map<String, String> parameters) {
        StringBuilder request = new StringBuilder(url);
        char separator = (url.indexOf('?') < 0) ? '?' : '&';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            String value = (parameter.getValue() != null) ? parameter.getValue() : "";
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            request.append(separator).append(parameter.getKey()).append('=').append(value);
            separator = '&';
        }
        return request.toString();
    }
}
