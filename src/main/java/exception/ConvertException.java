package exception;

/**
 * A value that cannot be converted, or lies outside the allowed range.
 */
public class ConvertException extends RuntimeException {
    public ConvertException() {
    }

    public ConvertException(String message) {
        super(message);
    }
}
