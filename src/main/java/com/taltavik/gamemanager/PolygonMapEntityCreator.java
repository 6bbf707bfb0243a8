/*
 * Five callbacks, each given the map entry's properties as string pairs; for custom and GUI
 * entries the type argument names the entry kind.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game's side of map loading: PolygonMap hands it each map entry it does not build itself,
 * and tells it of every entity and collider it has built.
 */
public interface PolygonMapEntityCreator
{
    void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> properties);

    void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> properties, String type);

    void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> properties, String type);

    void onEntityCreatedEvent(PolygonMap map, Entity entity);

    /**
     * Unlike the other callbacks, this one receives no map.
     */
    void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> properties);
}
