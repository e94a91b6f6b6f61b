package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEDevice;
import jalterix.SAFTE.SAFTEUnit;
import jalterix.SAFTE.Slot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import tool.Tool;

/**
 * An implement of a disk object.
 * */
public class Disk extends EIObject{
    /**
     * These are bit masks tested against DriveState, as isOffline does.
     */
    public static final int STATE_MEDIA_SCANING = 0x01;
    public static final int STATE_OFF_LINE = 0x80;
    public int altLogicalChl = -1;
    public int altPhyChl = -1;
    public HashMap deleteLDs = new HashMap();
    private byte[] reserveSpaceList;

    /**
     * Create a disk object.
     * @param struct the raw data
     * @param owner the parent object which this disk belong to.
     * */
    public Disk(byte[] struct, Device owner) {
        // 11 is the object type code; getUnitSn_temp fetches the disk list with the same code and
        // casts each entry to Disk.
        super(struct, 11, "disk.def", owner);
    }

    /**
     * Get logical channel number.
     * @return a logical channel number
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
     * set alt logical channel number.
     * @param logicalChlNo the logical channel number.
     * */
    public void setAltLogicalChannelNum(int logicalChlNo) {
        this.altLogicalChl = logicalChlNo;
    }

    /**
     * set alt physical channel number.
     * @param phyChlNo the physical channel number.
     * */
    public void setAltPhyChannelNum(int phyChlNo) {
        this.altPhyChl = phyChlNo;
    }

    /**
     * Get alt physical channel number.
     * @return alt physical channel number.
     * */
    public int getAltPhyChannelNum() {
        return this.altPhyChl;
    }

    /**
     * Get alt logical channel number.
     * @return alt logical channel number.
     * */
    public int getAltLogicalChannelNum() {
        return this.altLogicalChl;
    }

    /**
     * Get SCSI id.
     * @return the disk's SCSI id.
     * */
    public int getScsiID() {
        return getIntValue("SCSIID");
    }

    /**
     * Get SCSI LUN.
     * @return the disk's SCSI LUN.
     * */
    public int getScsiLun() {
        return getIntValue("SCSILUN");
    }

    /**
     * Get logical drive id.
     * @return the logical drive's id which this disk is member of.
     * */
    public int getLogicalDriveID() {
        return getIntValue("LogicalDriveID");
    }

    /**
     * Return the displaying logical drive string of this disk.
     * @return the logical drive string of this disk.
     * */
    public String getLogicalDriveIdString() {
        // The id is shown as uppercase hex, so 26 becomes "1A". Id 0 means the disk is in no
        // logical drive.
        String id = Integer.toHexString(getLogicalDriveID()).toUpperCase();
        if(id.equals("0"))
            id = "None";
        return id;
    }

    /**
     * Get SAFTE slot which is assoicate with this disk.
     * @return an list retrun with SAFTE slot.
     * */
    public Vector getSlotOfEnclosure() {
        return this.device.getSlotOfEnclosureByDisk(this);
    }

    /**
     * Get a LD which is deleted and the disk is a member.
     * @param logicalDriveID the logical drive id which is just deleted.
     * @return a deleted logical drive object.
     * */
    public LogicalDrive getDelLD(int logicalDriveID) {
        Collection c = deleteLDs.values();
        LogicalDrive ld = null;

        // Values are scanned in map order and the map keys are ignored. The first matching id
        // wins, and null is returned when none matches.
        for(Iterator i=c.iterator(); i.hasNext(); ) {
            LogicalDrive temp = (LogicalDrive)i.next();
            if(temp.getLogicalDriveID() == logicalDriveID) {
                ld = temp;
                break;
            }
        }
        return ld;
    }
    
    /**
     * Get slot number after querying SAFTE.
     * @return a slot number.
     * */
    public int getSlotNumber() {
        // A slot of 0 means the lookup found nothing. The primary channel is tried first, then
        // each alternate path whose flag is 0. The first nonzero slot found is kept, and later
        // paths are skipped.
        int slot=this.device.getSlotByScsiID(this.getPhysicalChannelNumber(),this.getScsiID());
        if(slot==0) {
        	int[][] altPathphysicalChlNo = this.getAltPathPhyChlNo();
        	if(altPathphysicalChlNo!=null){
	        	for(int i=0;i<altPathphysicalChlNo.length;i++){
	        		if(slot==0&&altPathphysicalChlNo[i][0]==0){	
	        			slot=this.device.getSlotByScsiID(altPathphysicalChlNo[i][1], this.getScsiID());
	        		}
	        	}
	        }
        }
        return slot;
    }

    /**
     * Get slot number which is returned by agent.
     * @return a slot number.
     * */
    public int getSlotNumberPerRawData() {
        return getIntValue("SlotNumber");
    }

    /**
     * Detect if this disk is a SES disk.
     * @return true if this disk is SES disk, false otherwise.
     * */
    public boolean isSESDevice() {
        boolean isSESDevice = false;
        int status = this.getDriveStatus();

        // Statuses from 0x80 up are the SCSI device codes shown by getDriveStatusString; only 0x8D
        // counts as SES.
        if(status>=0x80 && status<=0x8F) {
            if(status==0x8D)
                isSESDevice = true;
        }
        return isSESDevice;
    }

    /**
     * Get drive status.
     * @return a drive status.
     * */
    public int getDriveStatus() {
        return getIntValue("DriveStatus");
    }

