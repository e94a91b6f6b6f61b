/*
 * Wraps an Agent as one RAID controller. The constructor copies the agent's SAF-TE map and turns
 * the firmware version into feature flags, while DataManager reads channels, disks and logical
 * drives from the agent on demand. Every command goes through the private execute, which strips
 * the leading status byte and throws EIException when it is non-zero. Channel lookups reread the
 * channel list on each call, and slot lookups scan every SAF-TE unit's device list for Slot
 * entries. The int arrays built below are sent in exactly the order written.
 */
package jalterix;

import jalterix.SAFTE.Slot;
import jalterix.data.Channel;
import jalterix.data.DataManager;
import jalterix.data.Disk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

/**
 * A RAID controller reached through its agent: its objects, its SAF-TE devices and the commands
 * it runs.
 * */
public class Device {
    /**
     * Holds no cache: every getEIObjects call asks the agent again.
     */
    public DataManager dataManager;
    /** Each <code>SAFTEUnit</code> mapped to its list of <code>SAFTEDevice</code>. */
    public HashMap SAFTEDevices;
    /**
     * True for 348 and above; at 347 both flags are false, at 348 only this one is true.
     */
    public boolean support348FW;
    /**
     * True for 371 and above, which also sets support348FW.
     */
    public boolean support371FW;
    private Agent agent;

    /**
     * Create a device on the controller's agent.
     * @param agent the controller's agent.
     * @throws AgentException
     * */
    public Device(Agent agent) throws AgentException {
        this.agent = agent;
        // Receives this object while the constructor is still running; DataManager only stores it,
        // so the rest of the fields need not be ready yet.
        this.dataManager = new DataManager(this, agent);
        // A shallow copy, so units still map to the same device lists the agent returned.
        this.SAFTEDevices = new HashMap(agent.getSAFTEDevices());
        int version = agent.getFirmwareVersion();
        this.support348FW = version>=348;
        this.support371FW = version>=371;
    }

    /**
     * Get a channel by its number.
     * @param number the channel number.
     * @param mode 0 to match the logical channel number, 1 the physical one.
     * @return the channel, or null when none matches.
     * */
    public Channel getChannelObject(int number, int mode) {
        // One agent round trip per lookup; if the agent fails, the list is empty and the method
        // returns null.
        ArrayList channels = dataManager.getEIObjects(10);
        for(int i=0;i<channels.size();i++) {
            Channel channel = (Channel)channels.get(i);
            // Any mode other than 0 compares physical numbers.
            int chlNo = mode==0 ? channel.getLogicalChannelNumber() : channel.getPhysicalChannelNumber();
            // With duplicate numbers the first channel in the agent's order wins.
            if(chlNo==number)
                return channel;
        }
        return null;
    }

    /**
     * Get the logical channel number of a physical channel.
     * @param phyChlNo the physical channel number.
     * @return the logical channel number, or -1 when no channel matches.
     * */
    public int transferPhysicalChannelToLogical(int phyChlNo) {
        // In the example layout, physical 0 gives logical 2, and physical 7 gives -1.
        Channel channel = getChannelObject(phyChlNo, 1);
        if(channel==null)
            return -1;
        return channel.getLogicalChannelNumber();
    }

    /**
     * Get the slot number of a disk from the SAF-TE slots.
     * @param phyChlNo the disk's physical channel number.
     * @param scsiID the disk's SCSI id.
     * @return the number in the slot's name, or 0 when no slot matches.
     * */
    public int getSlotByScsiID(int phyChlNo, int scsiID) {
        Vector slots = getSlots(phyChlNo, scsiID);
        if(slots.isEmpty())
            return 0;
        // Only the first matching slot counts, and every non-digit is stripped from its name, so
        // "Slot 3" becomes 3; the name must therefore contain a digit.
        return Integer.parseInt(((Slot)slots.get(0)).deviceString.replaceAll("[^0-9]", ""));
    }

    /**
     * Get the SAF-TE slots of a disk.
     * @param disk the disk.
     * @return the slots on the disk's physical channel with its SCSI id.
     * */
    public Vector getSlotOfEnclosureByDisk(Disk disk) {
        // Matches on the disk's physical channel, not its logical one, because slots record
        // physical numbers.
        return getSlots(disk.getPhysicalChannelNumber(), disk.getScsiID());
    }

    private Vector getSlots(int phyChlNo, int scsiID) {
        Vector slots = new Vector();
        // Each map value is a List of the unit's devices; entries that are not Slot instances are
        // skipped, and the result follows the map's iteration order across units.
        for(Iterator i=SAFTEDevices.values().iterator(); i.hasNext(); ) {
            for(Iterator j=((List)i.next()).iterator(); j.hasNext(); ) {
                Object sev = j.next();
                if(sev instanceof Slot && ((Slot)sev).channelNum==phyChlNo && ((Slot)sev).deviceID==scsiID)
                    slots.add(sev);
            }
        }
        return slots;
    }

    /**
     * Get the format or read/write test status of a disk.
     * @param chlNo the disk's logical channel number.
     * @param scsiID the disk's SCSI id.
     * @param scsiLun the disk's SCSI LUN.
     * @param queryCode the status the controller is asked for.
     * @param queryOption the query's option.
     * @return the first two bytes of the answer.
     * @throws AgentException
     * @throws EIException
     * */
    public int[] getFormatReadWriteStatus(int chlNo, int scsiID, int scsiLun, int queryCode, int queryOption) throws AgentException, EIException {
        byte[] answer = execute("getFormatReadWriteStatus", new int[]{chlNo, scsiID, scsiLun, queryCode, queryOption});
        // Reads bytes 0 and 1 of the answer, which are bytes 1 and 2 of the raw reply, as unsigned
        // values 0 to 255.
        return new int[]{Tool.getInt(answer, 0, 1), Tool.getInt(answer, 1, 1)};
    }

