/*
 * Unchecked exception whose given cause is stored as an ExceptionSurrogate, so the cause chain
 * holds a surrogate rather than the original throwable.
 */
package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

public final class SurrogateUncheckedException extends UncheckedException {

	private static final long serialVersionUID = 8070364403814802447L;

    public SurrogateUncheckedException(InfaMessageEnum msgEnum, Object... arguments) {
        super(msgEnum, arguments);
    }
    
    protected SurrogateUncheckedException(InfaMessage message) throws IllegalArgumentException {
        super(message);
    }
    
    public SurrogateUncheckedException(Throwable cause, InfaMessageEnum msgEnum, Object... arguments) {
        super(msgEnum, arguments);
        // Wrap the cause in an ExceptionSurrogate unless it already is one
        Throwable throwable;
        if (cause instanceof ExceptionSurrogate) {
        	throwable = cause;
    	} else {
    		throwable = new ExceptionSurrogate(cause);
    	}
        // This works because super(msgEnum, arguments) leaves the cause unset; Throwable.initCause
        // throws IllegalStateException once a cause has been set.
        super.initCause(throwable);
    }
}
