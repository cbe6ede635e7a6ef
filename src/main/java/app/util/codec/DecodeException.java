package app.util.codec;

/**
 * Thrown when a text is not valid Base64.
 */
public class DecodeException extends Exception {

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
