/*
 * Groups levels by world id with a linear search over the areas built so far. Areas come out in
 * the order their first level appears, and each keeps its levels in list order. The result lives
 * in the static areas list, which init replaces as a whole.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;

/**
 * The levels of one world (area), in the order LevelInfo holds them. init rebuilds the areas from
 * LevelInfo.levels each time the levels are loaded.
 */
public class AreaInfo {
    public static ArrayList areas = new ArrayList();

    public String worldId;
    public ArrayList levels = new ArrayList();

    public AreaInfo(String worldId) {
        this.worldId = worldId;
    }

    public static void init() {
        // A new list on every call, so loading the levels again does not duplicate areas. With no
        // levels the list stays empty.
        areas = new ArrayList();
        if (LevelInfo.levels == null) {
            return;
        }
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            Level level = (Level) LevelInfo.levels.get(i);
            AreaInfo area = null;
            for (int j = 0; j < areas.size(); j++) {
                AreaInfo candidate = (AreaInfo) areas.get(j);
                // Null world ids match each other, so such levels share one area.
                if (candidate.worldId == null ? level.getWorldId() == null : candidate.worldId.equals(level.getWorldId())) {
                    area = candidate;
                    break;
                }
            }
            if (area == null) {
                area = new AreaInfo(level.getWorldId());
                areas.add(area);
            }
            area.levels.add(level);
        }
    }
}
