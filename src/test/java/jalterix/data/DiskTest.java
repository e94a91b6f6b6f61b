/*
 * Exercises Disk through Device and DataManager on the controller built by DiskExample.controller.
 * It asserts decoded fields, status and speed strings, alternate paths, slot lookups and the exact
 * command arrays the agent logs. Each test gets a new agent and Device, and disk() rereads the
 * disk list on every call. Disks added to the agent during a test are therefore visible to the
 * next lookup but not to Disk objects already held. Command tests compare agent.commands as text,
 * which fixes the argument order Device sends.
 */
package jalterix.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import example.DiskExample;
import standin.StandInAgent;

/**
 * The jobs of Disk, run through Device and DataManager on the example's stand-in controller.
 * */
public class DiskTest {
    private StandInAgent agent;
    private Device device;

    /**
     * A new agent for every test keeps command logs and added disks from leaking between tests.
     */
    @Before
    public void setUp() throws Exception {
        agent = DiskExample.controller(371);
        device = new Device(agent);
    }

    /**
     * Matches on logical channel and SCSI id against a freshly read list, and fails with the
     * address when no disk matches.
     */
    private Disk disk(int chlNo, int scsiID) {
        ArrayList disks = device.dataManager.getEIObjects(11);
        for(int i=0;i<disks.size();i++) {
            Disk d = (Disk)disks.get(i);
            if(d.getLogicalChannelNumber()==chlNo && d.getScsiID()==scsiID)
                return d;
        }
        throw new AssertionError("no disk " + chlNo + ":" + scsiID);
    }

    @Test
    public void diskListHoldsEveryReportedDisk() {
        ArrayList disks = device.dataManager.getEIObjects(11);
        assertEquals(6, disks.size());
        // Index 5 is the SES disk because the list keeps the addDisk order.
        assertEquals(16, ((Disk)disks.get(5)).getScsiID());
    }

    @Test
    public void addressAndIdentityFields() {
        Disk d = disk(0, 3);
        assertEquals(1, d.getPhysicalChannelNumber());
        assertEquals(0, d.getScsiLun());
        // The logical drive id is shown in hex, while a disk with no logical drive shows "None".
        assertEquals("1A", d.getLogicalDriveIdString());
        assertEquals("None", disk(0, 4).getLogicalDriveIdString());
        assertEquals(1, d.getSlotNumberPerRawData());
        assertEquals("Z1Z0ABCD", d.getSerialNumber());
        assertEquals("0004", d.getFWString());
        assertEquals("5000C50012345678", d.getWWNName());
        assertEquals(2097200L, d.getUnformattedCap());
        assertEquals(256, d.getReservedSpaceSize());
        assertEquals(1, d.getLdChannelNumOfCloned());
        assertEquals(5, d.getScsiIDOfCloned());
    }

    @Test
    public void statusStrings() throws Exception {
        assertEquals("On-Line Drive", disk(0, 3).getDriveStatusString());
        assertTrue(disk(0, 3).isGood());
        Disk ses = disk(0, 16);
        assertEquals("SCSI Device", ses.getDriveStatusString());
        assertTrue(ses.isSESDevice());
        assertFalse(ses.isGood());
        // These disks sit on logical channel 5, which no channel record holds.
        agent.addDisk("DriveStatus", 0, "LogicalChannelNumber", 5, "SCSIID", 1, "DriveReservedSpaceSize", 10);
        agent.addDisk("DriveStatus", 2, "LogicalChannelNumber", 5, "SCSIID", 2, "LogicalDriveID", 3);
        agent.addDisk("DriveStatus", 0xFF, "LogicalChannelNumber", 5, "SCSIID", 3, "DriveState", 0x81);
        assertEquals("Frmt", disk(5, 1).getDriveStatusString());
        assertEquals("Exiled Drive", disk(5, 2).getDriveStatusString());
        assertEquals("Failed Drive", disk(5, 3).getDriveStatusString());
        assertFalse(disk(5, 3).isGood());
        assertTrue(disk(5, 3).isOffline());
        assertFalse(disk(5, 2).isOffline());
        // Rebuilt at firmware 348: the same status 2 with a logical drive now reads "Used Drive"
        // instead of "Exiled Drive", so this text depends on the firmware version; agent is
        // reassigned so the addDisk below goes to the new controller.
        device = new Device(agent = DiskExample.controller(348));
        agent.addDisk("DriveStatus", 2, "LogicalChannelNumber", 5, "SCSIID", 2, "LogicalDriveID", 3);
        assertEquals("Used Drive", disk(5, 2).getDriveStatusString());
    }

