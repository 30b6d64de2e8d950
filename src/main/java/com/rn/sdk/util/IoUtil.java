/*
 * Reads and writes whole text files as UTF-8 and deletes single files, turning every failure into
 * a return value rather than an exception. write and read release their stream through closeStream
 * in a finally block, so the stream is closed whether or not the transfer succeeded.
 */
package com.rn.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IoUtil {

    /**
     * Replaces any existing content, because the stream is opened without append; returns false
     * for null arguments or when any exception occurs while creating or writing the file.
     */
    public static boolean write(File file, String text) {
        FileOutputStream fos = null;
        boolean result = false;
        if (file == null || text == null) {
            return false;
        }
        try {
            // Parent directories are created first so that createNewFile and the stream can open a
            // file inside a folder that does not exist yet.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(text.getBytes("utf-8"));
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(fos);
        }
        return result;
    }

    /**
     * Returns the empty string for a null file, a missing file or a failed read, so an empty file
     * and an error look the same to callers.
     */
    public static String read(File file) {
        FileInputStream fis = null;
        String result = "";
        if (file == null) {
            return result;
        }
        if (!file.exists()) {
            return result;
        }
        try {
            byte[] buffer = new byte[1024];
            // decode once at the end so multi-byte characters split across reads stay intact
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            int length = 0;
            while ((length = fis.read(buffer)) > -1) {
                bytes.write(buffer, 0, length);
            }
            result = new String(bytes.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(fis);
        }
        return result;
    }

    /**
     * Returns true when the file is already absent; a path naming a directory is left in place and
     * gives false.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        return false;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
