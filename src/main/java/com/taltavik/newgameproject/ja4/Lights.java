/*
 * Static lighting: light entities and textured light meshes are drawn additively into an
 * off-screen frame buffer, which is first cleared to the current ambient colour. That buffer is
 * then multiplied over the scene. The ambient colour is three current channels that lerpColors
 * eases toward three target channels. Switch handlers set the targets, and a cached copy lets
 * lights come back on at the last chosen colour. initLights must run before the lists or buffer
 * are used. beginLightPass binds the buffer and unbindAndClear releases it. Dynamic entities and
 * regions are queued per frame and cleared at the end of paint.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GridCell;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;

public class Lights
{
    /**
     * Holds one textured triangle mesh queued for the light pass. The vertex and index arrays are
     * copied, so later changes to the caller's arrays do not alter a queued region.
     */
    public static class LightRegion{
        public Texture texture;
        public float[] vertices;
        public int vertexCount;
        public short[] indices;
        public int indexCount;

        public LightRegion(Texture t, float[] v, int vC, short[] i, int iC)
        {
            texture = t;
            vertices = new float[v.length];
            System.arraycopy(v, 0, vertices, 0, v.length);
            vertexCount = vC;
            indices = new short[i.length];
            System.arraycopy(i, 0, indices, 0, i.length);
            indexCount = iC;
        }
    }

    public static TextureRegion frameBufferRegion;
    /**
     * Ambient channels used to clear the light buffer, eased toward the targets by lerpColors. A
     * value of 1 in every channel leaves the scene unchanged when the buffer is multiplied over
     * it.
     */
    public static float currentRed = 1;
    public static float currentGreen = 1;
    public static float currentBlue = 1;

    public static Bitmap lightBitmap;
    public static FrameBuffer frameBuffer;

    /**
     * Set while fading back to full light and cleared by checkLightsSettled. While it is set, the
     * single-channel ambient setters put the live targets back to 1.
     */
    public static boolean fadingOut;
    public static boolean lightsEnabled;

    public static TextureRegion screenRegion;

    public static ArrayList mapLightEntities;
    public static ArrayList dynamicLightEntities;
    public static ArrayList lightRegions;

    public static float totalCount;
    public static float renderedCount;

    /**
     * Interpolation factor passed to Utility.lerp on every lerpColors call. Immediate switch
     * handlers set it to 1. Lerped handlers set it to 0.04 when it is currently 0 or 1.
     */
    public static float lerpSpeed = 0.08f;

    public static float targetRed;
    public static float targetGreen;
    public static float targetBlue;

    /**
     * UIDs painted in this pass, so an entity registered in several grid cells is drawn only once.
     */
    public static DictionaryKeyValue paintedEntities;

    /**
     * The last explicitly chosen ambient target, restored when lights are switched back on.
     */
    public static float cachedRed;
    public static float cachedGreen;
    public static float cachedBlue;

    /**
     * Set when a frame buffer cannot be created. After that, the toggle and lerp paths put the
     * targets to 1.
     */
    public static boolean renderFailed;

    public static void beginLightPass()
    {
        frameBuffer.begin();

        // Clearing to the current ambient colour gives every pixel its base light level before
        // lights are added on top.
        Gdx.gl.glClearColor(currentRed, currentGreen, currentBlue, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public static void unbindAndClear(){
        FrameBuffer.unbind();
        Bitmap.clearScreen(ColorRGBA.BLACK);
    }

    public static void setLightTargetAndEnable(float f){
        lightsEnabled = true;

        // A level of exactly 1 means no darkening, so the targets go to 1 and neither the current
        // values nor the cache change.
        if (renderFailed || f == 1){
            setTargetsToOne();
            return;
        }

        // The current channels restart from 1 before the new target is set and cached; for
        // example, f = 0.3 caches (0.3, 0.3, 0.3).
        resetAll();
        setTargetBrightness(f);
        cacheTargets();
    }

    public static void setTargetBrightness(float brightness){
        targetBlue = brightness;
        targetGreen = brightness;
        targetRed = brightness;
    }

    public static void resetAll(){
        currentBlue = 1;
        currentGreen = 1;
        currentRed = 1;
        targetBlue = 1;
        targetGreen = 1;
        targetRed = 1;
    }

    public static void recreateBuffers(){
        // Does nothing before initLights has created a buffer, or while the viewport has zero
        // width or height.
        if (frameBuffer == null || GameManager.camera.gameViewport.getScreenWidth() == 0 || GameManager.camera.gameViewport.getScreenHeight() == 0)
            return;

        // The old buffer is disposed first. If creating the new one throws, renderFailed is set
        // and frameBuffer stays null.
        frameBuffer.dispose();

        try {
            frameBuffer = null;
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, GameManager.camera.gameViewport.getScreenWidth(), GameManager.camera.gameViewport.getScreenHeight(), false);
            frameBufferRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), frameBuffer.getWidth(), frameBuffer.getHeight());
            frameBufferRegion.flip(false, false);
            // The screen region keeps a fixed 1280x720 size whatever size the new buffer has.
            screenRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), 1280, 720);
            screenRegion.flip(false, false);
        } catch (Exception e) {
            renderFailed = true;
            e.printStackTrace();
        }
    }

    public static void linkChildEntities(DictionaryKeyValue entitiesByName) {
        for (int i = 0; i < mapLightEntities.size(); i++) {
            Entity child = (Entity) mapLightEntities.get(i);
            if (child.parentNameFromMap == null)
                continue;
            Entity parent = (Entity) entitiesByName.get(child.parentNameFromMap);
            // A child is linked when its map parent name resolves to an entity with a different
            // name and an ID other than -1. A missing parent is logged and skipped. A parent with
            // the same name as the child is skipped without a log.
            if (parent == null || !parent.name.equals(child.name)) {

                if (parent == null || parent.ID == -1) {
                    Debug.logWithLevel("NO PARENT FOUND WITH NAME " + child.parentNameFromMap, (short) 2);
                    continue;
                }

                parent.addChild(child);
                Debug.log(child + " added as child for " + child.parent);

            }

        }
    }

    public static void onSwitchFloat(Switch_v2 aSwitch, String functionName, float value) {
        switch (functionName) {
            case "toggleLightsWithTarget":
                setLerpSpeed(1.0f);
                setLightTargetAndEnable(value);
                break;
            case "lerpToggleLightsWithTarget":
                // Only a speed of 0 or 1 is replaced with 0.04, so a custom speed set earlier
                // through setLerpSpeed is kept for the fade.
                if (lerpSpeed == 0 || lerpSpeed == 1)
                    setLerpSpeed(0.04f);
                lerpToLightLevel(value);
                // The value is turned into "v-v-v", e.g. 0.5 gives "0.5-0.5-0.5". Unless rendering
                // failed, this sets and caches all three targets to the level.
                if (!renderFailed)
                    setAmbientColorFromString(value+"-"+value+"-"+value);
                break;
            case "setLerpSpeed":
                setLerpSpeed(value);
                break;
            case "setAmbientColorR":
                setAmbientRed(value);
                break;
            case "setAmbientColorG":
                setAmbientGreen(value);
                break;
            case "setAmbientColorB":
                setAmbientBlue(value);
                break;
        }
    }

    public static void onSwitchString(Switch_v2 aSwitch, String functionName, String value) {
        switch (functionName) {
            case "toggleLights":
                setLerpSpeed(1.0f);
                toggleLightsImmediate(value);
                break;
            case "lerpToggleLights":
                if (lerpSpeed == 0 || lerpSpeed == 1)
                    setLerpSpeed(0.04f);
                setLightsEnabledLerpFromString(value);
                break;
            case "setAmbientColor":
                setAmbientColorFromString(value);
                break;
        }
    }

    public static void enableRuntimeLight(Entity owner) {
        owner.hasRunTimeLight = true;
    }

    public static void addLightRegion(Texture texture, float[] verts, int vertexCount, short[] triangles, int triangleCount) {
        // Regions and dynamic entities are queued only while lights are enabled. Each paint drains
        // and clears both queues.
        if (!lightsEnabled) return;
        LightRegion light = new LightRegion(texture, verts, vertexCount, triangles, triangleCount);
        lightRegions.add(light);
    }

    public static void addLightEntity(Entity entity) {
        if(!lightsEnabled) return;
        dynamicLightEntities.add(entity);
    }

    public static void paint(PolygonSpriteBatch spriteBatch) {
        if (!lightsEnabled)
            return;

        // Cleared on every pass, so duplicates are caught only within a single frame.
        paintedEntities.clear();

        spriteBatch.begin();

        // Additive blending: each light adds its colour on top of the ambient clear colour in the
        // buffer.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        spriteBatch.setProjectionMatrix(GameManager.camera.gameCamera.combined);

        Entity currentEntity;
        renderedCount = 0;
        totalCount = 0;

        Point offset = PolygonMap.getInstance().cameraPosition;

        // Only cells listed in farCellIds are visited. If that list is null, only dynamic entities
        // and regions are drawn.
        int[] cellIds = PolygonMap.farCellIds;
        if (cellIds != null) {
            for (int cell : cellIds){
                GridCell gridCell = PolygonMap.getInstance().grid.getCell(cell);

                for (int i = 0; i < gridCell.getOtherEntityCount(); i++) {
                    currentEntity = gridCell.getOtherEntity(i);

                    // Skips entities outside the paint rectangle and entities already drawn from
                    // another cell.
                    if (!currentEntity.areObjectBoundsInsideRect(PolygonMap.paintRect) || paintedEntities.containsKey(currentEntity.UID))
                        continue;

                    ++renderedCount;
                    currentEntity.paint(spriteBatch, offset);

                    paintedEntities.put(currentEntity.UID, 1);
                }

                // Entities registered in the cell by UID go through the same bounds and duplicate
                // checks.
                DictionaryKeyValue uids = gridCell.getUidEntities();
                Iterator iterator = uids.keyIterator();
                while (iterator.hasNext()) {
                    currentEntity = (Entity) uids.get(iterator.next());

                    if (!currentEntity.areObjectBoundsInsideRect(PolygonMap.paintRect) || paintedEntities.containsKey(currentEntity.UID))
                        continue;

                    ++renderedCount;

                    currentEntity.paint(spriteBatch, offset);
                    paintedEntities.put(currentEntity.UID, 1);
                }
            }
        }

        // Dynamic entities and regions skip the bounds and duplicate checks, are drawn at full 255
        // colour and alpha, and count toward both totalCount and renderedCount.
        for (int i = 0; i < dynamicLightEntities.size(); i++) {
            currentEntity = (Entity) dynamicLightEntities.get(i);
            ++renderedCount;
            currentEntity.paintLights(spriteBatch, offset,255,255, 255, 255);
            ++totalCount;
        }

        for (int i = 0; i < lightRegions.size(); i++){
            ++renderedCount;
            LightRegion light = (LightRegion) lightRegions.get(i);
            spriteBatch.draw(light.texture, light.vertices, 0, light.vertexCount, light.indices, 0, light.indexCount);
            ++totalCount;
        }

        // The per-frame queues are emptied, so anything that should stay lit must be added again
        // every frame.
        lightRegions.clear();
        dynamicLightEntities.clear();
        spriteBatch.end();

    }

    public static void initLights() {
        lightRegions = new ArrayList();
        mapLightEntities = new ArrayList();
        dynamicLightEntities = new ArrayList();
        paintedEntities = new DictionaryKeyValue();

        renderFailed = false;
         try {
            // The buffer starts at 1280x720; recreateBuffers later resizes it to the viewport.
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 1280, 720, false);

            frameBufferRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), 1280, 720);
             frameBufferRegion.flip(false, false);

             screenRegion = new TextureRegion(frameBuffer.getColorBufferTexture(), 1280, 720);

             screenRegion.flip(false, false);

         } catch (Exception e) {
            renderFailed = true;
             e.printStackTrace();
         }
    }

    public static void paintAmbient(PolygonSpriteBatch spriteBatch) {

        // Only red is tested: when red is 0.9 or above, nothing is composited, whatever the green
        // and blue values are.
        if (!lightsEnabled || !(currentRed < 0.9f))
            return;

        // Multiplicative blend: the scene colour is multiplied by the buffer, so a buffer pixel of
        // 0.5 halves the scene at that point.
        spriteBatch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);

        float drawW = CameraController.getWidth();
        float drawH = CameraController.getHeight();

        // The width is scaled by the buffer's aspect ratio relative to 1280x720. For example, a
        // 1920x1080 buffer gives drawW·1.5·(720/1080) = drawW, and a 1600x720 buffer gives
        // drawW·1.25.
        float w = drawW * ((float) frameBufferRegion.getRegionWidth() / 1280f) * ((float) 720 / frameBufferRegion.getRegionHeight());

        // The quad is centred on the camera centre and shifted by the map camera position, the
        // same offset that entities are painted with.
        spriteBatch.draw(frameBufferRegion, CameraController.getCenterX() - (w / 2) - PolygonMap.getInstance().cameraPosition.x, CameraController.getCenterY() - (drawH / 2) - PolygonMap.getInstance().cameraPosition.y, w, drawH);
        // Restores normal alpha blending for whatever is drawn next.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        paintDebug(spriteBatch);
    }

    public static void paintDebug(PolygonSpriteBatch spriteBatch){
        if (!Debug.debugMode || renderFailed)
            return;

        int red = 255;
        int green = 0;

        String debugText = "Rendered = " + renderedCount;

        // The rendered-count text is green below 8 draws and red otherwise.
        if (renderedCount < 8){
            green = 255;
            red = 0;
        }

        spriteBatch.draw(screenRegion, 850 ,20, 400, 225);
        Bitmap.drawStringScaledColored(spriteBatch, debugText, 10, 10, red, green, 0, 255, 1);

        String debugText2 = "Total = " + totalCount;
        Bitmap.drawStringScaledColored(spriteBatch, debugText2, 10, 50, 255, 0, 0, 255, 1);

        String debugText3 = "R = " + String.format("%.2f", currentRed) + " targetR =  " + targetRed;
        Bitmap.drawStringScaledColored(spriteBatch, debugText3, 10, 100, 255, 0, 0, 255, 1);

        String debugText4 = "G = " + String.format("%.2f", currentGreen) + " targetG =  " + targetGreen;
        Bitmap.drawStringScaledColored(spriteBatch, debugText4, 10, 150, 0, 255, 0, 255, 1);

        String debugText5 = "B = " + String.format("%.2f", currentBlue) + " targetB =  " + targetBlue;
        Bitmap.drawStringScaledColored(spriteBatch, debugText5, 10, 200, 0, 0, 255, 255, 1);

        String debugText6 = "LerpSpeed = " + lerpSpeed;
        Bitmap.drawStringScaledColored(spriteBatch, debugText6, 10, 250, 0, 0, 255, 255, 1);

        String debugText7 = "Cached RGB = (" + cachedRed + " ," + cachedGreen + " ,"  + cachedBlue + ")";
        Bitmap.drawStringScaledColored(spriteBatch, debugText7, 10, 280, 0, 0, 255, 255, 1);

    }

    public static void toggleLightsImmediate(String value){
        boolean enabled = Boolean.parseBoolean(value);

        // Turning lights off, or any toggle after a render failure, sets the targets to 1. Turning
        // them on restores the cached colour, starting from full brightness.
        if (!enabled || renderFailed) {
            setTargetsToOne();
        } else {
            restoreCachedTargets();
        }
    }

    public static void setLightsEnabledLerpFromString(String value) {
        lightsEnabled = true;

        boolean enabled = Boolean.parseBoolean(value);

        if (!enabled || renderFailed) {
            // fadingOut stays set until checkLightsSettled sees every channel near 1.
            fadingOut = true;
            setTargetBrightness(1);

        } else {
            restoreCachedTargets();
        }
    }


    public static void lerpToLightLevel(float f) {
        lightsEnabled = true;

        // A level of 1 is handled as a fade-out and flagged, so the single-channel setters keep
        // the targets at 1 until the fade settles.
        if (f == 1 || renderFailed) {
            fadingOut = true;
            setTargetBrightness(1);
        } else {
            setTargetBrightness(f);
        }
    }

    public static void setAmbientRed(float red){
        // Picking one channel zeroes the other two; for example, setAmbientRed(0.6) targets (0.6,
        // 0, 0). That choice is cached even when a fade-out then puts the live targets back to 1.
        targetRed = red;

        targetGreen = 0;
        targetBlue = 0;

        cacheTargets();
        if (fadingOut)
            setTargetsToOne();
    }

    public static void setAmbientGreen(float green){
        targetGreen = green;

        targetRed = 0;
        targetBlue = 0;

        cacheTargets();
        if (fadingOut)
            setTargetsToOne();
    }

    public static void setAmbientBlue(float blue){
        targetBlue = blue;

        targetRed = 0;
        targetGreen = 0;

        cacheTargets();
        if (fadingOut)
            setTargetsToOne();
    }

    public static void setTargetsToOne(){
        targetBlue = 1;
        targetGreen = 1;
        targetRed = 1;
    }

    public static void restoreCachedTargets(){
        // Also enables lights and snaps the current colour to 1, so the restored colour fades in
        // from full brightness.
        lightsEnabled = true;

        resetAll();

        targetRed = cachedRed;
        targetBlue = cachedBlue;
        targetGreen = cachedGreen;
    }

    public static void cacheTargets(){
        cachedRed = targetRed;
        cachedGreen = targetGreen;
        cachedBlue = targetBlue;
    }

    public static void setAmbientColorFromString(String value) {
        String[] vals = value.split("-");
        // Expects "r-g-b". With fewer than three parts it shows a message and leaves the targets
        // unchanged, and extra parts are ignored. A part that is not a number makes parseFloat
        // throw NumberFormatException.
        if (vals.length < 3) {
            DebugScreenDisplay.showMessage("One Of The RGB component is Missing", 2000);
            return;
        }

        targetRed = Float.parseFloat(vals[0]);
        targetGreen = Float.parseFloat(vals[1]);
        targetBlue = Float.parseFloat(vals[2]);
        cacheTargets();
    }

    public static void setLerpSpeed(float v){
        lerpSpeed = v;
    }

    public static void lerpColors() {
        currentRed = Utility.lerp(currentRed, targetRed, lerpSpeed);
        currentGreen = Utility.lerp(currentGreen, targetGreen, lerpSpeed);
        currentBlue = Utility.lerp(currentBlue, targetBlue, lerpSpeed);


        checkLightsSettled();

    }

    public static void checkLightsSettled(){
        // A channel is settled when its target is exactly 1 and its current value is within 0.05
        // of it, for example 0.96. All three channels must be settled to clear fadingOut.
        if(1 - currentRed < 0.05 && targetRed == 1
                && 1 - currentGreen < 0.05 && targetGreen == 1
                && 1 - currentBlue < 0.05 && targetBlue == 1
        ) fadingOut = false;

    }
    public static void disableAndReset() {
        lightsEnabled = false;
        mapLightEntities.clear();
        targetGreen = 1;
        targetBlue = 1;
        targetRed = 1;
        // The cache is zeroed, so restoring cached targets before a new colour is chosen targets
        // black (0, 0, 0).
        cachedRed = cachedBlue = cachedGreen = 0;
        currentRed = currentGreen = currentBlue = 1.0f;
        fadingOut = false;
        dynamicLightEntities.clear();
        // Later drawing on the shared batch uses standard alpha blending, whatever blend mode the
        // light passes last set.
        GameGDX.instance.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
