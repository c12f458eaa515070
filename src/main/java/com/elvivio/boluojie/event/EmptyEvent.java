/*
 * Carries no data; subscribers react to its type alone.
 */
package com.elvivio.boluojie.event;

public class EmptyEvent {
}