    /**
     * Get spare pool's id when this disk is a global spare disk.
     * @return this disk's spare pool id.
     * */
    public int getSparePoolId() {
        int id;
        int status = this.getDriveStatus();

        // This applies only to status 9, the global spare status. The pool id is the low 8 bits
        // of LogicalDriveID, so 0x101 gives 1. Any other status returns -1.
        if(status==9)
            id = 0xFF&this.getIntValue("LogicalDriveID");
        else
            id = -1;
        return id;
    }

    /**
     * Detect if this disk is good.
     * @return true if this disk's status is good.
     * */
    public boolean isGood() {
        boolean isGood = false;

        // Every status below 0x3F (Drive Absent) counts as good. Absent, missing, failed and SCSI
        // device codes all count as not good.
        if(this.getDriveStatus()>=0x3F)
            isGood = false;
        else
            isGood = true;
        return isGood;
    }

    /**
     * Get string of drive status.
     * @return string of drive status.
     * */
    public String getDriveStatusString() {
        int status = this.getIntValue("DriveStatus");
        String statusString = "";
        switch(status) {
            case 0x00:{
                // A new drive that already has reserved space is shown as "Frmt" rather than "New
                // Drive".
                if(this.getReservedSpaceSize()>0)
                    statusString = "Frmt";
                else
                    statusString = "New Drive";
                break;
            }
            case 0x01:
                statusString = "On-Line Drive";
                break;
            case 0x02:
                // Status 2 is shown as exiled only when the device sets support371FW and the disk
                // still carries a logical drive id.
                if(this.device.support371FW==true&&this.getLogicalDriveID()!=0)
                    statusString = "Exiled Drive";
                else
                    statusString = "Used Drive";
                break;
            case 0x03:
                statusString = "Spare Drive";
                break;
            case 0x04:
                statusString = "Drive Initialization in Progress";
                break;
            case 0x05:
                statusString = "Drive Rebuild in Progress";
                break;
            case 0x06:
                statusString = "Add Drive to Logical Drive in Progress";
                break;
            case 0x07:
                statusString = "Drive in Progress of Being Migrated (Ceded) Out of Logical Drive";
                break;
            case 0x09:
                statusString = "Global Spare Drive";
                break;
            case 0x11:
                statusString = "Drive is in process of Cloning another Drive";
                break;
            case 0x12:
                statusString = "Drive is a valid Clone of another Drive";
                break;
            case 0x13:
                statusString = "Drive is in process of Copying from another Drive";
                break;
            case 0x19:{
            	int[] value;
            	try {
                    //Get read/write status from agent.
					value = this.device.getFormatReadWriteStatus(this.getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun(),9,0);
					if((value[0]==1)&&(value[1]==20)){
						statusString = "Read-Only Testing"; 
					}else if((value[0]==1)&&(value[1]==23)){
						statusString = "Write/ Read Testing"; 
					}else if((value[0]==1)&&(value[1]==17)){
						statusString = "Low-Level Formatting"; 
					}else{
						statusString = "Unknow status (" + status + ")";
					}
				} catch (Exception e) {
					statusString = "Unknow status (" + status + ")";
					Tool.printDebugMsg(e);
					e.printStackTrace();
				}
                break;
            }
            case 0x3F:
                statusString = "Drive Absent";
                break;
            case 0xFC:
                statusString = "Missing Global Spare Drive";
                break;
            case 0xFD:
                statusString = "Missing Spare Drive";
                break;
            case 0xFE:
                statusString = "Missing Drive";
                break;
            case 0xFF:
                statusString = "Failed Drive";
                break;
            default:{
                // Unlisted codes in 0x80..0x8E are non-disk SCSI devices on the channel.
                if(status>=0x80&&status<=0x8E)
                    statusString = "SCSI Device";
                else
                    statusString = "Unknow status (" + status + ")";
            }

        }
        return statusString;
    }

    /**
     * Get drive state.
     * @return drive state.
     * */
    public int getDriveState() {
        return getIntValue("DriveState");
    }

    /**
     * Get disk size.
     * @return disk size.
     * */
    public long getDiskSize() {
        // The raw size is a block count and BlockSizeIndex is log2 of the block size, so shifting
        // right by (20 - index) converts blocks to units of 2^20 bytes. For example, index 9
        // (512-byte blocks) gives a shift of 11, so 2097152 blocks become 1024.
        long diskSize = (getLongValue("DriveSize"))>>(20-getIntValue("BlockSizeIndex"));

        return diskSize;
    }

    /**
     * Get block size of this disk.
     * @return a block size of this disk.
     * */
    public long getBlockSize() {
        // Block size is 2 to the power of BlockSizeIndex; an index of 9 gives 512.
        return (1<<getIntValue("BlockSizeIndex"));
    }

    /**
     * Get number of block size of this disk.
     * @return number of block size.
     * */
    public long getNumberOfBlock() {
        return getLongValue("DriveSize");
    }

    /**
     * Get speed of disk.
     * @return speed of disk.
     * */
    public int getCurSpeed() {
        return getIntValue("CurrentDriveSpeed");
    }

    /**
     * Get current offset.
     * @return current offset.
     * */
    public int getCurOffset() {
        return getIntValue("CurrentDriveOffset");
    }

