package com.elvivio.boluojie.event;

/**
 * Posted after a family has been created.
 */
public class FamilyAddEvent {
}
