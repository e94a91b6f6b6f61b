/*
 * Wraps a logical drive record through the ld.def layout and exposes only its id, which DiskTest
 * looks up through a disk's deleteLDs map.
 */
package jalterix.data;

import jalterix.Device;

/**
 * An implement of a logical drive object.
 * */
public class LogicalDrive extends EIObject {
    /**
     * Create a logical drive object.
     * @param struct the raw data
     * @param owner the parent object which this logical drive belong to.
     * */
    public LogicalDrive(byte[] struct, Device owner) {
        super(struct, 12, "ld.def", owner);
    }

    /**
     * Get logical drive id.
     * @return the logical drive's id.
     * */
    public int getLogicalDriveID() {
        return getIntValue("LogicalDriveID");
    }
}
