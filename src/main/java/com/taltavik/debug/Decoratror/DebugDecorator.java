/*
 * Keeps a list of decoration entities picked by a world-space box and outlines each one's bounds,
 * shifted by the map's camera position, during the world paint. selectInBox fills the list from
 * the map's active entities, while deactivate and deallocate empty it. Every other callback is
 * empty, so the tool reacts to nothing else. There is one shared instance, made on the first
 * getInstance call, which also puts it in DebugView.views.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Debug tool for the map's decorations: while active it outlines the decorations that the entity
 * editor's box selection last took in.
 */
public class DebugDecorator extends DebugView {
    private static DebugDecorator instance;

    /** Decorations inside the last selection box. */
    public final ArrayList selectedDecorations = new ArrayList();

    public static DebugDecorator getInstance() {
        if (instance == null) instance = new DebugDecorator();
        return instance;
    }

    /** Takes in the decorations whose position lies in the box (world coordinates, either order). */
    public void selectInBox(float minX, float maxX, float minY, float maxY) {
        // The old selection is dropped first, so a call that finds no map leaves the list empty
        // rather than stale.
        selectedDecorations.clear();
        PolygonMap map = PolygonMap.getInstance();
        if (map == null || map.activeEntities == null) return;
        // The corners may come in either order: minX = 100 with maxX = 20 gives left 20 and right
        // 100. The test below is inclusive on all four sides and checks only the entity's
        // position, not its bounds.
        float left = Math.min(minX, maxX), right = Math.max(minX, maxX);
        float top = Math.min(minY, maxY), bottom = Math.max(minY, maxY);
        for (int i = 0; i < map.activeEntities.size(); i++) {
            Entity e = (Entity) map.activeEntities.get(i);
            // Only DecorationPolygon and DecorationAnimation entities can be selected; other
            // active entities are passed over.
            if (!(e instanceof DecorationPolygon) && !(e instanceof DecorationAnimation)) continue;
            if (e.position.x >= left && e.position.x <= right && e.position.y >= top && e.position.y <= bottom) {
                selectedDecorations.add(e);
            }
        }
    }

    @Override
    public void deactivate(Object data) {
        super.deactivate(data);
        // Because the selection is cleared here, reactivating the tool shows no outlines until a
        // new box selection is made.
        selectedDecorations.clear();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float deltaTime) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) return;
        Point offset = map.cameraPosition;
        for (int i = 0; i < selectedDecorations.size(); i++) {
            Entity e = (Entity) selectedDecorations.get(i);
            // Subtracting the camera position turns the entity's world bounds into batch
            // coordinates; width is right minus left and height is bottom minus top.
            Bitmap.drawRect(spriteBatch, e.left - offset.x, e.top - offset.y, e.right - e.left, e.bottom - e.top, 0, 255, 255, 255, 2);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void update() {
    }

    @Override
    public void pointerMoved(int eventType, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
    }

    @Override
    public void pointerDragged() {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onKeyPressed(int keycode, int character) {
    }

    @Override
    public void onKeyReleased(int keycode, int character) {
    }

    @Override
    public void onCommand(String data) {
    }

    @Override
    public void deallocate() {
        selectedDecorations.clear();
    }

    @Override
    public void onResult(int requestCode, String data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {
    }

    @Override
    public void onMessage(String data) {
    }
}
