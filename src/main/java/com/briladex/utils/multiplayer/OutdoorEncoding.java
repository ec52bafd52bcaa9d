/*
 * Converts outdoor-room messages between int arrays and byte arrays, keyed on the type in the
 * first value or byte, with a subtype after it when there is more than one value. Each type in
 * TWO_SHORTS or with its own branch has a fixed layout of bytes, shorts and ints, and
 * decodeMessage reads back the same positions that encodeMessage writes. Every other type is
 * copied one value per byte. Encoding assembles its bytes in the static list buf, which each call
 * clears first.
 */
package com.briladex.utils.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.briladex.utils.Tools;

public class OutdoorEncoding
{
    /**
     * Scratch list for encodeMessage: it is cleared at the start of every call and converted to
     * the returned array at the end.
     */
    static Array<Byte> buf = new Array<Byte>();
	
	// message types carrying a subtype followed by two shorts
	static int[] TWO_SHORTS = new int[]{Multi.INITIAL_POSITION,Multi.STOP,
                                            Multi.STOP_VERTICALLY,Multi.START_SLIDING,
                                            Multi.SKATEBOARD_INITIAL,Multi.JUMP,
                                           Multi.PLATFORM_ENTER,Multi.PLATFORM_EXIT};
	public static int[] decodeMessage(byte message[])
	{
		
		int decoded[];
		byte type = message[0];
		// A one-byte message carries only its type, so no subtype or payload is read.
		if (message.length == 1)
		    decoded = new int[]{type};
		else
		{
		    byte subType = message[1];
		    // These types use six bytes: the type, the subtype, then shorts at bytes 2-3 and 4-5.
		    if(Tools.arrayContainsValue(TWO_SHORTS, type))
            {
                byte arr1[] = new byte[]{message[2],message[3]};
                byte arr2[] = new byte[]{message[4], message[5]};
                decoded = new int[]{type,subType,Tools.bytesToShort(arr1),Tools.bytesToShort(arr2)};
            }
		    
		    else if(type==Multi.LADDER)
            {
                byte arr1[] = new byte[]{message[2],message[3]};
                byte arr2[] = new byte[]{message[4], message[5]};
                // LADDER uses seven bytes: the TWO_SHORTS layout plus one trailing byte at index
                // 6, which is sign-extended to an int.
                decoded = new int[]{type,subType,Tools.bytesToShort(arr1),Tools.bytesToShort(arr2),message[6]};
            }
		    else if(type==Multi.TRAMPOLINE)
            {
                byte arr1[] = new byte[]{message[2],message[3]};
                byte arr2[] = new byte[]{message[4], message[5]};
                // Eight bytes, with three shorts at 2-3, 4-5 and 6-7.
                byte arr3[] = new byte[]{message[6], message[7]};
                decoded = new int[]{type,subType,Tools.bytesToShort(arr1),Tools.bytesToShort(arr2),Tools.bytesToShort(arr3)};
            }
            else if(type== Multi.APPEARENCE_EXTRA){
                // four single bytes, then four ints of 4 bytes each starting at byte 6
                int[] four = new int[4];
                int counter = 0;
                // i takes the values 6, 10, 14 and 18 and stops before 22, so the message must be
                // 22 bytes long. The single bytes at 2-5 are copied as they are.
                for(int i=0+6;i<4+4+4+4+6;i+=4)
                {
                    byte[] bits = new byte[4];
                    bits[0]=message[i];
                    bits[1]=message[i+1];
                    bits[2]=message[i+2];
                    bits[3]=message[i+3];
                    four[counter] = Tools.bytesToInt(bits);
                    counter++;
                }
                decoded = new int[]{type,subType,message[2],message[3],message[4],message[5],four[0],four[1],four[2],four[3]};
            }
            else if(type==Multi.ON_SKATEBOARD)
            {
                byte arr1[] = new byte[]{message[2],message[3]};
                byte arr2[] = new byte[]{message[4], message[5]};
                byte arr3[] = new byte[]{message[6],message[7]};
                byte arr4[] = new byte[]{message[8], message[9]};
                // Ten bytes, with four shorts at bytes 2-9.
                decoded = new int[]{type,subType,Tools.bytesToShort(arr1),Tools.bytesToShort(arr2),Tools.bytesToShort(arr3),Tools.bytesToShort(arr4)};
            }
            else if(type==Multi.BALL)
            {
                // six shorts follow the single byte at index 2
                short vals[] = new short[6];
                byte arr[];
                int start = 0;
                int offset = 3;
                int counter = 0;
                // i runs from 0 to 10 in steps of 2, so with offset 3 the six shorts occupy bytes
                // 3-14 of a 15-byte message.
                for(int i=start;i<4+4+4;i+=2) //equals 12, 2 bytes per value
                {
                    arr = new byte[]{message[i+offset],message[i+offset+1]};
                    vals[counter] = Tools.bytesToShort(arr);
                    counter++;
                }
                decoded = new int[]{type, subType, message[2],
                                        vals[0],vals[1],
                                        vals[2],vals[3],
                                        vals[4],vals[5]};
            }
			else if (type==Multi.BALL_INITIAL)
            {   
                // four shorts follow the single byte at index 2
                int start = 0;
                int offset = 3;
                short vals[] = new short[ 2 + 2];
                int counter = 0;
                byte arr[];
                // i takes the values 0, 2, 4 and 6, which reads shorts from bytes 3-10 of an
                // 11-byte message.
                for(int i=start;i<4+4;i+=2) //equals 8, 2 bytes per value
                {
                    arr = new byte[]{message[i+offset],message[i+offset+1]};
                    vals[counter] = Tools.bytesToShort(arr);
                    counter++;
                }
                decoded = new int[]{type, subType,  message[2],vals[0],vals[1],vals[2],vals[3]};

            }
			else
			{
			    // This fallback mirrors the raw branch of encodeMessage, so a value above 127
			    // comes back negative: 200 decodes as -56.
			    decoded = new int[message.length];

			    for (int i = 0; i < decoded.length; i++)
		        {
			        decoded[i] = message[i]; // sign-extended byte to int
		        }
			}
		}
		
        
		return decoded;
	}

