/*
 * Holds a block of text and draws it in one of two separate ways. The five-argument constructor
 * translates the text, then wrapText splits it into wrappedLines and a lineCount, which
 * drawWrapped reads to place each line using horizontalAlign and verticalAlign. The seven- and
 * nine-argument constructors instead pass the translated text to TextLine.layoutLines and keep the
 * resulting TextLine offsets in lines; drawLines draws these around an anchor point, and
 * layoutLines(float) redoes that layout at a new scale. Both paths share text, font and width, but
 * a box built for one path leaves the other path's fields at their defaults.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class TextBox {
    public String text;
    public GameFont font;
    public ArrayList wrappedLines;
    public int width;
    public int height;
    public float scale;
    public float fontScale;
    public int lineCount;
    public Point offset;
    public int horizontalAlign;
    public int verticalAlign;
    /**
     * These are final, so each constructor assigns them. Only the seven- and nine-argument
     * constructors take them from arguments, and layoutLines(float) reuses them on every
     * re-layout.
     */
    public final int xAlignment;
    public final int yAlignment;
    public final int lineSpacing;
    /**
     * currentScale is baseScale times the factor last given to layoutLines(float). drawLines
     * multiplies it by its own scale argument.
     */
    public float currentScale;
    public float baseScale;
    public TextLine[] lines;
    public String[] highlightWords;
    public Color[] highlightColors;

    public TextBox() {
        this.xAlignment =0;
        this.yAlignment =0;
        this.lineSpacing=0;
    }

    public void release() {
    }

    @Override
    public TextBox clone() {
        // Only the fields drawWrapped uses are copied. wrappedLines and offset are the same
        // objects in both boxes, so a change through one shows in the other. The line-layout
        // fields (lines, baseScale, currentScale, highlights) keep their defaults.
        TextBox tBox = new TextBox();
        tBox.text = text;
        tBox.font = font;
        tBox.wrappedLines = wrappedLines;
        tBox.fontScale = fontScale;
        tBox.scale = scale;
        tBox.width = width;
        tBox.height = height;
        tBox.lineCount = lineCount;
        tBox.horizontalAlign = horizontalAlign;
        tBox.verticalAlign = verticalAlign;
        tBox.offset = offset;
        return tBox;
    }

    public void drawWrapped(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
        int linePadding = 3;
        // This is the line step used by vertical aligns 0 to 2. With lineHeight 20 and scale 1,
        // lines sit 23 units apart.
        float heightOfLine = ((font.lineHeight + linePadding) * scale);
        String dString;
        // Only verticalAlign 3 uses this; half of it is subtracted from y before lines are placed.
        // It counts every wrapped line, not just lineCount, at 1.5 times the font height each.
        float totalHeight = wrappedLines.size() * font.getHeight() * 1.5f * scale * fontScale;

        if (verticalAlign == 3) {
            y -= totalHeight / 2;
        }
        // Only lineCount lines are drawn, and wrapText caps that count at what fits in height, so
        // text beyond it is not drawn.
        for (int i = 0; i < lineCount; i++) {
            dString = (String) wrappedLines.get(i);

            float tempX = x;
            switch (horizontalAlign) {
                case 1:
                    tempX = x + width / 2 - font.getStringWidth(dString) * fontScale * scale * 0.5f;
                    break;
                case 2:
                    tempX = x + width - font.getStringWidth(dString) * fontScale * scale;
                    break;

                case 3:
                    tempX = x - font.getStringWidth(dString) * fontScale * scale * 0.5f;
                    break;
            }

            float tempY = y;
            // Align 0 steps lines from y by heightOfLine. Align 1 centres the lineCount block
            // within height. Align 2 adds height minus one scaled font height. Align 3 steps by
            // the font height alone. Any other value draws every line at y.
            switch (verticalAlign) {
                case 0:
                    tempY = y + i * heightOfLine;
                    break;
                case 1:
                    tempY = y + i * heightOfLine - lineCount * heightOfLine * 0.5f + height / 2;

                    break;
                case 2:
                    tempY = y + i * heightOfLine + height - font.getHeight() * fontScale * scale;
                    break;
                case 3:
                    tempY = y + ((font.getHeight() * i)) * 1.0f * scale * fontScale;
                    break;
            }

            // Lines are always drawn opaque white, at the combined fontScale * scale.
            font.drawString(dString, polygonSpriteBatch, tempX, tempY, 255, 255, 255, 255, (fontScale * scale));
        }
    }

    public TextBox(GameFont gameFont, int width, int height, String str, float scale) {
        // The text is stored already translated. wrapText has to come after font, width, height
        // and scale are assigned, because it reads all four.
        this.text = LocalizationManager.translate(str);
        this.font = gameFont;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.fontScale = 1.0f;
        this.offset = new Point();
        setHorizontalAlign(0);
        setVerticalAlign(0);
        wrapText();
        this.xAlignment =0;
        this.yAlignment =0;
        this.lineSpacing=0;
    }

    /**
     * Neither wrappedLines nor lines is rebuilt here. A new text is only drawn after wrapText or
     * layoutLines(float) runs.
     */
    public void setText(String str) {
        this.text = str;
    }

    public void setHorizontalAlign(int i) {
        this.horizontalAlign = i;
    }

    public void setVerticalAlign(int i) {
        this.verticalAlign = i;
    }

    public TextBox(GameFont gameFont, int i, String str, int xAlignment, int yAlignment, float baseScale, int lineSpacing) {
        this.text = LocalizationManager.translate(str);
        this.font = gameFont;
        this.width = i;
        this.currentScale = baseScale;
        this.baseScale = baseScale;
        // When layout runs, this.height still holds its default 0 and the highlight arrays are
        // still null, so lines laid out here carry no highlight range. Height is then derived from
        // the line count: for example, 3 lines with font height 20, spacing 4 and scale 1 give 72.
        this.lines = TextLine.layoutLines(this.text, gameFont, i, this.height, xAlignment, yAlignment, lineSpacing, baseScale, highlightWords, highlightColors);
        this.height = (int) (lines.length * (gameFont.getHeight() + lineSpacing) * baseScale);
        this.xAlignment = xAlignment;
        this.yAlignment = yAlignment;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Like the other constructor, this.text and baseScale are set, so layoutLines(float) on
     * such a box works from the translated text and the given scale.
     */
    public TextBox(GameFont font, int width, String text, int xAlign, int yAlign, float scale, int lineSpace, String[] highlightWords, Color[] highlightColors) {
        String localizedText = LocalizationManager.translate(text);
        this.text = localizedText;
        this.font = font;
        this.width = width;
        this.currentScale = scale;
        this.baseScale = scale;
        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;
        // The order matches the seven-argument form, except that the highlight arrays are stored
        // first. That way they reach this layout and any later layoutLines(float).
        this.lines = TextLine.layoutLines(localizedText, font, width, this.height, xAlign, yAlign, lineSpace, scale, highlightWords, highlightColors);
        this.height = (int) (lines.length * (font.getHeight() + lineSpace) * scale);
        this.xAlignment = xAlign;
        this.yAlignment = yAlign;
        this.lineSpacing = lineSpace;
    }

    /**
     * Each precomputed line is drawn at the anchor plus its offsets, at scale * currentScale. The
     * colour arguments reach only lines without a highlight range; highlighted lines go through
     * drawHighlightedString, which receives the range array instead.
     */
    public void drawLines(PolygonSpriteBatch polygonSpriteBatch, float anchorPointX, float anchorPointY, float scale, int red, int green, int blue, int alpha) {
        int length = this.lines.length;
        for (int i = 0; i < length; i++) {
            TextLine textLine = this.lines[i];

            int[] iArr = textLine.highlightRange;
            if (iArr == null) {
                this.font.drawString(textLine.text, polygonSpriteBatch, anchorPointX + textLine.offsetX, anchorPointY + textLine.offsetY, red, green, blue, alpha, scale * this.currentScale);
            } else {
                this.font.drawHighlightedString(textLine.text, polygonSpriteBatch, anchorPointX + textLine.offsetX, anchorPointY + textLine.offsetY, iArr, scale * this.currentScale, scale * this.currentScale);
            }
        }
        // In debug mode this also draws a width by height outline, scaled by currentScale and
        // centred on the anchor, plus the anchor point itself.
        if (Debug.enabled) {
            Bitmap.drawRect(polygonSpriteBatch, anchorPointX - ((((float) this.width) * this.currentScale) / 2.0f), anchorPointY - ((((float) this.height) * this.currentScale) / 2.0f), ((float) this.width) * this.currentScale, ((float) this.height) * this.currentScale, 195, 195, 195, 150);
            Bitmap.drawPoint(polygonSpriteBatch, anchorPointX, anchorPointY);
        }
    }

    public void wrapText() {
        // This is a greedy word wrap. A word joins the pending line while its scaled width stays
        // within width; otherwise the pending line is flushed and the word starts a new one.
        // Newlines are only honoured at flush time, when the pending line is split on them, so
        // text around a newline is measured as one line.
        String[] split = this.text.split(" ");

        this.wrappedLines = new ArrayList<>();
        // Because the line starts empty, the first candidate is a space followed by the word. If
        // that first word alone is too wide, an empty string is flushed as the first line.
        String str = "";
        for (String str2 : split) {
            if (((float)this.font.getStringWidth(str + " " + str2)) * this.scale <= ((float) this.width)) {
                str = str + " " + str2;
            } else {
                for (String str3 : str.split("\n")) {
                    this.wrappedLines.add(str3.trim());
                }
                str = str2;
            }
        }
        for (String str4 : str.split("\n")) {
            this.wrappedLines.add(str4.trim());
        }

        // This removes the empty first line described above, unless the text itself starts with a
        // newline.
        if (this.wrappedLines.get(0).equals("") && !this.text.startsWith("\n")) {
            this.wrappedLines.remove(0);
        }
        // lineCount is how many lines of (lineHeight + 3) * fontScale * scale fit in height,
        // truncated, then capped at the number of wrapped lines. For example, height 100,
        // lineHeight 20 and both scales 1 give 100 / 23, which truncates to 4.
        this.lineCount = (int) (((float) this.height) / (((float) (this.font.lineHeight + 3)) * this.fontScale * this.scale));
        this.lineCount = this.lineCount > this.wrappedLines.size() ? this.wrappedLines.size() : this.lineCount;

    }

    public void layoutLines(float scaleFactor) {
        // The factor is relative to baseScale, so 1 lays out at the constructor's scale and 2 at
        // double it. Height is not recomputed; the stored height goes to TextLine and to
        // drawLines' debug outline.
        this.currentScale = scaleFactor * this.baseScale;
        this.lines = TextLine.layoutLines(this.text, this.font, this.width, this.height, this.xAlignment, this.yAlignment, this.lineSpacing, this.currentScale, this.highlightWords, this.highlightColors);
        this.font.getHeight();
        this.width = width;
        this.height = height;
    }
}
