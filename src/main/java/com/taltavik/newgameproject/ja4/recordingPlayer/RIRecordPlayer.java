/*
 * Replays a gzip-compressed recording of a game session. The constructor reads serialized data
 * containers, works out the recorded frame range, pre-creates pooled Spine skeletons and cached
 * bitmaps, and loads the polygon maps named in the level mapping. Each updateView call applies the
 * recorded focus, activity, level, exception and focus-loss events for currentFrame, moves
 * currentFrame by the held scrub keys, then rebuilds drawList with the containers present at that
 * frame, sorted by recorded draw order. render draws maps and entries whose flag field is zero
 * through toScreenX and toScreenY; renderGui draws entries with a nonzero flag at their raw
 * positions, plus touch markers, the timeline and status text. Only updateView rebuilds drawList
 * and skeletonByContainer, yet both render methods index every container array by currentFrame
 * minus that container's firstFrameNumber.
 */
package com.taltavik.newgameproject.ja4.recordingPlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.TouchDataContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;

/**
 * Acts as a GameView so the game loop drives updateView, render and renderGui, and as an
 * AnimationEventListener so it can own SpineSkeleton instances; its animation callbacks are empty.
 */
public class RIRecordPlayer extends GameView implements AnimationEventListener  {
    /**
     * Absolute recorded frame number being shown. Every per-frame container array is read at
     * currentFrame minus that container's firstFrameNumber.
     */
    public int currentFrame;
    /**
     * Static, so every instance shares it and each construction overwrites it; it bounds
     * scrubPosition in updateView.
     */
    public static int totalFrameCount;
    public int fps;
    public int durationSeconds;
    /**
     * Owning view; supplies maps, the playback timer, restartPlayback, the total shown on the
     * timeline and the loading flag.
     */
    public final RIRecorderPlayBackView playBackView;

    public final ArrayList spineData;
    public final ArrayList bitmapData;
    public final ArrayList fontData;
    public final ArrayList decoPolyData;
    public boolean focusLost;
    /**
     * Touch samples; these do not count toward startFrame and endFrame, so renderGui range-checks
     * each one.
     */
    public ArrayList touchData;
    public ArrayList<PolygonMap> polygonMaps;
    /**
     * Containers present at currentFrame, rebuilt by updateView and sorted ascending by draw
     * order, so later entries are drawn over earlier ones.
     */
    public final ArrayList drawList;
    /**
     * Pool skeleton assigned to each SpineDataContainer in drawList for the current frame; the
     * render methods look skeletons up here.
     */
    public final DictionaryKeyValue skeletonByContainer;

    /**
     * Metadata containers by name; the code reads "skeletonPaths", "bitmapPaths" and "fonts",
     * whose entries are colon-separated strings indexed by resourceIndex minus one.
     */
    public final DictionaryKeyValue metaDataByName;
    /**
     * Per-frame count, keyed by resourceIndex as a string, of pool skeletons already handed out;
     * the pool key is resourceIndex + "_" + count.
     */
    public final DictionaryKeyValue skeletonUseCounts;
    /**
     * Pre-created skeletons keyed "i_j", where i is the skeletonPaths index and j runs from 0 to
     * that entry's maxInstances minus one.
     */
    public final DictionaryKeyValue skeletonPool;
    /**
     * Bitmaps keyed by their resolved path. render and renderGui resolve paths the same way as the
     * constructor, so their lookups hit these keys.
     */
    public final DictionaryKeyValue bitmapCache;
    /**
     * Maps each sorted level-mapping frame key to the third field of its entry plus one.
     */
    public DictionaryKeyValue levelEndFrames;

    public DeviceMetaDataContainer deviceMeta;
    public CameraDataContainer cameraData;
    public int clipNumber;
    public int clipCount = 0;
    public final int baseFps = 60;
    public int frameStep;
    /**
     * Starts at a value no real frame equals, so the first updateView always rebuilds drawList;
     * after that a rebuild only happens when currentFrame changes.
     */
    public int lastAppliedFrame = -999;
    /**
     * Maps a position in polygonMaps to the frame at which that map starts being drawn.
     */
    public DictionaryKeyValue mapStartFrames;
    /**
     * Reset to 1 in every updateView; it multiplies screen offsets in toScreenX/toScreenY and
     * skeleton root scale.
     */
    public float zoom;

    /**
     * Last frame covered by any font, spine, bitmap or deco-poly container. updateView clamps
     * currentFrame to endFrame minus one.
     */
    public final int endFrame;
    public final int startFrame;
    public final Bitmap touchImage;
    public float touchX;
    public float touchY;
    /**
     * Set while the forward key is held; updateView re-stores autoResume into it each step, so
     * with autoResume false one press gives one scrub step.
     */
    public boolean forwardHeld;
    public boolean backwardHeld;
    /**
     * scrubPosition value at the last frame change. updateView moves currentFrame once the
     * distance from it reaches frameStep; seekToX resets both values to the new frame.
     */
    public long scrubAnchor;
    public long scrubPosition;
    /**
     * Copied back into forwardHeld or backwardHeld after each scrub step. True keeps a held key
     * scrubbing; false clears the flag after one step.
     */
    public boolean autoResume = true;
    public float focusDuration;
    public ColorRGBA[] touchColors = new ColorRGBA[10];
    /**
     * Current vertical position of the timeline bar; renderGui eases it toward a target each
     * frame, and the pointer handlers hit-test against it.
     */
    public float timelineY = GameManager.designHeight *0.97f;
    /**
     * Recorded focus value as text; the code tests it with contains("true") for colour and
     * timeline placement.
     */
    public String hasFocus = "true";
    /**
     * First fields of font metadata that render outlines with a dark box; initFontFilter fills it.
     */
    public ArrayList highlightedFonts;
    public boolean adShown = false;

