/*
 * Checks that ChildParentManager.deallocateEntities releases every entity registered in its static
 * entityByName map, however many there are, and then drops the map itself.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertNull;

import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Test;

/** A view that leaves a loaded map releases the map's named entities (DeallocateStatic). */
public class ChildParentManagerTest {

    @Test
    public void eachNamedEntityIsReleasedWhateverTheirCount() {
        Entity[] entities = {new InvalidEntity(), new InvalidEntity(), new InvalidEntity()};
        DictionaryKeyValue byName = new DictionaryKeyValue();
        // Keys entity0 to entity2 are distinct, so all three entities sit in the map.
        for (int i = 0; i < entities.length; i++) byName.put("entity" + i, entities[i]);
        ChildParentManager.entityByName = byName;

        ChildParentManager.deallocateEntities();

        // A released entity is recognised by its position having been set to null.
        for (Entity entity : entities) assertNull("released", entity.position);
        assertNull(ChildParentManager.entityByName);
    }
}
