/*
 * Shows a five-star rating dialog over the level-clear screen and reports the choice. The
 * constructor lays out the star points and the submit button. render draws a dimming backdrop, the
 * panel, the stars filled up to `rating`, and the button. handlePress sets the rating from the
 * star that was hit, or shows the button's pressed frame. handleRelease on the button logs the
 * result, records the app as rated in Storage, clears the owning screen's rateMeShowing flag, acts
 * on the rating, and increments the stored prompt count.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Owned by a ScreenLevelClearJA4, whose rateMeShowing flag this popup clears when the rating is
 * submitted.
 */
public class RateMePopUp {
    public final ScreenLevelClearJA4 screen;

    public RateMePopUp(ScreenLevelClearJA4 screen) {
        // The five stars sit 100 units apart on one row at y 425, centred on half of
        // GameManager.designWidth, so the third star is at the centre.
        this.starPos1 = new Point(GameManager.designWidth / 2 + -200, 425);
        this.starPos2 = new Point(GameManager.designWidth / 2 + -100, 425);
        this.starPos3 = new Point(GameManager.designWidth / 2 + 0, 425);
        this.starPos4 = new Point(GameManager.designWidth / 2 + 100, 425);
        this.starPos5 = new Point(GameManager.designWidth / 2 + 200, 425);
        // Field initializers run before the constructor body, so `timer` and `center` already
        // exist at this point. The 2f timer is stopped at once, and nothing else in this class
        // starts it again.
        timer.stop();
        // The button sits at horizontal centre and 80% of GameManager.designHeight; createButton
        // reads buttonPos, so buttonPos must be set before it.
        buttonPos = new Point(GameManager.designWidth / 2.0f, GameManager.designHeight * 0.8f);
        button = createButton();
        // The screen is assigned last; createButton does not read it, so the order here does not
        // matter.
        this.screen = screen;
    }
    /**
     * 0 means no star has been chosen yet; setRating stores 1 to 5 from handlePress.
     */
    public int rating = 0;

    public Point center = new Point(GameManager.designWidth / 2, GameManager.designHeight / 2);
    public Point starPos1;
    public Point starPos2;
    public Point starPos3;
    public Point starPos4;
    public Point starPos5;
    public Timer timer = new Timer(2f);
    public Point buttonPos;
    public GUIObject button;

