package com.pelrolin.interfaces;

/** Stand-in for the SDK's listener of a language switch. */
public interface LanguageLoadListener {
    void onPreLoadLanguage();

    void onPostLoadLanguage();
}
