package com.telbetix.gui;

/**
 * Event payload fired when the user steps back from the current page (a *CLOSE outside a dialog);
 * the page observes it and navigates.
 */
public class BackEvent {
}
