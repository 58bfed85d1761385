package com.wt.car.user.utils;

public class StringUtils {

    /** Wraps an HTML fragment in a page whose text is fontSizePx px. */
    public static String getHtmlDataSetFontSize(String html, int fontSizePx) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{font-size:" + fontSizePx + "px}</style></head><body>"
                + html + "</body></html>";
    }
}
