/*
 * Static helpers for reading raw controller records: unsigned numbers in either byte order and
 * bounds-checked byte ranges. It also prints debug messages to standard error. Every record getter
 * in EIObject ends up in one of these methods.
 */
package tool;

/**
 * Helpers to read raw records and print debug messages.
 * */
public class Tool {
    /**
     * Print a debug message to standard error.
     * @param msg a string or an exception.
     * */
    public static void printDebugMsg(Object msg) {
        System.err.println(msg);
    }

    /**
     * Read a little-endian unsigned number.
     * @param data the raw data.
     * @param offset the first byte.
     * @param len the number of bytes.
     * @return the number.
     * */
    public static long getLong(byte[] data, int offset, int len) {
        long value = 0;
        // Walks from the last byte back to the first, so {0x34, 0x12} gives 0x1234; masking with
        // 0xFF keeps a byte such as 0xC5 from sign-extending.
        for(int i=len-1;i>=0;i--)
            value = (value<<8) | (data[offset+i] & 0xFF);
        return value;
    }

    /**
     * Read a little-endian unsigned number.
     * @param data the raw data.
     * @param offset the first byte.
     * @param len the number of bytes.
     * @return the number.
     * */
    public static int getInt(byte[] data, int offset, int len) {
        // The long result is cut to int, so four bytes with the top bit set come back negative.
        return (int)getLong(data, offset, len);
    }

    /**
     * Read a big-endian unsigned number.
     * @param data the raw data.
     * @param offset the first byte.
     * @param len the number of bytes.
     * @return the number.
     * */
    public static long getLongInBig(byte[] data, int offset, int len) {
        long value = 0;
        // Walks from the first byte, so {0x12, 0x34} gives 0x1234; more than eight bytes shift the
        // first ones out.
        for(int i=0;i<len;i++)
            value = (value<<8) | (data[offset+i] & 0xFF);
        return value;
    }

    /**
     * Copy a range of bytes.
     * @param data the raw data.
     * @param offset the first byte.
     * @param len the number of bytes.
     * @return a copy of the range, or null when it lies outside the data.
     * */
    public static byte[] getByte(byte[] data, int offset, int len) {
        // Any range reaching past the end, or with a negative offset or length, gives null instead
        // of throwing.
        if(offset<0||len<0||offset+len>data.length)
            return null;
        byte[] range = new byte[len];
        System.arraycopy(data, offset, range, 0, len);
        return range;
    }
}
