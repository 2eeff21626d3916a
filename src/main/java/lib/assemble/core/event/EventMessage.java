package lib.assemble.core.event;

/**
 * An event sent through EventHub.
 */
public class EventMessage {
}
