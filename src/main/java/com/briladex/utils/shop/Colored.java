package com.briladex.utils.shop;

/**
 * Looked up by shop slot in Helper: 0 shirt, 1 hat, 2 glasses, 5 beard.
 */
public class Colored { //This class lists the indexes of items that can be recolored

    public static final int[] SHIRT = {1, 2, 3, 4};
    public static final int[] HAT = {0, 5, 6, 7};
    public static final int[] GLASSES = {0};
    public static final int[] BEARD = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12};


}
