/*
 * Serialises a JSONObject to its text, encodes it as UTF-8, and gzips it into a byte array in
 * memory.
 */
package com.dranotia.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Packets go to the cloud as GZIP-compressed JSON text.
 */
class MistCompression {

    static byte[] getCompressedStream(JSONObject jsonObject) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of try-with-resources writes the GZIP trailer, so the
        // bytes are taken only after the block ends; an IOException is rethrown unchecked.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
