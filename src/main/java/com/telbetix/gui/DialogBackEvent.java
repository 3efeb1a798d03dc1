package com.telbetix.gui;

/**
 * Event payload fired when the open dialog steps back to its previous content (a *CLOSE in a
 * dialog with history); the page observes it and navigates.
 */
public class DialogBackEvent {
}
