package jp.co.weltalin.android.mobileinsight.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses request bodies sent with "Content-Encoding: gzip".
 */
public class GzipCompressor {

    /**
     * @param data the text to compress
     * @return the gzip bytes of the text's UTF-8 bytes
     * @throws IOException when compressing fails
     */
    public static byte[] compress(String data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing writes the gzip trailer, so the bytes are read only after close. Empty text
            // still gives a complete gzip stream.
            gzip.close();
        }
        return out.toByteArray();
    }
}
