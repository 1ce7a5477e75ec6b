/*
 * Checked exception that can carry further validation errors. Each addValidationError builds a new
 * ValidationException and appends it to a list owned by this one, which getChainedErrors hands
 * out.
 */
package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends CheckedException {

    private List<ValidationException> chain;

    public ValidationException(
    InfaMessageEnum msgEnum, Object... arguments) 
    {
        super(msgEnum, arguments);
    }

    public ValidationException(Throwable cause, 
    InfaMessageEnum msgEnum, Object... arguments) 
    {
        super(cause, msgEnum, arguments);
    }

    public void addValidationError(
    InfaMessageEnum msgEnum, Object... arguments) 
    {
        // The list is created on first use, so an exception with no added errors keeps it null.
        if (chain == null) {
            chain = new ArrayList<ValidationException>();
        }
        chain.add(new ValidationException(msgEnum, arguments));
    }
    
    public void addValidationError(Throwable cause, 
    InfaMessageEnum msgEnum, Object... arguments) 
    {
        if (chain == null) {
            chain = new ArrayList<ValidationException>();
        }
        chain.add(new ValidationException(cause, msgEnum, arguments));
    }
    
    public List<ValidationException> getChainedErrors() {
    	// Returns null rather than an empty list when nothing was added; otherwise it returns a
    	// copy, so changes to the returned list do not reach this exception.
    	if (chain == null) {
    		return null;
    	}
    	return new ArrayList<ValidationException>(chain);
    }

	public ValidationException(InfaMessage message) throws IllegalArgumentException {
		super(message);
	}
}
