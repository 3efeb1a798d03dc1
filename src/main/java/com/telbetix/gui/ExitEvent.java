package com.telbetix.gui;

/**
 * Event payload fired when the user leaves the application (a *EXIT); the page observes it and
 * navigates.
 */
public class ExitEvent {
}