    public final void logBadRating() {
        try {
            // The prompt count defaults to "1" when the key is absent. A non-numeric value makes
            // parseInt throw, which the catch below turns into a debug log.
            int promptCount = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
            DictionaryKeyValue metaData = new DictionaryKeyValue();
            metaData.put("UserRating", rating + "");
            metaData.put("promptCount", promptCount);
            metaData.put("currency", PlayerWallet.getBalance(1) + "");
            metaData.put("unlockedLevel", LevelInfo.getLastLevelName());

            AnalyticsManager.logEvent("BadRating", metaData, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    public final GUIObject createButton() {
        // Frame 0 is the normal submit image and frame 1 the pressed one, which handlePress
        // reaches with nextFrame. The position is truncated to int.
        return GUIObject.createAnimatedScaled(1, (int) buttonPos.x, (int) buttonPos.y, new Bitmap[]{BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap}, 1.2f);
    }

    /**
     * Hit-tests an axis-aligned box of the image's size centred on `point`, with strict bounds so
     * the edges do not count. For example, with point.x 640 and a width of 80, x 600 misses and x
     * 601 hits.
     */
    public final boolean isPointOver(int x, int y, Point point, Bitmap image) {
        float left = point.x - image.getWidth() / 2;
        float right = point.x + image.getWidth() / 2;
        float up = point.y - image.getHeight() / 2;
        float bottom = point.y + image.getHeight() / 2;
        if (x > left && x < right && y > up && y < bottom) return true;
        return false;
    }

    /**
     * The select sound plays on every call, even when the same star is pressed again.
     */
    public final void setRating(int level) {
        this.rating = level;
        Game.playSelectSound();
    }

    /**
     * Releases each held Point and cancels the timer, then nulls the fields. render and
     * handlePress must not be called afterwards, because they dereference these fields.
     */
    public void deallocate() {
        if (center != null)
            center.release();
        center = null;

        if (starPos1 != null)
            starPos1.release();
        starPos1 = null;

        if (starPos2 != null)
            starPos2.release();
        starPos2 = null;

        if (starPos3 != null)
            starPos3.release();
        starPos3 = null;

        if (starPos4 != null)
            starPos4.release();
        starPos4 = null;

        if (starPos5 != null)
            starPos5.release();
        starPos5 = null;

        if (timer != null)
            timer.cancel();
        timer = null;

        if (buttonPos != null)
            buttonPos.release();
        buttonPos = null;

    }

    public final void clearPromptFlag() {
        screen.rateMeShowing = false;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Covers from -20% to 120% of the design size on each axis, so the backdrop fills the view
        // even if it extends past the design area. The fill is black with alpha 100.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, new ColorRGBA(0, 0, 0, 100));
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.rateUsBaseBitmap, center.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, center.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        // Star n is drawn full when rating > n-1. For example, rating 3 fills stars 1 to 3 and
        // leaves 4 and 5 empty.
        if (rating > 0)
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, starPos1.x, starPos1.y);
        else
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, starPos1.x, starPos1.y);
        if (rating > 1)
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, starPos2.x, starPos2.y);
        else
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, starPos2.x, starPos2.y);
        if (rating > 2)
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, starPos3.x, starPos3.y);
        else
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, starPos3.x, starPos3.y);
        if (rating > 3)
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, starPos4.x, starPos4.y);
        else
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, starPos4.x, starPos4.y);
        if (rating > 4)
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, starPos5.x, starPos4.y);
        else
            Bitmap.drawCentered(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, starPos5.x, starPos5.y);

        button.draw(polygonSpriteBatch);
    }

    public void handlePress(int x, int y) {
        // Every star is tested with the full-star bitmap's size, in order from 1 to 5. The first
        // hit wins, so if two boxes overlap, the lower-numbered star takes the press.
        if (isPointOver(x, y, starPos1, BitmapCacher.reviewFullBitmap))
            setRating(1);
        else if (isPointOver(x, y, starPos2, BitmapCacher.reviewFullBitmap))
            setRating(2);
        else if (isPointOver(x, y, starPos3, BitmapCacher.reviewFullBitmap))
            setRating(3);
        else if (isPointOver(x, y, starPos4, BitmapCacher.reviewFullBitmap))
            setRating(4);
        else if (isPointOver(x, y, starPos5, BitmapCacher.reviewFullBitmap))
            setRating(5);
        else if (button.contains(x, y)) {
            Game.playSelectSound();
            button.nextFrame();
        }
    }

    public void handleRelease(int x, int y) {
        // Release anywhere on the button submits, even with rating 0. Nothing here checks that the
        // press began on the button.
        if (button.contains(x, y)) {
            // This parse sits outside the try, so a non-numeric stored count propagates to the
            // caller instead of being logged.
            int promptCount = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));
            try {
                DictionaryKeyValue metaData = new DictionaryKeyValue();
                metaData.put("UserRating", rating + "");
                metaData.put("promptCount", promptCount);
                metaData.put("currency", PlayerWallet.getBalance(1) + "");
                metaData.put("premiumCurrency", PlayerWallet.getBalance(0) + "");

                // The level name is added only while the current view's id is 500.
                if (GameManager.currentView != null && GameManager.currentView.viewId == 500)
                    metaData.put("level", LevelInfo.getCurrentLevel().getName() + "");
                metaData.put("unlockedLevel", LevelInfo.getLastLevelName());

                AnalyticsManager.logEvent("RateApp", metaData, false);
            } catch (Exception e) {
                Debug.log("Error while logging event");
            }

            // The app is marked "rated" and the screen flag cleared for every rating, before the
            // switch runs.
            Storage.putString("rateApp", "rated");
            screen.rateMeShowing = false;
            // 0 only clears the flag again. 5 opens the platform store page. 1 to 4 log a
            // BadRating event and show a thank-you message. Any other value matches no case.
            switch (rating) {
                case 0:
                    clearPromptFlag();
                    break;
                case 5:
                    GameGDX.instance.platform.openStorePage();
                    clearPromptFlag();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    PlatformService.showMessage("Jungle Adventures 4", "Thank you for rating.");
                    break;
            }
            // Increments the count read above. For example, an absent key is read as 1 and stored
            // as "2".
            Storage.putString("rateMePromptCount", "" + (promptCount + 1));


        }
    }

}
