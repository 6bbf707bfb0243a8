package com.taltavik.gamemanager;

import static org.junit.Assert.assertNull;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.Test;

/** A view change (ViewGameplay.deallocate, as on a restart after death) frees the map's entities. */
public class ChildParentManagerTest {
    @Test
    public void everyLinkedEntityIsDeallocated() {
        ArrayList entities = new ArrayList();
        DictionaryKeyValue byName = new DictionaryKeyValue();
        for (String name : new String[]{"a", "b", "c"}) {
            Player p = new Player(null);
            p.name = name;
            p.entityMapInfo = new EntityMapInfo();
            entities.add(p);
            byName.put(name, p);
        }
        ChildParentManager.entityByName = byName;

        ChildParentManager.deallocateEntities();

        for (int i = 0; i < entities.size(); i++) assertNull(((Entity) entities.get(i)).entityMapInfo);
        assertNull(ChildParentManager.entityByName);
    }
}