    @Test
    public void testStatusIsAskedOfTheController() {
        assertEquals("Write/ Read Testing", disk(3, 2).getDriveStatusString());
        StandInAgent.HeldDisk held = agent.addDisk("DriveStatus", 0x19, "LogicalChannelNumber", 3, "SCSIID", 9);
        // Changing the held answer between calls changes the text, which shows the test status is
        // asked of the controller on each call rather than stored.
        held.test = new byte[]{1, 20};
        assertEquals("Read-Only Testing", disk(3, 9).getDriveStatusString());
        held.test = new byte[]{1, 17};
        assertEquals("Low-Level Formatting", disk(3, 9).getDriveStatusString());
        held.test = new byte[]{0, 0};
        assertEquals("Unknow status (25)", disk(3, 9).getDriveStatusString());
        // addObject adds a record with no held test answer, so the text falls back to the raw
        // status, 0x19, printed as 25.
        agent.addObject(11, "disk.def", "DriveStatus", 0x19, "LogicalChannelNumber", 3, "SCSIID", 10);
        assertEquals("Unknow status (25)", disk(3, 10).getDriveStatusString());
    }

    @Test
    public void capacity() {
        Disk d = disk(0, 3);
        // 2097152 blocks of 512 bytes make 1073741824 bytes, which is 1024 MB.
        assertEquals(1024L, d.getDiskSize());
        assertEquals(512L, d.getBlockSize());
        assertEquals(2097152L, d.getNumberOfBlock());
    }

    @Test
    public void speedStringForEachChannelType() {
        // Each disk's speed code is read against its channel's type, and the SES disk, which has
        // no speed set, gives an empty string.
        assertEquals("150MB", disk(0, 4).getSpeedString());
        assertEquals("200MB", disk(1, 5).getSpeedString());
        assertEquals("320MB", disk(3, 2).getSpeedString());
        assertEquals("", disk(0, 16).getSpeedString());
        agent.addObject(10, "channel.def", "LogicalChannelNumber", 4, "PhysicalChannelNumber", 4, "ChannelType", Channel.PATA);
        agent.addDisk("LogicalChannelNumber", 4, "SCSIID", 1, "CurrentDriveSpeed", 0x40);
        agent.addDisk("LogicalChannelNumber", 4, "SCSIID", 2, "CurrentDriveSpeed", 0x18);
        // Logical channel 9 has no channel record, yet speed 25 still gives a text.
        agent.addDisk("LogicalChannelNumber", 9, "SCSIID", 1, "CurrentDriveSpeed", 25);
        assertEquals("50MB", disk(4, 1).getSpeedString());
        assertEquals("133MB", disk(4, 2).getSpeedString());
        assertEquals("10MB", disk(9, 1).getSpeedString());
    }

    @Test
    public void channelAndDiskType() {
        Disk sas = disk(0, 3);
        assertEquals(0, sas.getChannel().getLogicalChannelNumber());
        assertEquals(Channel.SAS, sas.getChannelType());
        assertTrue(sas.isSASChannel());
        assertEquals(1, sas.getType());
        assertEquals("SAS", sas.getTypeString());
        // The SATA disk on the SAS channel counts as mixed, has type 2 and reads "SATA", because
        // its model field holds "SATA" after a NUL.
        assertTrue(disk(0, 4).isSASMixedSATA2());
        assertEquals(2, disk(0, 4).getType());
        assertEquals("SATA", disk(0, 4).getTypeString());
        assertEquals(0, disk(1, 5).getType());
        assertEquals("FIBER", disk(1, 5).getTypeString());
        assertTrue(disk(3, 2).isSCSIChannel());
        agent.addDisk("LogicalChannelNumber", 9, "SCSIID", 1);
        // With no channel for logical 9 the channel is null and the channel type reads as 0.
        assertNull(disk(9, 1).getChannel());
        assertEquals(0, disk(9, 1).getChannelType());
    }

    @Test
    public void modelStrings() {
        Disk d = disk(0, 3);
        assertEquals("SEAGATE ST3000NM0023    ", d.getVendor());
        // The vendor is the first eight characters of the model field and the model is the rest,
        // trailing spaces kept.
        assertEquals("SEAGATE ", d.getDiskVendor());
        assertEquals("ST3000NM0023    ", d.getDiskModel());
        // The vendor text stops at the NUL, so the "SATA" marker is left out.
        assertEquals("ATA     WDC WD2003FYYS-0", disk(0, 4).getVendor());
        assertEquals("", disk(3, 2).getVendor());
        assertEquals("", disk(3, 2).getDiskModel());
    }

