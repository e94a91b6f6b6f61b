package jalterix;

import java.util.Map;

/**
 * The connection to the RAID controller's agent. The management program hands one in.
 * */
public interface Agent {
    /**
     * Get the controller's firmware version.
     * @return the firmware version, 371 for 3.71.
     * @throws AgentException
     * */
    int getFirmwareVersion() throws AgentException;

    /**
     * Get the raw records of one object type.
     * @param type the object type code (10 channel, 11 disk, 12 logical drive).
     * @return one raw record a row.
     * @throws AgentException
     * */
    byte[][] getObjects(int type) throws AgentException;

    /**
     * Get the SAF-TE devices.
     * @return a map of each <code>SAFTEUnit</code> to its list of <code>SAFTEDevice</code>.
     * @throws AgentException
     * */
    Map getSAFTEDevices() throws AgentException;

    /**
     * Ask the controller to run a command.
     * @param command the command name.
     * @param args the command's arguments.
     * @return the reply: its first byte is the completion status (0 done), the rest the answer.
     * @throws AgentException
     * */
    byte[] execute(String command, int[] args) throws AgentException;
}