    /**
     * Get the reserved space list of a disk.
     * @param chlNo the disk's logical channel number.
     * @param scsiID the disk's SCSI id.
     * @param scsiLun the disk's SCSI LUN.
     * @return the controller's answer.
     * @throws AgentException
     * @throws EIException
     * */
    public byte[] getDiskReserveSpaceValueList(int chlNo, int scsiID, int scsiLun) throws AgentException, EIException {
        return execute("getDiskReserveSpaceValueList", new int[]{chlNo, scsiID, scsiLun});
    }

    /**
     * Start a media scan of a disk.
     * @param disk the disk.
     * @param scanMode scan mode
     * @param scanPriority scan priority
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskMediaScan(Disk disk, int scanMode, int scanPriority) throws AgentException, EIException {
        // Sent as address, then mode, then priority; a disk at 0:3 with mode 1 and priority 2
        // gives [0, 3, 0, 1, 2].
        execute("setDiskMediaScan", new int[]{disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), scanMode, scanPriority});
    }

    /**
     * Abort the media scan of a disk.
     * @param disk the disk.
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskMediaScanAbort(Disk disk) throws AgentException, EIException {
        execute("setDiskMediaScanAbort", new int[]{disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun()});
    }

    /**
     * Add or remove a spare disk: (1, ldID) local, (1, 0) global, (-1, -1) remove.
     * @param flag the spare flag.
     * @param ldID the logical drive id.
     * @param disk the disk.
     * @throws AgentException
     * @throws EIException
     * */
    public void addSpareDisk(int flag, int ldID, Disk disk) throws AgentException, EIException {
        // The flag comes before the logical drive id, so a local spare for 0x1A ends with 1, 26.
        execute("addSpareDisk", new int[]{disk.getLogicalChannelNumber(), disk.getScsiID(), disk.getScsiLun(), flag, ldID});
    }

    /**
     * Set the reserved space of a disk.
     * @param chlNo the disk's logical channel number.
     * @param scsiID the disk's SCSI id.
     * @param scsiLun the disk's SCSI LUN.
     * @param reservedSpace 0xFF for automatic sizing, 0x02 otherwise.
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskReserveSpace(int chlNo, int scsiID, int scsiLun, int reservedSpace) throws AgentException, EIException {
        execute("setDiskReserveSpace", new int[]{chlNo, scsiID, scsiLun, reservedSpace});
    }

    /**
     * Copy a disk to another and replace it.
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskCopyAndReplace(int srcChnlID, int srcScsiID, int srcScsiLun, int dstChnlID, int dstScsiID, int dstScsiLun) throws AgentException, EIException {
        // Source address first, then destination; DiskTest's disk 0:3 copying from 1:5 sends [1,
        // 5, 0, 0, 3, 0].
        execute("setDiskCopyAndReplace", new int[]{srcChnlID, srcScsiID, srcScsiLun, dstChnlID, dstScsiID, dstScsiLun});
    }

    /**
     * Abort a copy and replace, or a clone.
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskCopyAndReplaceAbort(int srcChnlID, int srcScsiID, int srcScsiLun, int dstChnlID, int dstScsiID, int dstScsiLun) throws AgentException, EIException {
        execute("setDiskCopyAndReplaceAbort", new int[]{srcChnlID, srcScsiID, srcScsiLun, dstChnlID, dstScsiID, dstScsiLun});
    }

    /**
     * Clone a disk to another.
     * @param failFlag failed disk, sent as 1 or 0.
     * @throws AgentException
     * @throws EIException
     * */
    public void setDiskClone(boolean failFlag, int srcChnlID, int srcScsiID, int srcScsiLun, int dstChnlID, int dstScsiID, int dstScsiLun) throws AgentException, EIException {
        // The boolean is appended last as 1 or 0, after both addresses.
        execute("setDiskClone", new int[]{srcChnlID, srcScsiID, srcScsiLun, dstChnlID, dstScsiID, dstScsiLun, failFlag ? 1 : 0});
    }

    /**
     * Replace a disk by its clone.
     * @throws AgentException
     * @throws EIException
     * */
    public void setReplaceClone(int srcChnlID, int srcScsiID, int srcScsiLun, int dstChnlID, int dstScsiID, int dstScsiLun) throws AgentException, EIException {
        execute("setReplaceClone", new int[]{srcChnlID, srcScsiID, srcScsiLun, dstChnlID, dstScsiID, dstScsiLun});
    }

    private byte[] execute(String command, int[] args) throws AgentException, EIException {
        byte[] reply = agent.execute(command, args);
        // The status is one unsigned byte, so it ranges from 0 to 255.
        int status = Tool.getInt(reply, 0, 1);
        // On any non-zero status the rest of the reply is dropped; a reply {3} throws "name
        // refused with status 3".
        if(status!=0)
            throw new EIException(command + " refused with status " + status);
        // Returns everything after the status byte: a reply {0, 5, 7} gives {5, 7}, and a reply of
        // the status byte alone gives an empty array.
        return Tool.getByte(reply, 1, reply.length-1);
    }
}
