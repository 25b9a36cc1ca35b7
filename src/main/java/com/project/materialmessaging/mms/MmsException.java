package com.project.materialmessaging.mms;

/**
 * A generic exception that is thrown by the Mms client.
 *
 */
public class MmsException extends Exception {
    /**
     * Fixed so serialized forms stay compatible.
     */
    private static final long serialVersionUID = -7323249827281485390L;

    public MmsException() {
        super();
    }

    /**
     * Creates a MmsException with the specified detail message.
     *
     * @param message The detail message for this exception.
     */
    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable t) {
        super(message, t);
    }

    public MmsException(Throwable t) {
        super(t);
    }
}
