/*
 * Lays out and draws one heading of a credits list together with the credit components stacked
 * beneath it. layout places the title at the given y, puts each child directly under the previous
 * child's bottom, and records the category's own bottom for its parent. draw then renders the
 * title and the children at those y values. Font and spacing are static and shared by every
 * category; setFontAndSpacing must run before draw or layout, since both read the font through
 * getFont.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import java.util.Locale;

public class CreditCategory extends CreditComponent {
   public boolean deallocating;
    public String title;
    /**
     * Holds CreditComponent children in stacking and drawing order; the list is untyped, so
     * getComponent casts each element.
     */
    public ArrayList components = new ArrayList();
    public float scale = 0.5f;
    public static GameFont font;
    public static int spacing;


    public CreditCategory(String title)
    {
        // Upper-casing with Locale.ENGLISH keeps locale-specific case rules from changing letters;
        // a null title throws here.
        this.title = title.toUpperCase(Locale.ENGLISH);
    }

    public static void initialize()
    {

    }

    /**
     * deallocate clears only the font and keeps spacing; resetStatics below clears both.
     */
    public static void deallocate()
    {
        font = null;
    }

    public static void resetStatics()
    {
        font = null;
        spacing = 0;
    }

    public static void setFontAndSpacing(GameFont f, int s)
    {
        font = f;
        spacing = s;
    }

    @Override
    public void release()
    {
        // Guards against re-entrant release
        if(deallocating) return;

        // The flag stays true while the children and the base class release, so a call back into
        // this release returns at once; it is reset at the end.
        deallocating = true;
        if(components != null)
        {
            for (int i=0; i < components.size(); i++)
            {
                // Null entries are skipped, and every child is released before the list is
                // cleared.
                if(components.get(i) != null)
                {
                    ((CreditComponent)components.get(i)).release();
                }
            }

            components.clear();
        }
        // After release components is null, so draw, layout and addChild need a category that has
        // not been released.
        components = null;
        super.release();
        deallocating = false;
    }

    @Override
    public void addChild(CreditComponent content)
    {
        components.add(content);
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch)
    {

        // Centres the title horizontally on half of GameManager.designWidth, drawn at 1.1
        // times the category scale; with scale 0.5 a 200-wide string is drawn 110 wide and starts
        // 55 left of that centre.
        int x = (int) (GameManager.designWidth/2 - (getFont().getStringWidth(title) * scale*1.1f)/2);
        getFont().drawString(title,spriteBatch,x,(int)getY(), 255, 255, 255, 255,scale*1.1f);

        for(int i=0;i < components.size();i++)
        {
            getComponent(i).draw(spriteBatch);
        }
    }

    public CreditComponent getComponent(int index)
    {
        return (CreditComponent) components.get(index);
    }

    @Override
    public void layout(float yByParent)
    {
        y = yByParent;
        // Example: y 100, font height 40, scale 0.5 and spacing 10 put the first child at 130.
        float offset = y + (getFont().getHeight() * scale) + spacing;
        for (int i = 0; i < components.size(); i++)
        {
            CreditComponent component = getComponent(i);
            component.layout(offset);

            offset = component.getBottom();

            if(i == components.size()-1)
            {
                // Only the last child gets trailing spacing; if its bottom is 160 the category's
                // bottom becomes 170. With no children the loop never runs, and bottom is y plus
                // the title height and one spacing.
                offset += spacing;
            }

        }
        bottom = offset;
    }

    public GameFont getFont()
    {
        return font;
    }

}
