/*
 * Plays back a folder of recorded sessions: the folder's files are sorted by the dash-separated
 * fields of their names, each line of each file becomes one RIRecordPlayer clip, and the view
 * shows one clip at a time while forwarding input, updates and rendering to it. The first four
 * files are read synchronously when a folder is indexed, and further files are read five at a time
 * on a background thread whenever the current clip is one of the last two loaded. The folder path
 * is kept in Storage under recordedFilesPath; if it yields no playable clip, a Swing chooser asks
 * for another and resets the clip list, map cache and counters. A panel with file and clip
 * counters slides in while the current clip is seeking. A clip whose focusLost flag is set is not
 * drawn and takes only the restart and timer keys.
 */
package com.taltavik.newgameproject.ja4.recordingPlayer;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFileChooser;

public class RIRecorderPlayBackView extends GameView {

    @Override
    public void deallocate() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // A clip with focusLost set takes only two keys: 168 restarts it and 176 pauses or resumes
        // playbackTimer; every other key is dropped.
        if (players.get(currentIndex).focusLost) {
            if (keyCode == 168) {
                restartPlayback();
            }
            if (keyCode == 176) {
                if (!playbackTimer.isRunning()) {
                    playbackTimer.resume();
                } else {
                    playbackTimer.pause();
                }
            }
        } else {
            if (keyCode == 160) {
                // The clip being left is rewound to startFrame before the move, so it plays from
                // the start if revisited; the pre-incremented index is then clamped, e.g. with
                // three clips at index 2, key 160 gives 3, which clamps back to 2.
                players.get(currentIndex).currentFrame = players.get(currentIndex).startFrame;
                currentIndex = (int) Utility.clamp(0.0F, players.size() - 1, ++currentIndex);
            } else if (keyCode == 159) {
                players.get(currentIndex).currentFrame = players.get(currentIndex).startFrame;
                currentIndex = (int) Utility.clamp(0.0F, players.size() - 1, --currentIndex);
            } else {
                players.get(currentIndex).keyPressed(keyCode, playerId);
            }
        }
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        // Releases reach the clip only while it has focus, mirroring the else branch of
        // keyPressed.
        if (!players.get(currentIndex).focusLost) {
            players.get(currentIndex).keyReleased(keyCode, playerId);
        }
    }

    @Override
    public void onBackKey() {

    }

    /**
     * Static accessors used by the anonymous loader Runnable in startLoadingBatch to read the stop
     * flag and load a file into this view.
     */
    public static boolean isStopLoading(RIRecorderPlayBackView view) {
        return view.stopLoading;
    }

    public static void loadFileAt(RIRecorderPlayBackView view, FileHandle file, int index) {
        view.loadRecordingFile(file, index);
    }

    /**
     * All text helpers draw through the static gameFont, which must be assigned before any of them
     * runs; this one fixes the colour to opaque red.
     */
    public static void drawRedText(PolygonSpriteBatch g, String Message, float x, float y, float scale) {
        gameFont.drawString(Message, g, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawTextRgba(PolygonSpriteBatch g, String Message, float x, float y, int red, int green, int blue, int alpha, float scale) {
        gameFont.drawString(Message, g, x, y, red, green, blue, alpha, scale);
    }

    public static void drawTextColor(PolygonSpriteBatch g, String Message, float x, float y, ColorRGBA color) {
        // Coordinates are truncated to int and the text is drawn at scale 1.
        drawTextRgb(g, Message, (int) x, (int) y, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawTextColorScaled(PolygonSpriteBatch g, String Message, float x, float y, ColorRGBA color, float scale) {
        drawTextRgba(g, Message, (int) x, (int) y, color.red, color.green, color.blue, color.alpha, scale);
    }

    public static void drawTextRgb(PolygonSpriteBatch g, String Message, int x, int y, int red, int green, int blue, int alpha) {
        gameFont.drawString(Message, g, x, y, red, green, blue, alpha, 1f);
    }

    public static int getFontHeight() {
        return gameFont.getHeight();
    }

    public static int getTextWidth(String message) {
        return gameFont.getStringWidth(message);
    }

    @Override
    public void render(PolygonSpriteBatch g, float rect) {
        // Guards against a missing list or an index past its end, since loading may not have
        // produced any clip yet.
        if (players != null && currentIndex < players.size() && players.get(currentIndex) != null) {
            if (!players.get(currentIndex).focusLost) {
                players.get(currentIndex).render(g, rect);
            }
        }
    }

    @Override
    public void renderGui(PolygonSpriteBatch g) {
        if (players != null && currentIndex < players.size() && players.get(currentIndex) != null) {
            RIRecordPlayer player = players.get(currentIndex);
            player.renderGui(g);
            float textX = GameManager.designWidth * 0.05F;
            float hiddenY = GameManager.designHeight + 10.0F;
            // the info panel slides in while seeking with the flag set, otherwise it slides out
            float targetY = (player.forwardHeld || player.backwardHeld) && player.hasFocus.contains("true") ? GameManager.designHeight + -120.0F : hiddenY;
            // smoothY moves a tenth of the remaining gap on each call, e.g. from 730 toward a
            // target of 600 it becomes 717, then 704.3; the translucent black strip, 120 high, is
            // drawn at smoothY - 25 + designHeight.
            Bitmap.drawPixel(g, 0.0F, (smoothY = Utility.lerp(smoothY, targetY, 0.1F)) - 25.0F + GameManager.designHeight, GameManager.designWidth, 120.0F, 0, 0,
                    0, 160);
            // currentIndex counts clips rather than files, so this is the one-based position among
            // all loaded clips.
            String fileCounter = "File Num ->" + (currentIndex + 1) + "/" + players.size();
            float firstLineY = smoothY - 5.0F;
            ColorRGBA textColor = ColorRGBA.WHITE;
            drawTextColorScaled(g, fileCounter, textX, firstLineY, textColor, 0.8F);
            drawTextColorScaled(g, "Sd Rule RC->" + player.remoteConfig.sd_rule_remote_config, textX, smoothY + 15.0F, textColor, 0.8F);
            // launchInfo holds the third and fourth name fields of the clip's file and is shown
            // over the number of listed files.
            drawTextColorScaled(g, "Current File ->" + player.launchInfo + "/" + fileNames.size(), textX, smoothY + 35.0F, textColor, 0.8F);
            drawTextColorScaled(g, "Current Clip  ->" + player.clipNumber + "/" + player.clipCount, textX, smoothY + 55.0F, textColor, 0.8F);
            drawRedText(g, "Frame:" + player.currentFrame, GameManager.designWidth * 0.65F, smoothY + 35.0F, 0.8F);
            drawTextColorScaled(g, "Installation ID->" + installationId, textX, smoothY + 75.0F, textColor, 0.8F);
        }
        // Both buttons need a current clip that has focus; the folder button is also hidden while
        // loadingInProgress is set, matching the check in pointerPressed.
        RIRecordPlayer shownPlayer = players != null && currentIndex < players.size() ? players.get(currentIndex) : null;
        if (folderButton != null && shownPlayer != null && !shownPlayer.focusLost && !loadingInProgress) {
            folderButton.draw(g);
        }
        if (gotoButton != null && shownPlayer != null && !shownPlayer.focusLost) {
            gotoButton.draw(g);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        players.get(currentIndex).pointerDragged(pointerId, x, y);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (folderButton != null) {
            // A tap opens the chooser only under the same conditions that make the folder button
            // visible in renderGui.
            if (folderButton.contains(x, y)) {
                if (!players.get(currentIndex).focusLost && !loadingInProgress) {
                    chooseFolder();
                }
            }
        }
        if (gotoButton != null) {
            if (gotoButton.contains(x, y)) {
                if (!players.get(currentIndex).focusLost) {
                    // The typed text comes back through onCommand with id 1, which jumps to the
                    // first clip whose launchInfo equals it exactly.
                    Gdx.input.getTextInput(new Input.TextInputListener() { public void input(String text) { onCommand(1, text); } public void canceled() { } }, "Enter which file you want to go to :", "", "");
                }
            }
        }
        // The press is also passed to the clip, even when it landed on a button.
        if (players != null && players.get(currentIndex) != null) {
            players.get(currentIndex).pointerPressed(pointerId, x, y);
        }

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        players.get(currentIndex).pointerReleased(pointerId, x, y);
    }

    @Override
    public void onActivityResult(int customEventID, int customEventData, String[] params) {

    }

    @Override
    public void updateView() {
        // loaded only turns true once loadRecordingFile parses at least one clip, so this retries
        // on every call until something is playable.
        if (!loaded) {
            loadRecordingsFromStorage();
            if (!loaded) {
                // the stored folder gave nothing to play, so ask the user for one
                chooseFolder();
            }
        }
        if (loaded) {
            if (playbackTimer != null) {
                // When playbackTimer fires, the current clip is restarted just as key 168 would
                // do.
                if (playbackTimer.tick()) {
                    restartPlayback();
                }
            }
            if (!players.get(currentIndex).focusLost) {
                // A clip counts as finished at endFrame - 1; the frame > 0 test keeps a clip at
                // frame 0 with an endFrame of 1 or less from being skipped at once, and the last
                // loaded clip is never advanced past.
                if (players.size() > 0 && players.get(currentIndex).currentFrame >= players.get(currentIndex).endFrame - 1 && players.get(currentIndex).currentFrame > 0) {
                    if (currentIndex < players.size() - 1) {
                        boolean fwdIsPressed = players.get(currentIndex).forwardHeld;
                        // Fast-forward carries over only when both launchInfo values share their
                        // first field, the third field of the file name: from 12-3, a next clip of
                        // 12-4 keeps it, while for 13-0 the next clip's own flag is left as it
                        // was.
                        String currFileName = players.get(currentIndex).launchInfo.split("-")[0];
                        players.get(currentIndex).currentFrame = players.get(currentIndex).startFrame;
                        currentIndex++;
                        if (currFileName.equals(players.get(currentIndex).launchInfo.split("-")[0])) {
                            players.get(currentIndex).forwardHeld = fwdIsPressed;
                        }
                    }
                }
                // The current clip is one of the last two loaded here, and the isAlive test keeps
                // at most one loader running; because players counts clips, a file with many lines
                // delays the next batch.
                if ((players.size() - currentIndex <= 2) && (loaderThread == null || !loaderThread.isAlive())) {
                    loadingInProgress = true;
                    startLoadingBatch();
                }
                players.get(currentIndex).updateView();
            }
        }
    }

    @Override
    public void onCommand(int commandId, String inputText) {
        if (commandId == 1) {
            int jumpIndex = -1;
            for (int i = 0; i < players.size(); i++) {
                if (players.get(i).launchInfo.equals(inputText)) {
                    jumpIndex = i;
                    break;
                }
            }
            // With no match, currentIndex is left unchanged.
            if (jumpIndex == -1) {
                PlatformService.showDialogSimple("Error", "File not found");
            } else {
                currentIndex = jumpIndex;
            }
        }
    }

    public void loadRecordingsFromStorage() {
        // Falls back to "recorderData" when no folder was ever saved; any failure leaves loaded
        // false so updateView opens the chooser.
        String folderPath = Storage.getString("recordedFilesPath", "recorderData");
        // Each load starts from empty lists and counters, so calling it again discards clips
        // already loaded.
        mapCache = new DictionaryKeyValue<>();
        players = new ArrayList<>();
        currentIndex = 0;
        fileNames = new ArrayList<>();
        totalFrames = 0;
        try {
            FileHandle folder = Gdx.files.getFileHandle(folderPath, Files.FileType.Absolute);
            files = folder.list();
            // The folder's own name is shown as the installation ID in the info panel.
            installationId = folder.name();
            // Sorting must come before indexing because batches load files by position in this
            // array; a name without the expected dash fields makes the sort throw, which lands in
            // the catch below.
            sortFiles(files);
            indexFiles(files);
        } catch (Exception e) {
            loaded = false;
            e.printStackTrace();
        }
    }

    public PolygonMap getOrLoadMap(String mapNameToLoad) {
        // Only names ending in .map are loaded and cached; any other name returns null and is not
        // remembered, so later calls repeat the check.
        if (mapCache.get(mapNameToLoad) == null) {
            if (mapNameToLoad.endsWith(".map")) {
                PolygonMap polygonMap = PolygonMap.create();
                polygonMap.setLowEndMode();
                polygonMap.load(101, new String[]{mapNameToLoad}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

                mapCache.put(mapNameToLoad, polygonMap);
                return polygonMap;
            }
        } else {
            return (PolygonMap) mapCache.get(mapNameToLoad);
        }
        return null;
    }


    // loads the next five files on a background thread
    public final void startLoadingBatch() {
        // Once loadedCount reaches totalFiles, the only effect is to clear loadingInProgress.
        if (totalFiles > loadedCount) {
            loaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The upper bound stops at totalFiles, yet loadedCount still grows by five
                    // afterwards; with seven files, the batch from 4 reads files 4 to 6 and leaves
                    // loadedCount at 9, which ends later batches.
                    for (int i = loadedCount; i < Math.min(loadedCount + 5, totalFiles); i++) {
                        // stopLoading is checked before each file; stopping returns without
                        // advancing loadedCount, so the next batch starts from the same position.
                        if (isStopLoading(RIRecorderPlayBackView.this)) {
                            loadingInProgress = false;
                            return;
                        }
                        loadFileAt(RIRecorderPlayBackView.this, files[i], i);
                    }
                    loadingInProgress = false;
                    loadedCount += 5;
                }
            });
            loaderThread.start();
        }else{
            loadingInProgress=false;
        }
    }


    public final void indexFiles(FileHandle[] files) {
        // Reset because loadRecordingFile compares finishedCount with the number of listed files
        // to tell when the last one is done.
        finishedCount = 0;
        loadingInProgress = true;
        for (int i = 0; i < files.length; i++) {
            fileNames.add(files[i].toString());
        }
        totalFiles = files.length;
        // The first four files load synchronously on the calling thread so a clip is ready at
        // once; loadedCount is set to 4 even with fewer files, so startLoadingBatch then only
        // clears its flag.
        int renderTillThisFileIndex = Math.min(4, totalFiles);
        for (int i = 0; i < renderTillThisFileIndex; i++) {
            loadRecordingFile(files[i], i);
        }

        loadingInProgress = false;
        loadedCount = 4;
    }

    // loads every clip line of a recording file as its own player
    public final void loadRecordingFile(FileHandle recordingFile, int index) {
        System.out.println("CURRRENT Thread :-  " + Thread.currentThread().getId());

        try {
            String recordingContent = LoadResources.readFileText(recordingFile.toString());
            // Each newline-separated line is one clip; a line that fails to parse is printed and
            // skipped without stopping the others.
            String[] contents = recordingContent.split("\n");
            for (int i = 0; i < contents.length; i++) {
                try {
                    System.out.println("CURRRENT Thread :-  " + Thread.currentThread().getId());
                    RIRecordPlayer newLoad = new RIRecordPlayer(this, contents[i]);
                    totalFrames += (Math.abs(newLoad.endFrame - newLoad.startFrame)) / newLoad.fps;
                    if(i<fileNames.size()){
                        totalFrames+=1;
                    }
                    // The file name needs at least four dash fields, e.g. a-b-12-3-indexed gives
                    // launchInfo 12-3; a shorter name throws, and that clip is skipped.
                    String[] installationInfo = recordingFile.name().split("-");
                    newLoad.launchInfo = installationInfo[2] + "-" + installationInfo[3];
                    newLoad.clipNumber = i + 1;
                    newLoad.clipCount = contents.length;
                    players.add(newLoad);
                    // Set on the first clip that parses, which stops updateView from reloading or
                    // opening the chooser.
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The file is counted even when reading failed, so the completion check still fires;
            // the flag is cleared through postRunnable because this may run on the loader thread.
            finishedCount++;
            if (finishedCount == fileNames.size()) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        loadingInProgress = false;
                    }
                });
            }
        }
    }

    public final void chooseFolder() {
        JFileChooser chooser = new JFileChooser();
        // The dialog opens at the last saved folder, or at the local working directory when none
        // is saved.
        String lastFolderPath = Storage.getString("recordedFilesPath", Gdx.files.local(".").path());
        chooser.setCurrentDirectory(Gdx.files.local(lastFolderPath).file());
        chooser.setDialogTitle("Select the desired Folder");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.grabFocus();
        File folderRequiredByUser = null;
        // showOpenDialog blocks the calling thread until the dialog closes.
        int result = chooser.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            folderRequiredByUser = chooser.getSelectedFile();
            // A selection that is not a directory falls back to its parent folder.
            if (!folderRequiredByUser.isDirectory()) {
                folderRequiredByUser = folderRequiredByUser.getParentFile();
            }
        } else if (result == JFileChooser.CANCEL_OPTION || result == JFileChooser.ERROR_OPTION) {
            // Cancel or error returns before anything is reset; when nothing is loaded yet,
            // updateView opens the chooser again on its next call.
            return;
        }
        // when a new folder is selected we flush everything.
        stopLoading = false;
        mapCache = new DictionaryKeyValue<>();
        players = new ArrayList<>();
        currentIndex = 0;
        fileNames = new ArrayList<>();
        totalFrames = 0;
        try {
            FileHandle folderHandle;
            if (folderRequiredByUser != null) {
                folderHandle = new FileHandle(folderRequiredByUser);
            } else {
                // Reached only when the dialog returned no selection without reporting cancel or
                // error; a fixed absolute folder is used then.
                folderHandle = Gdx.files.absolute("C:\\Users\\tester\\Downloads");
            }
            // The path is saved before listing, so loadRecordingsFromStorage uses this folder next
            // time even if listing then fails.
            Storage.putString("recordedFilesPath", folderHandle.path());
            files = folderHandle.list();
            installationId = folderHandle.name();
            sortFiles(files);
            indexFiles(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartPlayback() {
        // Stopping the timer and clearing focusLost gives input and rendering back to the current
        // clip; its adShown flag is cleared too.
        playbackTimer.stop();
        players.get(currentIndex).focusLost = false;
        players.get(currentIndex).adShown = false;
    }


    public final void sortFiles(FileHandle[] files) {
        Arrays.sort(files, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle o1, FileHandle o2) {

                String str1 = o1.name();
                String str2 = o2.name();

                String[] parts1 = str1.split("-");
                String[] parts2 = str2.split("-");

                // The third dash field is compared as a number first; a field that is not a number
                // makes parseInt throw out of the sort.
                int frame1 = Integer.parseInt(parts1[2]);
                int frame2 = Integer.parseInt(parts2[2]);

                if (frame1 != frame2) {
                    return Integer.compare(frame1, frame2);
                }

                String typeInfo1 = parts1[4];
                String typeInfo2 = parts2[4];

                // At equal third fields, indexed sorts before buffered whatever the fourth field
                // says, e.g. 5-2-indexed precedes 5-1-buffered; only after that is the fourth
                // field compared, and finally the fifth field as text.
                if (typeInfo1.equals("indexed") && typeInfo2.equals("buffered")) {
                    return -1;
                } else if (typeInfo1.equals("buffered") && typeInfo2.equals("indexed")) {
                    return 1;
                }

                int index1 = Integer.parseInt(parts1[3]);
                int index2 = Integer.parseInt(parts2[3]);

                if (index1 != index2) {
                    return Integer.compare(index1, index2);
                }

                return typeInfo1.compareTo(typeInfo2);
            }
        });
    }

    /**
     * One entry per clip line across all loaded files, in sorted-file order; currentIndex selects
     * the one shown.
     */
    public ArrayList<RIRecordPlayer> players;
    public ArrayList fileNames;
    /**
     * Sorted folder listing; batches load from it by position.
     */
    public FileHandle[] files;
    public GUIObject folderButton;
    public int currentIndex;
    public Timer playbackTimer;
    /**
     * Position in files where the next background batch starts; it can exceed totalFiles.
     */
    public int loadedCount;
    public boolean stopLoading;
    /**
     * Last loader started; updateView starts a new batch only when it is null or no longer alive.
     */
    public Thread loaderThread;
    /**
     * Set while files are being read; the folder button is hidden and ignores taps meanwhile.
     */
    public boolean loadingInProgress;
    public int totalFiles;
    public int finishedCount;
    public GUIObject gotoButton;
    public int totalFrames;
    /**
     * True once any clip has been parsed from the current folder.
     */
    public boolean loaded;
    public static GameFont gameFont;
    /**
     * PolygonMap instances keyed by map file name, emptied whenever a folder is loaded.
     */
    public DictionaryKeyValue mapCache;
    public String installationId;
    /**
     * Current y offset of the info panel, eased toward its target in renderGui.
     */
    public float smoothY;

    /**
     * Listener that ignores every state change.
     */
    private static class IgnoringRemoteConfigListener implements RemoteConfigListener {
        @Override
        public void onStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
        }
    }
}
