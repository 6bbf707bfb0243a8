/*
 * Parses a comma-separated command into an event for a target entity. fire sends it as a text or a
 * numeric switch event, depending on whether the third field reads as a number.
 */
package com.taltavik.gamemanager;

public class MusicAction
{
    public int index;
    final public String musicName;
    final public Entity target;
    final public String eventName;
    public String stringValue;
    public float    numericValue;

    public MusicAction(String musicName, Entity target, String command)
    {
        this.musicName = musicName;
        this.target = target;

        // The second field is ignored, and a command with fewer than three fields throws
        // ArrayIndexOutOfBoundsException. For "activate,x,1" numericValue is 1; for
        // "setText,x,Hello" the parse fails and stringValue is "Hello".
        String[] args = command.split(",");
        eventName = args[0];
        try
        {
            numericValue = Float.parseFloat(args[2]);
        }
        catch (NumberFormatException e)
        {
            stringValue = args[2];
        }
    }

    public void fire()
    {
        if(stringValue != null)
            target.onSwitchEvent(null, eventName, stringValue);
        else
            target.onSwitchEvent(null, eventName, numericValue);
    }

    @Override
    public String toString()
    {
        // For numeric actions stringValue is null, so the value prints as "null".
        return musicName + "," + eventName + "," + stringValue;
    }
}
