package com.elvivio.boluojie.event;

/**
 * Asks the profile screen to pick and upload a background image.
 */
public class UploadUserImageEvent {
}
