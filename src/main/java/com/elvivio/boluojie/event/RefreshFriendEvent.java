package com.elvivio.boluojie.event;

/**
 * Asks the home screen to refresh its friends badge.
 */
public class RefreshFriendEvent {
}
