/*
 * Final class with no members, so it carries no state.
 */
package com.ixnefen.libp31;

public final class EmptyHolder {
}
