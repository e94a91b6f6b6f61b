package standin;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;
import jalterix.data.Disk;
import jalterix.data.EIObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * STAND-IN for the RAID controller and its agent (the host), which cannot be had here. It holds
 * the records it is set up with, built by the library's own .def layouts, its firmware version
 * and its SAF-TE units, and answers from them. A command for a disk it does not hold is refused
 * with status 1; every other command is logged in <code>commands</code>.
 * */
public class StandInAgent implements Agent {
    /**
     * What the controller holds for one disk besides its record.
     * */
    public static class HeldDisk {
        /** The test the disk runs, as the controller reports it: kind and step. */
        public byte[] test = new byte[2];
        /** The disk's reserved space list. */
        public byte[] reserveSpaceList = new byte[0];
    }

    /** Each command received, as its name and arguments. */
    public ArrayList commands = new ArrayList();
    /** Each <code>SAFTEUnit</code> mapped to its list of <code>SAFTEDevice</code>. */
    public HashMap safteDevices = new HashMap();
    private int firmwareVersion;
    private HashMap records = new HashMap();
    private HashMap disks = new HashMap();

    /**
     * Create a controller with no records.
     * @param firmwareVersion the firmware version, 371 for 3.71.
     * */
    public StandInAgent(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Add a raw record built from field values by a layout. A String or byte[] value is laid after
     * the fixed part and its field, named "...Offset", points at it; the matching "...Length" field
     * gets its length.
     * @param type the object type code.
     * @param defName the layout, such as "channel.def".
     * @param fields field names, each followed by its value.
     * @return the record.
     * */
    public byte[] addObject(int type, String defName, Object... fields) {
        HashMap layout = EIObject.getLayout(defName);
        int size = 0;
        for(Iterator i=layout.values().iterator(); i.hasNext(); ) {
            int[] field = (int[])i.next();
            size = Math.max(size, field[0]+field[1]);
        }
        HashMap numbers = new HashMap();
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        for(int i=0;i<fields.length;i+=2) {
            String name = (String)fields[i];
            Object value = fields[i+1];
            if(value instanceof Number) {
                numbers.put(name, value);
                continue;
            }
            byte[] data = value instanceof String ? ((String)value).getBytes(StandardCharsets.ISO_8859_1) : (byte[])value;
            numbers.put(name, Integer.valueOf(size+tail.size()));
            numbers.put(name.replaceFirst("(Starting)?Offset$", "Length"), Integer.valueOf(data.length));
            tail.write(data, 0, data.length);
        }
        byte[] record = new byte[size+tail.size()];
        System.arraycopy(tail.toByteArray(), 0, record, size, tail.size());
        for(Iterator i=numbers.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            int[] field = (int[])layout.get(entry.getKey());
            long value = ((Number)entry.getValue()).longValue();
            for(int k=0;k<field[1];k++)
                record[field[0]+k] = (byte)(value>>>(8*k));
        }
        ArrayList list = (ArrayList)records.get(Integer.valueOf(type));
        if(list==null)
            records.put(Integer.valueOf(type), list = new ArrayList());
        list.add(record);
        return record;
    }

    /**
     * Add a disk the controller holds and runs commands for.
     * @param fields disk.def field names, each followed by its value.
     * @return what the controller holds for the disk.
     * */
    public HeldDisk addDisk(Object... fields) {
        Disk record = new Disk(addObject(11, "disk.def", fields), null);
        HeldDisk disk = new HeldDisk();
        disks.put(Arrays.toString(new int[]{record.getLogicalChannelNumber(), record.getScsiID(), record.getScsiLun()}), disk);
        return disk;
    }

    /**
     * Build an alternate path list: one 20-byte entry a path.
     * @param paths each path's byte: the inactive flag in bit 7, the logical channel below.
     * @return the list.
     * */
    public static byte[] alternatePathList(int[] paths) {
        byte[] list = new byte[paths.length*20];
        for(int i=0;i<paths.length;i++)
            list[i*20+4] = (byte)paths[i];
        return list;
    }

    /**
     * Add a SAF-TE unit.
     * @return the unit.
     * */
    public SAFTEUnit addSAFTEUnit(String logicalUnitID, String sn, int phyChlNo, int scsiID) {
        SAFTEUnit unit = new SAFTEUnit();
        unit.logicalUnitIDString = logicalUnitID;
        unit.SN = sn;
        unit.channelNum = phyChlNo;
        unit.deviceID = scsiID;
        safteDevices.put(unit, new ArrayList());
        return unit;
    }

    /**
     * Add a slot to a SAF-TE unit.
     * */
    public void addSlot(SAFTEUnit unit, int phyChlNo, int scsiID, int slotNumber) {
        Slot slot = new Slot();
        slot.channelNum = phyChlNo;
        slot.deviceID = scsiID;
        slot.deviceString = "Slot " + slotNumber;
        ((ArrayList)safteDevices.get(unit)).add(slot);
    }

    public int getFirmwareVersion() throws AgentException {
        return firmwareVersion;
    }

    public byte[][] getObjects(int type) throws AgentException {
        ArrayList list = (ArrayList)records.get(Integer.valueOf(type));
        return list==null ? new byte[0][] : (byte[][])list.toArray(new byte[0][]);
    }

    public Map getSAFTEDevices() throws AgentException {
        return safteDevices;
    }

    /**
     * Run a command for the disk addressed by its first three arguments.
     * */
    public byte[] execute(String command, int[] args) throws AgentException {
        HeldDisk disk = (HeldDisk)disks.get(Arrays.toString(Arrays.copyOf(args, 3)));
        if(disk==null)
            return new byte[]{1};
        commands.add(command + " " + Arrays.toString(args));
        byte[] answer = new byte[0];
        if(command.equals("getFormatReadWriteStatus"))
            answer = disk.test;
        else if(command.equals("getDiskReserveSpaceValueList"))
            answer = disk.reserveSpaceList;
        byte[] reply = new byte[answer.length+1];
        System.arraycopy(answer, 0, reply, 1, answer.length);
        return reply;
    }
}
