/*
 * Supplier whose get() may throw any checked Exception to its caller.
 */
package com.valmeto.cloud.service.metrics;

@FunctionalInterface
public interface CheckedSupplier<T> {
    T get() throws Exception;
}
