package com.elvivio.boluojie.event;

/**
 * Tells the family tab that the user now has a family.
 */
public class FamilyCreateEvent {
}
