/*
 * Adds nothing to Gpmsg except its own fixed serialization version id.
 */
package com.elvivio.boluojie.entity;

public class Lwmsg extends Gpmsg{

	private static final long serialVersionUID = -5003572835699403812L;

}
