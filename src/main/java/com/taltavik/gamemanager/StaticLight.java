/*
 * Adds nothing to DecorationPolygon: the constructor only hands the map entry to the parent, so
 * all data and drawing come from there.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light that does not move: a textured polygon from the map, drawn like any decoration
 * polygon and kept with the map's static entities.
 */
public class StaticLight extends DecorationPolygon
{
    public StaticLight(EntityMapInfo entityMapInfo)
    {
        super(entityMapInfo);
    }
}
