/*
 * An IOException that keeps a message and an optional cause; its string form appends the cause
 * after the message when one is set.
 */
package com.allevan.android.goevent.gcframework.util;

import java.io.IOException;

public class GCHandlerException extends IOException {

	private static final long serialVersionUID = 1057298898993317938L;

    public GCHandlerException(String msg) {
    	super(msg);
    }
    
    public GCHandlerException(String msg, Throwable cause) {
    	super(msg);
    	initCause(cause);
    }

    @Override
    public String toString() {
        // Without a cause, only the localized message is returned.
        if (getCause() != null) {
            return getLocalizedMessage() + ": " + getCause();
        } else {
            return getLocalizedMessage();
        }
    }
}
