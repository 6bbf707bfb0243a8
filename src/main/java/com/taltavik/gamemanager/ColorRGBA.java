/*
 * Plain RGBA colour whose four channels are stored as shorts, with shared preset instances.
 */
package com.taltavik.gamemanager;

public class ColorRGBA {

    /**
     * Presets are shared instances with public, non-final channels, so assigning WHITE.red changes
     * it for every user.
     */
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211, 211, 211, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA MAROON = new ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    /**
     * Same channel values as BLACK but a separate instance, so the two are not equal by reference.
     */
    public static final ColorRGBA BLACK_OPAQUE = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);
    /** Colour of debug marks (magenta, so it stands out against the level art). */
    public static final ColorRGBA debugColor = new ColorRGBA(255, 0, 255, 255);


    public short red;
    public short green;
    public short blue;
    public short alpha;
    public boolean dirty = false;

    public ColorRGBA(int r, int g, int b, int alpha) {
        // The short cast does not clamp: 300 stays 300, and values above 32767 wrap.
        red = (short) r;
        green = (short) g;
        blue = (short) b;
        this.alpha = (short) alpha;
    }

    @Override
    public String toString() {
        // RED prints as "Color (255,0,0,255)".
        return "Color" + " (" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
