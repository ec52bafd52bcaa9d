/*
 * Holds static tables of level values for shop items, where the entry at position i belongs to
 * item i of that category. Per-category arrays are grouped into CLOTHES, AQUARIUM and MAIN_ROOM so
 * callers can index by slot number, in the same slot order as the matching groups in Prices.
 */
package com.briladex.utils.shop;

public class Level { //This class contains levels of each shop item


    //Clothes

    public final static int[] SHIRT = {1, 2, 3, 4, 5, 5, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12,
            12, 13, 13, 14, 15, 16, 16, 17, 19, 21, 22, 24, 26, 28,
            29, 30, 32, 34, 35, 36, 37, 37, 38, 39, 40, 41};

    public final static int[] HAT = {2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 7, 8, 8, 9, 9, 11, 11, 12,
            13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27
            , 28, 29, 30, 31, 32, 33, 35};

    public final static int[] GLASSES = {2, 3, 4, 5, 6, 7, 7, 8, 8, 9, 9, 10,
            10, 11, 12, 12, 14, 14, 15, 16, 17, 18, 19, 22, 24, 25, 26, 28, 30};

    public final static int[] PUPILS = {0, 2, 3, 4, 5, 7, 8, 8, 9, 10, 10, 11,
            11, 13, 14, 14, 15, 16, 16, 17, 19, 19, 21, 22, 23, 23, 24, 25,
            26, 27, 29, 30, 31, 32};

    public final static int[] SKIN = {0, 5, 10, 15, 20, 25, 30};

    public final static int[] BEARD = {2, 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 11, 12
            , 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};


    /**
     * Static initializers run in declaration order, and a group may not name an array declared
     * below it, so each group must stay after its members. The order is the slot order Helper
     * uses, so CLOTHES[3] is PUPILS.
     */
    public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD}; //All clothes in one array


    //Aquarium
    public static int[] FISH = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static int[] AQ_LEFT = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}; //Decorative items left
    public static int[] AQ_RIGHT = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}; //Decorative items right
    public static int[] AQ_SAND = {0, 1, 2, 3, 4}; //Sand types

    /**
     * Each aquarium array holds 0, 1, 2 and so on up to its length minus one, so
     * Level.AQUARIUM[2][4] is 4.
     */
    public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH}; //All aquarium in one array



    //Outdoor

    public static int[] OUTDOOR_THEME = {0, 5, 10, 15};





    //Interior

    public static int[] KITCHEN_FLOOR = {0,2,4,6,8,10,12,14};
    public static int[] KITCHEN_WALL = {0,2,4,6,8,10,12,14};
    public static int[] KITCHEN_LEFT = {0,2,4,6,8,10,12,14};
    public static int[] KITCHEN_RIGHT = {0,2,4,6,8,10,12,14};



    public static int[] BATHROOM_FLOOR = {0,2,4,6,8,10,12};
    public static int[] BATHROOM_WALL = {0,2,4,6,8,10,12};
    public static int[] BATHROOM_LEFT = {0,2,4,6,8,10,12};
    public static int[] BATHROOM_RIGHT = {0,2,4,6,8,10,12};


    public static int[] BEDROOM_FLOOR = {0,2,4,6,8,10,12};
    public static int[] BEDROOM_WALL = {0,2,4,6,8,10,12};
    public static int[] BEDROOM_LEFT = {0,2,4,6,8,10,12};
    public static int[] BEDROOM_RIGHT = {0,2,4,6,8,10,12};

    //Archive
    public final static int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_LEFT,KITCHEN_RIGHT};
    public final static int[][] BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_LEFT,BATHROOM_RIGHT};
    public final static int[][] BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT,BEDROOM_RIGHT};
    /**
     * Indexed as MAIN_ROOM[room][part][item], with room 0 kitchen, 1 bathroom, 2 bedroom and part
     * 0 wall, 1 floor, 2 left, 3 right. For example MAIN_ROOM[1][0][3] is BATHROOM_WALL[3], which
     * is 6. Kitchen arrays hold eight entries, the others seven.
     */
    public final static int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM};








}
