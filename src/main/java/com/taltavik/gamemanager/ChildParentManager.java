/*
 * Keeps static references to the current entity list and name map, and uses the map to attach
 * entities to the parents named in their map data. linkParents stores the list and map first,
 * since linkParent looks parents up in that map; it then links entities, then missiles, then
 * emitters, and finally lets Lights link its own children.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ChildParentManager {
    public static ArrayList entities;
    public static DictionaryKeyValue entityByName;

    /**
     * Only drops the references; deallocateEntities is the variant that also calls
     * _deallocateClass on entities found in the map.
     */
    public static void deallocate() {
        entities = null;
        entityByName = null;
    }

    public static void deallocateEntities() {
        Iterator k;

        entities = null;
        if (entityByName != null) {
            k = entityByName.keyIterator();
            while (k.hasNext()) {
                if (entityByName.get(k.next()) != null)
                    ((Entity) entityByName.get(k.next()))._deallocateClass();
            }
            // The map is cleared before being dropped, so other holders of the same map also see
            // it empty.
            entityByName.clear();
        }
        entityByName = null;
    }

    //connect parents and children together.
    public static void linkParents(ArrayList entities, DictionaryKeyValue entityByName, ArrayList missiles, DictionaryKeyValue emittersByName) {
        ChildParentManager.entities = entities;
        ChildParentManager.entityByName = entityByName;

        for (int i = 0; i < entities.size(); i++) {
            Entity en = (Entity) entities.get(i);
            // Null slots in the lists are skipped.
            if (en == null) continue;
            linkParent(en);
        }
        for (int i = 0; i < missiles.size(); i++) {
            Entity en = (Entity) missiles.get(i);
            if (en == null) continue;
            linkParent(en);
        }
        Iterator keys = emittersByName.keyIterator();
        while (keys.hasNext()) {
            Entity en = (Entity) emittersByName.get((String) keys.next());
            linkParent(en);
        }

        Lights.linkChildEntities(entityByName);
    }

    public static void linkParent(Entity e) {
        if (e.parentNameFromMap == null) {
            return;
        }

        Entity parentTemp = (Entity) entityByName.get(e.parentNameFromMap);
        // An entity whose parent has its own name is not linked to itself.
        if (parentTemp != null && parentTemp.name.equals(e.name)) {
            return;
        }
        // The parent must exist and have an ID other than -1; otherwise an error is logged and the
        // entity stays unlinked.
        if ((parentTemp != null) && (parentTemp.ID != -1)) {
            parentTemp.addChild(e);
            Debug.log("" + e + " added as child for " + e.parent);
        } else Debug.logLevel("NO PARENT FOUND WITH NAME " + e.parentNameFromMap, Debug.LOG_ERROR);
    }
}
