/*
 * Stand-in for Barcode of Google Play services' vision API, which no registry here serves: one
 * detected barcode, with only the members that this project uses.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

public class Barcode {

    public String displayValue;
    private final Rect mBoundingBox;

    Barcode(String displayValue, Rect boundingBox) {
        this.displayValue = displayValue;
        mBoundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return mBoundingBox;
    }
}
