/*
 * Small helpers for byte arrays: filling them, rendering them as lowercase hex, and packing or
 * unpacking ints in little- or big-endian order. Every public read and write variant delegates to
 * the two private routines. These take an offset and a byte count and clip the count at the
 * array's end instead of failing.
 */
package com.elvivio.boluojie.common;

public class ByteUtils {

    public static void fill(byte[] arr, byte val) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = val;
        }
    }

    private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * An empty array gives an empty string; every byte yields exactly two characters.
     */
    public static String toHex(byte[] ba) {
        StringBuilder sb = new StringBuilder();
        if (ba.length > 0) {
            for (int i = 0; i < ba.length; i++) {
                // The arithmetic shift copies the sign bit, so masking with 0x0F keeps only the
                // high nibble: byte 0xAB (-85) gives 0xA then 0xB, producing "ab".
                int d = (ba[i] >> 4) & 0x0F;
                sb.append(HEX_DIGITS[ d]);
                d = ba[i] & 0x0F;
                sb.append(HEX_DIGITS[ d]);
            }
        }
        return sb.toString();
    }
    /**
     * Byte[] To Hex String, bytes separated by spaces
     */
    public static String toSpacedHex(byte[] ba) {
        StringBuilder sb = new StringBuilder();
        if (ba.length > 0) {
            // The first byte is written before the loop so that spaces fall only between bytes:
            // {0x01, 0xFF} gives "01 ff".
            int d = (ba[0] >> 4) & 0x0F;
            sb.append(HEX_DIGITS[ d]);
            d = ba[0] & 0x0F;
            sb.append(HEX_DIGITS[ d]);

            for (int i = 1; i < ba.length; i++) {
                sb.append(' ');
                d = (ba[i] >> 4) & 0x0F;
                sb.append(HEX_DIGITS[ d]);
                d = ba[i] & 0x0F;
                sb.append(HEX_DIGITS[ d]);
            }
        }
        return sb.toString();
    }

    private static int readInt(byte[] arr, int offset, int size,
                               boolean littleEndian) {
        int ret = 0;
        if (arr != null && offset >= 0 && size > 0) {
            // A span that runs past the end is shortened: offset 2 with size 4 on a 4-byte array
            // reads 2 bytes. An offset at or past the end makes size zero or negative, so nothing
            // is read and 0 is returned.
            if (size + offset > arr.length) {
                size = arr.length - offset;
            }
            if (littleEndian == true) {
                for (int i = 0; i < size; i++) {
                    // Little-endian reads from the last byte of the span back toward offset, so
                    // the first byte ends up lowest. For example, {0x01, 0x02} with size 2 gives
                    // 0x0201 = 513, while the big-endian branch gives 0x0102 = 258.
                    ret = (ret << 8) + (0x000000FF & (arr[offset + size - i - 1]));
                }
            } else {
                for (int i = 0; i < size; i++) {
                    ret = (ret << 8) + (0x000000FF & (arr[offset + i]));
                }
            }
        }
        return ret;
    }

    private static void writeInt(int i, byte[] arr, int offset, int size,
                                 boolean littleEndian) {
        if (arr != null && offset >= 0 && size > 0) {
            // Same clipping as readInt; bytes that do not fit in the array are not written.
            if (size + offset > arr.length) {
                size = arr.length - offset;
            }
            if (littleEndian) {
                for (int j = 0; j < size; j++) {
                    // The lowest byte goes first at offset and each step shifts the next byte
                    // down. With size below 4 the high bytes are dropped: 0x12345678 with size 2
                    // writes 0x78, 0x56.
                    arr[offset + j] = (byte) (0xFF & i);
                    i >>= 8;
                }
            } else {
                for (int j = 0; j < size; j++) {
                    // Big-endian fills the span from its end backward, so the same value with size
                    // 2 writes 0x56, 0x78.
                    arr[offset + size - j - 1] = (byte) (0xFF & i);
                    i >>= 8;
                }
            }

        }
    }

    public static byte[] intToBytesLE(int i) {
        byte[] arr = new byte[4];
        writeIntLE(i, arr, 0, 4);
        return arr;
    }

    public static void writeIntLE(int i, byte[] arr, int offset, int size) {
        writeInt(i, arr, offset, size, true);
    }

    public static void writeIntLE(int i, byte[] arr) {
        writeInt(i, arr, 0, 4, true);
    }

    public static void writeIntLE(int i, byte[] arr, int offset) {
        writeInt(i, arr, offset, 4, true);
    }

    public static int readIntLE(byte[] arr) {
        return readInt(arr, 0, 4, true);
    }

    public static int readIntLE(byte[] arr, int offset) {
        return readInt(arr, offset, 4, true);
    }

    public static int readIntLE(byte[] arr, int offset, int size) {
        return readInt(arr, offset, size, true);
    }

    public static byte[] intToBytesBE(int i) {
        byte[] arr = new byte[4];
        writeInt(i, arr, 0, 4, false);
        return arr;
    }

    public static void writeIntBE(int i, byte[] arr) {
        writeInt(i, arr, 0, 4, false);
    }

    public static void writeIntBE(int i, byte[] arr, int offset) {
        writeInt(i, arr, offset, 4, false);
    }


    public static int readIntBE(byte[] arr) {
        return readInt(arr, 0, 4, false);
    }

    public static int readIntBE(byte[] arr, int offset) {
        return readInt(arr, offset, 4, false);
    }

    public static int readIntBE(byte[] arr, int offset, int size) {
        return readInt(arr, offset, size, false);
    }
}
