/*
 * Holds integer identifiers that distinguish the outdoor and bomber rooms.
 */
package com.briladex.utils.multiplayer;

public class Rooms {

	public static final int OUTDOORS = 1, BOMBER = 2;

}
