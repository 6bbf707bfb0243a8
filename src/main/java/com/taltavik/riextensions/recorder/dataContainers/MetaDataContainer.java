/*
 * Interns resource description strings into a table of fixed size and returns indices that start
 * at 1, so 0 can mean none. For each entry it also keeps the highest instance count seen.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.util.Arrays;

/**
 * The resources a flush window used, by name ("skeletonPaths", "bitmapPaths", "fonts"): each entry
 * is a resource's description, and containers refer to it by its index plus one. maxInstances is
 * the most of that resource drawn in one frame.
 */
public class MetaDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public String name;
    public String[] metaData;
    public short[] maxInstances;
    public int count;

    public MetaDataContainer(int capacity, String name) {
        // Capacity 1 covers the inherited drawOrder only. The table's own size is the capacity
        // argument.
        super(1);
        this.name = name;
        metaData = new String[capacity];
        maxInstances = new short[capacity];
    }

    /**
     * The index plus one of meta (added when new), noting instances drawn in this frame; 0 when
     * the container is full.
     */
    public int addMetaData(String meta, int instances) {
        // A linear search, so each call costs time in proportion to count.
        for (int i = 0; i < count; i++) {
            if (metaData[i].equals(meta)) {
                // Example: the same entry added with 2 and then 3 instances keeps 3, and a later 1
                // leaves it at 3.
                if (instances > maxInstances[i]) maxInstances[i] = (short) instances;
                return i + 1;
            }
        }
        // With the table full the caller stores 0, and the resource is lost for that frame.
        if (count >= metaData.length) return 0;
        metaData[count] = meta;
        // At least 1, even when instances is 0 or negative.
        maxInstances[count] = (short) Math.max(1, instances);
        return ++count;
    }

    /**
     * Takes an index that starts at 0, so a stored resourceIndex needs one subtracted first.
     */
    public String getMetaData(int index) {
        return index >= 0 && index < metaData.length ? metaData[index] : null;
    }

    public void clear() {
        Arrays.fill(metaData, null);
        Arrays.fill(maxInstances, (short) 0);
        count = 0;
    }
}
