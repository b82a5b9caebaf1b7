// Stand-in for the PDF SDK's Range, which is not served: only the members the tree calls.
package com.pspdfkit.datastructures;

/** A range of indexes, from start, of the given length. */
public class Range {
    private final int start;
    private final int length;

    public Range(int start, int length) {
        this.start = start;
        this.length = length;
    }


    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public int getEnd() {
        return start + length;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Range)) return false;
        Range range = (Range) o;
        return start == range.start && length == range.length;
    }

    @Override
    public int hashCode() {
        return 31 * start + length;
    }
}
