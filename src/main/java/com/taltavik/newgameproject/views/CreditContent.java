/*
 * Draws one line of credit text centred across the design width and reports how much vertical room
 * it takes. The text is upper-cased with Locale.ENGLISH before translation, so LocalizationManager
 * receives the uppercase string. Font and spacing are static and shared by every entry, and are
 * set through setFontAndSpacing before layout or draw.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.localization.LocalizationManager;

import java.util.Locale;

public class CreditContent extends CreditComponent {
   public boolean deallocating;
    public String text;
    public float scale = 0.5f;
    public static GameFont font;
    public static int spacing;


    public CreditContent(String text)
    {
        this.text = LocalizationManager.translate(text.toUpperCase(Locale.ENGLISH));
    }

    public static void initialize()
    {

    }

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
        if(deallocating) return;

        deallocating = true;
        super.release();
        deallocating = false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch)
    {
        int x = (int) (GameManager.designWidth/2 - (getFont().getStringWidth(text) * scale)/2);
        getFont().drawString(text,spriteBatch,x,(int)getY(), 255, 255, 255, 255,scale);
    }

    @Override
    public void layout(float yByParent)
    {
        y = yByParent;
        // With font height 40, scale 0.5 and spacing 10 the entry spans 30 units, so bottom is y
        // plus 30.
        float offset = getFont().getHeight() * scale + spacing;
        bottom = y + offset;
    }

    public GameFont getFont()
    {
        return font;
    }




}