    /**
     * Get currently data width.
     * @return currently data width.
     * */
    public int getCurDataWidth() {
        return getIntValue("CurrentDriveDataWidth");
    }

    /**
     * Get channel number of Cloned Disk.
     * @return channel number of Cloned Disk.
     * */
    public int getLdChannelNumOfCloned(){
        return getIntValue("LogicalDriveChannelnumberofdrivebeingcloned");
    }

    /**
     * Get SCSI LUN of Cloned Disk.
     * @return SCSI LUN of Cloned Disk.
     * */
    public int getScsiLunOfCloned(){
        return getIntValue("SCSILUNofdrivebeingcloned");
    }

    /**
     * Get SCSI ID of Cloned Disk.
     * @return SCSI ID of Cloned Disk.
     * */
    public int getScsiIDOfCloned(){
        return getIntValue("SCSIIDofdrivebeingcloned");
    }

    /**
     * Get speed string of this disk.
     * @return speed string.
     * */
    public String getSpeedString() {
        String speedString = null;
        int num = this.getIntValue("CurrentDriveSpeed");
        float speed = num;
        int chnlType = this.getChannelType();

        // Channel types offset by 64 are matched as fiber too, per the note in getChannelType. For
        // SATA and SAS, raw values 0x15 and 0x0A map straight to 150 and 300. A raw value of 0
        // gives an empty string. Any other value becomes 3200/num, so 16 gives 200.0.
        if((chnlType==Channel.FIBER)||((chnlType-64) == Channel.FIBER)||(chnlType==Channel.SATA)||(chnlType==Channel.SAS)) {
            if(((chnlType==Channel.SATA)||(chnlType==Channel.SAS))&&(num==0x15))
                speed = 150;
            else if(((chnlType==Channel.SATA)||(chnlType==Channel.SAS))&&(num==0x0A))
                speed = 300;
            else if(num==0)
                return "";
            else
                speed = 3200/speed;
        }
        else if(chnlType==Channel.PATA) {
            // Listed PATA codes give fixed text; 0 is "Auto". Unlisted codes use 3200/num, so 0x40
            // (64) gives 50.0.
            switch(num) {
                case 0:
                    speedString = "Auto";
                    break;
                case 0x15:
                    speedString = "150 Mhz";
                    break;
                case 0x18:
                    speedString = "133 Mhz";
                    break;
                case 0x20:
                    speedString = "100 Mhz";
                    break;
                case 0x30:
                    speedString = "66 Mhz";
                    break;
                case 0x48:
                    speedString = "44 Mhz";
                    break;
                case 0x60:
                    speedString = "33 Mhz";
                    break;
                default:
                    speed = 3200/speed;
            }
        }
        else {
            // Listed codes give fixed text; 0 is "Async". Unlisted codes use 250/num, so 25 gives
            // 10.0.
            switch(num) {
                case 0:
                    speedString = "Async";
                    break;
                case 0x08:
                    speedString= "160 Mhz";
                    break;
                case 0x09:
                    speedString = "80 Mhz";
                    break;
                case 0x0A:
                    speedString = "40 Mhz";
                    break;
                case 0x0B:
                    speedString= "33 Mhz";
                    break;
                case 0x0C:
                    speedString= "20 Mhz";
                    break;
                case 250:
                    speedString = "1 Mhz";
                    break;
                default:
                    speed=250/speed;
            }
        }
        if(speedString==null)
            speedString = Float.toString((int)(speed*10.0f)/10.0f) + " Mhz";
        // Text with no space, such as "Auto" or "Async", is returned unchanged. Otherwise the
        // number before the space is kept as an integer, and the first letter of the unit plus "B"
        // is appended.
        int num2 = speedString.indexOf(" ");
        if(num2!=-1) {
            Float f = Float.valueOf(speedString.substring(0,num2));
            // On SCSI the rate is multiplied by 2^CurrentDriveDataWidth. For example, "160 Mhz"
            // with width 1 gives "320MB".
            if(chnlType==Channel.SCSI)
            	f =f.floatValue()*(1<<this.getCurDataWidth());
            speedString = Integer.toString(f.intValue()) + speedString.substring(num2+1,num2+2) + "B";
        }

        return speedString;
    }

    /**
     * Get channel which is associated with the disk.
     * @return channel which is associated with the disk.
     * */
    public Channel getChannel() {
        return this.device.getChannelObject(this.getLogicalChannelNumber(), 0);
    }

    /**
     * Get channel type which is associated with the disk.
     * @return channel type which is associated with the disk.
     * */
    public int getChannelType() {
        if(this.device.getChannelObject(this.getLogicalChannelNumber(), 0)==null)
            return 0;
        // 0 is returned when no channel object matches the logical channel, so every isXxxChannel
        // check is false for such a disk.
        return this.device.getChannelObject(this.getLogicalChannelNumber(), 0).getChannelType();//ei about 64 position is RCC channel
    }

    /**
     * Get vendor string of the disk.
     * @return vendor string of the disk.
     * */
    public String getVendor() {
        String vendor = "";
        int diskModelOffset = getIntValue("DriveModelStringStartingOffset") ;
        int diskModelLength = getIntValue("DriveModelStringLength") ;
        String modelString = getStringValue(diskModelOffset,diskModelLength);

        // The whole model string up to its first NUL character is returned, not just the vendor
        // part. Null or empty input gives "".
        if(modelString==null||modelString.equalsIgnoreCase(""))
            return "";
        else {
            vendor = modelString.substring(0,8).replace('0', ' ');
            int len;
            if((len=modelString.indexOf(0))!=-1)
                modelString =modelString.substring(0, len);
        }
        return modelString;
    }

