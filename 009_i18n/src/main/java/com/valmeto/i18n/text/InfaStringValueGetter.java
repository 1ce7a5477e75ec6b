package com.valmeto.i18n.text;

/**
 * Returns the value from the Object passed
 * @param <T>
 */
public interface InfaStringValueGetter<T>
{
    /**
     * Get the string value
     * @param object
     * @return the string value of the object
     */
    String getStringValue(T object);
}
