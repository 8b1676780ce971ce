/*
 * Checks that a signature from generateSignature validates only for the same body and secret, and
 * that changing either one fails validation.
 */
package com.belronia.smokesense.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignatureTest {

    @Test
    public void onlyTheSameBodyAndSecretValidate() throws Exception {
        String sig = Signature.generateSignature("guid-1", "secret");

        assertTrue(Signature.validateSignature("guid-1", "secret", sig));
        assertFalse(Signature.validateSignature("guid-2", "secret", sig));
        assertFalse(Signature.validateSignature("guid-1", "other", sig));
    }
}
