package com.telbetix.connection.loocupserver;

/**
 * A client's session with the backend server; here only the kinds of device a session can come
 * from are used.
 */
public class LoocupSession {

    /**
     * The kind of device the user works on.
     */
    public enum Device {
        /** A web browser. */
        W
    }
}
