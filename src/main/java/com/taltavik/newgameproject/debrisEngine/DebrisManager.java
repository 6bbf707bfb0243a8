/*
 * Keeps one map from trigger names to lists of attachment names. addDebris fills the map while
 * events are read, and spawnDebris reads it to turn each matching region attachment now on the
 * skeleton into a Debris entity in the PolygonMap. The two calls share only that map, so
 * spawnDebris finds nothing for a name until addDebris has registered it.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Pieces that break off an object. Each "debris" event of the object's skeleton names, in its
 * string, the attachments that fly off (comma-separated; "name:piece1,piece2" ties the pieces to
 * a trigger name, else every piece is its own trigger). spawnDebris(name) throws the pieces of that
 * name from where their slots are drawn now.
 */
public class DebrisManager {
    /**
     * Values are Array<String> lists keyed by trigger name. Lists only grow, so adding the same
     * description twice lists its pieces twice, and each piece is then thrown twice.
     */
    private final DictionaryKeyValue piecesByName = new DictionaryKeyValue();

    public void addDebris(String description, Animation animation) {
        if (description == null || description.isEmpty()) return;
        String trigger = null;
        String list = description;
        // Only the first colon splits. With "door:a,b" the trigger is "door" and the list is
        // "a,b". Without a colon the trigger stays null, so each piece becomes its own key.
        int colon = description.indexOf(':');
        if (colon >= 0) {
            trigger = description.substring(0, colon).trim();
            list = description.substring(colon + 1);
        }
        for (String piece : list.split(",")) {
            piece = piece.trim();
            // Drops the empty entries that stray commas leave, such as the tail of "a,b,".
            if (piece.isEmpty()) continue;
            String key = trigger != null ? trigger : piece;
            Array<String> pieces = (Array<String>) piecesByName.get(key);
            if (pieces == null) {
                pieces = new Array<>();
                piecesByName.put(key, pieces);
            }
            pieces.add(piece);
        }
    }

    public void spawnDebris(String name, Animation animation) {
        Array<String> pieces = (Array<String>) piecesByName.get(name);
        // Unknown names and animations without a Spine skeleton spawn nothing.
        if (pieces == null || animation == null || animation.spineSkeleton == null) return;
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        for (String piece : pieces) {
            // Every slot is checked for every piece. A name shown on several slots spawns one
            // Debris per slot, and a piece whose slot shows no region attachment spawns none.
            for (Slot slot : skeleton.getSlots()) {
                Attachment attachment = slot.getAttachment();
                if (!(attachment instanceof RegionAttachment) || !attachment.getName().equals(piece)) continue;
                RegionAttachment region = (RegionAttachment) attachment;
                TextureRegion texture = region.getRegion();
                // The size uses the absolute world scale, so a mirrored bone still gives positive
                // sizes: a 40x20 region on a bone scaled -1.5 gives 60x30.
                Debris debris = new Debris(texture, slot.getBone().getWorldX(), slot.getBone().getWorldY(),
                        region.getWidth() * Math.abs(slot.getBone().getWorldScaleX()),
                        region.getHeight() * Math.abs(slot.getBone().getWorldScaleY()),
                        slot.getBone().getWorldRotationX(), animation.entity);
                PolygonMap.getInstance().addEntity(debris);
            }
        }
    }
}
