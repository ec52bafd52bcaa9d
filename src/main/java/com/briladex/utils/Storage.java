/*
 * Keeps a room's list of int arrays, each holding item values that may be followed by a count, and
 * saves them to prefs under keys built from the room name. getIndex finds an entry by comparing a
 * prefix of the given values. add, consume and getQuantity match on all but the last argument,
 * while isUnlocked matches on every argument.
 */
package com.briladex.utils;

import com.badlogic.gdx.utils.Array;
import com.briladex.pet7.Game;

import java.util.Arrays;

public class Storage extends BaseClass{
	
	private Array<int[]> storage;
	private String roomName;
	
	public Storage(Game game, String roomName) {
		super(game);
		
		storage = new Array<int[]>();
		
		this.roomName = roomName;
		
		load();
	}

	/**
	 * Returns the first entry whose first size values equal the arguments, or -1; with size 0 the
	 * first entry matches.
	 */
	private int getIndex(int size, int... requiredUnlocks) {
		for (int i = 0; i < storage.size; i++){
			boolean matched = true;
			for (int i2 = 0; i2 < size; i2++){
				matched = requiredUnlocks[i2] == storage.get(i)[i2] ? matched : false;
			}
			if (matched) return i;
		}
		
		return -1;
	}
	
	private void load() {
		// Reads the entry count under roomName + "StorageSize", then each entry under roomName +
		// its index as comma-separated ints.
		int size = prefs.getInteger(roomName + "StorageSize");
		for (int i = 0; i < size; i++){
			String[] itemTypeString = prefs.getString(roomName + i).split(",");
			int[] l = new int[itemTypeString.length];
			for (int i2 = 0; i2 < itemTypeString.length; i2++){
				l[i2] = Integer.parseInt(itemTypeString[i2]);
			}
			storage.add(l);
		}
	}

	public void add(int... requiredUnlocks) {
		int index = getIndex(requiredUnlocks.length - 1, requiredUnlocks);
		if (index >= 0) {
			storage.get(index)[requiredUnlocks.length - 1]++;
		} else {
			// With no match, stores a copy of the arguments plus a trailing count of 1, so add(4,
			// 7) stores {4, 7, 1}.
			int[] stored = Arrays.copyOf(requiredUnlocks, requiredUnlocks.length + 1);
			stored[stored.length - 1] = 1;
			storage.add(stored);
		}
	}

	public void consume(int... requiredUnlocks){
		int index = getIndex(requiredUnlocks.length - 1, requiredUnlocks);
		if (index >= 0) storage.get(index)[requiredUnlocks.length - 1]--;
	}
	
	public int getQuantity(int... requiredUnlocks) {
		int index = getIndex(requiredUnlocks.length - 1, requiredUnlocks);
		return storage.get(index)[requiredUnlocks.length - 1];
	}
	
	public Array<int[]> getStorage() {
		return storage;
	}
	
	public boolean isUnlocked(int... requiredUnlocks) {
		return getIndex(requiredUnlocks.length, requiredUnlocks) > -1;
	}
	
	public void save(){
		// Writes the format load reads: a first entry {4, 7, 1} becomes "4,7,1" under roomName +
		// "0".
		prefs.putInteger(roomName + "StorageSize", storage.size);
		for (int i = 0; i < storage.size; i++){
			String requiredCountsString = ""; 
			int[] requiredCounts = storage.get(i);
			for (int i2 = 0; i2 < requiredCounts.length; i2++){
				requiredCountsString+= requiredCounts[i2];
				if (i2 < requiredCounts.length - 1) requiredCountsString+= ",";
			}
			prefs.putString(roomName + i, requiredCountsString);
		}
	}
	
	public void store(int... requiredUnlocks) {
		storage.add(requiredUnlocks);
	}

	public void unlock(int... requiredUnlocks) {
		storage.add(requiredUnlocks);
	}
}
