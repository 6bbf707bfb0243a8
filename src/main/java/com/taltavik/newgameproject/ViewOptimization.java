/*
 * Screen of toggle buttons. paintGUI draws each GUIObject in guiObjects. Releasing a pointer over
 * a button advances its frame and flips the static flag whose name matches the button's text. Any
 * key press calls ViewGameplay.showScreen(null). The five flags are static, so their values
 * outlive the screen.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ViewOptimization extends Screen {
    /**
     * The flags start false and change only through toggleOptimization.
     */
    public static boolean decoImageStopped ;
    public static boolean decoPolygonStopped ;
    public static boolean animationUpdateStopped ;
    public static boolean animationPaintStopped ;
    public static boolean boneTransformStopped ;

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < guiObjects.size(); i++) {
            ((GUIObject) guiObjects.get(i)).draw(spriteBatch);
        }
    }

    @Override
    public void initialize() {

    }


    /**
     * Not created here, so it must be set before paintGUI or pointerReleased run.
     */
    public ArrayList guiObjects;

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Every button under the point reacts, so overlapping buttons each toggle on one release.
        for (int i = 0; i < guiObjects.size(); i++) {
            if (((GUIObject) guiObjects.get(i)).contains(x, y)) {
                String name = ((GUIObject) guiObjects.get(i)).text;
                ((GUIObject) guiObjects.get(i)).nextFrame();

                toggleOptimization(name);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onEvent(String name) {

    }

    @Override
    public void keyPressed(int keyCode) {
        ViewGameplay.showScreen(null);
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    protected ViewOptimization() {
        super(0, null);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onCustomEvent(int eventId, int value, String[] params) {

    }
    public final void toggleOptimization(String name){

        // Names match ignoring case, so "StopDecoImage" flips decoImageStopped. Unknown text
        // changes nothing, and a null text throws NullPointerException.
        if(name.equalsIgnoreCase("stopDecoImage")){
            decoImageStopped = !decoImageStopped;
        }else if(name.equalsIgnoreCase("stopDecoPolygon")){
            decoPolygonStopped = !decoPolygonStopped;
        }else if(name.equalsIgnoreCase("stopAnimationUpdate")){
            animationUpdateStopped = !animationUpdateStopped;
        }else if(name.equalsIgnoreCase("stopBoneTransform")){
            boneTransformStopped = !boneTransformStopped;
        }else if(name.equalsIgnoreCase("stopAnimationPaint")){
            animationPaintStopped = !animationPaintStopped;
        }
    }
}