    /**
     * Get vendor string of the disk.
     * @return vendor string of the disk.
     * */
    public String getDiskVendor() {
        String vendor = "";
        int diskModelOffset = getIntValue("DriveModelStringStartingOffset") ;
        int diskModelLength = getIntValue("DriveModelStringLength") ;
        String diskModelString = getStringValue(diskModelOffset,diskModelLength);
        try {
            // The vendor is the first 8 characters, with '0' characters replaced by spaces. A null
            // string, or one shorter than 8, gives "".
            vendor = diskModelString.substring(0,8).replace('0', ' ');
        } catch (Exception e) {
        	vendor="";
        }
        return vendor;
    }

    /**
     * Get model string of the disk.
     * @return model string of the disk.
     * */
    public String getDiskModel() {
        String model = "";
        int diskModelOffset = getIntValue("DriveModelStringStartingOffset") ;
        int diskModelLength = getIntValue("DriveModelStringLength") ;
        String diskModelString = getStringValue(diskModelOffset,diskModelLength);
        try {
            // The model is characters 8 to 23 (16 characters). A string too short for that, or
            // null, gives "".
            model=diskModelString.substring(8,24);
        } catch (Exception e) {
        	model="";
        }
        return model;
    }

    /**
     * Get a disk type.
     * @return 0 for fiber disk, 1 for sas disk, 2 for sata disk.
     * */
    public int getType() {
        // Later checks override earlier ones. A fiber channel whose model field has an embedded
        // NUL stays 2, as does any channel type not listed here. getTypeString must follow the
        // same rules so the number and the text agree.
        int type = 2;
        if(isFIBERChannel()) {
            if(isSASMixedSATA2())
                ;
            else
                type = 0;
        }
        if(isSASChannel()) {
            if(isSASMixedSATA2()) {
                type = 2;
            }
            else
                type = 1;
        }
        if(isSATAChannel()) {
            type = 2;
        }
        return type;
    }

    /**
     * Get a disk type String.
     * @return a disk type String.
     * */
    public String getTypeString() {
        // This mirrors getType; keep the two in step.
        String typeString = "SATA";
        if(isFIBERChannel()) {
            if(isSASMixedSATA2())
                ;
            else
                typeString = "FIBER";
        }
        if(isSASChannel()) {
            if(isSASMixedSATA2()) {
                typeString = "SATA";
            }
            else
                typeString = "SAS";
        }
        if(isSATAChannel()) {
            typeString = "SATA";
        }
        return typeString;
    }

    /**
     * Check if the drive model string marks a SATA disk behind a SAS channel.
     * @return true if the disk is a SATA disk.
     * */
    public boolean isSASMixedSATA2() {
        boolean isMixed = false;
        int endlen = 0;

        int diskModelOffset   = getIntValue("DriveModelStringStartingOffset") ;
        int diskModelLength   = getIntValue("DriveModelStringLength") ;
        String diskModelString = getStringValue(diskModelOffset,diskModelLength);
        int start   = diskModelLength;
        int readEnd = diskModelOffset;

        // count the bytes before the first NUL in the model string
        while(start>0) {
            if(Tool.getInt(source,readEnd++,1)!=0) {
                endlen++;
                start--;
            } else
                break;
        }
        // A field with no bytes, or one with no NUL inside it, is not mixed. Any NUL inside the
        // field makes the result true, whether or not "SATA" follows it. For example, a 40-byte
        // field with a NUL at byte 8 gives endlen 8, which yields true.
        if(endlen==0)
            isMixed = false;
        else if(endlen==diskModelLength) {
            isMixed = false;
        } else {
            String afterNul = diskModelString.substring(endlen+1,diskModelString.length());
            if(afterNul.equalsIgnoreCase("SATA")) {
                isMixed = true;
            }
            else if(diskModelLength != endlen) {

                isMixed = true;

            }
        }
        return isMixed;
    }

    /**
     * Get serial number of this disk.
     * @return serial number of this disk.
     * */
    public String getSerialNumber() {
        return getStringValue(getIntValue("SerialNumberStringStartingOffset"),getIntValue("SerialNumberStringLength"));
    }

    /**
     * Get firmware string of this disk.
     * @return a firmware string.
     * */
    public String getFWString() {
        return getStringValue(getIntValue("FWRevStringStartingOffset"),getIntValue("FWRevStringLength"));
    }

    /**
     * Get disk's WWN.
     * @return a disk's WWN.
     * */
    public String getWWNName() {
        int wwnOffset = getIntValue("DeviceNodeNameWWNOffset");
        int wwnLength = getIntValue("DeviceNodeNameWWNLength");
        // The bytes are read big-endian. Long.toHexString drops leading zero digits, so the text
        // can be shorter than twice the field length.
        long nodeName = Tool.getLongInBig(source, wwnOffset, wwnLength);
        return Long.toHexString(nodeName).toUpperCase();
    }

