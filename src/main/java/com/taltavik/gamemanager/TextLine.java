/*
 * Wraps a string to a width with GameFont.wrapLines and turns each wrapped line into a TextLine.
 * Each TextLine holds its text, an optional highlight range, and x and y offsets from an anchor,
 * which TextBox.drawLines adds to its anchor point.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

public class TextLine {
    public String text;
    public int[] highlightRange;
    public int offsetX;
    public int offsetY;

    public static TextLine[] layoutLines(String text, GameFont font, int width, int height, int xAlignment, int yAlignment, int lineSpacing, float scale, String[] highlightWords, Color[] highlightColors) {

        String[] linesText = GameFont.wrapLines(text, width, font, ' ', scale);

        TextLine[] layoutLines = new TextLine[linesText.length];
        for (int i = 0; i < linesText.length; i++) {
            layoutLines[i] = new TextLine();
            layoutLines[i].text = linesText[i];

            //check Highlight for each textLine
            if (highlightWords != null) {
                for (int j = 0; j < highlightWords.length; j++) {
                    // Each word that matches overwrites the previous range, so a line keeps only
                    // the last listed word it contains, and only that word's first occurrence.
                    // highlightColors must be at least as long as highlightWords. The array holds
                    // start, end (exclusive) and RGBA scaled to 0–255; for example, "GO NOW" with
                    // "NOW" gives start 3 and end 6.
                    if (layoutLines[i].text.contains(highlightWords[j])) {
                        int startIndex = layoutLines[i].text.indexOf(highlightWords[j]);
                        int endIndex = startIndex + highlightWords[j].length();
                        layoutLines[i].highlightRange = new int[]{startIndex, endIndex, (int) (highlightColors[j].r * 255), (int) (highlightColors[j].g * 255), (int) (highlightColors[j].b * 255), (int) (highlightColors[j].a * 255)};
                    }
                }
            }

            // Align 0 puts the line's right edge at width / 2, 1 centres the line on the anchor,
            // and 2 puts its left edge at -width / 2. Any other value leaves offsetX at 0.
            switch (xAlignment) {
                case 0:
                    layoutLines[i].offsetX = width / 2 - (int) (font.getStringWidth(layoutLines[i].text) * scale);
                    break;
                case 1:
                    layoutLines[i].offsetX = (int) (-font.getStringWidth(layoutLines[i].text) * scale / 2);
                    break;
                case 2:
                    layoutLines[i].offsetX = -width / 2;
                    break;
            }
            ;

            // Each line advances by the scaled font height, truncated to an int, plus lineSpacing.
            // Align 1 centres the block using its own line count, 0 starts at -height / 2, and 2
            // ends at height / 2. For example, 3 lines with a step of 24 under align 1 give -36,
            // -12 and 12.
            switch (yAlignment) {
                case 1:
                    layoutLines[i].offsetY = -(linesText.length * ((int) (font.getHeight() * scale) + lineSpacing)) / 2 + ((int) (font.getHeight() * scale) + lineSpacing) * i;
                    break;
                case 0:
                    layoutLines[i].offsetY = -height / 2 + ((int) (font.getHeight() * scale) + lineSpacing) * i;
                    break;
                case 2:
                    layoutLines[i].offsetY = (height / 2) - ((linesText.length - i) * ((int) (font.getHeight() * scale) + lineSpacing));
                    break;
            }
            ;


        }

        return layoutLines;
    }


}
