/*
 * Splits its arguments into a leading type and the remaining values as data.
 */
package com.briladex.rooms.bomber;

class MQueue {
	int type;
	int[] data;

	MQueue(int... vars) {
		type = vars[0];
		data = new int[vars.length - 1];

		for (int i = 1; i < vars.length; i++) {
			data[i - 1] = vars[i];
		}
	}
}
