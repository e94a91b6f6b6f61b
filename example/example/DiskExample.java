/*
 * Builds a controller with four channels, six disks, one logical drive and one SAF-TE unit, then
 * wraps it in a Device and prints every query answer of each Disk. It then clears the agent's
 * command log and issues each disk command through Disk. Printing the log shows the exact argument
 * arrays the controller received. The last call asks for a copy from an address no disk holds, so
 * the refusal path through EIException is shown too. DiskTest reuses controller(int) and asserts
 * against this same layout, so changing a record here changes what those tests expect.
 */
package example;

import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInAgent;

/**
 * Runs every job of <code>Disk</code> on the stand-in controller (stubs/) and prints the results.
 * */
public class DiskExample {
    /**
     * Set up a controller: four channels whose logical and physical numbers differ, six disks,
     * one logical drive and one SAF-TE unit with a slot for each disk.
     * @param firmwareVersion the controller's firmware version.
     * @return the controller.
     * */
    public static StandInAgent controller(int firmwareVersion) {
        // The firmware version is handed on to Device, which sets support348FW and support371FW
        // from it; DiskTest builds this controller at 347 and 348 to watch features switch off.
        StandInAgent agent = new StandInAgent(firmwareVersion);
        // Logical and physical numbers are deliberately crossed (logical 0 is physical 1, 1 is 2,
        // 2 is 0, only 3 is 3), so a lookup that uses the wrong kind of number lands on a
        // different channel instead of failing.
        agent.addObject(10, "channel.def", "LogicalChannelNumber", 0, "PhysicalChannelNumber", 1, "ChannelType", Channel.SAS, "ChannelMode", 1);
        agent.addObject(10, "channel.def", "LogicalChannelNumber", 1, "PhysicalChannelNumber", 2, "ChannelType", Channel.FIBER, "ChannelMode", 1);
        agent.addObject(10, "channel.def", "LogicalChannelNumber", 2, "PhysicalChannelNumber", 0, "ChannelType", Channel.FIBER, "ChannelMode", 1);
        agent.addObject(10, "channel.def", "LogicalChannelNumber", 3, "PhysicalChannelNumber", 3, "ChannelType", Channel.SCSI, "ChannelMode", 1);
        // The only logical drive; main reads it back with get(0), and DiskTest expects its id 0x1A
        // to appear as "1A" in the disk's LD string and as 26 in toString.
        agent.addObject(12, "ld.def", "LogicalDriveID", 0x1A);
        // An on-line SAS disk in logical drive 0x1A, cloning the global spare.
        agent.addDisk("DriveStatus", 1, "LogicalChannelNumber", 0, "PhysicalChannelNumber", 1, "SCSIID", 3,
                "LogicalDriveID", 0x1A, "SlotNumber", 1, "BlockSizeIndex", 9, "DriveSize", 2097152L,
                "UnformattedCapacityofDrive", 2097200L, "DriveReservedSpaceSize", 256, "CurrentDriveSpeed", 0x0A,
                "LogicalDriveChannelnumberofdrivebeingcloned", 1, "SCSIIDofdrivebeingcloned", 5,
                "DriveModelStringStartingOffset", "SEAGATE ST3000NM0023    ", "SerialNumberStringStartingOffset", "Z1Z0ABCD",
                "FWRevStringStartingOffset", "0004", "DeviceNodeNameWWNOffset", new byte[]{0x50, 0x00, (byte)0xC5, 0x00, 0x12, 0x34, 0x56, 0x78}
                ).reserveSpaceList = new byte[]{0x02, (byte)0xFF};
        // A new SATA disk behind the SAS channel: its model field holds "SATA" after a NUL.
        agent.addDisk("DriveStatus", 0, "LogicalChannelNumber", 0, "PhysicalChannelNumber", 1, "SCSIID", 4,
                "BlockSizeIndex", 9, "DriveSize", 3907029168L, "CurrentDriveSpeed", 0x15,
                "DriveModelStringStartingOffset", "ATA     WDC WD2003FYYS-0\0SATA", "SerialNumberStringStartingOffset", "WD-WMAY01234567");
        // A global spare of pool 1 on the fiber channel.
        agent.addDisk("DriveStatus", 9, "LogicalChannelNumber", 1, "PhysicalChannelNumber", 2, "SCSIID", 5,
                "LogicalDriveID", 1, "BlockSizeIndex", 9, "DriveSize", 1172123568L, "CurrentDriveSpeed", 16,
                "DriveModelStringStartingOffset", "HITACHI HUS156060VLF400 ", "SerialNumberStringStartingOffset", "JFV1A2B3");
        // An on-line fiber disk with two active alternate paths, logical channels 1 and 2; its
        // slot is on physical channel 0, reached only through the second path.
        agent.addDisk("DriveStatus", 1, "LogicalChannelNumber", 1, "PhysicalChannelNumber", 2, "SCSIID", 6,
                "LogicalDriveID", 0x1A, "BlockSizeIndex", 9, "DriveSize", 1172123568L, "CurrentDriveSpeed", 16,
                "AlternatePathListOffset", StandInAgent.alternatePathList(new int[]{0x01, 0x02}));
        // A SCSI disk running a write/read test.
        agent.addDisk("DriveStatus", 0x19, "LogicalChannelNumber", 3, "PhysicalChannelNumber", 3, "SCSIID", 2,
                "BlockSizeIndex", 9, "DriveSize", 143374000L, "CurrentDriveSpeed", 0x08, "CurrentDriveDataWidth", 1
                ).test = new byte[]{1, 23};
        // The enclosure's SES device, whose serial number names the SAF-TE unit.
        agent.addDisk("DriveStatus", 0x8D, "LogicalChannelNumber", 0, "PhysicalChannelNumber", 1, "SCSIID", 16,
                "SerialNumberStringStartingOffset", "50050CC1ABCD0000");
        // The 1 and 16 given here equal the SES disk's physical channel and SCSI id, and main
        // later passes that same pair to getUnitSn_temp.
        SAFTEUnit unit = agent.addSAFTEUnit("ENCL0", "", 1, 16);
        // Each slot is given as physical channel, SCSI id and slot number; Device.getSlots matches
        // on the first two, so disk 0:3, which is physical 1, id 3, falls in slot 1.
        agent.addSlot(unit, 1, 3, 1);
        agent.addSlot(unit, 1, 4, 2);
        agent.addSlot(unit, 2, 5, 3);
        // No disk has physical channel 0 as its own address: disk 1:6 sits on physical 2, so slot
        // 4 is reached only through its second alternate path, logical 2, which is physical 0.
        agent.addSlot(unit, 0, 6, 4);
        agent.addSlot(unit, 3, 2, 5);
        return agent;
    }

