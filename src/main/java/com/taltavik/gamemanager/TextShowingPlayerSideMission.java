/*
 * A decoration that shows a goal text box only while the current game mode is a boss mode, and
 * otherwise hides itself and its children. The constructor loads its own font and builds a TextBox
 * sized from the first bitmap. update and the other paint hooks are empty, so paint does all the
 * per-frame work: it checks LevelInfo.currentGameMode, swaps in the boss goal box once, and draws
 * the box at the scrolled position. _deallocateClass frees the font, the box and the two texts
 * that onCreatedAllObjects looks up.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {
    public DecorationText missionTextOne;
    public DecorationText missionTextTwo;
    public TextBox missionBox;
    public boolean isDeallocating = false;
    public GameFont font;
    private boolean bossTextBuilt = false;

    public TextShowingPlayerSideMission(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        try {
            // If loading fails, the exception is only printed and font stays null, so the TextBox
            // built next fails when it reads font.lineHeight.
            font =  new GameFont("fonts/dialogueBoxFont/font");
        }catch (IOException ioException){
            ioException.printStackTrace();
        }
        // The box is 1.3 times the first bitmap's width, centred on both axes, at scale 0.8, with
        // line spacing of a fifth of the font's line height. bitmaps must already be filled in by
        // the superclass constructor.
        missionBox = new TextBox(font,(int) ((float)bitmaps[0].getWidth() * 1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 1, 0.8f, (int) (font.lineHeight*0.2f), null, null);
    }

    public final void hideChildren() {
        if (this.childrenList != null) {
            for (int i = 0; i < this.childrenList.size(); i++) {
                this.childrenList.get(i).hide = true;
            }
        }
    }

    public final void onGoalActive(){

    }

    public final void showChildren() {
        if (this.childrenList != null) {
            for (int i = 0; i < this.childrenList.size(); i++) {
                // A child is unhidden only in editor builds and only when it has no hideCondition
                // attribute. Otherwise its hide flag is left as it was.
                if(Game.isEditorBuild && !this.childrenList.get(i).entityMapInfo.attributes.containsKey("hideCondition")){
                    this.childrenList.get(i).hide = false;
                }
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag stops a nested call from deallocating twice. It is cleared at the end, so a
        // later call runs again.
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;

        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;

        if (this.missionBox != null) {
            this.missionBox.release();
        }
        this.missionBox = null;

        if (this.missionTextOne != null) {
            this.missionTextOne._deallocateClass();
        }
        this.missionTextOne = null;

        if (this.missionTextTwo != null) {
            this.missionTextTwo._deallocateClass();
        }
        this.missionTextTwo = null;

        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void update() {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch){

    }
    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point point){

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point){
        // The superclass update is driven from here, because this class's own update is empty.
        super.update();
        GameMode currentGameMode = LevelInfo.currentGameMode;
        if(currentGameMode ==null){
            this.hide = true;
        }else if(currentGameMode.isBossMode ){
            // setText only replaces text, which this drawing path does not read, so the box is
            // rebuilt once with the boss goal lines for drawLines.
            missionBox.setText(("Goal: Defeat Boss").toUpperCase());
            // The rebuild happens once. The flag is never cleared in this class, so later boss
            // frames, including after leaving and re-entering boss mode, reuse the boss box.
            if(!bossTextBuilt){
                missionBox.release();
                missionBox = new TextBox(font,(int) ((float)bitmaps[0].getWidth() * 1.3f), ("Goal: Defeat Boss").toUpperCase(), 1, 1, 0.8f, (int) (font.lineHeight*0.2f), null, null);
                bossTextBuilt = true;
            }
            onGoalActive();
            this.hide = false;
        }else{
            this.hide =true;
        }
        // A hidden frame hides the children and skips drawing. A visible frame calls showChildren
        // every time.
        if(this.hide){
            hideChildren();
            return;
        }
        showChildren();

        // The position is made relative to the scroll point and shifted by 10 on y. drawLines
        // treats this point as the box centre, with scale 1 and opaque colour.
        missionBox.drawLines(polygonSpriteBatch, this.position.x - point.x , this.position.y - point.y +10f, 1,255,165,0,255);
    }

    /**
     * All three checks return true, so the object counts as inside any rect and is always updated.
     */
    @Override
    public boolean isPositionInsideRect(Rect rect){return true;}
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {return true;}
    @Override
    public boolean shouldUpdateObject(Rect rect) {return true;}

    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        // These are fixed entity-map keys. Whatever is stored under them must be a DecorationText,
        // or the cast fails.
        this.missionTextOne = (DecorationText) PolygonMap.entityMap.get("s_DecorationText.60489");
        this.missionTextTwo = (DecorationText) PolygonMap.entityMap.get("s_DecorationText.60492");
    }
}
