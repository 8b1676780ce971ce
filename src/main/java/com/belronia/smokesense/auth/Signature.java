/*
 * Computes an HMAC-SHA256 of a request body's UTF-8 bytes, keyed with the secret's bytes, and
 * renders it as lowercase hex; validation recomputes that string and compares it with the supplied
 * signature.
 */
package com.belronia.smokesense.auth;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signature {

    private static final String HMAC_SHA256 = "HmacSHA256";

    public static String generateSignature(String requestBody, String secret) throws Exception{
        return encodeSignature(HmacSHA256(requestBody, secret.getBytes()));
    }

    public static boolean validateSignature(String requestBody, String secret, String signature) throws Exception {
        // The comparison is exact String equality, so a signature written in uppercase hex fails
        // even when the bytes match.
        return encodeSignature(HmacSHA256(requestBody, secret.getBytes())).equals(signature);
    }

    static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance(HMAC_SHA256);
        sha256_HMAC.init(new SecretKeySpec(key, HMAC_SHA256));
        return sha256_HMAC.doFinal(data.getBytes("UTF8"));
    }

    private static String encodeSignature(byte[] bytes) {
        String retval = "";
        for (byte b : bytes) {
            // %02x pads to two digits and shows a negative byte as its unsigned value, so 10 gives
            // "0a" and -1 gives "ff".
            retval += String.format("%02x", b);
        }
        return retval;
    }
}
