/*
 * Shows the player's saved best per level as a one-row board under a title. getLevelScores builds
 * each board lazily from PlayerDataManager and caches it in levelScores. setNewBest and
 * fetchScores empty that cache so the next call rebuilds it. drawBackground places everything at
 * the tab's current offset, so the text slides with the tab.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The leaderboard tab of TabbedViewBase (index 2). The game keeps no online board, so each
 * level's board is built from the scores saved on this device (PlayerDataManager): a level with a
 * recorded score has one row, the player's own best; a level without one has no board (null).
 * fetchPending asks for the boards to be rebuilt the next time the tab is entered.
 */
public class ViewLeaderBoard extends GameView {

    /**
     * Read on entering the view and on every update while active; fetchScores clears it.
     */
    public static boolean fetchPending;
    /**
     * Set through setNewBest and cleared whenever the tab is entered.
     */
    public static boolean newBest;
    /**
     * Level index -> ArrayList of LeaderBoardInfoScore, best first.
     */
    public static DictionaryKeyValue levelScores = new DictionaryKeyValue();

    public TabbedViewBase parentView;

    public ViewLeaderBoard(TabbedViewBase parent) {
        super();
        parentView = parent;
        // Shares the parent's id, which getViewType reports.
        viewId = parent.viewId;
    }

    /**
     * The board of a level, best first, or null when the level has no recorded score.
     */
    public static ArrayList getLevelScores(int level) {
        ArrayList scores = (ArrayList) levelScores.get(level);
        if (scores != null) return scores;
        // Nothing is cached while scores are missing, so a later call after they load still builds
        // the board.
        if (PlayerDataManager.topScores == null) return null;
        int best = PlayerDataManager.getTopScore(level);
        // A best of zero or less counts as no score and is not cached either.
        if (best <= 0) return null;
        scores = new ArrayList();
        // Always a single row ranked 1, holding the player's own name and best.
        scores.add(new LeaderBoardInfoScore(1, PlayerDataManager.getPlayerName(), best));
        levelScores.put(level, scores);
        return scores;
    }

    /**
     * The board of the level that posts to this leaderboard id, or null when no level does.
     */
    public static ArrayList getLevelScores(String leaderboardId) {
        // A null level list, or no level with a matching id, gives null; a null leaderboardId
        // never matches.
        for (int i = 0; LevelInfo.levels != null && i < LevelInfo.levels.size(); i++) {
            Level level = (Level) LevelInfo.levels.get(i);
            if (leaderboardId != null && leaderboardId.equals(level.getLeaderboardId())) {
                return getLevelScores(level.getIndex());
            }
        }
        return null;
    }

    public static void setNewBest(boolean isNewBest) {
        newBest = isNewBest;
        // The cached boards no longer hold the new best.
        levelScores.clear();
    }

    public static void fetchScores() {
        // Only empties the cache; the boards are rebuilt lazily by the next getLevelScores call
        // during drawing.
        levelScores.clear();
        fetchPending = false;
    }

    public float getOffsetX() {
        // Without a controller the tab draws as if settled at 0.
        return tabViewController != null ? tabViewController.getOffsetX(this) : 0;
    }

    @Override
    public int getViewType() {
        return viewId;
    }

    @Override
    public void onEnterView() {
        super.onEnterView();
        // A pending refresh is served on entry, so the tab never shows boards cached from before
        // the request.
        if (fetchPending) fetchScores();
        newBest = false;
        isActive = true;
    }

    @Override
    public void onExitView() {
        super.onExitView();
        isActive = false;
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
        GameFont font = Game.hudFont;
        if (font == null) return;
        // The horizontal centre of this tab's slot; it moves with the controller's scroll.
        float x = getOffsetX() + GameManager.designWidth / 2f;
        float y = GameManager.designHeight * 0.2f;
        String title = "LEADERBOARD";
        font.drawString(title, g, x - font.stringWidth(title) / 2f, y, 255, 255, 255, 255, 1);
        y += font.lineHeight() * 2;
        if (PlayerDataManager.topScores == null) return;
        // Levels are listed in whatever order the dictionary returns its keys; each key is cast to
        // Integer.
        Object[] levels = PlayerDataManager.topScores.keys();
        for (int i = 0; i < levels.length; i++) {
            int level = (Integer) levels[i];
            ArrayList scores = getLevelScores(level);
            if (scores == null) continue;
            for (int j = 0; j < scores.size(); j++) {
                LeaderBoardInfoScore row = (LeaderBoardInfoScore) scores.get(j);
                // Levels are stored from 0 and shown from 1: level 0 reads "LEVEL 1".
                String line = "LEVEL " + (level + 1) + "   " + row.rank + ". " + row.name + "   " + row.score;
                // Drawn at scale 0.8, so half the unscaled width times 0.8 centres the line on x.
                font.drawString(line, g, x - font.stringWidth(line) / 2f * 0.8f, y, 255, 255, 255, 255, 0.8f);
                y += font.lineHeight();
            }
        }
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void render(PolygonSpriteBatch g, float dt) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch g) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {
        parentView = null;
    }

    @Override
    public void updateView() {
        // Picks up a request made while the tab is already showing.
        if (fetchPending && isActive) fetchScores();
    }

    @Override
    public void onCommand(int id, String params) {
    }

    @Override
    public void onActivityResult(int id, int replyId, String[] params) {
    }
}
