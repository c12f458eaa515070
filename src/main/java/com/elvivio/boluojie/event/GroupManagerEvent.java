/*
 * Empty marker type; subscribers react to its type alone, since it has no fields.
 */
package com.elvivio.boluojie.event;

public class GroupManagerEvent {
	
}