    /**
     * Declares Exception because every command before the final try block lets AgentException or
     * EIException propagate and end the run.
     */
    public static void main(String[] args) throws Exception {
        StandInAgent agent = controller(371);
        Device device = new Device(agent);
        // Disk objects built by this one call are kept for the whole run; the list order follows
        // the order of the addDisk calls above.
        ArrayList disks = device.dataManager.getEIObjects(11);
        LogicalDrive ld = (LogicalDrive)device.dataManager.getEIObjects(12).get(0);
        System.out.println(disks.size() + " disks");
        for(int i=0;i<disks.size();i++) {
            Disk d = (Disk)disks.get(i);
            // getDelLD searches this map by logical drive id, so the print below finds 0x1A and
            // gives null for 5.
            d.deleteLDs.put("deleted", ld);
            // For a disk with active alternate paths, the last one is chosen before printing, so
            // the location and slot lines use it; for disk 1:6 that is logical 2, physical 0.
            int[] altLogical = d.getActiveAltLogicalChl();
            if(altLogical!=null) {
                d.setAltLogicalChannelNum(altLogical[altLogical.length-1]);
                // The logical and physical active arrays are parallel by index, so the same index
                // picks the matching physical channel.
                d.setAltPhyChannelNum(d.getActiveAltPhysicalChl()[altLogical.length-1]);
            }
            System.out.println(d);
            System.out.println("  address: L" + d.getLogicalChannelNumber() + " P" + d.getPhysicalChannelNumber()
                    + " id " + d.getScsiID() + " lun " + d.getScsiLun() + " LD " + d.getLogicalDriveIdString()
                    + " raw slot " + d.getSlotNumberPerRawData() + " alt L" + d.getAltLogicalChannelNum() + " P" + d.getAltPhyChannelNum());
            System.out.println("  serial '" + d.getSerialNumber() + "' fw '" + d.getFWString() + "' WWN " + d.getWWNName()
                    + " unformatted " + d.getUnformattedCap() + " reserved " + d.getReservedSpaceSize()
                    + " clone partner L" + d.getLdChannelNumOfCloned() + " id " + d.getScsiIDOfCloned() + " lun " + d.getScsiLunOfCloned());
            System.out.println("  status " + d.getDriveStatus() + " '" + d.getDriveStatusString() + "' good " + d.isGood()
                    + " SES " + d.isSESDevice() + " pool " + d.getSparePoolId() + " state " + d.getDriveState() + " offline " + d.isOffline());
            // Disk 0:3 has 2097152 blocks of 512 bytes, which is 1073741824 bytes, printed as 1024
            // MB.
            System.out.println("  size " + d.getDiskSize() + " MB, block " + d.getBlockSize() + " x " + d.getNumberOfBlock()
                    + "; speed " + d.getCurSpeed() + " offset " + d.getCurOffset() + " width " + d.getCurDataWidth() + " '" + d.getSpeedString() + "'");
            // Printed as a null check because a disk on a logical channel that no channel record
            // holds has no Channel.
            System.out.println("  channel " + (d.getChannel()!=null) + " type " + d.getChannelType() + " SCSI " + d.isSCSIChannel()
                    + " FIBER " + d.isFIBERChannel() + " PCI " + d.isPCIChannel() + " PATA " + d.isPATAChannel() + " SATA " + d.isSATAChannel()
                    + " SAS " + d.isSASChannel() + " Network " + d.isNetworkChannel() + " iSCSI " + d.isISCSIChannel()
                    + "; disk type " + d.getType() + " " + d.getTypeString() + " mixed " + d.isSASMixedSATA2());
            System.out.println("  vendor '" + d.getVendor() + "' disk vendor '" + d.getDiskVendor() + "' model '" + d.getDiskModel() + "'");
            // deepToString is needed because the path lists are two-dimensional; Arrays.toString
            // prints "null" for a disk whose firmware gives no active paths.
            System.out.println("  alt paths L" + Arrays.deepToString(d.getAltPathLogicalChlNo()) + " P" + Arrays.deepToString(d.getAltPathPhyChlNo())
                    + " active L" + Arrays.toString(d.getActiveAltLogicalChl()) + " P" + Arrays.toString(d.getActiveAltPhysicalChl())
                    + " '" + d.getAltPhysicalChlString() + "' enabled " + d.altPathEnabled() + " actived " + d.altPathActived());
            System.out.println("  slot " + d.getSlotNumber() + " enclosure slots " + d.getSlotOfEnclosure().size()
                    + " location " + d.getDiskLocationStr() + " absolute " + d.getDiskAbsoluteLocStr() + " unit SN '" + d.getUnitSn_temp(1, 16) + "'");
            System.out.println("  deleted LD 0x1A " + (d.getDelLD(0x1A)!=null) + ", LD 5 " + d.getDelLD(5));
            System.out.println("  can create LD " + d.canCreateLd() + " format " + d.canDiskFormat() + " read/write test " + d.canDiskReadWriteTest());
        }

        // These indexes rely on the addDisk order in controller: online, then SATA, then spare.
        Disk online = (Disk)disks.get(0);
        Disk sata = (Disk)disks.get(1);
        Disk spare = (Disk)disks.get(2);
        // Clearing here leaves in the log only the commands issued below, without any query sent
        // while printing the disks.
        agent.commands.clear();
        sata.getReserveSpaceList();
        // The second call sends nothing, since after a successful answer DiskTest expects one
        // getDiskReserveSpaceValueList command only.
        sata.getReserveSpaceList();
        online.setMediaScan(1, 2);
        online.setMediaScanAbort();
        sata.setLocalSpareDrive(0x1A);
        sata.setGlobalSpare();
        sata.deleteSpare();
        sata.setSpareDrive(9, 1);
        sata.setReservedSpace(true);
        sata.setReservedSpace(false);
        // The spare's address becomes the clone's first address and this disk's the second, with
        // the fail flag sent last as 1.
        online.setClone(true, spare.getLogicalChannelNumber(), spare.getScsiID(), spare.getScsiLun());
        online.setReplaceClone();
        // deleteClone is sent to the controller as setDiskCopyAndReplaceAbort with the same
        // address order as the clone.
        online.deleteClone();
        sata.setCopyAndReplace(online.getLogicalChannelNumber(), online.getScsiID(), online.getScsiLun());
        sata.setCopyAndReplaceAbort(online.getLogicalChannelNumber(), online.getScsiID(), online.getScsiLun());
        System.out.println("commands the controller received:");
        for(int i=0;i<agent.commands.size();i++)
            System.out.println("  " + agent.commands.get(i));
        try {
            // Logical channel 9, id 9 matches no disk, so the controller refuses; DiskTest also
            // checks that a refused command never enters the log.
            sata.setCopyAndReplace(9, 9, 0);
        } catch (EIException e) {
            System.out.println("copy from a disk the controller does not hold: " + e.getMessage());
        }
    }
}
