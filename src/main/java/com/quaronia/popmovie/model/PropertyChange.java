/*
 * An immutable record of one property change: the object, the property's name, and its old and new
 * values. createList wraps a single change in a one-element list, the form that ContentImpl's
 * changed signal carries.
 */
package com.quaronia.popmovie.model;

import java.util.Collections;
import java.util.List;

public class PropertyChange<T> {

    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue) {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue) {
        // singletonList is immutable, so handlers cannot add to or clear the list they receive.
        return Collections.singletonList(new PropertyChange<T>(source, propertyName, oldValue, newValue));
    }

    public T getSource() {
        return _source;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }
}
