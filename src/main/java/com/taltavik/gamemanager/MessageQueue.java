/*
 * Keeps two lists of floating text messages, moves them and counts down their lifetimes in
 * updateMessages, and draws them centred on their positions in paintMessages. addMessage and
 * addScaledMessage both create a Message tagged with the queue's current font and append it to
 * messages. fadingMessages is updated and drawn by its own rules. Update and paint share the same
 * Message objects, so the scale and alpha set during an update are what the next paint uses.
 * releaseMessages disposes every message's points and drops both lists, after which the add,
 * clear, paint and update methods can no longer be used.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class MessageQueue {

    //Font used to render the message onto
    public GameFont font;
    // used to measure text and as fallback font
    public GameFont defaultFont;

    //List of messages
    public ArrayList messages;
    public ArrayList fadingMessages; // With scaling

    public boolean isDeallocating = false;
    public MessageQueue() {
        messages = new ArrayList();
        fadingMessages = new ArrayList();
        // The default font is read once here, so a later change to Game.whiteBorderFont does not
        // reach this queue.
        defaultFont = Game.whiteBorderFont;
    }

    public void releaseMessages() {
        if (isDeallocating)
            return;
        isDeallocating = true;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null)
                    ((Message) messages.get(i)).releasePoints();
            }

            messages.clear();
        }

        messages = null;


        if (fadingMessages != null) {
            for (int i = 0; i < fadingMessages.size(); i++) {
                if (fadingMessages.get(i) != null)
                    ((Message) fadingMessages.get(i)).releasePoints();
            }

            fadingMessages.clear();
        }
        fadingMessages = null;
        isDeallocating = false;
    }

    public void addMessage(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float scale) {


        Message msg = new Message(text, lifeTime, pos, velocity, red, green, blue, scale);
        // The message keeps whatever font the queue has now, possibly null. In that case
        // paintMessages falls back to defaultFont.
        msg.setFont(font);

        messages.add(msg);
    }

    public void addScaledMessage(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float currentScale, float targetScale) {


        Message msg = new Message(text, lifeTime, pos, velocity, red, green, blue, currentScale, targetScale);
        msg.setFont(font);

        messages.add(msg);
    }

    public void clearMessages() {
        messages.clear();
        fadingMessages.clear();
    }

    public void paintMessages(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

        for (int i = 0; i < messages.size(); i++) {
            Message mesg = (Message) messages.get(i);

            // A missing defaultFont stops painting for every remaining message in both lists, not
            // only this one, because the method returns.
            if (defaultFont == null) {
                Debug.v("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            // Width is measured with defaultFont even when the message has its own font. It is
            // then multiplied by the message scale and halved, so the text is centred on
            // position.x.
            float offsetX = defaultFont.getStringWidth(mesg.text);
            offsetX *= mesg.scale;
            GameFont font = mesg.font != null ? mesg.font : defaultFont;
            font.drawString(mesg.text, spriteBatch, (int) (mesg.position.x - (offsetX / 2)) - cameraOffset.x, (int) mesg.position.y - cameraOffset.y, mesg.colorR, mesg.colorG, mesg.colorB, mesg.alpha, mesg.scale);
        }

        for (int i = 0; i < fadingMessages.size(); i++) {
            Message mesg = (Message) fadingMessages.get(i);

            if (defaultFont == null) {
                Debug.v("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }

            float offsetX = defaultFont.getStringWidth(mesg.text);
            offsetX *= mesg.scale;
            GameFont font = mesg.font != null ? mesg.font : defaultFont;
            // Fading messages ignore their alpha field and are always drawn fully opaque.
            font.drawString(mesg.text, spriteBatch, (int) (mesg.position.x - (offsetX / 2)) - cameraOffset.x, (int) mesg.position.y - cameraOffset.y, mesg.colorR, mesg.colorG, mesg.colorB, 255, mesg.scale);
        }

    }

    public void setFont(GameFont font) {
        this.font = font;
    }

    public void updateMessages() {
        {

            float moveHeroBy = 0;

            // Messages shift with the player's x movement of this frame while the player is
            // moving. getPlayerJA4() must not be null.
            if (ViewGameplay.getPlayerJA4().velocity.x != 0) {

                // This is the horizontal distance the player moved in this frame. Every message is
                // shifted by it, so messages follow the player sideways.
                moveHeroBy = ViewGameplay.getPlayerJA4().velocity.x * ViewGameplay.getPlayerJA4().deltaTime;
            }

            for (int i = 0; i < messages.size(); ++i) {
                Message mesg = (Message) messages.get(i);

                mesg.position.x += moveHeroBy;

                // velocity is added once per call with no time factor, so it is measured in units
                // per update.
                mesg.position.x += mesg.velocity.x;
                mesg.position.y += mesg.velocity.y;

                // lifetime is an int, so the compound subtraction truncates: 1000 becomes 983,
                // then 966, which is effectively 17 per call while lifetime is positive.
                mesg.lifetime -= 16.666666f;
                if (mesg.lifetime <= 0) {
                    messages.remove(mesg);

                }
                // The fraction of life used runs from 0 toward 1. With maxLifetime 1000 and
                // lifetime 500 it is 0.5, and that fraction sets how far scale has moved from
                // scaleFrom toward scaleTo.
                mesg.scale = Utility.interpolateSimple(mesg.scaleFrom, mesg.scaleTo, (float) (mesg.maxLifetime - mesg.lifetime) / (float) mesg.maxLifetime);

                float procentageLived = (float) (mesg.maxLifetime - mesg.lifetime) / (float) mesg.maxLifetime;


                // Fading starts once more than 60% of the life is used, that is, once lifetime is
                // below 40% of maxLifetime. With maxLifetime 1000 and lifetime 390, the factor is
                // (600 - 390) / 600 = 0.35, and it reaches 1 at lifetime 0.
                if (procentageLived > 0.6f) {
                    mesg.alpha = (int) Utility.interpolateSimple(255f, 0f, (mesg.maxLifetime * 0.6f - mesg.lifetime) / (mesg.maxLifetime * 0.6f));

                }

            }


            for (int i = 0; i < fadingMessages.size(); ++i) {
                Message mesg = (Message) fadingMessages.get(i);

                mesg.position.x += moveHeroBy;

                mesg.lifetime -= 16.666666f;
                // The phase depends on the remaining lifetime. Within the first 1000 of
                // maxLifetime, scale is lerped toward targetScale with factor 0.1. Within the last
                // 1000 it shrinks through lerpSnapZero, and in between it is left unchanged. With
                // maxLifetime 3000, the phases run from 3000 to 2000, from 2000 to 1000, and from
                // 1000 down. Below a maxLifetime of 2000 the ranges overlap, and the first branch
                // wins.
                if (mesg.lifetime <= 0) {
                    fadingMessages.remove(mesg);

                } else if (mesg.lifetime >= mesg.maxLifetime - 1000) {
                    mesg.scale = Utility.lerp(mesg.scale, mesg.targetScale, 0.1f);
                } else if (mesg.lifetime <= 1000) {
                    mesg.scale = Utility.lerpSnapZero(mesg.scale, 0.05f);
                }

            }

        }
    }

}
