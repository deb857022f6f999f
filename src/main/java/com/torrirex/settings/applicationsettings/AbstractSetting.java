/*
 * Base for a stored setting keyed by storageKey: the constructor applies the current stored value
 * at once, and set() saves a new value before applying it.
 */
package com.torrirex.settings.applicationsettings;

abstract class AbstractSetting<T> {
    protected final SDKProjectSettings sdkSettings;
    protected final String storageKey;

    AbstractSetting(SDKProjectSettings sdkSettings, String key) {
        this.sdkSettings = sdkSettings;
        this.storageKey = key;
        // This runs before any subclass constructor body or field initializer, so apply and
        // getValue see subclass fields at their defaults here.
        apply(getValue());
    }

    abstract T getDefaultValue();

    abstract void saveValue(T value);

    abstract T getValue();

    abstract void apply(T value);

    public void set(T value) {
        saveValue(value);
        apply(value);
    }
}
