package jalterix.SAFTE;

/**
 * A device reported by a SAF-TE enclosure unit.
 * */
public class SAFTEDevice {
    /** The device's type code; 0x11 is a slot. */
    public int typeCode;
}
