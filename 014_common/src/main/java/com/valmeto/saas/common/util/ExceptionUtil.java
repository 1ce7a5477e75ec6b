/*
 * Walks exception cause chains, returning either the deepest cause or the first throwable whose
 * simple class name matches.
 */
package com.valmeto.saas.common.util;

import java.util.Optional;

public class ExceptionUtil {
	
	public static Throwable getRootCause(Throwable e) {
		Throwable t = e;
		
		while(t.getCause() !=null) {
			t = t.getCause();
		}
		return t;
	}
	
	public static Optional<Throwable> getMatchingCause(Throwable e, String match) {
		Throwable t = e;
		// Compares simple names only, so the package is ignored.
		while((t != null) && !(t.getClass().getSimpleName().equals(match))) {
			t = t.getCause();
		}
		return Optional.ofNullable(t);
	}
}
