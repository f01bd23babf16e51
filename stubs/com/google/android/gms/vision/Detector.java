/*
 * Stand-in for Detector of Google Play services' vision API, which no registry here serves: finds
 * things in a frame and hands them to its processor, with only the members that this project uses.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    // Detects in the frame and hands what it found to the processor
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        // With no processor set, this stub drops the results, unlike Google's Detector, whose
        // receiveFrame throws IllegalStateException.
        if (mProcessor != null) {
            mProcessor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;

        Detections(SparseArray<T> items) {
            mItems = items;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }
    }
}
