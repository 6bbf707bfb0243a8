/*
 * A plain bean: each field has a getter and a setter, and none of them checks or converts its
 * value. The -999 and "---" markers therefore pass through unchanged, and the code that reads a
 * rule must test for them itself. actorId keeps the map id the rule came from, while entity stays
 * null until setEntity is called.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a Switch_v2: the actor it acts on (by map id, resolved to the entity once the map
 * is loaded), the attribute it sets, and the value or string sent when the switch turns on and
 * off. -999 marks "no value" and "---" marks "no string".
 */
public class SwitchRule_v2
{
    public String actorId;
    /**
     * Null until setEntity is called, so code that reads the rule before the actor is resolved
     * gets null here.
     */
    public Entity entity;
    public String attribute;
    /**
     * An unassigned float holds 0, not the -999 marker.
     */
    public float activateValue;
    public float deactivateValue;
    /**
     * An unassigned string is null, not the "---" marker.
     */
    public String activateString;
    public String deactivateString;

    public String getActorId()
    {
        return actorId;
    }

    public void setActorId(String actorId)
    {
        this.actorId = actorId;
    }

    public Entity getEntity()
    {
        return entity;
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }

    public float getActivateValue()
    {
        return activateValue;
    }

    public void setActivateValue(float activateValue)
    {
        this.activateValue = activateValue;
    }

    public float getDeactivateValue()
    {
        return deactivateValue;
    }

    public void setDeactivateValue(float deactivateValue)
    {
        this.deactivateValue = deactivateValue;
    }

    public String getActivateString()
    {
        return activateString;
    }

    public void setActivateString(String activateString)
    {
        this.activateString = activateString;
    }

    public String getDeactivateString()
    {
        return deactivateString;
    }

    public void setDeactivateString(String deactivateString)
    {
        this.deactivateString = deactivateString;
    }
}
