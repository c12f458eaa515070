package com.elvivio.boluojie.event;

/**
 * Posted when the add tile of an image grid is tapped, asking the screen to pick an image. On the
 * bus it is also an UploadUserImageEvent, so the profile screen's album picks and uploads it.
 */
public class AddImageEvent extends UploadUserImageEvent {
}
