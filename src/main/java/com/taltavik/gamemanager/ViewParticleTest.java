/*
 * A test view that fills a grey backdrop, draws every effect held by ParticleEffectManager, and
 * lets the pointer move and restart one effect. updateView ticks delayTimer, updates effect, then
 * updates the manager. The view never assigns effect or delayTimer itself, so both must be set
 * before updates or pointer events arrive.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

public class ViewParticleTest extends GameView implements ParticleEffectEventListener {

    public ParticleEffect effect;
    public float angle;
    public Timer delayTimer;
    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // Only key 168 stops the effect.
        if (keyCode == 168) {
            effect.stopEmission();
        }
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render( PolygonSpriteBatch polygonSpriteBatch, float alpha) {

        //----------------------------Set Background Colour--------------------
        Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.designWidth, GameManager.designHeight, (int)(255*0.25f), (int)(255*0.25f), (int)(255*0.25f), 0xff);

        //----------------------------Update Angle------------------------------------
        angle+=0.1f;

        // No scroll offset is applied, so effects appear at the coordinates set from the pointer.
        ParticleEffectManager.paint(polygonSpriteBatch, Point.ZERO);
    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }


    @Override
    public void drawBackground( PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // effect must already be set before any pointer event arrives, or this throws.
        effect.setPosition(x,y);
    }



    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // The position is set before restart, so the new emission begins at the press point.
        effect.setPosition(x,y);
        effect.restart();
    }


    @Override
    public void pointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void updateView() {
        // This per-frame hook drives the timer and the effect each call; delayTimer must be set
        // before it runs.
        if(delayTimer.tick()) {
            // tick returns true once elapsed passes the duration. With an auto-resetting timer
            // this happens again every cycle.
            angle=180;
        }
        effect.update();

        ParticleEffectManager.update();
    }

    @Override
    public void onCommand(int command, String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void deallocate() {

    }
}
