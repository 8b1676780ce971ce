package com.belronia.smokesense.auth;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signature {

    private static final String HMAC_SHA256 = "HmacSHA256";

    public static String generateSignature(String requestBody, String timestamp) throws Exception{
        String retval = "";
        retval = encodeSignature(HmacSHA256(requestBody, timestamp.getBytes()));

        return retval;
    }

    public static boolean validateSignature(String requestBody, String timestamp, String signature) throws Exception {
        boolean retval = false;
        retval = (encodeSignature(HmacSHA256(requestBody, timestamp.getBytes())).equals(signature));

        return retval;
    }

    static byte[] HmacSHA256(String data, byte[] key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance(HMAC_SHA256);
        sha256_HMAC.init(new SecretKeySpec(key, HMAC_SHA256));
        return sha256_HMAC.doFinal(data.getBytes("UTF8"));
    }

    private static String encodeSignature(byte[] bytes) {
        String retval = "";
        for (byte b : bytes) {
            retval += String.format("%02x", b);
        }
        return retval;
    }
}
