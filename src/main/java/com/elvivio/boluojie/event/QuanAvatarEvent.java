package com.elvivio.boluojie.event;

/**
 * Posted when a friend-circle notice brings a new avatar (stored in Prefs "quan_avatar").
 */
public class QuanAvatarEvent {
}
