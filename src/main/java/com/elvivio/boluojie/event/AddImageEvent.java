package com.elvivio.boluojie.event;

/**
 * Posted when the add tile of an image grid is tapped, asking the screen to pick an image.
 */
public class AddImageEvent {
}
