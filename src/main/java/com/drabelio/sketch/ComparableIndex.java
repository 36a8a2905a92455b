/*
 * Pairs an index with a value so that sorting a list of them puts the highest values first while
 * keeping each original index.
 */
package com.drabelio.sketch;

public class ComparableIndex implements Comparable<ComparableIndex> {

    /**
     * Both fields are package-private and are set only by the constructor.
     */
    int index, value;

    public ComparableIndex(int i, int v) {
        index = i;
        value = v;
    }

    /**
     * Orders by value, highest first; equal values compare as 0.
     */
    @Override
    public int compareTo(ComparableIndex other) {
        if (other.value > value)
            return 1;
        else if (other.value == value)
            return 0;
        else
            return -1;
    }
}
