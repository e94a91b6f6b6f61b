/*
 * Turns the agent's raw records into Channel, Disk or LogicalDrive objects by type code. It builds
 * a new list on every call, so each result reflects the controller at that moment and nothing is
 * cached.
 */
package jalterix.data;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

/**
 * Reads the objects of a device from the controller's agent.
 * */
public class DataManager {
    private Device owner;
    private Agent agent;

    /**
     * Create a data manager.
     * @param owner the device which the objects belong to.
     * @param agent the controller's agent.
     * */
    public DataManager(Device owner, Agent agent) {
        this.owner = owner;
        this.agent = agent;
    }

    /**
     * Ask the agent for the objects of one type.
     * @param type 10 for channels, 11 for disks, 12 for logical drives.
     * @return a new list of the objects; empty when the agent fails.
     * */
    public ArrayList getEIObjects(int type) {
        ArrayList objects = new ArrayList();
        try {
            byte[][] records = agent.getObjects(type);
            for(int i=0;i<records.length;i++) {
                // Any type code other than 10, 11 or 12 adds nothing, so the caller gets an empty
                // list.
                if(type==10)
                    objects.add(new Channel(records[i], owner));
                else if(type==11)
                    objects.add(new Disk(records[i], owner));
                else if(type==12)
                    objects.add(new LogicalDrive(records[i], owner));
            }
        } catch (AgentException e) {
            // The failure is printed to standard error and swallowed, so callers cannot tell it
            // apart from a controller that has no objects of that type.
            Tool.printDebugMsg(e);
        }
        return objects;
    }
}
