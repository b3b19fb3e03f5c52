package com.miridex.app.widget.roundedimageview;

import android.graphics.Bitmap;

/** A transformation is a way to transform an input and receive a different output. */
public interface Transformation {

    /** Returns the modified {@code source} bitmap. */
    Bitmap transform(Bitmap source);

    /**
     * Returns a string that uniquely identifies a particular transformation. */
    String key();
}
