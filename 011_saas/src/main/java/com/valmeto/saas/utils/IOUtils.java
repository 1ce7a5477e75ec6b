/*
 * Static helpers for copying a byte stream, and for reading or writing a text file as a list of
 * lines in the platform default character set.
 */
package com.valmeto.saas.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {
    /**
     * Copies in 4096-byte chunks until read returns -1, then closes both streams even if copying
     * fails, so the caller must not reuse them; a null stream on either side returns at once
     * without closing anything.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            return;
        }

        byte[] buf = new byte[4096];
        int len;

        try {

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static List<String> getListFromFile(String filePath) throws IOException {

        List<String> str = new ArrayList<String>();

        File file = new File(filePath);

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // Each line is trimmed, so leading and trailing whitespace is lost; an empty file
                // gives an empty list.
                str.add(readLine.trim());
            }
        }
        return str;
    }

    public static void saveListToFile(String filePath, List<String> list) throws IOException {
        String separator = System.getProperty("line.separator");

        try(BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            for (String str : list) {
                // Every entry, the last included, is followed by the platform line separator, and
                // FileWriter replaces any existing file.
                writer.write(str + separator);
            }
        }
    }
}