    @Test
    public void alternatePaths() throws Exception {
        Disk d = disk(1, 6);
        // The path list built from {0x01, 0x02} names logical channels 1 and 2, which map to
        // physical 2 and 0 through the crossed channel numbering.
        assertEquals("[[0, 1], [0, 2]]", Arrays.deepToString(d.getAltPathLogicalChlNo()));
        assertEquals("[[0, 2], [0, 0]]", Arrays.deepToString(d.getAltPathPhyChlNo()));
        assertArrayEquals(new int[]{1, 2}, d.getActiveAltLogicalChl());
        assertArrayEquals(new int[]{2, 0}, d.getActiveAltPhysicalChl());
        assertEquals("2(0)", d.getAltPhysicalChlString());
        assertTrue(d.altPathEnabled());
        assertTrue(d.altPathActived());
        assertFalse(disk(0, 3).altPathEnabled());
        agent.addDisk("LogicalChannelNumber", 1, "SCSIID", 7, "PhysicalChannelNumber", 2,
                "AlternatePathListOffset", StandInAgent.alternatePathList(new int[]{0x81, 0x82}));
        // A list of 0x81 and 0x82 gives no active path: the active array is empty, not null, and
        // the string shows only the disk's own physical channel.
        assertFalse(disk(1, 7).altPathActived());
        assertEquals(0, disk(1, 7).getActiveAltLogicalChl().length);
        assertEquals("2", disk(1, 7).getAltPhysicalChlString());
        // At firmware 347 alternate paths are disabled, so the active physical array is null.
        device = new Device(DiskExample.controller(347));
        assertFalse(disk(1, 6).altPathEnabled());
        assertNull(disk(1, 6).getActiveAltPhysicalChl());
        assertEquals("2", disk(1, 6).getAltPhysicalChlString());
    }

    @Test
    public void slotAndLocation() {
        Disk d = disk(0, 3);
        assertEquals(1, d.getSlotNumber());
        assertEquals(1, d.getSlotOfEnclosure().size());
        // The location takes slot 1 from the matching SAF-TE slot.
        assertEquals("t0d1", d.getDiskLocationStr());
        // Built from the first eight characters of the SES disk's serial "50050CC1ABCD0000", an
        // underscore and the slot number.
        assertEquals("50050CC1_1", d.getDiskAbsoluteLocStr());
        // An address other than the SES disk's gives an empty unit serial.
        assertEquals("", d.getUnitSn_temp(1, 3));
        assertNull(disk(0, 16).getDiskLocationStr());
        Disk alt = disk(1, 6);
        // Without a chosen alternate path disk 1:6 has no location, because no slot is on its own
        // physical channel 2.
        assertNull(alt.getDiskLocationStr());
        alt.setAltLogicalChannelNum(2);
        // Choosing logical 2, which is physical 0, reaches slot 4.
        assertEquals("t0d4", alt.getDiskLocationStr());
    }

    @Test
    public void slotIsFoundThroughAnActiveAlternatePath() {
        // Disk 1:6 sits on physical channel 2; its slot is on physical channel 0, which is
        // logical channel 2, its second alternate path.
        assertEquals(4, disk(1, 6).getSlotNumber());
    }

    @Test
    public void deletedLogicalDriveLookup() {
        Disk d = disk(0, 3);
        LogicalDrive ld = (LogicalDrive)device.dataManager.getEIObjects(12).get(0);
        d.deleteLDs.put("deleted", ld);
        // The lookup returns the very LogicalDrive object put into the map, not a copy, and an id
        // not in the map gives null.
        assertSame(ld, d.getDelLD(0x1A));
        assertNull(d.getDelLD(5));
    }

    @Test
    public void mediaScan() throws Exception {
        disk(0, 3).setMediaScan(1, 2);
        disk(0, 3).setMediaScanAbort();
        // The disk's address comes first, then mode 1 and priority 2.
        assertEquals("[setDiskMediaScan [0, 3, 0, 1, 2], setDiskMediaScanAbort [0, 3, 0]]", agent.commands.toString());
    }

    @Test
    public void spares() throws Exception {
        Disk d = disk(0, 4);
        d.setLocalSpareDrive(0x1A);
        d.setGlobalSpare();
        d.deleteSpare();
        d.setSpareDrive(9, 1);
        // 0x1A arrives as 26, and setSpareDrive(9, 1) sends flag 1 then logical drive 9, the
        // reverse of its argument order.
        assertEquals("[addSpareDisk [0, 4, 0, 1, 26], addSpareDisk [0, 4, 0, 1, 0], addSpareDisk [0, 4, 0, -1, -1], "
                + "addSpareDisk [0, 4, 0, 1, 9]]", agent.commands.toString());
    }

    @Test
    public void reservedSpace() throws Exception {
        disk(0, 4).setReservedSpace(true);
        disk(0, 4).setReservedSpace(false);
        // true sends 255 (0xFF) and false sends 2.
        assertEquals("[setDiskReserveSpace [0, 4, 0, 255], setDiskReserveSpace [0, 4, 0, 2]]", agent.commands.toString());
    }

