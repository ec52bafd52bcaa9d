/*
 * Holds static price tables for shop items, with position i giving the cost of item i in its
 * category. The tables are grouped into CLOTHES, AQUARIUM and MAIN_ROOM in the same slot order as
 * Level, so both can be read with one set of indexes. FOOD and OUTDOOR_THEME stand alone outside
 * any group. Values within an array are not always ascending, so callers cannot assume later items
 * cost more.
 */
package com.briladex.utils.shop;

public class Prices { //This class contains prices of each shop item

    //Clothes

    public final static int[] SHIRT = {200, 200, 500, 500, 750, 800, 900, 1100, 1300, 1300, 1500, 1800, 1900, 2100,
            2300, 2500, 2700, 2800, 2900, 3000, 3000, 3200, 3200, 3250, 3400, 3600, 3600, 4000, 4100, 4100
            , 4500, 4500, 4900, 5300, 5400, 5800, 6000};

    public final static int[] HAT = {200, 500, 750, 900, 1200, 1300, 1450, 1450, 1600, 1600, 1900, 1900, 2200, 2200,
            2400, 2500, 2500, 2700, 2750, 2750, 3000, 3000, 3100, 3300, 3500, 4000, 4000, 4500, 4800};

    public final static int[] GLASSES = {250, 750, 500, 1000, 1250, 1250, 1750, 2500, 2500, 2500, 2700, 2700, 2900,
            3000, 3000, 3000, 3500, 4000, 4500};

    public final static int[] PUPILS = {0, 200, 500, 500, 750, 750, 1200, 1200, 1500, 1500, 1500, 1700, 1700, 1750,
            1750, 2000, 2000, 2000, 2200, 2200, 2400, 2400, 2800, 2800, 3200};

    public final static int[] SKIN = {0, 3000, 5000, 6000};

    public final static int[] BEARD = {200, 500, 750, 750, 1000, 1250, 1250, 1500, 1500, 1750, 1750, 2000, 2000};



    /**
     * Uses the same slot order as Helper and Level.CLOTHES, so Prices.CLOTHES[5][2] is BEARD[2],
     * which is 750. It must stay below its member arrays, since Java forbids naming a later static
     * field in an initializer.
     */
    public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD}; //All clothes in one array

    //Food
    public final static int[] FOOD = {65, 50, 50, 70, 55, 80, 60, 80, 80, 60, 90, 90};

    //Aquarium
    public static int[] FISH = {250, 300, 350, 750, 1250, 500, 2000, 2500, 3500};
    public static int[] AQ_LEFT = {0, 250, 750, 500, 750, 1000, 1250, 1500, 1500 , 1500}; //Decorative items left
    public static int[] AQ_RIGHT = {0, 250, 500, 1000, 750, 2000, 2000, 2500, 3000 , 3250, 3250, 3250}; //Decorative items right
    public static int[] AQ_SAND = {0, 200, 350, 450, 450}; //Sand types

    /**
     * Slot 3 is FISH, the slot Helper answers with shopFishType, so Prices.AQUARIUM[3][8] is 3500.
     */
    public static int[][] AQUARIUM = {AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH}; //All aquarium in one array

    //Outdoor
    public static int[] OUTDOOR_THEME = {0, 2000, 5000, 10000};


    //Interior

    public final static int[] KITCHEN_FLOOR = {0, 400, 700, 1300, 1600, 2500, 3000, 4000};
    public final static int[] KITCHEN_WALL = {0, 400, 700, 1300, 1600, 2500, 3000, 4000};
    public final static int[] KITCHEN_LEFT = {0, 300, 500, 1100, 1400, 2100, 2800, 3400};
    public final static int[] KITCHEN_RIGHT = {0, 300, 500, 1100, 1400, 2100, 2800, 3400};



    public final static int[] BATHROOM_FLOOR = {0, 400, 700, 1300, 1600, 2500, 3000};
    public final static int[] BATHROOM_WALL = {0, 400, 700, 1300, 1600, 2500, 3000};
    public final static int[] BATHROOM_LEFT = {0, 300, 500, 1100, 1400, 2100, 2800};
    public final static int[] BATHROOM_RIGHT = {0, 300, 500, 1100, 1400, 2100, 2800};


    public final static int[] BEDROOM_WALL = {0, 400, 700, 1300, 1600, 2500, 3000};
    public final static int[] BEDROOM_FLOOR = {0, 400, 700, 1300, 1600, 2500, 3000};
    public final static int[] BEDROOM_LEFT = {0, 300, 500, 1100, 1400, 2100, 2800};
    public final static int[] BEDROOM_RIGHT = {0, 300, 500, 1100, 1400, 2100, 2800};

    //Archive
    public final static int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_LEFT,KITCHEN_RIGHT};
    public final static int[][] BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_LEFT,BATHROOM_RIGHT};
    public final static int[][] BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT,BEDROOM_RIGHT};
    /**
     * Read as MAIN_ROOM[room][part][item], with parts ordered wall, floor, left, right whatever
     * the declaration order above. MAIN_ROOM[0][1][2] is KITCHEN_FLOOR[2], which is 700.
     */
    public final static int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM};



}
