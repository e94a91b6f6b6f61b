/*
 * Base of every controller record: it holds the raw bytes and the owning Device and reads fields
 * by name through a layout file loaded as a resource beside this class. Layouts are parsed once
 * per file name and kept in a static map shared by every object, so all disks use the same
 * offsets. Numeric fields are read little-endian through Tool, and text is cut out by raw offset
 * and length. Subclasses only choose the layout name and add named getters.
 */
package jalterix.data;

import jalterix.Device;

import java.util.HashMap;
import java.util.Scanner;

import tool.Tool;

/**
 * An object read from a raw record that the controller's agent reports. Its fields are read
 * by name through a layout file beside this class.
 * */
public class EIObject {
    /**
     * Keyed by layout file name, filled on first use and never emptied.
     */
    private static HashMap layouts = new HashMap();
    protected byte[] source;
    protected Device device;
    private HashMap layout;

    /**
     * Create an object from a raw record.
     * @param struct the raw data
     * @param type the object type code
     * @param defName the layout file of the record, such as "disk.def"
     * @param owner the device which this object belongs to.
     * */
    public EIObject(byte[] struct, int type, String defName, Device owner) {
        // Keeps the caller's array rather than a copy, so changes to that array show up in later
        // reads.
        this.source = struct;
        this.device = owner;
        this.layout = getLayout(defName);
    }

    /**
     * Get a record layout, loaded once per name. Each line of the file is "Name offset length".
     * @param defName the layout file's name.
     * @return a map of each field name to its offset and length.
     * */
    public static HashMap getLayout(String defName) {
        HashMap fields = (HashMap)layouts.get(defName);
        if(fields==null) {
            fields = new HashMap();
            // The name is resolved relative to this class's package; a layout missing from the
            // classpath makes the Scanner constructor fail.
            Scanner in = new Scanner(EIObject.class.getResourceAsStream(defName), "ISO-8859-1");
            while(in.hasNext())
                fields.put(in.next(), new int[]{in.nextInt(), in.nextInt()});
            in.close();
            layouts.put(defName, fields);
        }
        return fields;
    }

    /**
     * Get a field as a little-endian number.
     * @param name the field name.
     * @return the field's value.
     * */
    public int getIntValue(String name) {
        // Truncates to int, so a field wider than four bytes loses its high bits.
        return (int)getLongValue(name);
    }

    /**
     * Get a field as a little-endian number.
     * @param name the field name.
     * @return the field's value.
     * */
    public long getLongValue(String name) {
        // The name must be in the layout; an unknown name has no entry to read.
        int[] field = (int[])layout.get(name);
        return Tool.getLong(source, field[0], field[1]);
    }

    /**
     * Get a range of the record as text.
     * @param offset the first byte.
     * @param length the number of bytes.
     * @return the bytes as ISO-8859-1 text, NULs kept, or null when the range lies outside the record.
     * */
    public String getStringValue(int offset, int length) {
        byte[] bytes = Tool.getByte(source, offset, length);
        if(bytes==null)
            return null;
        // Bytes are kept one per character, NULs included, so a model field holding "SATA" after a
        // NUL comes back whole.
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
