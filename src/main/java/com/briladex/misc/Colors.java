/*
 * Holds four palettes, for walls, floors, clothes and hats. Each is a public table of nine
 * three-value colours on a 0 to 255 scale, stored as floats rather than 0-to-1 fractions. Callers
 * pick a colour by its index, 0 to 8.
 */
package com.briladex.misc;

public class Colors {

	/**
	 * Final fixes only the reference, so the three values can still change, and the WALL table
	 * holds this same array, so any change shows in both places.
	 */
	static final float[] WALL0 = new float[] { 215, 2, 2 };
	static final float[] WALL1 = new float[] { 55, 200, 55 };
	static final float[] WALL2 = new float[] { 255, 211, 85 };
	static final float[] WALL3 = new float[] { 17, 238, 193 };;
	static final float[] WALL4 = new float[] { 65, 140, 252 };
	static final float[] WALL5 = new float[] { 129, 59, 234 };
	static final float[] WALL6 = new float[] { 190, 21, 234 };
	static final float[] WALL7 = new float[] { 240, 75, 207 };
	static final float[] WALL8 = new float[] { 255, 127, 42 };

	/**
	 * Index 0 to 8 picks a wall colour, so WALL[4] is 65, 140, 252. Any index below 0 or above 8
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final float[][] WALL =
		new float[][] { WALL0, WALL1, WALL2, WALL3, WALL4, WALL5, WALL6, WALL7, WALL8 };

	static final float[] FLOOR0 = new float[] { 147, 91, 54 };;
	static final float[] FLOOR1 = new float[] { 122, 103, 93 };
	static final float[] FLOOR2 = new float[] { 111, 111, 145 };
	static final float[] FLOOR3 = new float[] { 111, 138, 145 };
	static final float[] FLOOR4 = new float[] { 225, 102, 255 };
	static final float[] FLOOR5 = new float[] { 132, 51, 255 };
	static final float[] FLOOR6 = new float[] { 51, 214, 255 };
	static final float[] FLOOR7 = new float[] { 200, 55, 55 };
	static final float[] FLOOR8 = new float[] { 95, 211, 95 };

	/**
	 * FLOOR[i] is FLOORi. This line must stay below those fields, because static initialisers run
	 * top to bottom.
	 */
	public static final float[][] FLOOR =
		new float[][] { FLOOR0, FLOOR1, FLOOR2, FLOOR3, FLOOR4, FLOOR5, FLOOR6, FLOOR7, FLOOR8 };

	static final float[] CLOTHES0 = new float[] { 255, 42, 42 };
	static final float[] CLOTHES1 = new float[] { 255, 212, 42 };
	static final float[] CLOTHES2 = new float[] { 255, 138, 60 };
	static final float[] CLOTHES3 = new float[] { 113, 200, 55 };
	static final float[] CLOTHES4 = new float[] { 85, 221, 255 };
	static final float[] CLOTHES5 = new float[] { 65, 134, 236 };
	static final float[] CLOTHES6 = new float[] { 102, 0, 255 };
	static final float[] CLOTHES7 = new float[] { 212, 42, 255 };
	static final float[] CLOTHES8 = new float[] { 51, 51, 51 };

	public static final float[][] CLOTHES = new float[][] { CLOTHES0, CLOTHES1, CLOTHES2,
		CLOTHES3, CLOTHES4, CLOTHES5, CLOTHES6, CLOTHES7, CLOTHES8 };

	static final float[] HAT0 = new float[] { 255, 221, 85 };
	static final float[] HAT1 = new float[] { 55, 62, 72 };
	static final float[] HAT2 = new float[] { 93, 67, 48 };
	static final float[] HAT3 = new float[] { 255, 102, 0 };
	static final float[] HAT4 = new float[] { 141, 211, 95 };
	static final float[] HAT5 = new float[] { 55, 113, 200 };
	static final float[] HAT6 = new float[] { 68, 33, 120 };
	static final float[] HAT7 = new float[] { 171, 55, 200 };
	static final float[] HAT8 = new float[] { 228, 69, 132 };

	/**
	 * All four tables have nine entries, so one index from 0 to 8 stays in bounds for every
	 * palette.
	 */
	public static final float[][] HAT = new float[][] { HAT0, HAT1, HAT2, HAT3, HAT4, HAT5, HAT6,
		HAT7, HAT8 };

}