    /**
     * Get array which contains the alternate path is actived.
     * @return an active alternate logical channel number.
     * */
    public int[] getActiveAltLogicalChl() {
        if(!altPathEnabled())
            return null;
        int num[][] = getAltPathLogicalChlNo();
        int len = 0;

        // The active entries are counted first so the result array is sized exactly. A flag of 0
        // means active.
        for(int i=0;i<num.length;i++) {
            if(num[i][0]==0)
                len++;
        }

        int[] chls = new int[len];
        int idx = 0;
        for(int i=0;i<num.length;i++) {
            int activeFlag = num[i][0];
            int logicalChlNo = num[i][1];

            if(activeFlag==0) {
                chls[idx++] = logicalChlNo;
            }
        }
        return chls;
    }

    /**
     * Get array which contains the alternate path actived.
     * @return an active alternate physical channel number.
     * */
    public int[] getActiveAltPhysicalChl() {
        if(!altPathEnabled())
            return null;
        int num[][] = getAltPathPhyChlNo();

        int len = 0;
        // This is the same two-pass count as getActiveAltLogicalChl, but it uses physical channel
        // numbers.
        for(int i=0;i<num.length;i++) {
            if(num[i][0]==0)
                len++;
        }

        int[] phyNum = new int[len];
        int idx = 0;
        for(int i=0;i<num.length;i++) {
            int activeFlag =num[i][0];
            if(activeFlag==0) {
                phyNum[idx++] = num[i][1];
            }
        }
        return phyNum;
    }

    /**
     * Get alternative physical channels string which is printing in 
     * panel's block diagram.
     * @return a alternative physical channels string.
     * */
    public String getAltPhysicalChlString() {
        String phyChlString = String.valueOf(getPhysicalChannelNumber());
        int num[] = getActiveAltPhysicalChl();
        // A disabled or empty path list shows only the primary physical channel.
        if(num==null||num.length==0)
            return phyChlString;
        else {
            // With one active path, only that path's channel is shown. With several, the primary
            // channel is followed by each other active one in parentheses. For example, primary 2
            // with active {2,5} gives "2(5)".
            if(num.length>1) {
                for(int i=0;i<num.length;i++) {
                    if(num[i]==getPhysicalChannelNumber())
                        continue;
                    else
                        phyChlString = phyChlString + "(" + String.valueOf(num[i]) + ")";
                }
            }
            else
                phyChlString = String.valueOf(num[0]);
        }
        return phyChlString;
    }

    /**
     * Get alternative paths for this disk.
     * @return an array. The first parameter is the active flag which indicate the
     * the alternative path actives or not. The second flag is the logical channel number.
     * */
    public int[][] getAltPathLogicalChlNo() {
        int[][] alternatePath = null;
        int alternatePathListOffset = getIntValue("AlternatePathListOffset");
        int alternatePathListLength = getIntValue("AlternatePathListLength");

        byte[] altPathList = Tool.getByte(source,alternatePathListOffset,alternatePathListLength);
        if(altPathList==null || altPathList.length==0)
            return alternatePath;
        // The list is made of 20-byte records, and any tail shorter than 20 bytes is dropped by
        // the integer division. In each record the byte at offset 4 carries the active flag in bit
        // 7 and the logical channel in the low 6 bits. For example, 0x83 gives flag 1 and channel
        // 3. An empty list returns null.
        alternatePath = new int[altPathList.length/20][2];
        int offset = 4;
        for(int i=0;i<alternatePath.length;i++){
            alternatePath[i][0] = (Tool.getInt(altPathList, offset, 1) & 0x80)>>7;
            alternatePath[i][1] = Tool.getInt(altPathList, offset, 1) & 0x3F;
            offset += 20;
        }
        return alternatePath;
    }

    /**
     * Get alternative paths for this disk.
     * @return an array. The first parameter is the active flag which indicate the
     * the alternative path actives or not. The second flag is the physical channel number.
     * <P>
     * All <code>Channel</code> objects will be read from
     * <code>DataManager</code>.
     * */
    public int[][] getAltPathPhyChlNo() {
        int[][] alternatePath = null;
        int alternatePathListOffset = getIntValue("AlternatePathListOffset");
        int alternatePathListLength = getIntValue("AlternatePathListLength");
        DataManager dataManager = this.device.dataManager;
    	// Objects of type 10 are cast to Channel below, so this list must hold only Channel
    	// objects.
    	ArrayList channels = dataManager.getEIObjects(10);

        byte[] altPathList = Tool.getByte(source,alternatePathListOffset,alternatePathListLength);
        if(altPathList==null || altPathList.length==0)
            return alternatePath;
        alternatePath = new int[altPathList.length/20][2];
        int offset = 4;
        for(int i=0;i<alternatePath.length;i++){
            // The flag and the channel share one byte, as in getAltPathLogicalChlNo. An entry
            // whose logical channel matches no drive or drive-RCC channel keeps physical channel
            // 0.
            alternatePath[i][0] = (Tool.getInt(altPathList, offset, 1) & 0x80)>>7;
            for(int j=0;j<channels.size();j++){
                Channel channel = (Channel)channels.get(j);
                if(channel.isDrive() || channel.isDriveRCC()){
                    if(channel.getLogicalChannelNumber() == (Tool.getInt(altPathList, offset, 1) & 0x3F)){
                        alternatePath[i][1] = channel.getPhysicalChannelNumber();
                        break;
                    }
                }
            }
            offset += 20;
        }
        return alternatePath;
    }

