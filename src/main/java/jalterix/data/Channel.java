/*
 * Reads a channel record through the channel.def layout and exposes its type, its logical and
 * physical numbers and its mode. Every getter decodes the raw bytes again on each call. Because
 * logical and physical numbers can differ, callers must choose one, as Device.getChannelObject
 * does with its mode argument.
 */
package jalterix.data;

import jalterix.Device;

/**
 * An implement of a channel object.
 * */
public class Channel extends EIObject {
    /**
     * Channel types. An RCC channel reports its type plus 64.
     */
    public static final int SCSI = 1;
    public static final int FIBER = 2;
    public static final int PCI = 3;
    public static final int PATA = 4;
    public static final int SATA = 5;
    public static final int SAS = 6;
    public static final int Network = 7;
    public static final int iSCSI = 8;

    /**
     * Create a channel object.
     * @param struct the raw data
     * @param owner the parent object which this channel belong to.
     * */
    public Channel(byte[] struct, Device owner) {
        // The layout name chosen here fixes which offsets all the getters below read.
        super(struct, 10, "channel.def", owner);
    }

    /**
     * Get channel type.
     * @return the raw channel type.
     * */
    public int getChannelType() {
        return getIntValue("ChannelType");
    }

    /**
     * Get logical channel number.
     * @return a logical channel number.
     * */
    public int getLogicalChannelNumber() {
        return getIntValue("LogicalChannelNumber");
    }

    /**
     * Get physical channel number.
     * @return a physical channel number.
     * */
    public int getPhysicalChannelNumber() {
        return getIntValue("PhysicalChannelNumber");
    }

    /**
     * Check if this is a drive channel.
     * @return true if the channel mode is drive.
     * */
    public boolean isDrive() {
        // Mode 1 means drive and 2 drive RCC; any other mode makes both checks false.
        return getIntValue("ChannelMode")==1;
    }

    /**
     * Check if this is a drive RCC channel.
     * @return true if the channel mode is drive RCC.
     * */
    public boolean isDriveRCC() {
        return getIntValue("ChannelMode")==2;
    }
}
