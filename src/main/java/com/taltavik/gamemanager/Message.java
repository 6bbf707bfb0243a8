/*
 * Holds the state of one floating text message: position, per-update velocity, remaining and total
 * lifetime, colour, alpha, scale and font. MessageQueue advances and draws these fields. The two
 * constructors choose between init, which sets only the current scale, and initWithScales, which
 * also sets the range the queue interpolates over. With init, scaleFrom and scaleTo keep their
 * defaults of 2.2 and 2.0.
 */
package com.taltavik.gamemanager;

public class Message {

    //Movement variables in pixels
    public Point position;
    public Point velocity;
    //Remaining lifetime
    public int lifetime;
    /**
     * Stays fixed while lifetime counts down. MessageQueue divides by it, so it must be positive.
     */
    public int maxLifetime; // max lifetime of the message, used for scaling
    public float scaleFrom = 2.2f; // initial scale of the message
    public float scaleTo = 2.0f; // target scale to scale to
    public float targetScale;
    //String
    public String text;

    public int alpha = 255;

    //Color
    public int colorR, colorG, colorB;

    /**
     * Current drawing scale. MessageQueue.updateMessages recomputes it on each call for messages
     * in its main list.
     */
    public float scale;


    public GameFont font;


    public Message(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float scale) {
        init(text, lifeTime, pos, velocity, red, green, blue, scale);
    }

    public Message(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float currentScale, float targetScale) {
        initWithScales(text, lifeTime, pos, velocity, red, green, blue, currentScale, targetScale);
    }

    /**
     * Disposes only the Points created in init. A second call finds both fields null and does
     * nothing, and isDisposing stops a nested call while the first is still running.
     */
    public void releasePoints() {
        if (isDisposing)
            return;
        isDisposing = true;
        if (position != null) position.dispose();
        position = null;
        if (velocity != null) velocity.dispose();
        velocity = null;

        isDisposing = false;
    }


    public final void init(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float scale) {

        this.text = text;
        this.lifetime = lifeTime;
        this.maxLifetime = lifeTime;

        // New Point objects are built here, so moving the message later changes these objects and
        // not the pos and velocity objects the caller passed in.
        position = new Point(pos);
        this.velocity = new Point(velocity);

        colorB = blue;
        colorG = green;
        colorR = red;

        this.scale = scale;
    }

    public void setFont(GameFont font) {
        this.font = font;
    }


    public final void initWithScales(String text, int lifeTime, Point pos, Point velocity, int red, int green, int blue, float scale, float targetScale) {

        this.text = text;
        this.lifetime = lifeTime;
        this.maxLifetime = lifeTime;

        position = new Point(pos);
        this.velocity = new Point(velocity);

        colorB = blue;
        colorG = green;
        colorR = red;

        this.scale = scale;
        this.scaleFrom = scale;
        this.scaleTo = targetScale;
    }

    public boolean isDisposing = false;

}