    @Test
    public void reserveSpaceListIsFetchedOnceAndAgainAfterAFailure() {
        // A record added with addObject gets no held answer, so the first call fails and, being
        // refused, leaves the log empty.
        agent.addObject(11, "disk.def", "LogicalChannelNumber", 5, "SCSIID", 1);
        Disk d = disk(5, 1);
        d.getReserveSpaceList();
        assertTrue(agent.commands.isEmpty());
        // Once the controller holds a disk at 5:1, the same Disk object's next call succeeds, and
        // the call after that sends nothing because the list is already held.
        agent.addDisk("LogicalChannelNumber", 5, "SCSIID", 1);
        d.getReserveSpaceList();
        d.getReserveSpaceList();
        assertEquals("[getDiskReserveSpaceValueList [5, 1, 0]]", agent.commands.toString());
    }

    @Test
    public void cloneAndCopy() throws Exception {
        Disk d = disk(0, 3);
        d.setClone(true, 1, 5, 0);
        d.setClone(false, 1, 5, 0);
        d.setReplaceClone();
        d.deleteClone();
        d.setCopyAndReplace(1, 5, 0);
        d.setCopyAndReplaceAbort(1, 5, 0);
        // The other disk comes first, this disk second, and the fail flag last; deleteClone
        // travels as setDiskCopyAndReplaceAbort with the same order.
        assertEquals("[setDiskClone [1, 5, 0, 0, 3, 0, 1], setDiskClone [1, 5, 0, 0, 3, 0, 0], "
                + "setReplaceClone [1, 5, 0, 0, 3, 0], setDiskCopyAndReplaceAbort [1, 5, 0, 0, 3, 0], "
                + "setDiskCopyAndReplace [1, 5, 0, 0, 3, 0], setDiskCopyAndReplaceAbort [1, 5, 0, 0, 3, 0]]", agent.commands.toString());
    }

    @Test
    public void eligibility() {
        Disk sata = disk(0, 4);
        assertTrue(sata.canCreateLd());
        assertFalse(sata.canDiskFormat());
        assertTrue(sata.canDiskReadWriteTest());
        Disk online = disk(0, 3);
        assertFalse(online.canCreateLd());
        assertFalse(online.canDiskReadWriteTest());
        // A new fiber disk with 4096 blocks may be formatted and used for a logical drive, while
        // the SATA disk behind SAS may not be formatted.
        agent.addDisk("LogicalChannelNumber", 1, "SCSIID", 9, "BlockSizeIndex", 9, "DriveSize", 4096L);
        assertTrue(disk(1, 9).canDiskFormat());
        assertTrue(disk(1, 9).canCreateLd());
    }

    @Test
    public void toStringShowsAddressSlotAndStatus() {
        // Here the logical drive id is printed in decimal, 26, unlike the hex "1A" of
        // getLogicalDriveIdString.
        assertEquals("Disk(L:0,P:1,id:3,Slot:1, status:1, diskState:0,LD:26)", disk(0, 3).toString());
    }

    @Test
    public void globalSparePoolIdIsTheLowByte() {
        assertEquals(1, disk(1, 5).getSparePoolId());
        // A spare's pool is the low byte of its logical drive field, so 0x102 gives 2, and a disk
        // that is not a spare gives -1.
        agent.addDisk("DriveStatus", 9, "LogicalChannelNumber", 5, "SCSIID", 1, "LogicalDriveID", 0x102);
        assertEquals(2, disk(5, 1).getSparePoolId());
        assertEquals(-1, disk(0, 3).getSparePoolId());
    }

    @Test
    public void refusedCommandEndsInEIException() throws Exception {
        try {
            disk(0, 4).setCopyAndReplace(9, 9, 0);
            fail("a copy from a disk the controller does not hold was accepted");
        } catch (EIException expected) {
        }
        // Refused commands are never logged, so the log stays empty.
        assertTrue(agent.commands.isEmpty());
    }

    @Test
    public void failedAgentCallLeavesTheListEmpty() throws Exception {
        // Only getObjects fails; the Device constructor calls just getSAFTEDevices and
        // getFirmwareVersion, so it still succeeds.
        device = new Device(new StandInAgent(371) {
            public byte[][] getObjects(int type) throws AgentException {
                throw new AgentException("agent unreachable");
            }
        });
        assertTrue(device.dataManager.getEIObjects(11).isEmpty());
        // The channel lookup finds nothing because its channel list is empty too.
        assertNull(device.getChannelObject(0, 0));
    }

    @Test
    public void rangeOutsideTheRecordGivesNull() {
        // Offset 500 lies past the record, so the serial number is null while the vendor text
        // comes back empty.
        agent.addDisk("LogicalChannelNumber", 5, "SCSIID", 1, "SerialNumberStringStartingOffset", 500, "SerialNumberStringLength", 4);
        assertNull(disk(5, 1).getSerialNumber());
        assertEquals("", disk(5, 1).getDiskVendor());
    }
}
