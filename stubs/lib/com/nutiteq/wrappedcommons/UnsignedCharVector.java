// Stand-in for the Nutiteq map SDK (not served here): a growable byte buffer.
package com.nutiteq.wrappedcommons;

public class UnsignedCharVector {
    private byte[] data = new byte[0];
    private int size;

    public void add(short value) {
        if (size == data.length) {
            data = java.util.Arrays.copyOf(data, Math.max(16, size * 2));
        }
        data[size++] = (byte) value;
    }

    public long size() {
        return size;
    }

    public short get(int i) {
        if (i >= size) {
            throw new IndexOutOfBoundsException(String.valueOf(i));
        }
        return (short) (data[i] & 0xff);
    }
}
