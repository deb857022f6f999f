package com.pelrolin.nav.interfaces;

import android.graphics.Bitmap;

/** Stand-in for the SDK's navigation instruction: a text and a sign, either may be null. */
public interface INavInstruction {
    String getText();

    Bitmap getSignBitmap();
}
