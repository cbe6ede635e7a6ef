package app.util.codec;

import android.util.Base64;

/**
 * Decodes standard Base64 text, such as an encoded public key or signature.
 */
public class Base64Decoder {

    public static byte[] decode(String text) throws DecodeException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DecodeException("Invalid Base64 text", e);
        }
    }
}
