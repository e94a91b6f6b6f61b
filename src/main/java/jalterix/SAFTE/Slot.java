/*
 * A SAF-TE device tagged 0x11 that records which physical channel and SCSI id it holds, the pair
 * Device.getSlots matches on.
 */
package jalterix.SAFTE;

/**
 * A disk slot of a SAF-TE enclosure.
 * */
public class Slot extends SAFTEDevice {
    /** The physical channel number of the disk in this slot. */
    public int channelNum;
    /** The SCSI id of the disk in this slot. */
    public int deviceID;
    /** The slot's name, such as "Slot 3". */
    public String deviceString;

    /**
     * Create a slot.
     * */
    public Slot() {
        typeCode = 0x11;
    }
}