    /**
     * Check if alternate path is ebnabled.
     * @return true is the alternate path is enabled.
     * */
    public boolean altPathEnabled() {
        if(this.device.support348FW==false)
            return false;
        int alternatePathListOffset = getIntValue("AlternatePathListOffset");
        int alternatePathListLength = getIntValue("AlternatePathListLength");

        byte[] altPathList = Tool.getByte(source,alternatePathListOffset,alternatePathListLength);
        // More than 20 bytes means the list holds more than one record. On devices without
        // support348FW the list is never read and the result is always false.
        if(altPathList.length>20)
            return true;
        else
            return false;
    }

    /**
     * Check if alternate path is actived.
     * @return true is the alternate path is actived.
     * */
    public boolean altPathActived() {
        boolean actived = false;
        int altPaths[][] = null;
        if(altPathEnabled()) {
            altPaths = this.getAltPathLogicalChlNo();
            // Only the second entry is examined, and a flag of 0 counts as an active path,
            // matching the counting in getActiveAltLogicalChl.
            if(altPaths[1][0]==0)
                actived = true;
        }
        return actived;
    }

    /**
     * Get unformatted capacity of this disk.
     * @return unformatted capacity of this disk.
     * */
    public long getUnformattedCap() {
        return getLongValue("UnformattedCapacityofDrive");
    }

