/*
 * Base for HUD panels that swing in and out around their left edge, driven by a small state
 * machine. startPopping, startShaking and startRetracting set the rotation, speed and bounce and
 * switch the state. update then moves the rotation each frame until the panel settles in shown or
 * reaches hidden. After 180 frames in shown, update calls the subclass's hide. paint draws the
 * panel image for the current state, then the subclass content; subclasses also supply
 * updateContent and hide.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public abstract class HUDContainer {
    // member vars
	public String name;
	/**
	 * This is the nested enum declared at the bottom of this class, not the State class in the
	 * enemies package.
	 */
	public State state;
    public boolean placed;
    public float shakeOffset = 0f;
    public int type;
    /**
     * Guards dispose against running again while a call to it is still in progress.
     */
    public boolean disposing = false;

    /*************************** HUD CONTAINER Vars ***************************/
    public float x;
    public float y;
    public float bounce;
    public float rotationSpeed;
    public float rotation;
    public float targetY;
    public int displayDuration;
    /**
     * Counts frames spent in shown. update calls hide once the count reaches 180 and resets it to
     * 0 while popping or shaking.
     */
    public int shownFrames;
    public int alpha;
    public Bitmap image;
    public int slot;


    public HUDContainer(String name, int type) {
        this.name = name;
        this.type = type;
        state = State.hidden;
        placed = false;
        alpha = 255;
        displayDuration = 3000;
    }


    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (image != null) image.dispose();
        image = null;

        disposing = false;
    }

    public void startRetracting() {
        // Rotation climbs by 10 per frame from 0 and first passes 180 after 19 updates. It is then
        // clamped to 180 and the panel becomes hidden.
        rotationSpeed = 10;
        rotation = 0;
        bounce = 90;
        state = State.retracting;

    }

    public boolean isHidden() {
        return (state == State.hidden);
    }

    public boolean isPopping() {
        return (state == State.popping);
    }

    public boolean isRetracting() {
        return (state == State.retracting);
    }

    public boolean isShaking() {
        return (state == State.shaking);
    }

    public boolean isShown() {
        return (state == State.shown);
    }


    public abstract void paintContent(PolygonSpriteBatch polygonSpriteBatch);

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Panels of type 2 skip the image and draw only their content.
        if(type != 2) {
            switch (state) {
                case popping:
                    // The image pivots on its left edge at half its height, so the panel swings
                    // open like a flap.
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, image, x, y, 0, image.getHeight() / 2, rotation, 1, 1, alpha);
                    break;
                case shown:
                    Bitmap.drawBitmapAt(polygonSpriteBatch, image, (int)x, (int)y, 255, 255, 255, alpha);
                    break;
                case shaking:
                    Bitmap.drawBitmapAt(polygonSpriteBatch, image, (int)(x + this.shakeOffset), (int)y, 255, 255, 255, alpha);
                    break;
                case retracting:
                    Bitmap.drawBitmapAlpha(polygonSpriteBatch, image, x, y, 0, image.getHeight() / 2, rotation, 1, 1, alpha);
                    break;
            }
        }
        paintContent(polygonSpriteBatch);
    }

    public void startPopping() {
        // The panel starts at 90 degrees, moves at -10 per frame, and has its first turning point
        // at -45.
        rotationSpeed = -10;
        rotation = 90;
        bounce = rotation / -2;
        state = State.popping;
        alpha = 255;
        displayDuration = 3000;
    }

    public void startShaking() {
        rotationSpeed = -10;
        rotation = 90;
        bounce = rotation / -2;
        state = State.shaking;
        alpha = 255;
        displayDuration = 3000;
    }

    public abstract void updateContent();

    public void update() {
        if (state == State.popping) {

            rotation += rotationSpeed;
            // When the rotation and the bounce share a sign and the rotation has passed the
            // bounce, the speed halves and flips while the bounce quarters and flips. Starting
            // from a pop, the first overshoot comes at -50, leaving a speed of 5 and a bounce of
            // 11.25. The bounce drops below 0.01 after seven overshoots, and the panel then
            // settles at 0 in shown.
            float d = rotation / bounce;
            if (d > 0 && Math.abs(rotation) > Math.abs(bounce)) {
                rotationSpeed = -rotationSpeed / 2;
                bounce = -bounce / 4;
                if (Math.abs(bounce) < 0.01f) {
                    rotation = 0;
                    state = State.shown;
                }
            }

        } else if (state == State.retracting) {

            rotation += rotationSpeed;
            if (rotation > 180) {
                rotation = 180;
                state = State.hidden;
            }

        } else if (state == State.shaking) {
            rotation += rotationSpeed;
            float d = rotation / bounce;
            if (d > 0 && Math.abs(rotation) > Math.abs(bounce)) {
                rotationSpeed = -rotationSpeed / 2;
                bounce = -bounce / 4;
                if (Math.abs(bounce) < 0.01f) {
                    rotation = 0;
                    state = State.shown;
                }
            }
            // The rotation here only drives a sideways jolt of up to 15 pixels: 90 degrees gives
            // 15 and 0 gives 0. The shaking case in paint draws the image unrotated.
            this.shakeOffset = Utility.sinDeg(rotation) * 15;

        } else {

            rotation = 0;
        }

        // Content updates every frame, whatever the state.
        updateContent();

        if (isShown()) {
            shownFrames++;
            if (shownFrames >= 180) {
                hide();
            }
        } else if (isPopping() || isShaking()) {
            // Popping or shaking restarts the count, so the auto-hide timer starts over from a
            // fresh appearance.
            shownFrames = 0;
        }
    }

    public abstract void hide();

    @Override
    public String toString() {
        return name;
    }

    public enum State {
        hidden,
        popping,
        shown,
        shaking,
        retracting;

        public static State[] all() {
            // A new array is returned on each call, in the same order as the declarations.
            return new State[]{
                    hidden,
                    popping,
                    shown,
                    shaking,
                    retracting
            };
        }
    }
}
