/*
 * Wraps a libGDX BitmapFont with width measurement and draw helpers that all end in
 * drawTransformed. That method sets scale and colour on the font, draws, then resets the scale to
 * 1. stringWidth measures through one reused GlyphLayout at scale 1, so widths are always unscaled
 * and callers multiply by their own scale. Centred and bone-anchored draws subtract half the
 * measured width and half lineHeight from the anchor point. wrapLines is a static word-wrapper
 * that uses the same measurement for its fit test.
 */
package com.taltavik.gamemanager;

import java.io.IOException;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.Bone;

/**
 * A bitmap font read from "<path>.fnt" (with its page images) under basePath. It is loaded flipped,
 * to match the game's y-down screen, so the y given to the draw calls is the top of the text.
 * Colours are 0..255 per channel; a scale of 1 draws the font at its native size.
 */
public class GameFont
{
    /**
     * Prefix for every font path; editor builds clear it to load from the working folder.
     */
    public static String basePath = "";

    /**
     * The word shown for the premium currency in plain-text messages.
     */
    public static String currencyIcon = "Gold";

    public BitmapFont font;
    /**
     * Reused for every measurement instead of a new layout per call; each stringWidth overwrites
     * its contents.
     */
    public GlyphLayout layout = new GlyphLayout();
    public String path;
    public boolean isDebugFont;

    /**
     * The height of one line at scale 1.
     */
    public int lineHeight;

    public GameFont(String path) throws IOException
    {
        this.path = path;
        String file = basePath + path;
        // The slash is dropped so the path stays relative: basePath "" with path "/fonts/ui"
        // becomes "fonts/ui.fnt".
        if (file.startsWith("/"))
            file = file.substring(1);
        if (!file.endsWith(".fnt"))
            file = file + ".fnt";
        // The true argument loads the glyphs flipped for a y-down camera; integer positions are
        // turned off so scaled and sub-pixel positions are not snapped.
        font = new BitmapFont(Gdx.files.internal(file), true);
        font.setUseIntegerPositions(false);
        // Truncated, so a line height of 23.6 is stored as 23.
        lineHeight = (int) font.getLineHeight();
    }

    public int stringWidth(String text)
    {
        // Scale is forced to 1 first so the result is the native width even if the font data was
        // left scaled.
        font.getData().setScale(1);
        layout.setText(font, text);
        return (int) layout.width;
    }

    public int getStringWidth(String text)
    {
        return stringWidth(text);
    }

    public int getHeight()
    {
        return lineHeight;
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public int lineHeight()
    {
        return lineHeight;
    }

    public void drawString(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale)
    {
        drawTransformed(text, g, x, y, r, green, b, alpha, scale, scale, 0, 0);
    }

    public void draw(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha)
    {
        drawString(text, g, x, y, r, green, b, alpha, 1);
    }

    /**
     * Draws with separate x and y scales, scaled about (originX, originY) given relative to x, y.
     */
    public void drawTransformed(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float sx, float sy, float originX, float originY)
    {
        // Null text or a zero scale on either axis draws nothing.
        if (text == null || sx == 0 || sy == 0)
            return;
        font.getData().setScale(sx, sy);
        font.setColor(r / 255f, green / 255f, b / 255f, alpha / 255f);
        // Shifts the start so the origin stays fixed under scaling: x 100, originX 10 and sx 2
        // start the text at 100 + 10 - 20 = 90.
        font.draw(g, text, x + originX - originX * sx, y + originY - originY * sy);
        // Put back to 1 because the font data is shared by every later call, stringWidth included.
        font.getData().setScale(1);
    }

    /**
     * Draws the text in white, but for the characters from range[0] up to range[1], which are drawn
     * in the colour range[2..5] (r, g, b, a).
     */
    public void drawHighlightedString(String text, PolygonSpriteBatch g, float x, float y, int[] range, float sx, float sy)
    {
        // Both bounds are clamped into the text and end never falls below start: range 5, 2 on
        // "hello" gives start 5, end 5, and nothing highlighted.
        int start = Math.max(0, Math.min(range[0], text.length()));
        int end = Math.max(start, Math.min(range[1], text.length()));
        String before = text.substring(0, start);
        String word = text.substring(start, end);
        drawTransformed(before, g, x, y, 255, 255, 255, 255, sx, sy, 0, 0);
        // Each piece starts where the previous one ends, its unscaled width multiplied by sx.
        float wx = x + stringWidth(before) * sx;
        drawTransformed(word, g, wx, y, range[2], range[3], range[4], range[5], sx, sy, 0, 0);
        drawTransformed(text.substring(end), g, wx + stringWidth(word) * sx, y, 255, 255, 255, 255, sx, sy, 0, 0);
    }

    /**
     * Draws white text centred on (x, y), scaled, without turning it.
     */
    public void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale)
    {
        drawString(g, text, x, y, scale, 0);
    }

