package com.elvivio.boluojie.event;

/**
 * Posted when the friend-circle avatar badge has been seen and cleared.
 */
public class QuanAvatarResetEvent {
}
