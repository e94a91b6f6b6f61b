/*
 * Carries the reason an agent call failed; DataManager catches it and returns an empty list.
 */
package jalterix;

/**
 * Thrown when the controller's agent could not be reached or answered nothing usable.
 * */
public class AgentException extends Exception {
    /**
     * Create an agent exception.
     * @param message what went wrong.
     * */
    public AgentException(String message) {
        super(message);
    }
}