    /**
     * Draws white text centred on (x, y), scaled and turned by angle degrees about that point.
     */
    public void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale, float angle)
    {
        // The batch transform is copied and restored afterwards, so later draws on the batch are
        // not rotated.
        Matrix4 old = g.getTransformMatrix().cpy();
        Matrix4 turned = old.cpy().translate(x, y, 0).rotate(0, 0, 1, angle);
        g.setTransformMatrix(turned);
        // Drawn at minus half its scaled size, so the translated origin, which is also the
        // rotation point, is the text's centre.
        drawString(text, g, -stringWidth(text) * scale / 2, -lineHeight * scale / 2, 255, 255, 255, 255, scale);
        g.setTransformMatrix(old);
    }

    /**
     * Draws text centred on (x, y) at the given scale and colour.
     */
    public void drawCenteredColored(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int green, int b, int alpha)
    {
        drawString(text, g, x - stringWidth(text) * scale / 2, y - lineHeight * scale / 2, r, green, b, alpha, scale);
    }

    public void drawCentered(PolygonSpriteBatch g, String text, float x, float y, float scale)
    {
        drawCenteredColored(g, text, x, y, scale, 255, 255, 255, 255);
    }

    /**
     * Draws white text centred on the bone, at the bone's world scale.
     */
    public void drawAtBone(PolygonSpriteBatch g, String text, Bone bone)
    {
        // Only the bone's x world scale is used, for both axes.
        drawCentered(g, text, bone.getWorldX(), bone.getWorldY(), bone.getWorldScaleX());
    }

    public void drawAtBone(PolygonSpriteBatch g, String text, Bone bone, float scale)
    {
        drawCentered(g, text, bone.getWorldX(), bone.getWorldY(), scale);
    }

    public void drawStringAtBone(PolygonSpriteBatch g, String text, Bone bone)
    {
        drawAtBone(g, text, bone);
    }

    public void drawString(PolygonSpriteBatch g, String text, Bone bone)
    {
        drawAtBone(g, text, bone);
    }

    /**
     * Splits text into lines no wider than width at the given scale, breaking at the separator
     * (and always at '\n'); a single word wider than width gets a line of its own.
     */
    public static String[] wrapLines(String text, int width, GameFont font, char separator, float scale)
    {
        java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
        // The -1 limit keeps empty pieces, so "a\n" yields two lines, the second empty.
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++)
        {
            // The separator is quoted so a regex metacharacter such as '.' splits literally.
            String[] words = paragraphs[p].split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < words.length; i++)
            {
                String candidate = line.length() == 0 ? words[i] : line + String.valueOf(separator) + words[i];
                // Fit is tested on the whole joined line: at width 100 and scale 1, with "aa" and
                // "bb" each 60 wide and "aa bb" 125, "aa" is emitted and "bb" starts the next
                // line.
                if (line.length() > 0 && font.stringWidth(candidate) * scale > width)
                {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(words[i]);
                }
                else
                {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            // The last line of each paragraph is always added, even when empty.
            lines.add(line.toString());
        }
        return lines.toArray(new String[0]);
    }

    public void dispose()
    {
        if (font != null)
            font.dispose();
        // Nulling the reference makes a second dispose do nothing.
        font = null;
    }
}
