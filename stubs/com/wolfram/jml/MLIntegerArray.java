// Stands in for the missing link library: an integer array read off a link, flattened.
package com.wolfram.jml;

public class MLIntegerArray {
    private int[] data;

    MLIntegerArray(int[] data) {
        this.data = data;
    }

    public int[] getData() {
        return data;
    }
}
