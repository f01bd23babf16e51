/*
 * Stand-in for Frame of Google Play services' vision API, which no registry here serves: an image
 * handed to a Detector, with only the members that this project uses.
 */
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {

    private final ByteBuffer mData;
    private final int mWidth;
    private final int mHeight;

    private Frame(ByteBuffer data, int width, int height) {
        mData = data;
        mWidth = width;
        mHeight = height;
    }

    // Starts with the image's luminance, one byte a pixel, row by row
    public ByteBuffer getGrayscaleImageData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public static class Builder {
        private ByteBuffer mData;
        private int mWidth;
        private int mHeight;

        // The format is one of the YUV formats of a camera preview, such as NV21, whose first
        // plane is the luminance
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The format argument is ignored in this stub; Google's Builder throws
            // IllegalArgumentException for formats other than NV16, NV21 and YV12.
            mData = data;
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Frame build() {
            return new Frame(mData, mWidth, mHeight);
        }
    }
}
