/*
 * Cuts one sprite sheet into frames. loadFrames reads the text descriptor "<path>.sprites", counts
 * its "<spr " entries and loads "<path>.png" once. Each entry becomes a SpriteFrame whose image is
 * a sub-bitmap of that sheet, plus trim offsets and a trim size. All frames from one load share
 * the same sourceBitmap. The dispose helpers release and null each frame's image and sheet
 * reference, for a flat array or an array of arrays.
 */
package com.taltavik.platform;

import java.io.IOException;

public class SpriteFrame
{
    /**
     * The whole sheet, shared by every frame from the same load.
     */
    public Bitmap sourceBitmap;
    public Bitmap image;
    /**
     * The trim values are read from the fx, fy, fw and fh attributes.
     */
    public int trimX;
    public int trimY;
    public int trimWidth;
    public int trimHeight;

    public static ArrayList allFrames = new ArrayList();

    /**
     * Expects every element to be a SpriteFrame; fields already set to null are skipped.
     */
    public static void disposeFrames(Object[] frames)
    {
        int len = frames.length;
        for (int i = 0; i < len; i++)
        {
            SpriteFrame frame = (SpriteFrame) frames[i];

            if (frame.image != null)
            {
                frame.image.dispose();
                frame.image = null;
            }

            if (frame.sourceBitmap != null)
            {
                frame.sourceBitmap.dispose();
                frame.sourceBitmap = null;
            }
        }
    }

    public static void disposeFrameGroups(Object[][] allGroups)
    {
        for (Object[] frames : allGroups)
        {
            for (int i = 0, len = frames.length; i < len; i++)
            {
                SpriteFrame frame = (SpriteFrame) frames[i];

                if (frame.image != null)
                {
                    frame.image.dispose();
                    frame.image = null;
                }

                if (frame.sourceBitmap != null)
                {
                    frame.sourceBitmap.dispose();
                    frame.sourceBitmap = null;
                }
            }
        }
    }

    public static SpriteFrame[] loadFrames(String path) throws IOException
    {
        // A trailing slash is dropped: "gfx/hero/" reads "gfx/hero.sprites" and "gfx/hero.png".
        if ( path.endsWith("/")){ 	path = path.substring(0, path.length() - 1);}

        String descriptorPath = ( path + ".sprites");
        String descriptor = LoadResources.readAssetText(descriptorPath);

        // Count
        int index = -1;
        int count = 0;
        // The search starts at index+1 from -1, so a "<spr " at position 0 is counted; the
        // "<sprites>" wrapper is no entry, and a descriptor with no entries yields an empty array.
        while ((index = descriptor.indexOf("<spr ", index+1)) != -1){count++;}

        SpriteFrame[] frames = new SpriteFrame[count];
        Bitmap spriteSheet = new Bitmap(path + ".png");
        index = 0;

		String name;
		int x, y, w, h;

        for (int i = 0; i < count; i++)
        {
            frames[i] = new SpriteFrame();
            frames[i].sourceBitmap = spriteSheet;

            index = descriptor.indexOf("<spr ", index);

            // name
            int offset = descriptor.indexOf("name=\"", index) + 6;
            // Each attribute is searched forward from the previous match, so an entry must list
            // name, x, y, w, h, fx, fy, fw and fh in that order; otherwise the search for x="
            // could land inside fx=".
            name = descriptor.substring(offset, descriptor.indexOf("\"", offset));

            // x
            offset = descriptor.indexOf("x=\"", offset) + 3;
            x = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // y
            offset = descriptor.indexOf("y=\"", offset) + 3;
            y = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // width
            offset = descriptor.indexOf("w=\"", offset) + 3;
            w = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // height
            offset = descriptor.indexOf("h=\"", offset) + 3;
            h = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // offset
            offset = descriptor.indexOf("fx=\"", offset) + 4;
            frames[i].trimX = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));
            offset = descriptor.indexOf("fy=\"", offset) + 4;
            frames[i].trimY = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // size
            offset = descriptor.indexOf("fw=\"", offset) + 4;
            frames[i].trimWidth = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));
            offset = descriptor.indexOf("fh=\"", offset) + 4;
            frames[i].trimHeight = Integer.parseInt(descriptor.substring(offset, descriptor.indexOf("\"", offset)));

            // For name="run" x="0" y="8" w="32" h="40" fx="2" fy="1" fw="36" fh="42", this gives a
            // 32x40 image cut at (0, 8) with trim 2, 1, 36, 42.
            frames[i].image = Bitmap.subBitmap(spriteSheet, x, y, w, h);
            // The frame's name is appended to the sub-bitmap's path.
            frames[i].image.path += "/" + name;

            // Moving past the "<" of the current entry makes the next search find the following
            // "<spr ".
            index += 4;
        }

        return frames;
    }
}
