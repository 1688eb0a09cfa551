package com.quavorix.phonepaylib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the two keys from the TV's order to dir/fileName, the file Enc reads: line 1 the first
 * key, line 2 the second (UTF-8). A missing key is written as an empty line.
 */
public class TextSecret {

    public static void writeTxtToFile(String miyaoone, String miyaotwo, String dir, String fileName) {
        try {
            new File(dir).mkdirs();
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "UTF-8");
            try {
                writer.write((miyaoone == null ? "" : miyaoone) + "\n" + (miyaotwo == null ? "" : miyaotwo) + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