    /**
     * Load the reserved space list of this disk from the device once.
     * */
    public void getReserveSpaceList() {
        // The list is fetched from the device only while it is still null, so a failed fetch is
        // retried on the next call.
        if(reserveSpaceList==null)
            try {
            reserveSpaceList = this.device.getDiskReserveSpaceValueList(
                    this.getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get reserved space size of this disk.
     * @return reserved space size of this disk.
     * */
    public int getReservedSpaceSize() {
        return getIntValue("DriveReservedSpaceSize");
    }

    /**
     * Check if this disk is offline.
     * @return true if this disk is offline.
     * */
    public boolean isOffline() {
        // Bit 0x80 of DriveState marks the disk off-line, independent of the other state bits.
        return (getDriveState() & Disk.STATE_OFF_LINE) == Disk.STATE_OFF_LINE;
    }

    /**
     * Check if this is a SCSI disk.
     * @return ture if this disk is SCSI disk.
     * */
    public boolean isSCSIChannel() {
        if(getChannelType()==Channel.SCSI)
            return true;
        else return false;
    }

    /**
     * Check if this is a PCI disk.
     * @return ture if this disk is PCI disk.
     * */
    public boolean isPCIChannel() {
        if(getChannelType()==Channel.PCI)
            return true;
        else return false;
    }

    /**
     * Check if this is a FIBER disk.
     * @return ture if this disk is FIBER disk.
     * */
    public boolean isFIBERChannel() {
        if(getChannelType()==Channel.FIBER)
            return true;
        else return false;
    }

    /**
     * Check if this is a PATA disk.
     * @return ture if this disk is PATA disk.
     * */
    public boolean isPATAChannel() {
        if(getChannelType()==Channel.PATA)
            return true;
        else return false;
    }

    /**
     * Check if this is a SATA disk.
     * @return ture if this disk is SATA disk.
     * */
    public boolean isSATAChannel() {
        if(getChannelType()==Channel.SATA)
            return true;
        else return false;
    }

    /**
     * Check if this is a SAS disk.
     * @return ture if this disk is SAS disk.
     * */
    public boolean isSASChannel() {
        if(getChannelType()==Channel.SAS)
            return true;
        else return false;
    }

    /**
     * Check if this is a Network disk.
     * @return ture if this disk is Network disk.
     * */
    public boolean isNetworkChannel() {
        if(getChannelType()==Channel.Network)
            return true;
        else return false;
    }

    /**
     * Check if this is an iSCSI disk.
     * @return ture if this disk is iSCSI disk.
     * */
    public boolean isISCSIChannel() {
        if(getChannelType()==Channel.iSCSI)
            return true;
        else return false;
    }

    /**
     * Set media scan
     * @param scanMode scan mode
     * @param scanPriority scan priority
     * @throws AgentException
     * @throws EIException
     * */
    public void setMediaScan(int scanMode, int scanPriority) throws AgentException, EIException {
        device.setDiskMediaScan(this,scanMode,scanPriority);
    }

    /**
     * Abort media scan
     * @throws AgentException
     * @throws EIException
     * */
    public void setMediaScanAbort() throws AgentException, EIException {
        device.setDiskMediaScanAbort(this);
    }

    /**
     * Add LD as a local spare disk of the logical drive.
     * @param ldID the logical drive ID
     * @throws AgentException
     * @throws EIException
     * */
    public void setLocalSpareDrive(int ldID) throws AgentException, EIException {
        // The addSpareDisk arguments are (1, ldID) for a local spare, (1, 0) for a global spare
        // and (-1, -1) to remove a spare.
        device.addSpareDisk(1, ldID, this);
    }

    /**
     * Add global spare.
     * @throws AgentException
     * @throws EIException
     * */
    public void setGlobalSpare() throws AgentException, EIException {
        device.addSpareDisk(1,0, this);
    }

    /**
     * Delete a spare.
     * @throws AgentException
     * @throws EIException
     * */
    public void deleteSpare() throws AgentException, EIException {
        device.addSpareDisk(-1,-1, this);
    }

    /**
     * Add spare disk.
     * @param poolID spare pool ID
     * @param status spare disk status
     * @throws AgentException
     * @throws EIException
     * */
    public void setSpareDrive(int poolID, int status) throws AgentException, EIException {
        // status takes the flag's place and poolID the id's place, as in the fixed spare calls above.
        device.addSpareDisk(status, poolID, this);
    }

    /**
     * Set reserved space size.
     * @param isAutoSize flag to set reserved space of this disk.
     * flag can be true and false.
     * @throws AgentException
     * @throws EIException
     * */
    public void setReservedSpace(boolean isAutoSize) throws AgentException, EIException {
        // The device receives 0xFF for automatic sizing and 0x02 otherwise.
        int reservedSpace = 0xFF;

        if(isAutoSize!=true)
            reservedSpace = 0x02;
        Tool.printDebugMsg("LchannelNum=" + this.getLogicalChannelNumber() + " scsiID=" + this.getScsiID() + "scsiLUN=" + this.getScsiLun() + " reserSpace=" + reservedSpace);
        device.setDiskReserveSpace(this.getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun(),reservedSpace);
    }

    /**
     * Delete clone.
     * @throws AgentException
     * @throws EIException
     * */
    public void deleteClone() throws AgentException, EIException {
        int dstChnlID = this.getLdChannelNumOfCloned();
        int dstScsiID = this.getScsiIDOfCloned();
        int dstScsiLun = this.getScsiLunOfCloned();
        // The address of the drive being cloned comes from this disk's own record and goes first;
        // this disk's address goes second.
        device.setDiskCopyAndReplaceAbort(dstChnlID, dstScsiID, dstScsiLun, this.getChannel().getLogicalChannelNumber(), this.getScsiID(), this.getScsiLun());
    }

    /**
     * Set copy and replace.
     * @param srcChnlID source disk's channel number.
     * @param srcScsiID source disk's SCSI id.
     * @param srcScsiLun source disk's SCSI lun.
     * @throws AgentException
     * @throws EIException
     * */
    public void setCopyAndReplace(int srcChnlID,int srcScsiID,int srcScsiLun) throws AgentException, EIException {
        device.setDiskCopyAndReplace(srcChnlID,srcScsiID,srcScsiLun,this.getChannel().getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun());
    }

    /**
     * Set copy and abort.
     * @param srcChnlID source disk's channel number.
     * @param srcScsiID source disk's SCSI id.
     * @param srcScsiLun source disk's SCSI lun.
     * @throws AgentException
     * @throws EIException
     * */
    public void setCopyAndReplaceAbort(int srcChnlID,int srcScsiID,int srcScsiLun) throws AgentException, EIException {
        device.setDiskCopyAndReplaceAbort(srcChnlID,srcScsiID,srcScsiLun,this.getChannel().getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun());
    }

    /**
     * Set clone.
     * @param failFlag failed disk.
     * @param srcChnlID source disk's channel number.
     * @param srcScsiID source disk's SCSI id.
     * @param srcScsiLun source disk's SCSI lun.
     * @throws AgentException
     * @throws EIException
     * */
    public void setClone(boolean failFlag,int srcChnlID,int srcScsiID,int srcScsiLun) throws AgentException, EIException {
        device.setDiskClone(failFlag,srcChnlID,srcScsiID,srcScsiLun,this.getChannel().getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun());
    }

    /**
     * Set replace clone disk.
     * @throws AgentException
     * @throws EIException
     * */
    public void setReplaceClone() throws AgentException, EIException {
        // As in deleteClone, the clone partner's address is read from this disk's record and
        // passed before this disk's own address.
        int dstChnlID = this.getLdChannelNumOfCloned();
        int dstScsiID = this.getScsiIDOfCloned();
        int dstScsiLun = this.getScsiLunOfCloned();

        device.setReplaceClone(dstChnlID,dstScsiID,dstScsiLun,this.getChannel().getLogicalChannelNumber(),this.getScsiID(),this.getScsiLun());
    }

    /**
     * Check if this disk can be a new LD's disk memeber.
     * @return ture if this disk can be a member.
     * */
    public boolean canCreateLd() {
        // A disk qualifies only if it has capacity, belongs to no logical drive, has status 0 to 2
        // and has DriveState 0.
        if((this.getDiskSize()>0)&&(this.getLogicalDriveID()==0)&&(this.getDriveStatus()<3)&&(this.getDriveState()==0))
            return true;
        else
            return false;
    }

    /**
     * Check if this disk can be formated.
     * @return true if is can be formated.
     * */
    public boolean canDiskFormat() {
        boolean canFormat = false;

        // Only a new drive (status 0) without reserved space qualifies. Among those, SCSI, fiber
        // and SAS disks can be formatted, except a SAS disk whose model field has an embedded NUL.
        // Other channel types cannot.
        if((this.getDriveStatus()==0)&&(this.getReservedSpaceSize()==0)) {
            if(isSCSIChannel())
                canFormat = true;
            else if(isFIBERChannel())
                canFormat = true;
            else if(isSASChannel()) {
                if(isSASMixedSATA2()==true)
                    canFormat = false;
                else
                    canFormat = true;
            }
        }
        return canFormat;
    }

    /**
     * Check if this disk can be read/write tesed.
     * @return true if is can be tested.
     * */
    public boolean canDiskReadWriteTest() {
        boolean canReadWriteTest = false;
        // These are the same status and reserved-space rules as canDiskFormat, but with no
        // channel-type limit.
        if((this.getDriveStatus()==0)&&(this.getReservedSpaceSize()==0))
            canReadWriteTest = true;
        return canReadWriteTest;
    }

    /**
     * Get disk's absolute string.
     * @return disk's absolute string.
     * */
    public String getDiskAbsoluteLocStr() {
        Set entries = this.device.SAFTEDevices.entrySet();
        List unitDevices;
        Iterator entryIt = entries.iterator();
        String diskLocationStr = null;
        while (entryIt.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIt.next();
            SAFTEUnit unit = (SAFTEUnit) entry.getKey();
            // use logicalID to detect.
            if (unit.logicalUnitIDString.length() > 0) {
            	unitDevices = (List) entry.getValue();
                Iterator deviceIt = unitDevices.iterator();
                while (deviceIt.hasNext()) {
                    SAFTEDevice safteDevice = (SAFTEDevice) deviceIt.next();
                    // Entries with type code 0x11 are cast to Slot. A slot matches on SCSI id and
                    // on either the primary or the alternate logical channel.
                    if (safteDevice.typeCode == 0x11) {
                        Slot s = (Slot) safteDevice;
                        int slotLogicalChnl = this.device.transferPhysicalChannelToLogical(s.channelNum);
                        if (s.deviceID == this.getScsiID() && (slotLogicalChnl == this.getLogicalChannelNumber() || slotLogicalChnl == this.getAltLogicalChannelNum())) {
                        		// The unit's serial number is filled in on the shared SAFTEUnit
                        		// the first time it is found empty, so later calls reuse it.
                        		if(unit.SN==null||unit.SN.length()==0)
                        			unit.SN=getUnitSn_temp(unit.channelNum,unit.deviceID);
                            // The slot number is parsed from the text 5 characters after "Slot",
                            // so "Slot 3" gives 3. Text that is not a number there throws
                            // NumberFormatException.
                            int slotNumber=Integer.parseInt(s.deviceString.substring(s.deviceString.indexOf("Slot")
                                    + 5));
                            // The result takes the form serial, underscore, slot number, for
                            // example "ABCD1234_3". It stays null when no unit or slot matches.
                            diskLocationStr = unit.SN
                                    + "_"
                                    + slotNumber;
                            return diskLocationStr;
                        }
                    }
                }

            }
        }
        return diskLocationStr;

    }
    
    public String getUnitSn_temp(int channelPhyId,int deviceId){
    	String serialNumber = "";
    	ArrayList disks = this.device.dataManager.getEIObjects(11);
    	for(int i=0;i<disks.size();i++){
    		Disk disk = (Disk)disks.get(i);
    		// A disk qualifies here only if its status falls in 0x80..0x8F and it sits on the
    		// given physical channel and id. The first 8 characters of its serial number are used.
    		// "" is returned when no such disk is found.
    		if((disk.getDriveStatus() & 0xF0) == 0x80 && disk.getPhysicalChannelNumber() == channelPhyId && disk.getScsiID() == deviceId){
    			serialNumber = disk.getSerialNumber().substring(0, 8);
    			break;
    		}
    	}
    	return serialNumber;
    }

    /**
     * Get disk's location string.
     * @return disk's location string.
     * */
    public String getDiskLocationStr() {
        Set entries = this.device.SAFTEDevices.entrySet();
        List unitDevices;
        Iterator entryIt = entries.iterator();
        String diskLocationStr = null;
        while (entryIt.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIt.next();
            SAFTEUnit unit = (SAFTEUnit) entry.getKey();
            // use logicalID to detect.
            if (unit.logicalUnitIDString.length() > 0) {
            	unitDevices = (List) entry.getValue();
                Iterator deviceIt = unitDevices.iterator();
                while (deviceIt.hasNext()) {
                    SAFTEDevice safteDevice = (SAFTEDevice) deviceIt.next();
                    if (safteDevice.typeCode == 0x11) {
                        Slot s = (Slot) safteDevice;
                        int slotLogicalChnl = this.device.transferPhysicalChannelToLogical(s.channelNum);
                        if (s.deviceID == this.getScsiID() && (slotLogicalChnl == this.getLogicalChannelNumber() || slotLogicalChnl == this.getAltLogicalChannelNum())) {
                            int slotNumber=Integer.parseInt(s.deviceString.substring(s.deviceString.indexOf("Slot")
                                    + 5));
                            // The target number is the SCSI id divided by 16. For example, id 0x23
                            // in slot 4 gives "t2d4".
                            diskLocationStr = "t" + (s.deviceID / 0x10) + "d" + slotNumber;
                            return diskLocationStr;
                        }
                    }
                }

            }
        }
        return diskLocationStr;

    }
    
    public String toString(){
    	// getSlotNumber asks the device for the slot each time, so building this text is not a
    	// pure field read.
    	return "Disk(" + "L:" + this.getLogicalChannelNumber() + "," + 
    					  "P:" + this.getPhysicalChannelNumber() + "," + 
    					  "id:" + this.getScsiID() + "," + 
    					  "Slot:" + this.getSlotNumber() + ", " +
    					  "status:" + this.getDriveStatus() + ", " +
    					  "diskState:" + this.getDriveState() + "," +
    					  "LD:" + this.getLogicalDriveID() + ")"; 
    }
}
