/*
 * Packs bomber game messages into byte arrays and unpacks them into int arrays, with the first
 * byte always holding the message type from Multi. POSITION and SET_PLAYER_SPEED get fixed layouts
 * that carry shorts, and any other type is copied one value per byte. Encoding those two types
 * writes into shared static buffers, so the next encode of the same type overwrites an array that
 * was returned earlier.
 */
package com.briladex.utils.multiplayer;

import com.briladex.utils.Tools;

public class BomberEncoding{
	
	static byte[] msgBuf1 = new byte[1];
	static byte[] msgBuf4 = new byte[4];
	static byte[] msgBuf5 = new byte[5];
	static byte[] msgBuf6 = new byte[6];
	static byte[] msgBuf3 = new byte[3];
	static byte[] msgBuf7 = new byte[7];
	static byte[] msgBuf9 = new byte[9];
	static byte[] msgBuf10 = new byte[10];
	static byte[] msgBuf14 = new byte[14];
	static byte[] intBuf = new byte[4];// 4 bytes in an integer
	static byte[] msgBuf;

	public static int[] decodeMessage(byte message[]) {
		
		int decoded[];
		byte type = message[0];

		// Six bytes: the type, one byte value, then two shorts at bytes 2-3 and 4-5, giving four
		// ints.
		if (type == Multi.POSITION) {
			decoded = new int[]{type,
					message[1],
					Tools.bytesToShort(new byte[]{
							message[2],
							message[3] }),
					Tools.bytesToShort(new byte[]{
					        message[4],
					        message[5]
					        })
					};
		} 
		else if (type==Multi.SET_PLAYER_SPEED){
			decoded = new int[]{type,
					message[1],
					Tools.bytesToShort(new byte[]{
							message[2],
							message[3] })
					};
		}
		else {
			decoded = new int[message.length];
			for (int i = 0; i < decoded.length; i++) {
				decoded[i] = message[i]; // sign-extended byte to int
			}
		}

		return decoded;
	}

	public static byte[] encodeMessage(int... values) {
		byte[] encoded;
		
		int type = values[0];
		if (type == Multi.POSITION) {
			msgBuf6[0] = (byte)type;
			msgBuf6[1] = (byte) values[1];
			// The (short) cast keeps only the low 16 bits, so 40000 is sent as -25536 and decodes
			// as -25536.
			byte[] retrievedShort = Tools.shortToBytes((short) values[2]);

			msgBuf6[2] = retrievedShort[0];
			msgBuf6[3] = retrievedShort[1];
			
			retrievedShort = Tools.shortToBytes((short) values[3]);

			msgBuf6[4] = retrievedShort[0];
			msgBuf6[5] = retrievedShort[1];

			// Returns the shared buffer itself, so callers must use or copy it before encoding
			// another position.
			encoded = msgBuf6;
		} 
		else if(type == Multi.SET_PLAYER_SPEED){
			msgBuf4[0] = (byte)type;
			msgBuf4[1] = (byte) values[1];
			byte[] retrievedShort = Tools.shortToBytes((short) values[2]);

			msgBuf4[2] = retrievedShort[0];
			msgBuf4[3] = retrievedShort[1];
			encoded = msgBuf4;
		}
		else {
			encoded = new byte[values.length];
			for (int i = 0; i < encoded.length; i++) {
				encoded[i] = (byte) values[i];
			}
		}

		return encoded;
	}
}
