package exception;

/**
 * A form value that breaks a validation rule; the message is the text shown to the user.
 */
public class ParamException extends RuntimeException {

    public ParamException(String message) {
        super(message);
    }
}
