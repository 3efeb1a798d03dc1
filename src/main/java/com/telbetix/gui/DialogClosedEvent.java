package com.telbetix.gui;

/**
 * Event payload fired when the open dialog is closed (a *CLOSE in a dialog without history); the
 * page observes it and navigates.
 */
public class DialogClosedEvent {
}
