package com.hikvision.petrel.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Makes the folder and its parents if missing.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean ensureDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the text as UTF-8.
     *
     * @param append true to add to the end of an existing file, false to replace it
     * @throws FileNotFoundException if the file cannot be opened for writing
     */
    public static void writeString(String path, String content, boolean append) throws FileNotFoundException {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(path, append), StandardCharsets.UTF_8));
        try {
            writer.print(content);
        } finally {
            writer.close();
        }
    }
}
