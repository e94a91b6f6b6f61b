/*
 * Thrown by Device.execute when a reply's status byte is non-zero; the message names the command
 * and status.
 */
package jalterix;

/**
 * Thrown when the controller refused a command.
 * */
public class EIException extends Exception {
    /**
     * Create an exception for a refused command.
     * @param message which command was refused and why.
     * */
    public EIException(String message) {
        super(message);
    }
}
