/*
 * A test screen for particle effects. Each touch spawns a fire effect at the touch point and
 * stores it, updateView advances every stored effect and removes finished ones, and render draws
 * the remaining effects, with a centred text box drawn in the GUI pass.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

public class ViewGdxParticleSystemTest extends GameView {
    /**
     * Raw list of GdxParticleVFX, cast on every read. Both render and updateView walk it by index.
     */
    public ArrayList particles = new ArrayList();
    public TextBox titleText;

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float d) {

        for(int i=0; i<particles.size(); i++) {
            GdxParticleVFX particle =((GdxParticleVFX)particles.get(i));
            // Point.ZERO is passed as the offset, so each effect is placed only by its own
            // position.
            particle.paint(g, Point.ZERO);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch g) {
        // Lines are laid out at scale 0.5 every frame and drawn white at full alpha, centred on
        // half of designWidth and designHeight.
        titleText.layoutLines(0.5f);
        titleText.drawLines(g,GameManager.designWidth / 2.0f, GameManager.designHeight/2, 1, 255, 255, 255, 255);


    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // createEffect may return null, and only non-null effects are stored.
        GdxParticleVFX p = GdxParticleVFXManager.createEffect("particleEffect/fire/fire.p",x, y,false,1, 0,1,false,255, 255, 255,255, null, null);

        if(p!= null)
            particles.add(p);

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateView() {
        for (int i = 0; i < particles.size(); i++) {
            GdxParticleVFX particle = ((GdxParticleVFX) particles.get(i));
            particle.update();
            // After each update, every effect's position is set to the scaled screen width and
            // height, so it no longer stays at the touch point.
            particle.position.x = GameGDX.instance.getScaledWidth();
            particle.position.y = GameGDX.instance.getScaledHeight();
            // Finished effects get onDestroy before removal. The i-- keeps the element that shifts
            // into slot i from being skipped.
            if (particle.shouldRemove()) {
                particle.onDestroy();

                particles.remove(particle);
                i--;
            }
        }
    }

    @Override
    public void onCommand(int command, String param) {

    }

    @Override
    public void onActivityResult(int eventId, int subEventId, String[] param) {

    }

}
