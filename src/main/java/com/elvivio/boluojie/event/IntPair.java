/*
 * An immutable pair of ints, exposed as first and second.
 */
package com.elvivio.boluojie.event;

public class IntPair {
	private int first;
	private int second;
	
	public IntPair(int f, int s) {
		first = f;
		second = s;
	}
	
	public int getFirst() {
		return first;
	}
	
	public int getSecond() {
		return second;
	}
}
