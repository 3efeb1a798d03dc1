package com.telbetix.event;

/**
 * Event payload carrying a debug text for the page: the context that sent it (e.g. "Dynamism")
 * and the message.
 */
public class DebugMessage {

    private String context;

    /**
     * The debug text the page shows; null until setMessage is called.
     */
    private String message;

    public void setContext(String context) {
        this.context = context;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
