/*
 * Maps numeric shop slots onto fields of g.aquarium and g.moy. With only a slot number and an item
 * index, shop code can read the current choice, test whether an item is worn, fetch the
 * recolorable list and store a color. Clothing slots run 0 shirt, 1 hat, 2 glasses, 3 pupils, 4
 * skin, 5 beard, matching Level.CLOTHES and Prices.CLOTHES. Aquarium slots run 0 left, 1 right, 2
 * sand, 3 fish, matching the AQUARIUM groups. No method throws on an unknown slot; each falls back
 * to 0, null, false or no change.
 */
package com.briladex.utils.shop;

import com.badlogic.gdx.graphics.Color;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;

public class Helper extends BaseClass{


    
    public Helper(Game game) {
        super(game);
    }
    

    
    /**
     * Slot 3 reads shopFishType. Any slot outside 0 to 3 returns 0, which looks the same as a real
     * item index 0.
     */
    public int getAquariumIndex(int aquariumSlot) {
        int index = 0;

        switch (aquariumSlot) {
            case 0:
                index = g.aquarium.left;
                break;

            case 1:
                index = g.aquarium.right;
                break;

            case 2:
                index = g.aquarium.sand;
                break;

            case 3:
                index = g.aquarium.shopFishType;
        }

        return index;
    }





    /**
     * Returns the Colored array itself, not a copy, so writing into it changes it for every
     * caller. Slots 3, 4 and any other value give null, so check before iterating.
     */
    public int[] getColoredItemsArray(int slot) {
        int[] array = null;

        switch (slot) {
            case 0:
                array = Colored.SHIRT;
                break;

            case 1:
                array = Colored.HAT;
                break;

            case 2:
                array = Colored.GLASSES;
                break;

            case 5:
                array = Colored.BEARD;
                break;
        }

        return array;
    }





    public int getMoyItemIndex(int slot) {
        int index = 0;

        switch (slot) {
            case 0:
                index = g.moy.shirt;
                break;

            case 1:
                index = g.moy.hat;
                break;

            case 2:
                index = g.moy.glasses;
                break;

            case 3:
                index = g.moy.pupils;
                break;

            case 4:
                index = g.moy.skin;
                break;

            case 5:
                index = g.moy.beard;
                break;
        }

        return index;
    }





    /**
     * There is no fish case, so slot 3 and any unknown slot always report false.
     */
    public boolean isAquariumItemEquipped(int slot, int index) {
        boolean isEquipped = false;

        switch (slot) {
            case 0:
                isEquipped = g.aquarium.left == index ? true : false;
                break;

            case 1:
                isEquipped = g.aquarium.right == index ? true : false;
                break;

            case 2:
                isEquipped = g.aquarium.sand == index ? true : false;
        }

        return isEquipped;
    }





    /**
     * Shirt, hat, glasses and beard also need their visible flag, so isItemEquipped(1, 5) is false
     * when hat is 5 but hatVisible is off. Pupils and skin match on index alone.
     */
    public boolean isItemEquipped(int shopSlot, int index) {

        boolean isEquipped = false;

        switch (shopSlot) {
            case 0:
                isEquipped = g.moy.shirt == index && g.moy.shirtVisible ? true : false;
                break;

            case 1:
                isEquipped = g.moy.hat == index && g.moy.hatVisible ? true : false;
                break;

            case 2:
                isEquipped = g.moy.glasses == index && g.moy.glassesVisible ? true : false;
                break;

            case 3:
                isEquipped = g.moy.pupils == index ? true : false;
                break;

            case 4:
                isEquipped = g.moy.skin == index ? true : false;
                break;

            case 5:
                isEquipped = g.moy.beard == index && g.moy.beardVisible ? true : false;
        }

        return isEquipped;
    }





    /**
     * Only slots 0, 1, 2 and 5 store a color, the same slots getColoredItemsArray serves; other
     * slots leave g.moy unchanged.
     */
    public void setItemColor(int slot, Color color) {

        switch (slot) {

            case 0:
                g.moy.shirtColor = color;
                break;

            case 1:
                g.moy.hatColor = color;
                break;

            case 2:
                g.moy.glassesColor = color;
                break;

            case 5:
                g.moy.beardColor = color;
                break;

        }

    }

}
