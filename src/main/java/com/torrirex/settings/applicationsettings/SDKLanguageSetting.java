/*
 * Enum setting stored under "language". When constructing is false, apply registers a listener
 * with the SDK language-load service, records the language in PropertyHolder and starts loading
 * it. The listener clears the search favorites before the load, forces the POI list to reload
 * after it, and then unsubscribes itself.
 */
package com.torrirex.settings.applicationsettings;

import android.widget.Toast;

import apputils.Lookup;
import apputils.Toaster;

import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.interfaces.LanguageLoadListener;
import com.pelrolin.sdk.data.PelrolinResourceConfigsUtils;

public class SDKLanguageSetting extends EnumValuesSetting<SDKLanguageSetting.Value> {

    public enum Value {
        ENGLISH  ("english"),
        SPANISH  ("spanish"),
        JAPANESE ("japanies");

        /**
         * The same string is sent both to PropertyHolder and to the SDK loader.
         */
        private final String sdkConstant;

        Value(String sdkConstant) {
            this.sdkConstant = sdkConstant;
        }
    }

    /**
     * The initializer runs only after the superclass constructor has returned, and the end of this
     * constructor clears the flag again; apply does nothing while it is true.
     */
    boolean constructing = true;

    SDKLanguageSetting(SDKProjectSettings sdkSettings) {
        super(sdkSettings, "language");
        constructing = false;
    }

    @Override
    void apply(Value value) {
        if (!constructing) {
            // The listener is registered before the load is requested, so it is in place for that
            // load's callbacks.
            PelrolinResourceConfigsUtils.subscribeToLanguageLoadService(new LanguageLoadListener() {
                // This holds a snapshot of the flag when the listener is made; the toasts below
                // run only when it is false.
                boolean showToast = !constructing;
                private Toaster toaster = Lookup.getInstance().lookup(Toaster.class);
                @Override
                public void onPreLoadLanguage() {
                    if (!showToast) toaster.showToast("loading language please wait...", Toast.LENGTH_LONG);
                    SearchDataHolder.getInstance().getFavorites().clear();
                }

                @Override
                public void onPostLoadLanguage() {
                    SearchDataHolder.getInstance()
                            .forceLoadPoisList();
                    if (!showToast) toaster.showToast("loading language ended...", Toast.LENGTH_LONG);
                    // Removing itself here limits each listener to a single load.
                    PelrolinResourceConfigsUtils.unSubscribeFromLanguageLoadService(this);
                }
            });
            PropertyHolder.getInstance().setAppLanguage(value.sdkConstant);
            PelrolinResourceConfigsUtils.loadApplicationLanguage(value.sdkConstant);
        }

    }

    @Override
    Value valueOf(String name) {
        return Value.valueOf(name);
    }

    @Override
    SDKLanguageSetting.Value getDefaultValue() {
        return Value.ENGLISH;
    }

    @Override
    public Value[] getValues() {
        return Value.values();
    }
}
