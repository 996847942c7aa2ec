package com.welnotor.testing;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines the native game's stand-in appended to the file MAGICKINGDOM_LOG names (set by the
 * build for tests): what reached the game since a mark.
 */
public final class NativeCalls {
    private static final String LOG = System.getenv("MAGICKINGDOM_LOG");

    private final long mark;

    public NativeCalls() {
        mark = new java.io.File(LOG).length();
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        try (RandomAccessFile file = new RandomAccessFile(LOG, "r")) {
            file.seek(mark);
            byte[] bytes = new byte[(int) (file.length() - mark)];
            file.readFully(bytes);
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line.substring("native: ".length()));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return lines;
    }
}
