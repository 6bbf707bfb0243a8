/*
 * Holds the shared assets that every DialogBoxView reads: the nine-patch drawables for the box and
 * buttons, the close icon, the font and two GUI sounds. loadAssets must run before any dialog is
 * constructed and after Game.hudFont is set, since it only copies that reference. dispose releases
 * the textures and clears the references.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {

    public static GameFont font;
    public static Bitmap closeIcon;
    public static Bitmap tempBitmap;
    public static Bitmap tempBitmap2;

    public static Texture boxPatchTexture;
    public static Texture buttonPatchTexture;
    public static Texture greenButtonPatchTexture;

    public static NinePatchDrawable buttonPatchDrawable;
    public static NinePatchDrawable greenButtonPatchDrawable;
    public static NinePatchDrawable boxPatchDrawable;
    public static NinePatch buttonPatch;
    public static NinePatch boxPatch;
    public static NinePatch greenButtonPatch;

    /**
     * Drops only the cached boxPatch and buttonPatchDrawable references; the textures and the
     * other drawables stay in place.
     */
    public static void clearPatches(){
        boxPatch = null;
        buttonPatchDrawable = null;
    }

    public static void loadAssets(){
        // Sound 157 is the one DialogBoxView plays when a button is touched.
        SoundManager.registerSound(157, "audio/gui/buttonForward.ogg");
        SoundManager.registerSound(159, "audio/gui/arrowClick.ogg");
        boxPatchTexture = new Texture("Images/boxpatch_9v3.png");
        // libGDX NinePatch insets are left, right, top and bottom in pixels; those border regions
        // keep their size while the centre stretches.
        boxPatch = new NinePatch(boxPatchTexture,182,203,90,105);
        buttonPatchTexture = new Texture("Images/buttonpatch.9.png");
        buttonPatch = new NinePatch(buttonPatchTexture, 23, 24, 20, 19);
        greenButtonPatchTexture = new Texture("Images/buttonpatchGreen.9.png");
        // The green button shares the plain button's insets, so the two stretch identically and
        // can be swapped per button.
        greenButtonPatch = new NinePatch(greenButtonPatchTexture, 23, 24, 20, 19);

        closeIcon = new Bitmap("Images/close.png");

        // DialogBoxView tints the box drawable each frame with its fade alpha.
        boxPatchDrawable = new NinePatchDrawable(boxPatch);
        buttonPatchDrawable = new NinePatchDrawable(buttonPatch);
        greenButtonPatchDrawable = new NinePatchDrawable(greenButtonPatch);

        font = Game.hudFont;
    }

    /**
     * Each texture is disposed before its reference is cleared; the patches and drawables built on
     * them are only unreferenced.
     */
    public static void dispose() {
        tempBitmap2.dispose();
        tempBitmap.dispose();
        tempBitmap2 = null;
        tempBitmap = null;
        boxPatchTexture.dispose();
        boxPatchTexture = null;
        buttonPatchTexture.dispose();
        buttonPatchTexture = null;
        greenButtonPatchTexture.dispose();
        greenButtonPatchTexture = null;
        buttonPatch = null;
        boxPatch = null;
        boxPatchDrawable = null;
        buttonPatchDrawable = null;
    }
}
