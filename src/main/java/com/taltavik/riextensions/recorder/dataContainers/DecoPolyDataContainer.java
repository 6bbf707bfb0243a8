/*
 * Adds no arrays of its own; each slot keeps only the inherited drawOrder and frame range.
 */
package com.taltavik.riextensions.recorder.dataContainers;

/**
 * A decoration polygon over a flush window (its slots carry the frames it was drawn in).
 */
public class DecoPolyDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public DecoPolyDataContainer() {
        super();
    }

    public DecoPolyDataContainer(int capacity) {
        super(capacity);
    }
}
