package com.valdador.plugin.esignature.util;

import java.util.Base64;

/**
 * Base64 text of file contents and of the file information sent with the save address. Decoding
 * skips line breaks, as in Base64 wrapped by the signing side.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encodeBytesToBase64(byte[] bytes) {
        // Writes one unbroken line with no line breaks.
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decodeBase64ToBytes(String text) {
        // The MIME decoder also skips any other character outside the Base64 alphabet instead of
        // failing.
        return Base64.getMimeDecoder().decode(text);
    }
}
