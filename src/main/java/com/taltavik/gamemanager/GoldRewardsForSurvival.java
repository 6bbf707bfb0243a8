/*
 * A decoration that shows its children only in some game modes. Each update derives hide from
 * LevelInfo.currentGameMode and copies it to every child. Its own entity and GUI painting do
 * nothing, and it reports itself inside every rect, so it keeps updating wherever the camera is.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

public class GoldRewardsForSurvival extends DecorationImage {

    public GoldRewardsForSurvival(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void paint(PolygonSpriteBatch glg, Point cameraPosition) {
        super.update();
    }

    @Override
    public void update() {
        // Hidden when there is no mode, in challenge modes and in the modes with ids 1001 and
        // 1008; shown in every other mode.
        if(LevelInfo.currentGameMode == null) {
            hide = true;
        }
        else if(LevelInfo.currentGameMode.isChallenge) {
            hide = true;
        }
        else{
            if (LevelInfo.currentGameMode.id == 1001) {
                hide = true;
            } else if (LevelInfo.currentGameMode.id == 1008) {
                hide = true;
            }
            else {
                hide = false;
            }
        }
        setChildrenHidden(hide);
    }

    /**
     * Changes only direct children, and does nothing when there is no child list.
     */
    public final void setChildrenHidden(boolean b) {
        if(childrenList != null){
            for(int i=0;i<childrenList.size();i++){
                Entity child = childrenList.get(i);
                child.hide = b;
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

    }

    @Override
    public void paintEntity(PolygonSpriteBatch glg, Point cameraPosition) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch glg) {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
}