    public RIRecordPlayer(RIRecorderPlayBackView p,String path){
        this.playBackView = p;
        mapStartFrames= new DictionaryKeyValue();
        touchData = new ArrayList();
        levelEndFrames =new DictionaryKeyValue();
        skeletonByContainer= new DictionaryKeyValue();
        bitmapCache = new DictionaryKeyValue();
        this.skeletonUseCounts = new DictionaryKeyValue();
        metaDataByName = new DictionaryKeyValue();
        spineData = new ArrayList();
        bitmapData = new ArrayList();
        fontData = new ArrayList();
        decoPolyData = new ArrayList();
        highlightedFonts = new ArrayList();
        // Must run after highlightedFonts is created above, because it adds to that list.
        initFontFilter();

        this.touchImage = new Bitmap("/donotdelete/touch.png");
        for(int i = 0 ; i < touchColors.length;i++)touchColors[i] = new ColorRGBA(i/touchColors.length*255,(touchColors.length-i)/touchColors.length*255,255,255);
        try{
            // Reads the file, gunzips it and deserializes through openRecordingStream, which
            // restricts which classes may be loaded.
            byte[] compressed = GameGDX.instance.platform.readFileBytes(path);
            byte[] decompressedData = GzipUtils.decompress(compressed);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decompressedData);
            ObjectInputStream dis = openRecordingStream(byteArrayInputStream);

            // Reads objects until a null one. If the stream ends first, or a class is rejected,
            // readObject throws and the catch below ends loading, keeping everything read up to
            // that point.
            while (true) {
                Object object = dis.readObject();
                if (object == null) {
                    break;
                }
                if (object instanceof SpineDataContainer) {
                    spineData.add((SpineDataContainer) object);
                } else if (object instanceof BitmapDataContainer) {
                    bitmapData.add((BitmapDataContainer) object);
                } else if (object instanceof  CameraDataContainer) {
                    cameraData = (CameraDataContainer) object;
                } else if (object instanceof TouchDataContainer) {
                    touchData.add((TouchDataContainer) object);
                } else if (object instanceof  DeviceMetaDataContainer) {
                    deviceMeta = (DeviceMetaDataContainer) object;
                } else if (object instanceof GameFontDataContainer) {
                    fontData.add((GameFontDataContainer) object);
                } else if (object instanceof DecoPolyDataContainer) {
                    decoPolyData.add((DecoPolyDataContainer)object);
                } else if (object instanceof MetaDataContainer) {
                    MetaDataContainer metaDataContainer = (MetaDataContainer) object;
                    metaDataByName.put(metaDataContainer.name, metaDataContainer);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(cameraData == null)Debug.w("");

        // From here on deviceMeta is dereferenced without a check, so the recording must contain a
        // DeviceMetaDataContainer.
        fps = deviceMeta.FPS;
        durationSeconds = deviceMeta.RECORDING_DURATION_IN_SECONDS;
        // Example: a 60 fps recording of 30 seconds gives 1800 frames.
        totalFrameCount = durationSeconds*fps;
        // Number of base 60 fps ticks per recorded frame. For example, a 30 fps recording gives 2
        // and a 60 fps recording gives 1. Recordings above 60 fps use 1, since the scrub code
        // divides by this value.
        frameStep = Math.max(1, (int) ((float) baseFps/fps));

        // Scans every font, spine, bitmap and deco-poly container for the earliest first frame and
        // the latest last frame; playback runs over that span. Touch and camera data are not
        // included.
        long minFr = Long.MAX_VALUE, maxFr = Long.MIN_VALUE;
        for(int i = 0;i<fontData.size();i++){
            RecorderDataContainer data = (RecorderDataContainer) fontData.get(i);
            if(data.firstFrameNumber < minFr)minFr = data.firstFrameNumber;
            if(data.lastFrameNumber > maxFr)maxFr = data.lastFrameNumber;
        }
        for(int i = 0;i<spineData.size();i++){
            RecorderDataContainer data = (RecorderDataContainer) spineData.get(i);
            if(data.firstFrameNumber < minFr)minFr = data.firstFrameNumber;
            if(data.lastFrameNumber > maxFr)maxFr = data.lastFrameNumber;
        }
        for(int i = 0;i<bitmapData.size();i++){
            RecorderDataContainer data = (RecorderDataContainer) bitmapData.get(i);
            if(data.firstFrameNumber < minFr)minFr = data.firstFrameNumber;
            if(data.lastFrameNumber > maxFr)maxFr = data.lastFrameNumber;
        }
        for(int i = 0;i<decoPolyData.size();i++){
            RecorderDataContainer data = (RecorderDataContainer) decoPolyData.get(i);
            if(data.firstFrameNumber < minFr)minFr = data.firstFrameNumber;
            if(data.lastFrameNumber > maxFr)maxFr = data.lastFrameNumber;
        }

        currentFrame = (int)minFr;
        endFrame = (int)maxFr;
        startFrame = currentFrame;

        // Loaded before the skeleton and bitmap loops create their resources.
        Bitmap.packingDisabled = true;
        Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD/package");
        skeletonPool = new DictionaryKeyValue();
        // Each skeletonPaths entry is "path:scale:flag". The path is kept as given if it exists,
        // else tried under assets_bundles_extracted/. A scale of 0 becomes 0.28.
        MetaDataContainer skeletonPaths = (MetaDataContainer)metaDataByName.get("skeletonPaths");
        for(int i = 0;i< skeletonPaths.metaData.length;i++){
            String meta = skeletonPaths.metaData[i];
            if(meta == null)continue;
            String[] splits = meta.split(":");
            String path2 = splits[0];
            if(Gdx.files.internal(path2).exists()) {
                path2 = splits[0];
            }else if(Gdx.files.internal("assets_bundles_extracted/"+path2).exists()){
                path2 = "assets_bundles_extracted/"+path2;
            }
            float scale = Float.parseFloat(splits[1]);
            if(scale == 0)scale=0.28f;
            // Number of skeletons to pre-create for this entry. Example: entry 2 with maxInstances
            // 3 gives pool keys "2_0", "2_1" and "2_2".
            short count = skeletonPaths.maxInstances[i];

            try{
                // SkeletonResources gets the folder part of the path, everything before the last
                // slash. If the entry fails here, the catch below skips it and it has no pool
                // keys, so updateView skips its containers.
                SkeletonResources skeletonResources = new SkeletonResources(
                        path2.substring(0, path2.lastIndexOf("/")),scale
                );
                for(int j = 0;j < count;j++){
                    SpineSkeleton skeleton = new SpineSkeleton(this,skeletonResources);
                    // Pooled skeletons only replay recorded poses, so their animation events are
                    // turned off.
                    skeleton.eventsDisabled = true;
                    skeletonPool.put(i+"_"+j,skeleton);
                }

            }catch (Exception e){
                e.printStackTrace();
            }


        }

        // Bitmaps are loaded once here, so the render methods only look them up by path.
        MetaDataContainer bitmapPaths = (MetaDataContainer)metaDataByName.get("bitmapPaths");

        for(int i = 0;i< bitmapPaths.metaData.length;i++){
            String meta = bitmapPaths.metaData[i];
            if(meta == null)continue;
            String[] splits = meta.split(":");
            String path2 = splits[0];
            // Only the extracted location is tested here; if it is missing, the path is used as
            // given.
            if(Gdx.files.internal("assets_bundles_extracted/"+path2).exists()){
                path2 = "assets_bundles_extracted/"+path2;
            }

            Bitmap bitmap = new Bitmap(path2);
            if(bitmap.sprite == null)Debug.w("");
            bitmapCache.put(path2,bitmap);
        }

        polygonMaps = new ArrayList<PolygonMap>();
        drawList = new ArrayList();
        if(deviceMeta!=null){
            try {
                // Keys are frame numbers sorted ascending. Each value is colon-separated: the
                // first field names the map to load and the third field is a level number.
                Object[] arr = deviceMeta.frameCountVsLevelMapping.keySet().toArray();
                Arrays.sort(arr);
                //sorted in ascending way
                for (int i = 0; i < arr.length; i++) {
                    if (deviceMeta.frameCountVsLevelMapping.get(arr[i]) != null) {
                        String[] splits = deviceMeta.frameCountVsLevelMapping.get(arr[i]).split(":");
                        PolygonMap map = playBackView.getOrLoadMap(splits[0]);
                        if (polygonMaps != null) {
                            polygonMaps.add(map);
                            // The map's start frame is stored under the loop index i, and render
                            // looks it up by its polygonMaps position.
                            mapStartFrames.put(i, (int) arr[i]);
                        }
                        levelEndFrames.put((int) arr[i], Integer.parseInt(splits[2]) + 1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }



    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

        // Only held-state flags are set here; updateView does the scrubbing.
        if (keyCode == ButtonSelector.KEY_RIGHT) forwardHeld = true;
        else if (keyCode == ButtonSelector.KEY_LEFT) backwardHeld = true;
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        if (keyCode == ButtonSelector.KEY_RIGHT) forwardHeld = false;
        else if (keyCode == ButtonSelector.KEY_LEFT) backwardHeld = false;

        // Releasing key code 176 flips forwardHeld, so that key switches forward playback on and
        // off.
        if (keyCode == 176) forwardHeld = forwardHeld ? false : true;

    }

    @Override
    public void onBackKey() {

    }


    @Override
    public void render(PolygonSpriteBatch batch, float elapsedTime) {
        // Each map is drawn only when camera data covers currentFrame and the map's start frame
        // has been reached.
        for(int i = 0;i<polygonMaps.size();i++) {
            PolygonMap map = polygonMaps.get(i);
            if(map == null || cameraData == null)continue;

            int camIndex = (int) (currentFrame - cameraData.firstFrameNumber);
            if(camIndex < 0)continue;
            if((int)mapStartFrames.get(i) > currentFrame)continue;

            ArrayList entities = map.staticEntities;
            if (entities.size() > 0) {
                // The static entities are re-sorted by draw order on every render call before
                // painting.
                map.sortByDrawOrder(0, entities.size() - 1, entities);
            }
            for (int j = 0; j < entities.size(); j++) {
                // The offset passed to each entity is the recorded camera centre: position plus
                // half the recorded width and height.
                Point mapOffset = new Point(cameraData.posX[camIndex] + cameraData.width[camIndex]/2f,cameraData.posY[camIndex]+ cameraData.height[camIndex]/2f);
                ((Entity) entities.get(j)).paintPlayback(batch, mapOffset, zoom,this);
            }
            map.paintCollisionPolysForPlayer(batch, this, Point.ZERO);

        }

        // This counter is rebuilt in updateView; clearing it here does not change which skeleton
        // is drawn, because the skeleton comes from skeletonByContainer.
        skeletonUseCounts.clear();
        for (int i = 0; i < drawList.size(); i++) {
            Object obj = drawList.get(i);
            if (obj instanceof SpineDataContainer) {
                SpineDataContainer skeletonData = (SpineDataContainer) obj;
                int timeIndex = (int) (currentFrame - skeletonData.firstFrameNumber);
                // Stored resource indices are one-based, with 0 meaning none, so subtracting one
                // gives the metadata index.
                int resourceIndex = skeletonData.resourceIndex[timeIndex] - 1;


                String[] splits = ((MetaDataContainer) metaDataByName.get("skeletonPaths")).getMetaData(resourceIndex).split(":");
                // Skeletons whose third metadata field is 0 are drawn here; renderGui draws the
                // nonzero ones.
                int isAddressed = Integer.parseInt(splits[2]);
                if(isAddressed == 0){
                    SpineSkeleton.renderSkeleton(batch, ((SpineSkeleton) skeletonByContainer.get(skeletonData)).skeleton);
                }

            }else if(obj instanceof BitmapDataContainer){
                BitmapDataContainer bitmapDataContainer = (BitmapDataContainer) drawList.get(i);
                int timeIndex = (int)(currentFrame-bitmapDataContainer.firstFrameNumber);
                int resourceIndex = bitmapDataContainer.resourceIndex[timeIndex] -1;
                // A stored resource index of 0 means no bitmap on this frame.
                if(resourceIndex == -1)continue;

                String meta = ((MetaDataContainer) metaDataByName.get("bitmapPaths")).getMetaData(resourceIndex);
                String[] splits = meta.split(":");
                // Counts the colons: "a.png:0" has one and is drawn, while an entry with two or
                // more colons is skipped in both render passes.
                int occurencesOfColon =  (meta.length() - meta.replace(":", "").length());
                if(occurencesOfColon>1)continue;
                String path2 = splits[0];
                if(Gdx.files.internal("assets_bundles_extracted/"+path2).exists()){
                    path2 = "assets_bundles_extracted/"+path2;
                }
                Bitmap bitmap = (Bitmap) bitmapCache.get(path2);


                try
                {
                    // A second field of 0 selects this pass; nonzero entries are drawn in
                    // renderGui instead.
                    int isAddressed = Integer.parseInt(splits[1]);
                    if(isAddressed == 0)
                    {
                        // Bitmaps whose path contains maps/episode1 are drawn through
                        // drawEntityBitmap, which takes rotation and scale from matching map
                        // entities.
                        if (path2.contains("maps/episode1")) {
                            drawEntityBitmap(batch, bitmap, bitmapDataContainer, timeIndex);
                        }else {
                            // This one path is drawn with the RGB tint 81, 218, 10; every other
                            // bitmap is drawn untinted.
                            if (bitmap.path.equals("Images/GameObjects/timer/customer/fill.png")) {

                                // Origin and scale are stored in hundredths, so a stored scaleX of
                                // 150 draws at 1.5.
                                Bitmap.drawBitmapRotatedRGB(batch, bitmap, toScreenX(bitmapDataContainer.posX[timeIndex]), toScreenY(bitmapDataContainer.posY[timeIndex]),
                                        bitmapDataContainer.originX[timeIndex] / 100f, bitmapDataContainer.originY[timeIndex] / 100f,
                                        bitmapDataContainer.rotation[timeIndex],
                                        bitmapDataContainer.scaleX[timeIndex] / 100f, bitmapDataContainer.scaleY[timeIndex] / 100f
                                        , 81, 218, 10, 255);

                            }
                            else {

                                    Bitmap.drawBitmapRotatedRGB(batch, bitmap, toScreenX(bitmapDataContainer.posX[timeIndex]), toScreenY(bitmapDataContainer.posY[timeIndex]),
                                            bitmapDataContainer.originX[timeIndex] / 100f, bitmapDataContainer.originY[timeIndex] / 100f,
                                            bitmapDataContainer.rotation[timeIndex],
                                            bitmapDataContainer.scaleX[timeIndex] / 100f, bitmapDataContainer.scaleY[timeIndex] / 100f
                                            , 255, 255, 255, 255);

                            }
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else if(obj instanceof GameFontDataContainer){
                GameFontDataContainer fontDataContainer = (GameFontDataContainer)drawList.get(i);

                int timeIndex = (int)(currentFrame-fontDataContainer.firstFrameNumber);
                int resourceIndex = fontDataContainer.resourceIndex[timeIndex]-1;
                MetaDataContainer fontsMetaData = (MetaDataContainer)metaDataByName.get("fonts");
                String meta = fontsMetaData.getMetaData(resourceIndex);
                String[] splits = meta.split(":");
                // The last field of a font entry is its visibility flag. Entries flagged 0 are
                // drawn in red here, and entries flagged nonzero are drawn in renderGui.
                boolean visibility = Integer.parseInt(splits[splits.length-1])!=0;
                // Example: for meta "T:Hello:0", the first field "T" is in highlightedFonts, so a
                // box of alpha 200, sized from the text width and height times scaleX/100, is
                // drawn at the recorded position. Because the flag is 0, "T:Hello" is then drawn
                // in red text.
                if(highlightedFonts.contains(splits[0])){
                    float x = fontDataContainer.posX[timeIndex];
                    float y = fontDataContainer.posY[timeIndex];
                    float width = RIRecorderPlayBackView.getTextWidth(meta) * (fontDataContainer.scaleX[timeIndex] / 100f);
                    float height = RIRecorderPlayBackView.getFontHeight() * (fontDataContainer.scaleX[timeIndex] / 100f);
                    Bitmap.drawPixel(batch,x,y,width,height,0,0,0,200);
                }
                // The drawn text is the whole entry up to its last colon, so only the visibility
                // field is removed.
                if(visibility == false)RIRecorderPlayBackView.drawRedText(batch,meta.substring(0,meta.lastIndexOf(":")),
                        fontDataContainer.posX[timeIndex], fontDataContainer.posY[timeIndex], fontDataContainer.scaleX[timeIndex]/100f);
            }

        }

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderGui( PolygonSpriteBatch batch){

        // Same drawList walk as render, but with the flag tests reversed: skeletons and bitmaps
        // whose flag is nonzero are drawn at their raw recorded positions, without the camera
        // mapping.
        skeletonUseCounts.clear();
        for (int i = 0; i < drawList.size(); i++) {
            Object obj = drawList.get(i);
            if (obj instanceof SpineDataContainer) {
                SpineDataContainer skeletonData = (SpineDataContainer) obj;
                int timeIndex = (int) (currentFrame - skeletonData.firstFrameNumber);
                int resourceIndex = skeletonData.resourceIndex[timeIndex] - 1;


                String[] splits = ((MetaDataContainer) metaDataByName.get("skeletonPaths")).getMetaData(resourceIndex).split(":");
                int isAddressed = Integer.parseInt(splits[2]);
                if(isAddressed != 0){
                    SpineSkeleton.renderSkeleton(batch, ((SpineSkeleton) skeletonByContainer.get(skeletonData)).skeleton);
                }

            }
            if(obj instanceof BitmapDataContainer){
                BitmapDataContainer bitmapDataContainer = (BitmapDataContainer) drawList.get(i);
                int timeIndex = (int)(currentFrame-bitmapDataContainer.firstFrameNumber);
                int resourceIndex = bitmapDataContainer.resourceIndex[timeIndex] -1;
                if(resourceIndex == -1)continue;

                String meta = ((MetaDataContainer) metaDataByName.get("bitmapPaths")).getMetaData(resourceIndex);
                String[] splits = meta.split(":");
                int occurencesOfColon =  (meta.length() - meta.replace(":", "").length());
                if(occurencesOfColon>1)continue;
                String path2 = splits[0];
                if(Gdx.files.internal("assets_bundles_extracted/"+path2).exists()){
                    path2 = "assets_bundles_extracted/"+path2;
                }
                Bitmap bitmap = (Bitmap) bitmapCache.get(path2);


                try
                {
                    int isAddressed = Integer.parseInt(splits[1]);
                    if(isAddressed != 0)
                    {
                        // Bitmaps whose sprite failed to load are skipped instead of drawn.
                        if(bitmap.sprite != null)Bitmap.drawBitmapRotatedRGB(batch, bitmap, bitmapDataContainer.posX[timeIndex], bitmapDataContainer.posY[timeIndex],
                                bitmapDataContainer.originX[timeIndex]/100f, bitmapDataContainer.originY[timeIndex]/100f,
                                bitmapDataContainer.rotation[timeIndex],
                                bitmapDataContainer.scaleX[timeIndex]/100f,bitmapDataContainer.scaleY[timeIndex]/100f
                                ,255,255,255,255);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            else if(obj instanceof GameFontDataContainer){
                GameFontDataContainer fontDataContainer = (GameFontDataContainer)drawList.get(i);

                int timeIndex = (int)(currentFrame-fontDataContainer.firstFrameNumber);
                int resourceIndex = fontDataContainer.resourceIndex[timeIndex]-1;
                MetaDataContainer fontsMetaData = (MetaDataContainer)metaDataByName.get("fonts");
                String meta = fontsMetaData.getMetaData(resourceIndex);
                String[] splits = meta.split(":");
                boolean visibility = Integer.parseInt(splits[splits.length-1])!=0;
                // Visible fonts are drawn here, with the same trimmed text as render.
                if(visibility)RIRecorderPlayBackView.drawRedText(batch,meta.substring(0,meta.lastIndexOf(":")),
                        fontDataContainer.posX[timeIndex],
                        fontDataContainer.posY[timeIndex],fontDataContainer.scaleX[timeIndex]/100f);
            }
        }
        //touch data
        for(int i = 0;i<touchData.size();i++){
            TouchDataContainer touchDataContainer = (TouchDataContainer) touchData.get(i);
            int timeIndex = (int)(currentFrame-touchDataContainer.firstFrameNumber);
            // Touch containers are not part of the frame range, so any index outside the
            // container's span is skipped.
            if(timeIndex<0 || timeIndex>touchDataContainer.lastFrameNumber-touchDataContainer.firstFrameNumber)continue;

            float x = touchDataContainer.posX[timeIndex];
            float y = touchDataContainer.posY[timeIndex];

            ColorRGBA color = touchColors[0];
            // A sample at (0, 0) does not replace the remembered touch, so the marker stays where
            // the last non-zero sample put it. Only the x or y value -1 hides it.
            if (x != 0 && y != 0) {
                touchX = x;
                touchY = y;
            }
            float cx = touchX;
            float cy = touchY;

            if (cx != -1 && cy != -1)
                Bitmap.drawBitmapRect(batch, touchImage, cx - touchImage.getWidth() / 2f, cy - touchImage.getHeight() / 2f, touchImage.getWidth() / 2f, touchImage.getHeight() / 2f, 0, 1, 1);

        }

        // While scrubbing, the panel is half transparent. With focus it also moves toward 0.94 of
        // the design height, otherwise toward 0.87, closing 10% of the gap each call.
        float alpha = (backwardHeld || forwardHeld) ? 0.5f : 1;
        float timeBarWidth = GameManager.designWidth - 100;
        float targetY = (backwardHeld || forwardHeld)&& hasFocus.contains("true") ? GameManager.designHeight*0.94f : GameManager.designHeight*0.87f;
        timelineY = Utility.lerp(timelineY,targetY,0.1f);
        Bitmap.drawPixel(batch, 0, timelineY -50, GameManager.designWidth, 150, 0, 0, 0, (int) (alpha * 160));    // background
        Bitmap.drawLine(batch,100, timelineY, timeBarWidth, timelineY, 4, 0, 255, 0, (int) (255 * alpha));    // timeline
        // Playback marker. The line runs from x = 100 to designWidth - 100, so with designWidth
        // 1280 a frame halfway between startFrame and endFrame puts the marker at 100 + 1080 * 0.5
        // = 640.
        Bitmap.drawPixel(batch, 100 + (timeBarWidth - 100) * ((currentFrame - startFrame) * 1f / (endFrame - startFrame)), timelineY - 5, 10, 10, 255, 255, 0, (int) (255 * alpha));

        // Elapsed seconds use integer division of currentFrame by fps.
        String timeString = Time.formatMinutesSeconds(currentFrame /fps)+"/"+Time.formatMinutesSeconds(playBackView.totalFrames);
        // " **" is appended while the playback view reports loading in progress.
        if(playBackView.loadingInProgress){
            timeString+= " **";
        }
        Bitmap.drawStringRgba(batch,timeString,GameManager.designWidth/2f-RIRecorderPlayBackView.getTextWidth(timeString)/2f,timelineY-30, ColorRGBA.WHITE);


        RIRecorderPlayBackView.drawTextColorScaled(batch,"HasFocus ->"+ hasFocus,GameManager.designWidth/2f -
                        RIRecorderPlayBackView.getTextWidth("HasFocus ->"+hasFocus)/2f,timelineY+10,
                hasFocus.contains("true") ? ColorRGBA.GREEN : ColorRGBA.RED,
                0.8f);
        RIRecorderPlayBackView.drawTextColorScaled(batch,"ActivityOnTop ->"+ activityOnTop,
                GameManager.designWidth/2f -
                        RIRecorderPlayBackView.getTextWidth("ActivityOnTop ->"+ activityOnTop)/2f,
                timelineY+30,
                hasFocus.contains("true") ? ColorRGBA.GREEN : ColorRGBA.RED,0.8f);

        RIRecorderPlayBackView.drawTextColor(batch,"Level->"+levelName,
                GameManager.designWidth*0.90f -
                        RIRecorderPlayBackView.getTextWidth("Level->"+levelName),
                timelineY+50,ColorRGBA.GREEN);
         RIRecorderPlayBackView.drawTextColorScaled(batch,"Launch Count->"+ launchInfo.split("-")[0],
                GameManager.designWidth/2f -
                        RIRecorderPlayBackView.getTextWidth("Launch Count->"+ launchInfo.split("-")[0])/2f,
                timelineY+50,ColorRGBA.GREEN,0.8f);
        drawExceptionText(batch);

        // While a recorded focus loss is active, the screen is dimmed and the playback timer's
        // elapsed and total whole seconds are shown, labelled as an ad when updateAdShown found
        // one.
        if(focusLost) {
            Bitmap.drawPixelInt(batch, 0, 0, GameManager.designWidth, GameManager.designHeight, 0, 0, 0, 160);
            String text1 = "Focus Lost for: "+playBackView.playbackTimer.getElapsedSecondsWhole()+"/"+playBackView.playbackTimer.getDurationSeconds();
            if(adShown){
                text1 = "Ad Shown for : "+playBackView.playbackTimer.getElapsedSecondsWhole()+"/"+playBackView.playbackTimer.getDurationSeconds();
            }
            RIRecorderPlayBackView.drawTextColorScaled(batch, text1, GameManager.designWidth / 2f - RIRecorderPlayBackView.getTextWidth(text1) / 2f, GameManager.designHeight / 2f, ColorRGBA.RED, 1.0f);
            String text2 = "Press 'S' to skip the Time";
            RIRecorderPlayBackView.drawTextColorScaled(batch, text2, GameManager.designWidth / 2f - RIRecorderPlayBackView.getTextWidth(text2) / 2f, GameManager.designHeight / 2f + 20, ColorRGBA.RED, 1.0f);
            String text3 = "Press \'Space\' to pause Time";
            RIRecorderPlayBackView.drawTextColorScaled(batch, text3, GameManager.designWidth / 2f - RIRecorderPlayBackView.getTextWidth(text3) / 2f, GameManager.designHeight / 2f + 40, ColorRGBA.RED, 1.0f);

        }


    }
    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

        // Only drags inside a band 25 pixels either side of the timeline seek. During a focus
        // loss, playback is restarted before the seek.
        if (y >= timelineY - 25 && y <= timelineY + 25) {
            if (focusLost) {
                playBackView.restartPlayback();
            }
            seekToX(x);
        }
    }
    @Override
    public void pointerPressed(int id, int x, int y) {
        // Same hit band and focus-loss handling as pointerDragged, so a single press also seeks.
        if (y >= timelineY - 25 && y <= timelineY + 25) {
            if (focusLost) {
                playBackView.restartPlayback();
            }
            seekToX(x);
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }



    @Override
    public void onCommand(int id, String s) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDispose() {

    }

    /**
     * Adds "T" as the only entry that render outlines with a dark box.
     */
    public final void initFontFilter() {
        highlightedFonts.add("T");
    }

    /**
     * Wraps the decompressed bytes in an ObjectInputStream that resolves only classes in the
     * recorder container package, java.lang or java.util, plus primitive arrays, and rejects every
     * other class and all proxy classes with InvalidClassException. Array names are stripped of
     * their leading '[' characters. A single remaining letter is a primitive element type, such as
     * "[I", and resolves directly. An "L...;" wrapper is removed, so "[Ljava.lang.String;" is
     * checked as java.lang.String. A class in no package gets package "", which is never allowed.
     * A rejection surfaces from readObject and ends the constructor's read loop.
     */
    private static ObjectInputStream openRecordingStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int start = 0;
                while (start < name.length() && name.charAt(start) == '[') start++;
                String element = name.substring(start);
                if (start > 0 && element.length() == 1) {
                    return super.resolveClass(desc);
                }
                if (start > 0 && element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                }
                int dot = element.lastIndexOf('.');
                String pkg = dot < 0 ? "" : element.substring(0, dot);
                String containerName = RecorderDataContainer.class.getName();
                String containerPkg = containerName.substring(0, containerName.lastIndexOf('.'));
                if (pkg.equals(containerPkg) || pkg.equals("java.lang") || pkg.equals("java.util")) {
                    return super.resolveClass(desc);
                }
                throw new InvalidClassException(name, "class not permitted in recording data");
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy classes are not permitted in recording data");
            }
        };
    }

    @Override
    public void updateView() {


        // Focus, ad and activity state are rebuilt from the recorded mappings on every call, so
        // seeking backward restores earlier values.
        adShown = false;

        focusLost = false;
        hasFocus = "true";
        Object[] arr = deviceMeta.frameCountVsFocusMapping.keySet().toArray();
        Arrays.sort(arr);
        // Keys are walked in ascending order, so the last key at most three frames ahead of
        // currentFrame wins. Example: with keys 100 and 250, frame 98 takes key 100's value, since
        // 98 >= 97.
        for(int i = 0;i<arr.length;i++) {
            if (deviceMeta.frameCountVsFocusMapping.get(arr[i]) != null) {

                if (currentFrame >= (int) arr[i]-3) {
                    hasFocus = deviceMeta.frameCountVsFocusMapping.get(arr[i]);
                }
            }
        }
        updateLevel();


        updateExceptionText();

        activityOnTop = "Gdx";
        Object[] arr2 = deviceMeta.frameCountVsActivityMapping.keySet().toArray();
        Arrays.sort(arr2);
        for(int i = 0;i<arr2.length;i++) {
            if (deviceMeta.frameCountVsActivityMapping.get(arr2[i]) != null) {

                if (currentFrame >= (int) arr2[i]-3) {
                    activityOnTop = deviceMeta.frameCountVsActivityMapping.get(arr2[i]);
                }
            }
        }
        // Must run before the scrub step: a detected focus loss jumps currentFrame forward by 5,
        // and that jump is then clamped with everything else.
        updateFocusLoss();


// 1. apply held-key delta to scrub position
        if (forwardHeld) { forwardHeld = autoResume; scrubPosition += 1; long delta = Math.abs(scrubPosition - scrubAnchor); if (delta >= frameStep || scrubAnchor == -1) { scrubAnchor = scrubPosition; currentFrame += (int) (delta / frameStep); } }
        else if (backwardHeld) { backwardHeld = autoResume; scrubPosition -= 1; long delta = Math.abs(scrubPosition - scrubAnchor); if (delta >= frameStep) { scrubAnchor = scrubPosition; currentFrame -= (int) (delta / frameStep); } }

// 2. keep scrub position within its current cycle of totalFrameCount * frameStep
        if (scrubPosition > (long) totalFrameCount * frameStep) {
            long cycle = scrubPosition / ((long) totalFrameCount * frameStep);
            // Example: span 1800 and scrubPosition 4000 give cycle 2, so the position is clamped
            // to 3600..5400 and stays 4000. Positions at or below the span are clamped to 0..span,
            // so negative values become 0.
            scrubPosition = (long) Utility.clamp((long) totalFrameCount * frameStep * cycle, (cycle + 1) * ((long) totalFrameCount * frameStep), scrubPosition);
        } else {
            scrubPosition = (long) Utility.clamp(0f, totalFrameCount * frameStep, scrubPosition);
        }

// 3. clamp the current frame to the recorded range
        currentFrame = (int) Utility.clamp(startFrame, endFrame - 1, currentFrame);

// 4. rebuild the draw list for the current frame
        zoom = 1;
        // zoom is reset before this return, so it is 1 after every call, whether or not drawList
        // is rebuilt.
        if (lastAppliedFrame == currentFrame)
            return;
        lastAppliedFrame = currentFrame;

        if (cameraData != null) {
            int camTimeIndex = (int) (currentFrame - cameraData.firstFrameNumber);
            if (camTimeIndex >= 0) {
                // The recorded camera scale is in hundredths and is applied to the game camera,
                // while the local zoom stays 1.
                float scaleX =  cameraData.scaleX[camTimeIndex]/100f;
                GameManager.camera.setZoom(scaleX);
            }
        }

        skeletonUseCounts.clear();
        skeletonByContainer.clear();
        drawList.clear();

        for (int i = 0; i < spineData.size(); i++) {
            SpineDataContainer skeletonData = (SpineDataContainer) spineData.get(i);
            int timeIndex = (int) (currentFrame - skeletonData.firstFrameNumber);
            if (timeIndex < 0 || timeIndex > skeletonData.lastFrameNumber - skeletonData.firstFrameNumber) continue;
            int resourceIndex = skeletonData.resourceIndex[timeIndex] - 1;
            // Containers with no resource or an animation id of 0 are not drawn this frame.
            if (resourceIndex == -1 || skeletonData.currentAnim[timeIndex] == 0) continue;
            if (timeIndex > skeletonData.lastFrameNumber - skeletonData.firstFrameNumber) continue;

            // Hands out pool instances per resource in order. Example: two containers showing
            // resource 4 get "4_0" and "4_1"; a third finds no "4_2" and is skipped because the
            // pool holds maxInstances skeletons per resource.
            int usedCount = (Integer) skeletonUseCounts.getOrDefault("" + resourceIndex, 0);
            String key = resourceIndex + "_" + usedCount;
            SpineSkeleton skeleton = ((SpineSkeleton) skeletonPool.get(key));
            if (skeleton == null) continue;
            skeletonUseCounts.put("" + resourceIndex, ++usedCount);

            skeletonByContainer.put(skeletonData, skeleton);
            drawList.add(skeletonData);
            String metaData = ((MetaDataContainer) metaDataByName.get("skeletonPaths")).getMetaData(resourceIndex);
            String[] splits = metaData.split(":");

            // On an animation change, the skeleton is reset to its setup pose and the new
            // animation is started non-looping. The time is set to the recorded time in
            // hundredths, never above the skeleton's current time and never below 0.05.
            if (skeleton.animationId != skeletonData.currentAnim[timeIndex]) {
                skeleton.skeleton.setToSetupPose();
                skeleton.setAnimationLooped(skeletonData.currentAnim[timeIndex], false);

                if (!skeleton.animNotFound) {
                    boolean isAddressed = Integer.parseInt(splits[2]) != 0;
                    applySkeletonTransform(skeletonData, timeIndex, skeleton, isAddressed);
                    skeleton.setTime(Math.max(0.050000004f, Math.min(skeleton.getCurrentTime(), (skeletonData.currentTime[timeIndex] / 100f))));
                    skeleton.skeleton.updateWorldTransform();
                    skeleton.applyState();
                    skeleton.skeleton.updateWorldTransform();
                    skeleton.applyState();
                    // The recorded transform is applied again after applyState, so the final world
                    // transform uses the recorded position, scale and rotation.
                    applySkeletonTransform(skeletonData, timeIndex, skeleton, isAddressed);
                    skeleton.skeleton.updateWorldTransform();
                } else {
                    Debug.w("ERROR");
                }
            } else if (!skeleton.animNotFound) {
                boolean isAddressed = Integer.parseInt(splits[2]) != 0;
                applySkeletonTransform(skeletonData, timeIndex, skeleton, isAddressed);
                // With the same animation, only the time is moved: recorded hundredths, e.g. 150
                // gives 1.5, capped at the skeleton's current time.
                skeleton.setTime(Math.min(skeleton.getCurrentTime(), (skeletonData.currentTime[timeIndex] / 100f)));
                skeleton.skeleton.updateWorldTransform();
                skeleton.applyState();
            }
        }

        // Bitmaps and fonts need no pooled objects; a container is listed when the frame is inside
        // its span and its stored resource index is nonzero.
        for (int i = 0; i < bitmapData.size(); i++) {
            BitmapDataContainer bitmapDataContainer = (BitmapDataContainer) bitmapData.get(i);
            int timeIndex = (int) (currentFrame - bitmapDataContainer.firstFrameNumber);
            if (timeIndex < 0 || timeIndex > bitmapDataContainer.lastFrameNumber - bitmapDataContainer.firstFrameNumber || bitmapDataContainer.resourceIndex[timeIndex] - 1 < 0) continue;
            drawList.add(bitmapDataContainer);
        }

        for (int i = 0; i < fontData.size(); i++) {
            GameFontDataContainer fontDataContainer = (GameFontDataContainer) fontData.get(i);
            int timeIndex = (int) (currentFrame - fontDataContainer.firstFrameNumber);
            if (timeIndex < 0 || timeIndex > fontDataContainer.lastFrameNumber - fontDataContainer.firstFrameNumber || fontDataContainer.resourceIndex[timeIndex] - 1 < 0) continue;
            drawList.add(fontDataContainer);
        }

        // Deco-poly containers are never added, so only skeletons, bitmaps and fonts reach the
        // sort and the render passes.
        if (drawList.size() > 0) {
            sortByDrawOrder(0, drawList.size() - 1, drawList);
        }
    }

    /**
     * Called from updateFocusLoss when a focus loss starts, so ad state is checked only at that
     * point.
     */
    public final void updateAdShown() {


        Object[] arr = deviceMeta.adDurationMapping.keySet().toArray();
        Arrays.sort(arr);
        //sorted in ascending way
        for(int i = 0;i<arr.length;i++) {
            if (deviceMeta.adDurationMapping.get(arr[i]) != null) {

                // Sets adShown once currentFrame is within 5 frames before any ad key. It is never
                // cleared here; updateView clears it.
                if (currentFrame >= (int) arr[i]-5) {
                    adShown = true;
                }
            }
        }
    }

    /**
     * Draws the bitmap once for each matching static entity of every map active at this frame.
     * Matching strips the folder and ".png": "maps/episode1/rock.png" becomes "rock", which
     * matches any entity whose name contains "rock". The position comes from the recording through
     * the camera mapping; the origin is the bitmap centre, and rotation and scale come from the
     * entity.
     */
    public final void drawEntityBitmap( PolygonSpriteBatch batch,Bitmap bitmap,BitmapDataContainer bitmapDataContainer,int timeIndex){
        for(int i = 0;i<polygonMaps.size();i++) {
            PolygonMap map = polygonMaps.get(i);
            if(map == null || cameraData == null)continue;

            int camIndex = (int) (currentFrame - cameraData.firstFrameNumber);
            if(camIndex < 0)continue;
            if((int)mapStartFrames.get(i) > currentFrame)continue;

            ArrayList entities = map.staticEntities;
            if (entities.size() > 0) {
                map.sortByDrawOrder(0, entities.size() - 1, entities);
            }
            for (int j = 0; j < entities.size(); j++) {

                String arr[] = bitmap.path.split("/");
                String s = arr[arr.length-1].split(".png")[0];
                if(((Entity) entities.get(j)).name.contains(s)){

                    Bitmap.drawBitmapRotatedRGB(batch, bitmap, toScreenX(bitmapDataContainer.posX[timeIndex]), toScreenY(bitmapDataContainer.posY[timeIndex]),
                            bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                            ((Entity) entities.get(j)).rotation,
                            ((Entity) entities.get(j)).getScaleX(), ((Entity) entities.get(j)).getScaleY()
                            , 255, 255, 255, 255);

                }

            }

        }
    }

    /**
     * exceptionMessage is rebuilt by updateExceptionText; activityOnTop is reset to "Gdx" on each
     * update before the recorded mapping is applied.
     */
    public String exceptionMessage  ;public String activityOnTop = "Gdx";

    public String launchInfo;
    /** Remote config the recorded session ran with; recordings do not carry it. */
    public final RecordedRemoteConfig remoteConfig = new RecordedRemoteConfig();

    /**
     * Holds a single field, sd_rule_remote_config, set to "NA" when created.
     */
    public static class RecordedRemoteConfig {
        public String sd_rule_remote_config = "NA";
    }
    public String levelName = "";
    /**
     * Reset to empty first, so outside every 60-frame window nothing is shown.
     */
    public final void updateExceptionText(){

        this.exceptionMessage = "";
        Object[] arr = deviceMeta.frameCountVsExceptionMapping.keySet().toArray();
        Arrays.sort(arr);
        //sorted in ascending way
        for(int i = 0;i<arr.length;i++) {
            if (deviceMeta.frameCountVsExceptionMapping.get(arr[i]) != null) {

                String exceptionMessage = deviceMeta.frameCountVsExceptionMapping.get(arr[i]);

                // The message shows for 60 frames from its key. When windows overlap, the last
                // key in sorted order decides.
                if (currentFrame >= (int) arr[i] && currentFrame <(int) arr[i]+60) {
                    this.exceptionMessage = exceptionMessage;
                }
            }
        }
    }

    public float timelineHeight = 150;
    /**
     * A focus loss triggers while currentFrame is within the 3 frames before its key, up to the
     * key itself. The recorded duration in milliseconds becomes seconds for a new playback Timer,
     * on which end is then called. currentFrame jumps 5 frames: the lowest trigger frame, key - 3,
     * lands on key + 2, outside the window, so the same key does not fire again on the next
     * update.
     */
    public final void updateFocusLoss(){


        Object[] arr = deviceMeta.focusDurationMapping.keySet().toArray();
        Arrays.sort(arr);
        //sorted in ascending way
        for(int i = 0;i<arr.length;i++) {
            if (deviceMeta.focusDurationMapping.get(arr[i]) != null) {

                if (currentFrame >= (int) arr[i]-3 && currentFrame <= (int) arr[i]) {
                    focusDuration = deviceMeta.focusDurationMapping.get(arr[i]) / 1000.f;
                    focusLost = true;
                    updateAdShown();
                    currentFrame += 5;
                    playBackView.playbackTimer = new Timer(focusDuration);
                    playBackView.playbackTimer.end();
                }
            }
        }

    }

    /**
     * Uses a 5-frame lead. The last key at or before currentFrame + 5 sets levelName to its third
     * field plus one, e.g. a third field of 2 gives "3".
     */
    public final void updateLevel(){
        Object[] arr = deviceMeta.frameCountVsLevelMapping.keySet().toArray();
        Arrays.sort(arr);
        //sorted in ascending way
        for(int i = 0;i<arr.length;i++) {
            if (deviceMeta.frameCountVsLevelMapping.get(arr[i]) != null) {

                String[] splits = deviceMeta.frameCountVsLevelMapping.get(arr[i]).split(":");
                if (currentFrame >= (int) arr[i]-5) {
                    levelName =Integer.parseInt(splits[2])+1+"";
                }
            }
        }
    }

    /**
     * Maps a recorded x to screen by centring on the recorded camera centre and scaling the offset
     * by zoom. Example: designWidth 1280, camera posX 1000 and width 1280 give centre 1640, so x =
     * 1700 maps to 640 + 60 = 700. With no camera data, or a frame before it, x is returned
     * unchanged.
     */
    public float toScreenX(float x) {
        if (cameraData == null) return x;
        int camIndex = (int) (currentFrame - cameraData.firstFrameNumber);
        if (camIndex < 0) return x;
        float camCenterX = cameraData.posX[camIndex] + cameraData.width[camIndex] / 2f;
        float offsetX = (x - camCenterX) * zoom;
        return GameManager.designWidth / 2 + offsetX;
    }

    /**
     * Same mapping as toScreenX on the vertical axis, using posY, height and designHeight.
     */
    public float toScreenY(float y) {
        if (cameraData == null) return y;
        int camIndex = (int) (currentFrame - cameraData.firstFrameNumber);
        if (camIndex < 0) return y;
        float camCenterY = cameraData.posY[camIndex] + cameraData.height[camIndex] / 2f;
        float offsetY = (y - camCenterY) * zoom;
        return GameManager.designHeight / 2 + offsetY;
    }


    /**
     * Each line takes 20 pixels, in a dark band centred vertically. Example: 3 lines give a band
     * from the centre minus 30, 60 pixels high, with text at the centre minus 20, the centre and
     * the centre plus 20.
     */
    public final void drawExceptionText(PolygonSpriteBatch batch) {

        if(exceptionMessage == null || exceptionMessage.equals(""))return;
        String s[] = exceptionMessage.split("\n");
        Bitmap.drawPixel(batch, 0, GameManager.designHeight / 2f-s.length*10, GameManager.designWidth, s.length*20, 0, 0, 0, 160);
        float yPos = GameManager.designHeight / 2f - s.length * 10 + 10;
        for (int i = 0; i < s.length; i++) {

            RIRecorderPlayBackView.drawTextColorScaled(batch, s[i], 0, yPos+i*20, ColorRGBA.GREEN,0.5f);
        }

    }

    /**
     * Recursive quicksort over positions l to r. Each container is compared by its drawOrder at
     * its own time index for currentFrame, and the middle element is the pivot. An exception while
     * scanning is printed, and partitioning continues from wherever the scans stopped. Callers
     * pass l <= r, as updateView does by sorting only a non-empty drawList.
     */
    public void sortByDrawOrder(int l, int r, ArrayList arrayList) {
        RecorderDataContainer pivot = (RecorderDataContainer) arrayList.get(l + (r - l) / 2);

        int pivotTimeIndex = (int)(currentFrame-pivot.firstFrameNumber);
        int left = l;
        int right = r;
        while (left <= right) {
            try {
                while (((RecorderDataContainer)arrayList.get(left)).drawOrder[(int)(currentFrame-((RecorderDataContainer)arrayList.get(left)).firstFrameNumber)] < pivot.drawOrder[pivotTimeIndex]) {
                    left++;
                }
                while (((RecorderDataContainer)arrayList.get(right)).drawOrder[(int)(currentFrame-((RecorderDataContainer)arrayList.get(right)).firstFrameNumber)] > pivot.drawOrder[pivotTimeIndex]) {
                    right--;
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            if (left <= right) {
                swapItems(left, right, arrayList);
                left++;
                right--;
            }
        }

        if (l < right) sortByDrawOrder(l, right, arrayList);
        if (left < r) sortByDrawOrder(left, r, arrayList);
    }

    /**
     * The clickable span matches the timeline drawn in renderGui: from x = 100 across designWidth
     * - 200 pixels. Example: designWidth 1280 and x = 640 give progress 540 / 1080 = 0.5, the
     * midpoint of startFrame..endFrame. Progress at 0 or below, or 1 or above, leaves the frame
     * alone. Both scrub values are still reset to currentFrame, so a held key restarts from here.
     */
    public final void seekToX(int x) {
        float pos = x - 100;
        float barWidth = GameManager.designWidth - 200;
        float progress = pos / barWidth;
        if (progress > 0 && progress < 1) currentFrame = (int) (startFrame + (endFrame  - startFrame) * progress) ;
        scrubPosition = currentFrame;
        scrubAnchor = currentFrame;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    /**
     * Swaps directly in the wrapped list that the platform ArrayList exposes as its list field.
     */
    public final void swapItems(int idx1, int idx2, ArrayList list) {
        Collections.swap(list.list, idx1, idx2);
    }

    /**
     * Positions with a zero flag go through the camera mapping, while nonzero ones use the raw
     * recorded values, matching the render and renderGui split. Scale is stored in hundredths and
     * multiplied by zoom; rotation is applied as recorded.
     */
    public final void applySkeletonTransform(SpineDataContainer skeletonData, int timeIndex, SpineSkeleton skeleton, boolean isAddressed) {
        if(isAddressed == false) {
            skeleton.skeleton.setPosition(toScreenX(skeletonData.posX[timeIndex]), toScreenY(skeletonData.posY[timeIndex]));
        }else{

            skeleton.skeleton.setPosition(skeletonData.posX[timeIndex], skeletonData.posY[timeIndex]);
        }
        skeleton.skeleton.getRootBone().setScale((skeletonData.scaleX[timeIndex] / 100f)*zoom, (skeletonData.scaleY[timeIndex] / 100f)*zoom);
        skeleton.skeleton.getRootBone().setRotation(skeletonData.rotation[timeIndex]);
    }

}