	public static byte[] encodeMessage(int... values)
	{
		int type = values[0]; // message type
		buf.clear();
		buf.add((byte)type);
		int subtype=0;
		// The subtype byte is added only when present, and the fixed-layout branches below all
		// read values[2] onward, so they depend on it.
		if(values.length>1) // some messages that don't have a subtype
        {
		    subtype = values[1];
		    buf.add((byte)subtype);
        }
		if(Tools.arrayContainsValue(TWO_SHORTS, type))
        {
            // Converts values[2] and values[3] into two 2-byte rows, which are appended in order.
            byte[][] shorts = getEncodedShorts(2, 2, values);
            for(int i=0;i<shorts.length;i++)
            {
                buf.addAll(shorts[i][0],shorts[i][1]);
            }
            
        }
	    else if(type==Multi.LADDER)
        {
            byte[][] shorts = getEncodedShorts(2, 2, values);
            for(int i=0;i<shorts.length;i++)
            {
                buf.addAll(shorts[i][0],shorts[i][1]);
            }
            // Only the low 8 bits of the trailing value survive the cast.
            buf.add((byte)values[4]);
        }
        else if(type== Multi.APPEARENCE_EXTRA)
        {
            // four single bytes, then four ints of 4 bytes each
            for (int i = 2; i< 6;i++)
                buf.add((byte)values[i]);
            // Each int becomes four bytes through Tools.intToBytes, matching the Tools.bytesToInt
            // reads at 6, 10, 14 and 18 in decodeMessage.
            for(int i=6;i<10;i++)
            {
                byte[] result = Tools.intToBytes(values[i]);
                buf.addAll(new Byte[]{result[0],result[1],result[2],result[3]});
            }
        }
		else if (type==Multi.TRAMPOLINE)
        {
            int counter = 0;
            int start = 2;
            int end = start+2+2+2;
            byte arr2[];
            // counter, not i, selects the value: i steps through 2, 4 and 6 only so the loop runs
            // three times, writing values[2] to values[4].
            for(int i=start;i<end;i+=2) // three shorts, 2 bytes per value
            {
                arr2 = Tools.shortToBytes((short)values[start+counter]);
                buf.addAll(new Byte[]{arr2[0],arr2[1]});
                counter++;
            }
           
        }
		else if (type==Multi.ON_SKATEBOARD)
        {
            int counter = 0;
            int start = 2;
            int end = start+2+2+2+2;
            byte arr2[];
            // Same pattern with four passes, writing values[2] to values[5].
            for(int i=start;i<end;i+=2) // four shorts, 2 bytes per value
            {
                arr2 = Tools.shortToBytes((short)values[start+counter]);
                buf.addAll(new Byte[]{arr2[0],arr2[1]});
                counter++;
            }
	    }
		else if (type==Multi.BALL)
        {
            
            buf.add((byte)values[2]); // one byte - number 0 for None etc.
            
            // six shorts follow
            int counter = 0;
            int start = 3;
            int end = start+2+2+2+2+2+2;
            byte arr2[];
            // Six passes write values[3] to values[8] after the byte at index 2, giving 15 bytes.
            for(int i=start;i<end;i+=2) //equals 12, 2 bytes per value
            {
                arr2 = Tools.shortToBytes((short)values[start+counter]);
                buf.addAll(new Byte[]{arr2[0],arr2[1]});
                counter++;
            }            
        }
		else if(type==Multi.BALL_INITIAL)
        {
            buf.add((byte)values[2]); // one byte - number 0 for None etc.
            
            // four shorts follow
            int counter = 0;
            int start = 3;
            int end = start+2+2+2+2;
            byte arr2[];
            // Four passes write values[3] to values[6], giving 11 bytes.
            for(int i=start;i<end;i+=2) //equals 8, 2 bytes per value
            {
                arr2 = Tools.shortToBytes((short)values[start+counter]);
                buf.addAll(new Byte[]{arr2[0],arr2[1]});
                counter++;
            }
        }
		else
		{
		    // The raw fallback builds its own array and returns early, so anything already placed
		    // in buf is ignored. Each value keeps only its low 8 bits.
		    byte[] message_ = new byte[values.length];
			for (int i = 0; i < message_.length; i++)
			    message_[i] = (byte) values[i];
			return message_;
		}
		
         // Converts the collected bytes into the array returned to the caller.
         byte[] encoded = Tools.toPrimitives(buf);
		
		
		return encoded;
	}
	
