/*
 * Names the three purchasable coin product ids, as one ITEMS list and as three single constants.
 */
package com.briladex.names;

public class IABItem
{
    public static final String [] ITEMS = new String [] { "coins0", "coins1", "coins2" };
	public static final String COINS_0 = "coins0";
	public static final String COINS_1 = "coins1";
	public static final String COINS_2 = "coins2";
}
