package com.dranotia.android;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Challenge-response value in the manner of OCRA (RFC 6287): HMAC-SHA256, keyed by the hex key,
 * over the suite, a 0x00 separator, the counter (8 bytes), both challenges, the PIN, the session
 * hash and the time (8 bytes), returned as lower-case hex.
 */
public class OCRA {

    public static String generateOCRA(String suite, String key, long counter, String question,
                                      String otherQuestion, String pin, String sessionHash,
                                      long time) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(suite.getBytes(StandardCharsets.UTF_8));
        data.write(0);
        data.write(ByteBuffer.allocate(8).putLong(counter).array());
        data.write(question.getBytes(StandardCharsets.UTF_8));
        data.write(otherQuestion.getBytes(StandardCharsets.UTF_8));
        data.write(pin.getBytes(StandardCharsets.UTF_8));
        data.write(sessionHash.getBytes(StandardCharsets.UTF_8));
        data.write(ByteBuffer.allocate(8).putLong(time).array());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Hex.decodeHex(key.length() % 2 == 0 ? key : "0" + key), "HmacSHA256"));
        return Hex.encodeHexString(mac.doFinal(data.toByteArray()));
    }
}
