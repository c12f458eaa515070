package com.elvivio.boluojie.event;

/**
 * Posted when the user signs out, so open screens can close.
 */
public class LogoutEvent {
}
