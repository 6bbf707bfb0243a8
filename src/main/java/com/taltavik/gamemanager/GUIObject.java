/*
 * A screen button or label of one of four kinds (empty, static bitmap, animated bitmap frames or
 * text), built by static factories. posX and posY are the centre, and left, right, top and bottom
 * are derived from width, height, scale and stretch. The hidden field is set true by the drawable
 * factories and false by createEmpty, and drawing, contains, shouldSkip and isVisible all treat
 * true as "shown". As a SelectableButton, selection changes scaleFactor, which enlarges the drawn
 * bitmap, and activate forwards to the listener's onPointerUp. deallocate and disposeAll both
 * release the bitmaps, and disposeAll also drops the listener.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

/**
 *  BUTTON KINDS :
 *             > Empty Button [bounds only, not drawn]
 *             > Static Button [single bitmap, index = 0]
 *             > Animated Button [bitmaps of the animation, cycled by nextFrame]
 *             > Text Label [drawn from text]
 *
 */

public class GUIObject implements SelectableButton {

    /**
     * The kind decides drawing and nextFrame: 0 is never drawn, 3 draws text, and 1 and 2 draw
     * bitmaps[frameIndex].
     */
    private static final short KIND_STATIC = 1;
    private static final short KIND_ANIMATED = 2;
    private static final short KIND_EMPTY = 0;
    private static final short KIND_TEXT = 3;

    public int id;
    public boolean hidden;

    public String text;

    public float scale = 1;
    public float stretch = 1;
    public float scaleFactor = 1;

    public Bitmap[] bitmaps;
    public int width;
    public int height;
    public float posX;
    public float posY;
    public float left;
    public float right;
    public float top;
    public float bottom;

    public int frameIndex;

    public short kind;
    public boolean disposing = false;
    public GUIObjectEventListener listener;
    public boolean enabled = true;
    public boolean selected;
    public float alpha = 1;

    public GUIObject(int id) {
        this.id = id;
        listener = null;
    }

    /**
     * The parameter width shadows the field: the field gets width times scale, while left and
     * right use the unscaled parameter with scale and stretch. Width 100, scale 2, stretch 1 at
     * posX 50 gives field 200, left -50 and right 150. top and bottom are left unchanged.
     */
    public void setText(String text, float width) {
        this.text = text;
        this.width = (int) (width * scale);
        float centerX = posX;
        this.left = centerX - width * scale * stretch / 2;
        this.right = centerX + width * scale * stretch / 2;
    }

