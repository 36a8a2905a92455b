package com.drabelio.sketch;

public class ComparableIndex implements Comparable<ComparableIndex> {

    int index, value;

    public ComparableIndex(int i, int v) {
        index = i;
        value = v;
    }

    /**
     * Orders by value, highest first; it never returns 0, so equal values count as unordered.
     */
    @Override
    public int compareTo(ComparableIndex other) {
        if (other.value >= value)
            return 1;
        else
            return -1;
    }
}
