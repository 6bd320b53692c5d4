package exception;

/**
 * A form value that breaks its validation rule; the message tells the user why.
 */
public class ParamException extends RuntimeException {
    public ParamException(String message) {
        super(message);
    }
}
