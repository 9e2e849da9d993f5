// Stands in for the missing link library: a place in a link's incoming tokens to read again from.
package com.wolfram.jml;

public class MLMark {
    final int position;
    final int left;

    MLMark(int position, int left) {
        this.position = position;
        this.left = left;
    }
}
