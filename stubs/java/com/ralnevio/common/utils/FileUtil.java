// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it): file reading.
package com.ralnevio.common.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * @return the whole content of the file, or null when it cannot be read
     */
    public static byte[] readFile(File file) {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
