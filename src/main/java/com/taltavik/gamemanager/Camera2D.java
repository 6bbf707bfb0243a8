/*
 * Owns the game and UI orthographic cameras with their extend viewports, plus the two camera
 * shakes, which act on the game camera only. Zoom is kept as a scale whose reciprocal becomes the
 * camera's zoom, and rotation is applied as a change from the last requested angle. updateCameras
 * should run every frame: it updates the game camera and then lets the translate and Spine shakes
 * move it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D {
    /**
     * Only zoomBase is used here, by reset.
     */
    public final float zoomBase = 1.0f, zoom233 = 2.33f, zoom217 = 2.17f, zoom211 = 2.11f, zoomDouble = 2f, zoom178 = 1.78f, zoom167 = 1.67f, zoomHalf = 1.5f, zoom133 = 1.33f, zoom125 = 1.25f;
    public OrthographicCamera gameCamera, uiCamera;
    public CamTranslateShake translateShake;
    public CamShakeSpine spineShake;
    public Viewport gameViewport, uiViewport;
    public boolean isZooming = false;
    public float zoomScale = 1, lastRotation = 0;

    public Camera2D() {
        gameCamera = new OrthographicCamera(GameManager.designWidth, GameManager.designHeight);
        // setToOrtho(true) makes y point down, so the origin is the top-left of the design area.
        gameCamera.setToOrtho(true);
        gameCamera.update(false);
        //need full range of depth always
        gameCamera.near =-1000f;
        gameCamera.far = 1000f;

        //ui camera and viewport
        uiCamera = new OrthographicCamera(GameManager.designWidth, GameManager.designHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);

        //viewports
        gameViewport = new ExtendViewport(GameManager.designWidth, GameManager.designHeight, GameManager.designWidth * 1.35f, GameManager.designHeight, gameCamera);
        uiViewport = new ExtendViewport(GameManager.designWidth, GameManager.designHeight, GameManager.designWidth * 1.35f, GameManager.designHeight, uiCamera);

        gameCamera.position.set(GameManager.designWidth / 2, GameManager.designHeight / 2, 0);
        uiCamera.position.set(GameManager.designWidth / 2, GameManager.designHeight / 2, 0);

        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    public static void init() {
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public float getZoom() {
        return getZoomScale();
    }

    public void renderSpineShake(PolygonSpriteBatch s) {
        spineShake.render(s);
    }

    public void updateTranslateShake() {
        translateShake.finish(gameCamera);

    }

    // Handle zooming
    public void setZoom(float targetScale) {
        float old = getZoomScale();

        // An unchanged scale returns early, with no camera update and no change to the shake's
        // scale.
        if (old == targetScale) return;

        setZoomScale(targetScale);

        // While the Spine shake runs, its update sets the ortho zoom every frame from shakeScale,
        // so the new scale is handed to it instead.
        if (CamShakeSpine.isShaking) {
            spineShake.setShakeScale(targetScale);
        } else {
            // Reciprocal: a scale of 2 gives camera zoom 0.5, showing half as much world with
            // everything twice as large.
            gameCamera.zoom = 1f / targetScale;
            gameCamera.update(false);
        }
    }

    public void setRotation(float amount) {
        // amount is an absolute angle and the camera turns by last minus new: going from 0 to 15
        // turns it by -15, and going back to 0 turns it by +15.
        float delta = lastRotation - amount;

        lastRotation = amount;

        gameCamera.rotate(delta);
        gameCamera.update(false);
    }

    /**
     * Back to the base zoom with no rotation, ending any translate shake (gameplay teardown).
     */
    public void reset() {
        // Ends only a running translate shake; a Spine shake keeps going.
        updateTranslateShake();
        setRotation(0);
        setZoom(zoomBase);
    }

    public final void setZoomScale(float scale) {
        this.zoomScale = scale;
    }

    public void setOrthoZoom(float scale) {
        gameCamera.zoom = 1f / scale;
        gameCamera.update(false);
    }

    public void startTranslateShake(int duration, float amplitude, int frequency, boolean horizontal) {
        translateShake.start(duration, amplitude, frequency, gameCamera, horizontal);
    }

    public void startSpineShake(int animIndex, int shakeCount, String entityName) {
        // The current zoom scale is passed so the shake's zoom starts from it.
        spineShake.start(animIndex, shakeCount, gameCamera, getZoomScale(), entityName);
    }

    public void updateCameras() {
        gameCamera.update(false);

        translateShake.update(gameCamera);
        spineShake.update(gameCamera);
    }
}
