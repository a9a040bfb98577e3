/*
 * Drains an input stream into a byte array in 1024-byte chunks, then closes the stream.
 */
package net.eldazo.zhiquan.qiugang.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字节辅助类
 */
public class FileUtil {

    public static byte[] read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        // On success the caller's stream is closed here, so callers should not close or reuse it
        // afterwards.
        inputStream.close();
        return outSteam.toByteArray();
    }
}
