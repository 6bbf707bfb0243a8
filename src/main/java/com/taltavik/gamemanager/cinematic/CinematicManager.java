/*
 * Holds every registered cinematic in static state: a map from UID to cinematic, a subset flagged
 * keepAlive, an update list that drives per-frame work, and one cinematic picked for debugging.
 * Either init or the first registerCinematic creates the three collections, so every other method
 * except the two deallocators and onKeyEvent needs one of them to have run. addToUpdateList and
 * removeFromUpdateList decide what updateCinematics and paintUpdateList visit, while
 * notifyCreatedAllObjects, paintAllCinematics and selectCinematicAt walk the whole UID map.
 * deallocate only drops the collections; deallocateAllCinematics also calls _deallocateClass on
 * entries first.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CinematicManager {

    /**
     * Keys are UIDs, read back as int by the methods that walk keys(), so they must be Integer
     * values.
     */
    public static DictionaryKeyValue cinematicsByUid;
    /**
     * Per-frame work list, visited by index in insertion order by updateCinematics and
     * paintUpdateList.
     */
    public static ArrayList updateList;
    /**
     * Holds only cinematics whose keepAlive flag was set when registerCinematic ran.
     */
    public static DictionaryKeyValue keepAliveCinematics;
    /**
     * Set by selectCinematicAt and toggled by onKeyEvent.
     */
    public static Cinematic selectedCinematic;

    public static void deallocateAllCinematics() {
        if (keepAliveCinematics != null) {
            Iterator iter = keepAliveCinematics.keyIterator();
            while (iter.hasNext()) {
                if (keepAliveCinematics.get(iter.next()) != null) ((Cinematic) keepAliveCinematics.get(iter.next()))._deallocateClass();
            }
            keepAliveCinematics.clear();
        }
        keepAliveCinematics = null;

        if (cinematicsByUid != null) {
            Iterator iter = cinematicsByUid.keyIterator();
            while (iter.hasNext()) {
                if (cinematicsByUid.get(iter.next()) != null) ((Cinematic) cinematicsByUid.get(iter.next()))._deallocateClass();
            }
            cinematicsByUid.clear();
        }
        cinematicsByUid = null;

        if (selectedCinematic != null) selectedCinematic._deallocateClass();
        selectedCinematic = null;

        if (updateList != null) {
            for (int cCntr = 0; cCntr < updateList.size(); cCntr++) {
                if (updateList.get(cCntr) != null) ((Cinematic) updateList.get(cCntr))._deallocateClass();
            }
            updateList.clear();
        }
        updateList = null;
    }

    /**
     * No duplicate check happens here, and updateList must already exist, so init or
     * registerCinematic has to come first.
     */
    public static void addToUpdateList(Cinematic c) {
        updateList.add(c);
    }

    public static void registerCinematic(Cinematic c) {
        // Lazy creation covers registration before init, keep-alive cinematics included.
        if (cinematicsByUid == null) {
            cinematicsByUid = new DictionaryKeyValue();
            updateList = new ArrayList<>();
            keepAliveCinematics = new DictionaryKeyValue();
        }

        // Both maps use the same getUID() key, so the keep-alive map stays a subset of
        // cinematicsByUid.
        cinematicsByUid.put(c.getUID(), c);
        if (c.keepAlive) {
            keepAliveCinematics.put(c.getUID(), c);
        }
    }

    public static void removeFromUpdateList(Cinematic c) {
        updateList.remove(c);
    }

    /**
     * Unlike deallocateAllCinematics, the entries are not passed to _deallocateClass, and
     * selectedCinematic is left as it is.
     */
    public static void deallocate() {
        if (keepAliveCinematics != null) keepAliveCinematics.clear();
        keepAliveCinematics = null;

        if (cinematicsByUid != null) cinematicsByUid.clear();
        cinematicsByUid = null;
        if (updateList != null) updateList.clear();
        updateList = null;

    }

    /**
     * Replaces any existing collections with empty ones without deallocating what they held.
     */
    public static void init() {
        cinematicsByUid = new DictionaryKeyValue();
        updateList = new ArrayList<>();
        keepAliveCinematics = new DictionaryKeyValue();
    }

    public static void onKeyEvent(int key) {
        // key code 154 toggles the selected cinematic on or off
        if (key == 154) {
            if (selectedCinematic != null) {
                if (selectedCinematic.isActive) selectedCinematic.deactivate();
                else selectedCinematic.activate();
            }
        }
    }

    /**
     * Every registered cinematic gets createdAllObjects once, in key order; a null entry would
     * throw here.
     */
    public static void notifyCreatedAllObjects() {
        Object[] keys = cinematicsByUid.keys();

        for (int cCntr = 0; cCntr < keys.length; cCntr++) {
            int key = (int) (keys[cCntr]);
            Cinematic c = (Cinematic) cinematicsByUid.get(key);

            c.createdAllObjects();
        }
    }

    /**
     * Only cinematics added via addToUpdateList are painted, unlike paintAllCinematics, which
     * paints every registered one.
     */
    public static void paintUpdateList(PolygonSpriteBatch g, Point p) {
        for (int cCntr = 0; cCntr < updateList.size(); cCntr++) {
            Cinematic c = (Cinematic) updateList.get(cCntr);
            c.paint(g, p);
        }
    }

    public static void paintAllCinematics(PolygonSpriteBatch g, Point p) {
        Object[] keys = cinematicsByUid.keys();

        for (int cCntr = 0; cCntr < keys.length; cCntr++) {
            int key = (int) (keys[cCntr]);
            Cinematic c = (Cinematic) cinematicsByUid.get(key);

            c.paint(g, p);
        }
    }

    /**
     * Turns the screen point into world space as camera offset plus screen value divided by zoom,
     * e.g. camera X 100, zoom 2, x 50 gives 100 + 25 = 125, then tests each cinematic's bounds.
     */
    public static void selectCinematicAt(int key, float x, float y) {
        Cinematic c;
        Object[] cArr = cinematicsByUid.values();

        float xOffset = CameraController.getX();
        float scaleFactor = GameManager.camera.getZoomScale();
        x = xOffset + (x * 1f / scaleFactor);

        float yOffset = CameraController.getY();
        scaleFactor = GameManager.camera.getZoomScale();
        y = yOffset + (y * 1f / scaleFactor);

        for (int cCntr = 0; cCntr < cArr.length; cCntr++) {
            c = (Cinematic) cArr[cCntr];

            // Strict comparisons mean a point exactly on an edge misses; when bounds overlap, the
            // last hit in values() order becomes the selection.
            if (((c.left < x) && (c.right > x)) &&
                    ((c.top < y) && (c.bottom > y))) {
                // The previous selection gets isDebugHidden cleared so only the new one carries
                // the flag.
                if (selectedCinematic != null) selectedCinematic.isDebugHidden = false;
                selectedCinematic = c;
                selectedCinematic.isDebugHidden = true;
            }
        }
    }

    public static void updateCinematics() {
        for (int cCntr = 0; cCntr < updateList.size(); cCntr++) {
            Cinematic c = (Cinematic) updateList.get(cCntr);

            // Only activateOnStart cinematics are culled by the camera rect; sleep runs once, on
            // the first skipped frame after an updated one, and wakeUp runs once when updating
            // resumes, while any other cinematic updates every frame.
            if (c.activateOnStart && (!c.shouldUpdateObject(PolygonMap.cameraRect))) {
                if (c.wasUpdatedLastFrame()) c.sleep();
                continue;
            } else if (!c.wasUpdatedLastFrame()) c.wakeUp();

            ((Cinematic) updateList.get(cCntr)).update();
        }
    }
}
