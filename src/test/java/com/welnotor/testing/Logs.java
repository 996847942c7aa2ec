package com.welnotor.testing;

import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The lines the stand-ins logged in this test (one for each call they received) under the tags,
 * oldest first.
 */
public final class Logs {
    private Logs() {
    }

    public static List<String> of(String... tags) {
        List<String> wanted = List.of(tags);
        return ShadowLog.getLogs().stream().filter(l -> wanted.contains(l.tag)).map(l -> l.msg).toList();
    }
}
