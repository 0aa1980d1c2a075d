/*
 * Checked exception carrying a message, a cause, or both, each passed unchanged to Exception's
 * matching constructor.
 */
package com.renbevex.app;

public class SmmException extends Exception {

    private static final long serialVersionUID = -5706957665089300782L;

    /**
     * Package-private, so only code in this package can create one without a message or cause.
     */
    SmmException() {

    }

    public SmmException(String detailMessage) {
        super(detailMessage);
    }

    public SmmException(Throwable exception) {
        super(exception);
    }

    public SmmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
