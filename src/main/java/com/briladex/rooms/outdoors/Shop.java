package com.briladex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briladex.pet7.Game;
import com.briladex.utils.BaseClass;
import com.briladex.utils.Storage;
import com.briladex.utils.Tweenable;
import com.briladex.utils.shop.Level;
import com.briladex.utils.shop.Prices;

public class Shop extends BaseClass {

    static float ARROW_GAP = 155f;

    boolean active, chatActive, equipped, scaleTweenActive, tweenActive, unlocked, lowLevel;
    int currentCategory, currentItem, original, price, level;
    Rectangle purchaseBounds = new Rectangle(293f, 24f, 214f, 53f);
    Tweenable tween = new Tweenable(), lockTween = new Tweenable(), coinTween = new Tweenable();
    Circle leftArrow = new Circle(400f - ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2f, 50f),
            rightArrow = new Circle(400f + ARROW_GAP, purchaseBounds.y + purchaseBounds.height/2f, 50f);
    Outdoor outdoor;
    Storage storage;

    Shop(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        storage = new Storage(game, "outdoorShop");
    }

    /**
     * This wraps by one step only: -1 becomes size - 1 and size becomes 0. An index further out is
     * not taken modulo size, so callers pass steps of ±1.
     */
    private int getIndex(int index, int size) {
        if(index < 0)
            index = size - 1;
        else if(index >= size)
            index = 0;

        return index;
    }

    private void setUIVisible(boolean visible) {
        // Slides the chat or move UI. Showing waits 0.5 s so the UI returns after the shop has
        // slid away.
        Tween.to(chatActive? outdoor.chatTween : outdoor.moveTween, 0, 0.5f).delay(visible? 0.5f : 0f)
            .ease(visible? TweenEquations.easeOutQuint : TweenEquations.easeInQuint).target(visible? 145f : 0f)
            .start(m.tweenManager);
    }

    /**
     * The theme is previewed live. original keeps the equipped theme so closing can revert it.
     */
    void changeItem(int amount) {
        outdoor.theme = getIndex(outdoor.theme + amount, Outdoor.THEMES);
        outdoor.loadBackground();
        outdoor.loadHouse();
        updateCurrentItem();
    }

    void draw() {
        if(tween.getValue() <= 0f)
            return;

        // The panel slides from y -120 at tween 0 to 0 at tween 1. At 0.5 it sits at -60.
        float base = -120f + 120f*tween.getValue();
        m.drawTexture(a.shopPurchaseBkR, 240f + 80f*2f, base + 50f);
        a.font.setColor(Color.WHITE);
        if(unlocked)
            m.drawTexture(equipped? a.shopEquippedR : a.shopUnequippedR, 240f + 80f*2f, base + 50f);
        else {
            if(lowLevel) {
                m.drawTexture(a.shopLockedR, 184f + 80f*2f, base + 95f);
                m.drawTexture(a.shopLockR, 147f + 80f*2f, base + 99f, 1f + lockTween.getValue()*0.3f, -28f*lockTween.getValue());

                a.font.getData().setScale(0.35f);
                a.font.draw(b, Integer.toString(level), 138f + 80f*2f, base + 105f, 100f, Align.center, false);
            }

            a.font.getData().setScale(0.5f);
            a.font.draw(b, Integer.toString(price), 140f + 80f*2f, base + 63f, 200f, Align.center, false);

            m.drawTexture(a.shopCoinR, 335f + 80f*2f, base + 70f, 1f + coinTween.getValue()*0.3f, coinTween.getValue()*10f);
        }

        m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y + base);
        m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y + base);
    }

    void equipItem() {
        // This is the same as unlocked || unlockedItem(), so only a locked item is charged and an
        // owned one equips free. Setting original lets the previewed theme survive restoreOriginal
        // on close.
        if((!unlocked && unlockedItem()) || unlocked) {
            setOriginal();
            updateCurrentItem();
        }
    }

    void onCloseShop() {
        restoreOriginal();
        setUIVisible(true);
        setNormalInputActive(true);
    }

    void onPause() {
        // If the app pauses with the shop open, an unbought preview is reverted.
        if(g.app == g.outdoor && active)
            restoreOriginal();
    }

    void onSetupShop() {
        chatActive = outdoor.chatOpen();
        setOriginal();
        updateCurrentItem();
        setUIVisible(false);
        setNormalInputActive(false);
    }

    void restoreOriginal() {
        outdoor.theme = original;
        outdoor.loadBackground();
        outdoor.loadHouse();
    }

    void save() {
        storage.save();
    }

    void scaleReq(final Tweenable tweenable) {
        // Only one shake runs at a time. A yoyo with 3 repeats plays four 0.25 s legs and ends
        // back at 0 after 1 s.
        if(scaleTweenActive) return;
        scaleTweenActive = true;

        Tween.to(tweenable, 0, 0.25f).ease(TweenEquations.easeInOutCubic).target(1f).repeatYoyo(3, 0f)
            .setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    scaleTweenActive = false;
                }
            }).start(m.tweenManager);
    }

    void setNormalInputActive(boolean active) {
        if(active)
            outdoor.input.setActive(chatActive? Input.CHAT : Input.MOVEMENT);
        else Gdx.input.setInputProcessor(null);
    }

    void setOriginal() {
        original = outdoor.theme;
    }

    public void toggle() {
        // Toggles are ignored while the slide runs. active flips only on COMPLETE, so the target
        // and delay below read the state from before the toggle. Opening waits 0.5 s for the UI to
        // slide away.
        if(!tweenActive) {
            if(!active)
                 onSetupShop();
            else onCloseShop();

            tweenActive = true;
            Tween.to(tween, 0, 0.5f).target(active? 0f : 1f).delay(active? 0f : 0.5f)
                .ease(TweenEquations.easeInOutCubic).setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if(type == TweenCallback.COMPLETE) {
                            tweenActive = false;
                            active = !active;
                        }
                    }
                }).start(m.tweenManager);
        }
    }

    boolean unlockedItem() {
        // The level is checked before the price, so a player whose level is too low is never
        // charged.
        if(lowLevel) {
            scaleReq(lockTween);
            return false;
        }

        if(g.coins < price) {
            scaleReq(coinTween);
            return false;
        }

        g.coins -= price;
        g.playSound(a.purchaseS);
        storage.unlock(currentCategory, currentItem);
        return true;
    }

    void update(boolean justTouched, float x, float y, float delta) {
        this.justTouched = justTouched;
        this.x = x;
        this.y = y;
        this.delta = delta;

        // Touches are ignored until opening has finished and during any slide.
        if(!justTouched || !active || tweenActive)
            return;

        if(rightArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(1);
        } else if(leftArrow.contains(x, y)) {
            g.playSound(a.menuButton1S);
            changeItem(-1);
        } else if(purchaseBounds.contains(x, y))
            equipItem();
    }

    void updateCurrentItem() {
        currentItem = outdoor.theme;
        price = Prices.OUTDOOR_THEME[currentItem];
        level = Level.OUTDOOR_THEME[currentItem];

        // Items with price and level both 0 count as unlocked without a storage lookup. The Prices
        // and Level tables need an entry for every theme.
        unlocked = price == 0 && level == 0? true : storage.isUnlocked(currentCategory, currentItem);
        equipped = currentItem == original;
        lowLevel = g.stats.level < level;
    }

}
