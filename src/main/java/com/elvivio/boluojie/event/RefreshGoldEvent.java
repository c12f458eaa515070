package com.elvivio.boluojie.event;

/**
 * Asks the recharge screen to show the current gold.
 */
public class RefreshGoldEvent {
}