    /**
     * Bounds are not recomputed here; call updateBounds or setPosition afterwards.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        updateBounds();
    }

    public void updateBounds() {
        // Width 40, height 20, scale 1.5 and stretch 1 at (100, 100) give left 70, right 130, top
        // 85 and bottom 115; stretch scales the height as well as the width.
        left = posX - (width * scale * stretch) / 2;
        right = posX + (width * scale * stretch) / 2;
        top = posY - (height * scale * stretch) / 2;
        bottom = posY + (height * scale * stretch) / 2;

    }


    public static GUIObject createFromBitmapSized(int id, float x, float y, Bitmap bitmap, float width, float height) {
        GUIObject button = createEmpty(id, x, y, width, height);
        button.bitmaps = new Bitmap[]{bitmap};
        button.frameIndex = 0;
        // Built on createEmpty and then switched to a drawn static bitmap by setting kind and
        // hidden.
        button.kind = KIND_STATIC;
        button.hidden = true;
        return button;
    }

    public static GUIObject createTextScaled(int id, String text, int x, int y, int width, int height, float scale) {
        GUIObject button = new GUIObject(id);
        button.scale = scale;
        // The stored size already includes scale, and updateBounds multiplies by scale again, so
        // width 100 at scale 2 spans 400 units of bounds.
        button.width = (int) (width * scale);
        button.height = (int) (height * scale);
        button.setPosition(x, y);
        button.kind = KIND_TEXT;
        button.hidden = true;
        button.text = text;
        return button;

    }

    public static GUIObject createText(int id, String text, int x, int y, int width, int height) {
        return createTextScaled(id, text, x, y, width, height, 1);
    }

    public static GUIObject createAnimated(int id, int x, int y, Bitmap[] animBitmaps) {
        // Size comes from the first bitmap, so an empty array throws; bounds were computed at the
        // default scale of 1, so no recompute is needed.
        GUIObject button = createFrameAnimation(id, x, y, animBitmaps, animBitmaps[0].getWidth(), animBitmaps[0].getHeight());
        button.scale = 1f;
        return button;
    }

    public static GUIObject createAnimatedScaled(int id, int x, int y, Bitmap[] animBitmaps, float scale) {
        GUIObject button = createFrameAnimation(id, x, y, animBitmaps, animBitmaps[0].getWidth(), animBitmaps[0].getHeight());
        button.scale = scale;
        // The bounds are recomputed because the new scale changes the span around the centre.
        button.updateBounds();
        return button;
    }

    public void update() { }

    public void draw(PolygonSpriteBatch spriteBatch) {
        // Draws at full alpha rather than the alpha field, then draws the debug bounds, which also
        // covers empty buttons that drawWithAlpha skips.
        drawWithAlpha(spriteBatch, 255);
        drawDebugBounds(spriteBatch);
    }

    public void drawScaled(PolygonSpriteBatch spriteBatch, float widthScale, float heightScale) {
        // Only drawn, non-empty buttons render; the given width and height scales multiply scale
        // and scaleFactor.
        if (kind != KIND_EMPTY && hidden) {
            if (kind == KIND_TEXT) {
                drawText(spriteBatch);
                return;
            }
            Bitmap bitmap = bitmaps[frameIndex];
            // The bitmap's top-left is offset by half its size so it sits centred on the truncated
            // position, with the rotation origin at its centre.
            float x = (int) posX - (bitmap.getWidth() / 2);
            float y = (int) posY - (bitmaps[frameIndex].getHeight() / 2);
            float rotX = bitmaps[frameIndex].getWidth() / 2;
            float rotY = bitmaps[frameIndex].getHeight() / 2;
            Bitmap.drawBitmapAlpha(spriteBatch, bitmap, x, y, rotX, rotY, 0, widthScale * scale * scaleFactor, heightScale * scale * scaleFactor, 255);
            drawDebugBounds(spriteBatch);
        }
    }


    public void drawDebugBounds(PolygonSpriteBatch spriteBatch) {
        if (Debug.enabled) {
            Bitmap.drawRect(spriteBatch, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
        }
    }

    public final void drawText(PolygonSpriteBatch spriteBatch) {
        // nextFrame toggles a text label's frameIndex between 0 and 1, and at 1 its bounds are
        // filled green.
        if (frameIndex > 0)
            Bitmap.fillRect(spriteBatch, left, top, right - left, bottom - top, 0, 255, 0, 255);

        // Text is drawn at scale squared, and half the scaled string width and line height are
        // subtracted so the text is centred on posX and posY.
        float scaleOffsetX = Bitmap.font.stringWidth(text) * scale * scale / 2;
        float scaleOffsetY = Bitmap.font.lineHeight() * scale * scale / 2;
        Bitmap.drawStringScaled(spriteBatch, text, posX - scaleOffsetX, posY - scaleOffsetY, scale * scale);

        // The red outline is drawn for every text label, whether or not Debug.enabled is set.
        Bitmap.drawLine(spriteBatch, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(spriteBatch, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(spriteBatch, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(spriteBatch, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public void drawWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {
        if (kind != KIND_EMPTY && hidden) {
            if (kind == KIND_TEXT) {
                drawText(spriteBatch);
                return;
            }

            Bitmap bitmap = bitmaps[frameIndex];
            float x = ((int) posX) - (bitmap.getWidth() / 2);
            float y = ((int) posY) - (bitmaps[frameIndex].getHeight() / 2);
            float rotX = bitmaps[frameIndex].getWidth() / 2;
            float rotY = bitmaps[frameIndex].getHeight() / 2;
            Bitmap.drawBitmapAlpha(spriteBatch, bitmap, x, y, rotX, rotY, 0, scale * scaleFactor, scale * scaleFactor, alpha);

            drawDebugBounds(spriteBatch);
        }
    }

    public void nextFrame() {
        // Text toggles between 0 and 1, animated kinds wrap at bitmaps.length, and static and
        // empty kinds stay unchanged.
        if (kind == KIND_TEXT) {

            frameIndex++;
            if (frameIndex > 1) {
                frameIndex = 0;
            }
        }
        if (kind == KIND_ANIMATED) {

            frameIndex++;
            if (frameIndex >= bitmaps.length) {
                frameIndex = 0;
            }
        }
    }

    public void deallocate() {
        // An exception from any dispose ends the loop silently, and bitmaps is cleared either way.
        try {
            if (bitmaps != null)
                for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i].dispose();
                }
        } catch (Exception e) {
        }
        bitmaps = null;
    }

    public void disposeAll() {
        // The flag stops re-entry, which lets a subclass's disposeAll call this one without
        // looping.
        if (disposing) {
            return;
        }
        disposing = true;
        if (bitmaps != null)
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i].dispose();
            }
        bitmaps = null;
        listener = null;
        disposing = false;
    }

    public static GUIObject createEmpty(int id, float x, float y, float width, float height) {
        GUIObject button = new GUIObject(id);
        button.width = (int) width;
        button.height = (int) height;
        button.setPosition(x, y);
        button.kind = KIND_EMPTY;
        // With hidden false, an empty button is not drawn, contains is always false and shouldSkip
        // is true.
        button.hidden = false;
        return button;
    }

    public static GUIObject createFromBitmap(int id, float x, float y, Bitmap bmp) {
        return createFromBitmapSized(id, x, y, bmp, bmp.getWidth(), bmp.getHeight());
    }

    public static GUIObject createFrameAnimation(int id, int x, int y, Bitmap[] animBitmaps, float width, float height) {
        // The null bitmap is replaced at once with the whole frame array; hidden is already true
        // from createFromBitmapSized.
        GUIObject button = createFromBitmapSized(id, x, y, null, width, height);
        button.bitmaps = animBitmaps;
        button.frameIndex = 0;
        button.kind = KIND_ANIMATED;
        return button;
    }

    public static GUIObject createAnimatedLabel(int id, String text, int x, int y, Bitmap[] animBitmaps, float scale, float horizontalStretch) {
        GUIObject button = createFrameAnimation(id, x, y, animBitmaps, animBitmaps[0].getWidth(), animBitmaps[0].getHeight());
        button.scale = scale;
        button.text = text;
        button.stretch = horizontalStretch;
        // setPosition is called again at the same spot so the bounds pick up the new scale and
        // stretch.
        button.setPosition(button.getX(), button.getY());
        return button;
    }

    public float getBottom() {
        return bottom;
    }

    public void select() { selected = true; }

    public void setSelectionScale(float scale) {
        scaleFactor = scale;
    }

    /**
     * The invert flag has no effect here; selection scaling always resets to 1.
     */
    public void deselect(boolean invert) {
        scaleFactor = 1;
        selected = false;
    }

    public float getSelectionOffset() {
        return 0;
    }

    public boolean isLocked() {
        return false;
    }

    public float getButtonY() {
        return posY;
    }

    public boolean isSelectable() {
        return true;
    }

    public float getButtonX() {
        return posX;
    }

    public boolean shouldSkip() {
        // True for buttons that are not shown, such as those from createEmpty.
        return !hidden;
    }

    public boolean contains(int x, int y) {
        // The comparisons are strict, so a point lying exactly on an edge is not a hit.
        return hidden && (x > left) && (x < right) && (y > top) && (y < bottom);
    }

    @Override
    public void release() { }

    /**
     * A selector's activation counts as a click: the listener gets the release.
     */
    public void activate() {
        if (listener != null)
            listener.onPointerUp(this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Shown, by the inverted meaning of hidden described above.
     */
    public boolean isVisible() {
        return hidden;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + id;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

}