	/**
	 * Reads length shorts starting at msg[start], two bytes each. For example, start 3 and length
	 * 6 cover bytes 3-14, which is the BALL layout.
	 */
	@SuppressWarnings("unused")
    static short[] getDecodedShorts(byte[] msg,int start,int length)
    {
        short[] vals = new short[length];
        byte arr2[];
        int counter = 0;
        for(int i=0;i<2*length;i+=2) // 2 bytes per value
        {
            arr2 = new byte[]{msg[start+i],msg[start+i+1]};
            vals[counter] = Tools.bytesToShort(arr2);
            counter++;
        }
        
        return vals;
    }
	
	/**
	 * Returns one two-byte row per value, from data[sourceValueStartAt] through
	 * data[sourceValueStartAt+length-1]. Each row replaces the preallocated one with the array
	 * from Tools.shortToBytes, and values outside the short range are truncated by the cast first.
	 */
	static byte[][] getEncodedShorts(int sourceValueStartAt, int length, int... data)
	{
        byte[][] encodedShorts = new byte[length][2]; // 2 b for each
        int counter = 0;
        for(int i = sourceValueStartAt;i<sourceValueStartAt+length;i++)
        {
            // each value gets 2 bytes
            byte[] result = Tools.shortToBytes((short)data[i]);
           encodedShorts[counter] = result;
           counter++;
        }
	    return encodedShorts;
	}
	

}
