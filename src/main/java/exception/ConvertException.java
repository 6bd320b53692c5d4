package exception;

/**
 * A value that cannot be converted to the requested type or lies outside the allowed range.
 */
public class ConvertException extends RuntimeException {

    public ConvertException() {
        super();
    }

    public ConvertException(String message) {
        super(message);
    }
}
