/*
 * Keeps a per-thread pair of correlation id and operation id, taken from request headers or
 * generated when absent. setContext builds a holder from a request and binds it to the calling
 * thread, getResilienceContextHolder returns the bound holder or lazily creates one, and
 * clearContext unbinds it. Because the value lives in a ThreadLocal, setContext and clearContext
 * should bracket work on the same thread, or a reused thread keeps the previous request's ids.
 */
package com.valmeto.saas.common.resilience;

import com.valmeto.saas.common.util.UUIDGenerator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class which stores correlation id and operation id in a
 * thread-local variable.
 */

public class ResilienceContext {
	private static final ThreadLocal<ResilienceContextHolder> requestHolder = new ThreadLocal<ResilienceContextHolder>();
	public static final String HEADER_CORRELATION_ID = "CORRELATION-ID";
	public static final String HEADER_OPERATION_ID = "OPERATION-ID";

	public static class ResilienceContextHolder {
		private String correlationId;
		private String operationId;

		public ResilienceContextHolder(HttpServletRequest request) {
			// A null request or a missing header yields a freshly generated id, and the operation
			// id then falls back to this correlation id, so with no headers both ids are equal.
			correlationId = (request == null || (request.getHeader(ResilienceContext.HEADER_CORRELATION_ID) == null)) ? UUIDGenerator
					.generate() : request.getHeader(ResilienceContext.HEADER_CORRELATION_ID);
			operationId = (request == null || (request.getHeader(ResilienceContext.HEADER_OPERATION_ID) == null)) ? correlationId
					: request.getHeader(ResilienceContext.HEADER_OPERATION_ID);
		}

		/**
		 * @return the correlationId
		 */
		public String getCorrelationId() {
			return correlationId;
		}

		/**
		 * @return the operationId
		 */
		public String getOperationId() {
			return operationId;
		}
	}

	/**
	 * @return the holder of the current thread, created on first use
	 */
	public static ResilienceContextHolder getResilienceContextHolder() {
		// Without a prior setContext, a holder built from no request is stored, so later calls on
		// this thread return the same generated ids.
		if (requestHolder.get() == null) {
			requestHolder.set(new ResilienceContextHolder(null));
		}
		return requestHolder.get();
	}

	public static void setContext(HttpServletRequest request) {
		ResilienceContextHolder rh = new ResilienceContextHolder(request);
		requestHolder.set(rh);
	}

	public static void clearContext() {
		requestHolder.set(null);
	}
}
