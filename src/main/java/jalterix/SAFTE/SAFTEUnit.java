package jalterix.SAFTE;

/**
 * A SAF-TE enclosure unit.
 * */
public class SAFTEUnit {
    /** The unit's logical id; empty when the unit has none. */
    public String logicalUnitIDString;
    /** The unit's serial number. */
    public String SN;
    /** The physical channel number of the unit. */
    public int channelNum;
    /** The SCSI id of the unit. */
    public int deviceID;
}
