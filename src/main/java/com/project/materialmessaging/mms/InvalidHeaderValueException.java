package com.project.materialmessaging.mms;

/**
 * An exception thrown when a PDU has invalid header field value.
 */
public class InvalidHeaderValueException extends MmsException {
    /**
     * Fixed so serialized forms stay compatible.
     */
    private static final long serialVersionUID = -2053384496042052262L;

    public InvalidHeaderValueException() {
        super();
    }

    /**
     * Constructs a InvalidHeaderValueException with the specified detail message.
     *
     * @param message The detail message for this exception.
     */
    public InvalidHeaderValueException(String message) {
        super(message);
    }
}
