/*
 * Places a row of GUI buttons in a credits list: layout keeps each button's x, moves it to the
 * given y and sets the row's bottom from the first button's height plus padding.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;

public class CreditsFloatingButton extends CreditComponent {
    public float padding;
    public GUIObject[] buttons;
    public boolean deallocating;

    @Override
    public void release()
    {
        if(deallocating) return;

        deallocating = true;

        buttons = null;
        super.release();
        deallocating = false;
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch)
    {
        for (GUIObject gUIObject : buttons) {
            gUIObject.draw(spriteBatch);
        }
    }

    @Override
    public void layout(float yByParent)
    {
        y = yByParent;
        for (GUIObject gUIObject : buttons) {
            int x = (int) gUIObject.getX();
            gUIObject.setPosition(x, (int) yByParent);
        }
        // Needs at least one button; after release buttons is null, so draw and layout need an
        // unreleased row.
        bottom = yByParent  + buttons[0].height + padding;
    }



}
