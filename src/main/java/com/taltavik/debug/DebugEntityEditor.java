/*
 * Runs an in-game editor overlay that lets a developer select, move, rotate, scale, tint,
 * duplicate, delete and re-attribute map entities, shift cinematic key frames, and then write the
 * changes out as a text delta. Input arrives through the DebugView callbacks: pointerPressed picks
 * entities or key frames, onKeyPressed switches the string mode between SELECT, GRAB, ROTATE and
 * SCALE and records start points and snapshots, and pointerDragged applies mouse deltas according
 * to that mode. paint and paintGUI draw markers, gizmos, the timeline and help text from the same
 * shared state. Each edited entity has an EntityUpdatedData in the static entityData map, which
 * undo, cancel, delete and exportEdits read. Key-frame edits are tracked per cinematic under
 * "actor,timeline,keyframe" index strings, and Swing dialogs supply the prompts, find box, colour
 * picker and file-based entity creation.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Editor overlay view. Most editing state lives on the instance, but mode, showControls, frozen
 * and entityData are static, so they are shared by every instance and by the static helpers such
 * as toggleControls, zoomCamera and createEntityFromFile.
 */
public class DebugEntityEditor extends DebugView {
    /**
     * Filled lazily by getInstance. The constructor does not assign it, so an instance built
     * directly with new is separate from this one.
     */
    public static DebugEntityEditor instance = null;
    /**
     * Shared across instances. An entity gets an entry when it is first selected, duplicated or
     * created from a file, and many methods read entityData.get(e) without a null check, so they
     * rely on that entry already existing.
     */
    public static DictionaryKeyValue<Entity, EntityUpdatedData> entityData = new DictionaryKeyValue<>();
    /**
     * Master switch for the editor: paint, paintGUI, the pointer handlers, onKeyReleased,
     * zoomCamera and every key except F2 return early while it is false. toggleControls flips it.
     */
    public static boolean showControls;
    /**
     * Starts true. The F key without Ctrl flips it, and paintGUI shows which way F would flip it
     * next.
     */
    public static boolean frozen = true;
    /**
     * World point that the current mouse delta is measured from. GRAB and ROTATE move it to the
     * pointer after every drag step, so each step adds only the new movement. SCALE leaves it at
     * the point where S was pressed. In box selection it is the first corner, and -1 in startX
     * means no corner has been pressed yet.
     */
    public float startX, startY;
    /**
     * Key code of the last press that arrived with a character other than -99. It is stored
     * together with keyPressTime.
     */
    public int lastKeyCode;
    /**
     * Axis locks for GRAB and SCALE, with at most one true at a time. Pressing the axis letter
     * once sets its flag and restricts dragging to that axis. Pressing it again while the flag is
     * set opens a prompt for an exact value.
     */
    public boolean enteringX;
    public boolean enteringY;
    public boolean enteringZ;
    public boolean showHelp;
    /**
     * Editor state, compared as exact strings: SELECT, GRAB, ROTATE or SCALE. It is the empty
     * string until toggleControls first switches the editor on. The switches in pointerPressed,
     * pointerDragged and onKeyPressed do nothing for any other text.
     */
    public static String mode;
    public JColorChooser colorChooser;
    public JFrame findFrame;
    /**
     * Its width and height define both the drawn diamond and the hit box used for key-frame clicks
     * and hover.
     */
    public Bitmap keyframeIcon = new Bitmap("/donotdelete/anim_diamond.png");
    /**
     * Its size feeds the timeline layout, the playhead position and the hit box of the snap
     * toggle.
     */
    public Bitmap timelineIcon = new Bitmap("/donotdelete/anim_timeline.png");
    /**
     * Per cinematic, the key frames currently selected, keyed by a string
     * "actor,timeline,keyframe" built from the three loop indices. For example, "0,2,5" is the
     * sixth key frame of the third timeline of the first actor. editCinematic creates the inner
     * map, and paint, undo and the drag code read it without a null check.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> selectedKeyFrames = new DictionaryKeyValue<>();
    /**
     * Uses the same key scheme as selectedKeyFrames and holds key frames whose frame index has
     * been moved. paint draws them red, exportEdits writes a line for each, and undo removes the
     * entries of the selected ones.
     */
    public DictionaryKeyValue<Entity, DictionaryKeyValue<String, KeyFrame>> modifiedKeyFrames = new DictionaryKeyValue<>();
    /**
     * Frame index a key frame had before the editor first moved it. It is only stored when absent,
     * so after several moves undo goes back to the value from before all of them, not just the
     * last one.
     */
    public DictionaryKeyValue<KeyFrame, Integer> originalFrameTimes = new DictionaryKeyValue<>();
    public Bitmap cinematicIcon = new Bitmap("/donotdelete/cinematic_icon.png");
    public Bitmap entityIcon = new Bitmap("/donotdelete/entity_icon.png");
    public Bitmap switchIcon = new Bitmap("/donotdelete/switch_icon.png");
    public Bitmap decorationAnimationIcon = new Bitmap("/donotdelete/decoAnim_icon.png");
    public Bitmap decorationPolygonIcon = new Bitmap("/donotdelete/decoPoly_icon.png");
    public Bitmap decorationImageIcon = new Bitmap("/donotdelete/decoImage_icon.png");
    /**
     * Cinematic whose timeline is open. While it is non-null, paint draws the timeline instead of
     * entity markers, paintGUI draws nothing, and clicks, drags, box selection and undo act on key
     * frames. editCinematic sets it through Alt+E and Alt+W clears it.
     */
    public Cinematic editingCinematic;
    /**
     * -1 means no key is held. onKeyPressed sets it on a real key press and onKeyReleased clears it on release.
     */
    public long keyPressTime = -1;
    /**
     * Whether the cinematic was already active when editing began. Alt+W only deactivates it when
     * it was not, because scrubbing through setCinematicFrame activates it.
     */
    public boolean cinematicWasPlaying;
    /**
     * B in SELECT mode sets this. The next press records the first corner, and pointer release or
     * ENTER calls selectInBox, which clears it.
     */
    public boolean boxSelecting = false;
    /**
     * World point where a Shift+drag pan began, or -1 when no pan is in progress. pointerReleased
     * resets both coordinates.
     */
    public float panStartX = -1;
    public float panStartY = -1;
    public int stepSize = 1;

    /**
     * Toggled by clicking the timeline icon. When on, GRAB drags move the playhead
     * (timelineOffset) and scrub the cinematic instead of moving key frames, and the playhead line
     * is drawn yellow rather than white.
     */
    public boolean timelineSnap;

    /**
     * Ordered selection of Entity objects. The last element is the one whose name paintGUI shows
     * and that Alt+E and the period key act on.
     */
    public ArrayList selectedEntities = new ArrayList();
    /**
     * Playhead position in frames, which are also pixels on the timeline. Snap-mode dragging keeps
     * it between 0 and 1799.
     */
    public int timelineOffset = 0;

    /**
     * The move gizmo's height is also used to place gizmos and name labels in every mode, so
     * changing this image shifts those labels.
     */
    public Bitmap moveGizmo = new Bitmap("/donotdelete/gizmo_move.png");
    public Bitmap rotateGizmo = new Bitmap("/donotdelete/gizmo_rotate.png");
    public Bitmap scaleGizmo = new Bitmap("/donotdelete/gizmo_scale.png");
    public JFrame popupFrame; // root frame that has popup menu
    public JPopupMenu popupMenu;

    /**
     * Builds the right-click popup menu. Each item's label doubles as its action command, and the
     * shared listener dispatches by comparing that exact text, so renaming an item means changing
     * the matching string in the listener too.
     */
    public DebugEntityEditor() {
        mode = "";
        // Each branch is an independent if, so a command string runs exactly one action. Animate
        // only shows a placeholder dialog.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                System.out.println("Selected: " + actionEvent.getActionCommand());
                if (actionEvent.getActionCommand().equals("Color Tint (D)")) {
                    openColorTint();
                }
                if (actionEvent.getActionCommand().equals("Duplicate (Shift+D)")) {
                    duplicateSelected(0);
                }
                if (actionEvent.getActionCommand().equals("Properties (P)")) {
                    editAttributes();
                }
                if (actionEvent.getActionCommand().equals("Delete (X)")) {
                    confirmDeleteSelected();
                }
                if (actionEvent.getActionCommand().equals("Save (Ctrl+S)")) {
                    exportEdits();
                }
                if (actionEvent.getActionCommand().equals("Revert (Ctrl+Z)")) {
                    undo();
                }
                if (actionEvent.getActionCommand().equals("Animate")) {
                    PlatformService.showDialogSimple("Unimplemented", "This type of action isn't implemented yet");
                }
                if (actionEvent.getActionCommand().equals("Find (Ctrl+F)")) {
                    openFindDialog();
                }
            }
        };
        // The popup needs a Swing invoker. This frame plays that role: showContextMenu shows it
        // off screen, and it is hidden again when the menu closes.
        popupFrame = new JFrame("Right click menu");
        JPopupMenu pop = popupMenu = new JPopupMenu("Menu");
        JMenuItem mi = new JMenuItem("Color Tint (D)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Duplicate (Shift+D)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Properties (P)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Delete (X)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Save (Ctrl+S)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Revert (Ctrl+Z)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Animate");
        pop.add(mi);
        mi.addActionListener(actionListener);

        pop = popupMenu;
        mi = new JMenuItem("Find (Ctrl+F)");
        pop.add(mi);
        mi.addActionListener(actionListener);

        popupFrame.add(popupMenu);
        popupFrame.setLayout(null);

        // Only the will-become-invisible event is handled. Whenever the menu closes, by a choice
        // or otherwise, the host frame is hidden with it.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                popupFrame.setVisible(false);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    /**
     * Show right click menu
     */
    public final void showContextMenu() {
        // The host frame is placed 9999 pixels up and left of the pointer, and the menu is shown
        // at 9999,9999 inside it. The two offsets cancel, so the menu opens at the pointer's
        // coordinates while the frame stays off screen. Example: a pointer at 300,200 puts the
        // frame at -9699,-9799 and the menu at 300,200.
        popupFrame.setLocation(Gdx.input.getX() - 9999, Gdx.input.getY() - 9999);
        popupFrame.setVisible(true);
        popupMenu.show(popupFrame, 9999, 9999);
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onShow() {

    }

    /**
     * Draws the world-space overlay, turning positions into draw coordinates by subtracting the
     * camera position. With a cinematic open it draws that cinematic's timeline; otherwise it
     * draws markers for entities and cinematics. The box-selection rectangle or crosshair is drawn
     * after either branch.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float deltaTime) {
        if (!showControls) {
            return;
        }
        if (PolygonMap.getInstance() == null) {
            return;
        }
        Point offset = PolygonMap.getInstance().cameraPosition;

        if (editingCinematic != null) {
            // Dims the whole view with one oversized translucent black rectangle so the timeline
            // stands out.
            Bitmap.drawPixelInt(spriteBatch, -9999, -9999, 99999, 99999, 0, 0, 0, 150);

            // This timeline layout is repeated in selectKeyFramesAtCursor, selectInBox and
            // toggleTimelinePin, so all four must change together. right is the x of frame 0, and
            // each frame is one pixel further along, so a key frame sits at right + frameIndex.
            // Example: a cinematic at x 1000 with a 32 pixel icon gives center 984, left 909 and
            // right 1059, with frame 60 at 1119.
            int center = (int) getEntityScreenPosition(editingCinematic).x - timelineIcon.getWidth() / 2;
            int left = center - 75;
            int top = (int) getEntityScreenPosition(editingCinematic).y + 20;
            int right = center + 75;
            Bitmap.drawStringColored(spriteBatch, editingCinematic.name, timelineIcon.getWidth() / 2 + right - Bitmap.getTextWidth(editingCinematic.name) - offset.x,
                    top - Bitmap.getFontHeight() * 1.5f - timelineIcon.getHeight() - offset.y, 0, 255, 0, 255);
            Bitmap.drawBitmap(spriteBatch, timelineIcon, right - offset.x, top - timelineIcon.getHeight() - offset.y);
            // getTimelineOffset returns this same field, so the playhead keeps its last value.
            timelineOffset = getTimelineOffset(editingCinematic);
            // The playhead is a vertical line at right + timelineOffset from the icon downward. It
            // is yellow in snap mode and white otherwise, and is labelled with its frame number.
            if (timelineSnap) {
                Bitmap.drawLine(spriteBatch, right - offset.x + timelineOffset, top - timelineIcon.getHeight() - offset.y, right - offset.x + timelineOffset, 9999, 2, 255, 255, 0, 255);
            } else {
                Bitmap.drawLine(spriteBatch, right - offset.x + timelineOffset, top - timelineIcon.getHeight() - offset.y, right - offset.x + timelineOffset, 9999, 2, 255, 255, 255, 255);
            }
            Bitmap.drawStringColored(spriteBatch, "" + timelineOffset, right - offset.x + timelineOffset, top - timelineIcon.getHeight() - offset.y, 255, 255, 255, 255);

            // Row layout: each actor adds a name row, then one row per timeline. Each row is half
            // a font height plus 10 pixels tall, and there is a 30 pixel gap after the actor. Key
            // frames of a timeline are drawn at that row's top.
            for (int a = 0; a < editingCinematic.actors.size(); a++) {
                Entity actor = editingCinematic.actors.get(a);
                Bitmap.drawStringScaledColored(spriteBatch, actor.name, left - offset.x, top - offset.y - 5, 255, 255, 255, 255, 0.5f);
                top += Bitmap.getFontHeight() * 0.5f + 10;
                // Each actor keeps one timeline manager per cinematic, looked up by the
                // cinematic's UID.
                EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(editingCinematic.getUID());
                for (int b = 0; b < entityTimeLineManager.timeLines.size(); b++) {
                    CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(b);
                    Bitmap.drawStringScaledColored(spriteBatch, timeLine.type + "", center - 55 - offset.x, top - offset.y - 5, 255, 255, 255, 255, 0.5f);
                    Bitmap.drawLine(spriteBatch, center - 55 - offset.x, top - offset.y + Bitmap.getFontHeight() - 12, left + timelineIcon.getWidth() + 150 - offset.x, top - offset.y + Bitmap.getFontHeight() - 12, 2, 128, 128, 128, 100);

                    for (int c = 0; c < timeLine.keyFrames.length; c++) {
                        KeyFrame keyFrame = timeLine.keyFrames[c];
                        // Pointer position in world coordinates. The same unproject and
                        // screenToWorld pair is used wherever the editor needs the pointer.
                        Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                        float x = Utility.screenToWorldX(cpos.x);
                        float y = Utility.screenToWorldY(cpos.y);
                        // && binds tighter than ||, so a key frame is highlighted yellow with its
                        // frame number when the pointer is inside the icon's box around it or when
                        // it is selected. The hit test and the drawing both use right + frameIndex
                        // and the row top.
                        if (x >= right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 && x <= right + keyFrame.frameIndex + keyframeIcon.getWidth() / 2 &&
                                y >= top - keyframeIcon.getHeight() / 2 && y <= top + keyframeIcon.getHeight() / 2 || selectedKeyFrames.get(editingCinematic).get(a + "," + b + "," + c) != null) {
                            Bitmap.drawBitmapAt(spriteBatch, keyframeIcon, (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x), (int) (top - keyframeIcon.getHeight() / 2 - offset.y), 255, 255, 0, 255);
                            Bitmap.drawStringScaledColored(spriteBatch, keyFrame.frameIndex + "", (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x),
                                    (int) (top + keyframeIcon.getHeight() - offset.y), 255, 255, 0, 255, 0.4f);
                        } else {
                            // A key frame that is neither hovered nor selected is red if it has
                            // been moved and not undone, and faint white otherwise.
                            if (modifiedKeyFrames.get(editingCinematic).get(a + "," + b + "," + c) != null) {
                                Bitmap.drawBitmapAt(spriteBatch, keyframeIcon, (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x), (int) (top - keyframeIcon.getHeight() / 2 - offset.y), 255, 0, 0, 255);
                            } else {
                                Bitmap.drawBitmapAt(spriteBatch, keyframeIcon, (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x), (int) (top - keyframeIcon.getHeight() / 2 - offset.y), 255, 255, 255, 100);
                            }
                        }

                        // Draw block length for audio frame
                        if (timeLine.type == CinematicTimeLine.TimeLineType.AUDIO) {
                            // Calculate block length
                            Sound sound = (Sound) keyFrame.soundsByName.get(keyFrame.soundName);
                            if (sound != null) {
                                int blocks = (int) (sound.getDuration() / 1000f * 60f);
                                Bitmap.drawLine(spriteBatch, (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x), (int) (top + keyframeIcon.getHeight() / 2 - offset.y),
                                        (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x) + blocks, (int) (top + keyframeIcon.getHeight() / 2 - offset.y), 1, 0, 255, 0, 255);
                                Bitmap.drawStringScaledColored(spriteBatch, (keyFrame.frameIndex + blocks) + "", (int) (right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 - offset.x) + blocks,
                                        (int) (top + keyframeIcon.getHeight() / 2 - offset.y), 0, 255, 0, 255, 0.4f);
                            }
                        }
                    }
                    top += Bitmap.getFontHeight() * 0.5f + 10;
                }
                top += 30;
            }
        } else {
            // Copies the active entities into a new list so that every registered cinematic can be
            // appended without changing the map's own list. This way cinematics get markers
            // alongside map entities.
            ArrayList entities = PolygonMap.getInstance().activeEntities;
            ArrayList allEntities = new ArrayList();
            for (int a = 0; a < entities.size(); a++) {
                allEntities.add(entities.get(a));
            }

            Object[] cins = CinematicManager.cinematicsByUid.values();
            for (int a = 0; a < cins.length; a++) allEntities.add(cins[a]);

            for (int a = 0; a < allEntities.size(); a++) {

                Entity e = (Entity) allEntities.get(a);
                Point screenPos = getEntityScreenPosition(e);
                float x = screenPos.x;
                float y = screenPos.y;

                // Draw entity on screen
                if (selectedEntities.contains(e)) {
                    // A selected entity gets the gizmo of the current mode, placed so its corner
                    // sits 15 pixels around the entity point. When no transform is running, it
                    // gets its type icon in yellow instead.
                    if (mode.equals("GRAB")) {
                        Bitmap.drawBitmapAt(spriteBatch, moveGizmo, (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                    } else if (mode.equals("ROTATE")) {
                        Bitmap.drawBitmapAt(spriteBatch, rotateGizmo, (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                        drawRotateGuide(spriteBatch, x, y, offset);
                    } else if (mode.equals("SCALE")) {
                        Bitmap.drawBitmapAt(spriteBatch, scaleGizmo, (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15), 255, 255, 0, 255);
                        drawRotateGuide(spriteBatch, x, y, offset);
                    } else {
                        // Draw crosshair
                        Bitmap.drawBitmapAt(spriteBatch, getTypeIcon(e), (int) (x - offset.x - getTypeIcon(e).getWidth() / 2), (int) (y - offset.y - getTypeIcon(e).getHeight() / 2), 255, 255, 0, 255);
                    }
                    // Draw name
                    Bitmap.drawStringRgba(spriteBatch, e.name, (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.YELLOW);
                    // With exactly one entity selected, its EntityUpdatedData text, its class name
                    // and a yellow bounding box are added. The text is skipped when the entity has
                    // no entry yet.
                    if (selectedEntities.size() == 1) {
                        if (entityData.get(e) != null) {
                            Bitmap.drawStringRgba(spriteBatch, entityData.get(e).toString(), (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 50, ColorRGBA.YELLOW);
                        }
                        Bitmap.drawStringRgba(spriteBatch, "entityType: " + e.getClass().getSimpleName(), (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f) + 100, ColorRGBA.YELLOW);
                        drawSelectionBox(spriteBatch, offset, e, ColorRGBA.YELLOW);
                    }
                    // Draw cross-hairs
                    if (enteringX) {
                        // Guide for the locked axis: a red horizontal line through the entity for
                        // X, a green vertical line for Y, and a blue line from the entity to a
                        // fixed point for Z.
                        Bitmap.drawLine(spriteBatch, -1000, y - offset.y, 2000, y - offset.y, 1, 255, 0, 0, 255);
                    } else if (enteringY) {
                        Bitmap.drawLine(spriteBatch, x - offset.x, -1000, x - offset.x, 2000, 1, 0, 255, 0, 255);
                    } else if (enteringZ) {
                        Bitmap.drawLine(spriteBatch, x - offset.x, y - offset.y, 0, 1080, 1, 0, 0, 255, 255);
                    }

                } else if (mode.equals("SELECT")) {
                    // Unselected entities are only drawn in SELECT mode, so during GRAB, ROTATE
                    // and SCALE only the selection is visible.
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float mouseX = Utility.screenToWorldX(cpos.x);
                    float mouseY = Utility.screenToWorldY(cpos.y);
                    Point entityScreenPos = getEntityScreenPosition(e);
                    float ex = entityScreenPos.x;
                    float ey = entityScreenPos.y;

                    // The hover box extends 15 pixels each way around the entity's
                    // parallax-adjusted point, narrower than the 30 used by selectEntityAtCursor.
                    // A hovered entity gets a white icon, its name and, when not box selecting and
                    // startX is not -1, a white bounding box. Other entities get a red icon if
                    // they have unsaved changes or modified key frames, and a faint white one if
                    // not.
                    if (mouseX >= ex - 15 && mouseX <= ex + 15 && mouseY >= ey - 15 && mouseY <= ey + 15) {
                        // White box selection
                        if (!boxSelecting && startX != -1) {
                            drawSelectionBox(spriteBatch, offset, e, ColorRGBA.WHITE);
                        }
                        Bitmap.drawBitmapAt(spriteBatch, getTypeIcon(e), (int) (x - offset.x - getTypeIcon(e).getWidth() / 2), (int) (y - offset.y - getTypeIcon(e).getHeight() / 2), 255, 255, 255, 255);
                        Bitmap.drawStringRgba(spriteBatch, e.name + "", (int) (x - offset.x - 15), (int) (y - offset.y - moveGizmo.getHeight() + 15 + moveGizmo.getHeight() * 1.5f), ColorRGBA.YELLOW);
                    } else {
                        // Small white crosshair for available objects in view
                        if ((entityData.get(e) != null && !entityData.get(e).isUnchanged()) ||
                                (modifiedKeyFrames.get(e) != null && modifiedKeyFrames.get(e).size() > 0))
                            Bitmap.drawBitmapAt(spriteBatch, getTypeIcon(e), (int) (x - offset.x - getTypeIcon(e).getWidth() / 2), (int) (y - offset.y - getTypeIcon(e).getHeight() / 2), 255, 0, 0, 255);
                        else
                            Bitmap.drawBitmapAt(spriteBatch, getTypeIcon(e), (int) (x - offset.x - getTypeIcon(e).getWidth() / 2), (int) (y - offset.y - getTypeIcon(e).getHeight() / 2), 255, 255, 255, 100);
                    }
                }
            }
        }

        // Once the first corner is pressed, a translucent green rectangle spans from it to the
        // pointer. Before that, full-screen green lines cross at the pointer to show where the
        // corner will land.
        if (boxSelecting) {
            Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            float mouseX = Utility.screenToWorldX(cpos.x);
            float mouseY = Utility.screenToWorldY(cpos.y);
            if (startX != -1)
                Bitmap.drawPixel(spriteBatch, startX - PolygonMap.getInstance().cameraPosition.x, startY - PolygonMap.getInstance().cameraPosition.y, mouseX - startX, mouseY - startY, 57, 247, 23, 100);
            else {
                Bitmap.drawLine(spriteBatch, -9999, mouseY - offset.y, 9999, mouseY - offset.y, 5, 57, 247, 23, 255);
                Bitmap.drawLine(spriteBatch, mouseX - offset.x, -9999, mouseX - offset.x, 9999, 5, 57, 247, 23, 255);
            }
        }
    }

    /**
     * x and y are world coordinates. The line runs from there to the pointer, and
     * drawLineWithOffset shifts both ends by the camera offset.
     */
    public final void drawRotateGuide(PolygonSpriteBatch spriteBatch, float x, float y, Point offset) {
        Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float mouseX = Utility.screenToWorldX(cpos.x);
        float mouseY = Utility.screenToWorldY(cpos.y);
        Bitmap.drawLineWithOffset(spriteBatch, x, y, mouseX, mouseY, 3, 0, 0, 0, 255, offset);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draws screen-space text in design-resolution coordinates: freeze state, mode, the last
     * selected name, and either the help list or a one-line hint. Nothing is drawn while a
     * cinematic timeline is open.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        if (!showControls) {
            return;
        }
        if (editingCinematic != null) {
            return;
        }
        // Shows the action F would take now, not the current state.
        String freezeText = frozen ? "UNFREEZE: F" : "FREEZE: F";
        Bitmap.drawStringRgbaScaled(spriteBatch, freezeText, GameManager.designWidth * 0.05f, GameManager.designHeight * 0.82f, ColorRGBA.YELLOW, 0.5f);
        Bitmap.drawStringRgbaScaled(spriteBatch, "MODE: " + mode, GameManager.designWidth * 0.05f, GameManager.designHeight * 0.85f, ColorRGBA.YELLOW, 0.5f);
        if (selectedEntities.size() > 0) {
            Bitmap.drawStringRgbaScaled(spriteBatch, ((Entity) selectedEntities.get(selectedEntities.size() - 1)).name, GameManager.designWidth * 0.05f, GameManager.designHeight * 0.9f, ColorRGBA.YELLOW, 0.5f);
        }
        // Help lines start at y 100 and are spaced one and a half font heights apart.
        int offsetY = (int) (Bitmap.getFontHeight() * 1.5f);
        if (showHelp) {
            int y = 100;
            Bitmap.drawStringRgba(spriteBatch, "1. Translate, Rotate, Scale - Hotkeys: G, R, S", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "2. Type values - Hotkeys: G-XX, G-YY, G-ZZ, RR, S-XX, S-YY", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "3. Draw order change - Hotkeys: [, ], G-Z", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "4. View PAN or Zoom like blender - Hotkeys: Shift + Mouse Drag, Mouse Scroll", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "5. Multiple object selection - Hotkeys: Hold Shift", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "6. Box select - Hotkeys: B + Mouse Drag", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "7. Right click - more options", 100, y, ColorRGBA.WHITE);
            y += offsetY;
            Bitmap.drawStringRgba(spriteBatch, "7. Cinematic Edit - Hotkeys: Alt+E, Alt+W", 100, y, ColorRGBA.WHITE);

            // Centred text drawn at half scale, so the half text width is also halved. A 400 pixel
            // wide string on a 1920 design width starts at 960 - 100 = 860.
            Bitmap.drawStringRgbaScaled(spriteBatch, "Press f1 to dismiss help", GameManager.designWidth / 2 - Bitmap.getTextWidth("Press f1 to dismiss help") / 2 * 0.5f, GameManager.designHeight - Bitmap.getFontHeight() * 2, ColorRGBA.YELLOW, 0.5f);
        } else {
            Bitmap.drawStringRgbaScaled(spriteBatch, "Cinematic edit support added, press f1 to see", GameManager.designWidth / 2 - Bitmap.getTextWidth("Cinematic edit support added, press f1 to see") / 2 * 0.5f, GameManager.designHeight - Bitmap.getFontHeight() * 2, ColorRGBA.YELLOW, 0.5f);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void pointerMoved(int eventType, int x, int y) {

    }

    /**
     * Order matters here. The Shift pan start is recorded first. A pending box selection then
     * takes the press as its first corner and returns. Only otherwise does the press end a
     * transform or select something.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (!showControls) {
            return;
        }

        // Records the world point where the pan started. pointerDragged moves the map offset relative to this
        // point.
        if (isShiftDown()) {
            if (PolygonMap.getInstance() != null) {
                Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                panStartX = Utility.screenToWorldX(cpos.x);
                panStartY = Utility.screenToWorldY(cpos.y);
            }
        }

        if (boxSelecting) {
            Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            startX = Utility.screenToWorldX(cpos.x);
            startY = Utility.screenToWorldY(cpos.y);
            return;
        }

        // Any ordinary press drops the axis locks.
        enteringX = false;
        enteringY = false;
        enteringZ = false;
        switch (mode) {
            case "ROTATE":
            case "GRAB":
            case "SCALE":
                // A click while grabbing, rotating or scaling keeps the change and returns to
                // SELECT. Only ESC cancels a transform, through cancelTransform.
                mode = "SELECT";
                break;
            case "SELECT":
                // In SELECT mode, a click toggles the timeline snap icon and picks key frames when
                // a timeline is open, or picks an entity otherwise.
                if (editingCinematic != null) {
                    toggleTimelinePin(x, y);
                    selectKeyFramesAtCursor(x, y);
                } else {
                    selectEntityAtCursor(x, y);
                }
                break;
        }
    }

    /**
     * Applies the current drag to the camera, the timeline or the selected entities according to
     * mode. It uses the pointer's world coordinates and the startX/startY left by the previous
     * step.
     */
    @Override
    public void pointerDragged() {
        if (!showControls) {
            return;
        }
        // A right drag without Shift opens the context menu and does nothing else.
        if (!isShiftDown() && Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            showContextMenu();
            return;
        }
        if (keyPressTime != -1) {
            PlatformService.getTimeMillis();
        }
        if (PolygonMap.getInstance() == null) return;
        Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float x = Utility.screenToWorldX(cpos.x);
        float y = Utility.screenToWorldY(cpos.y);

        // Shift drag pans: the camera moves by the distance from the current pointer world point
        // back to the pan start recorded in pointerPressed.
        if (isShiftDown()) {
            if (PolygonMap.getInstance() != null) {
                if (panStartX != -1) {
                    PolygonMap.getInstance().cameraPosition.x += (panStartX - x);
                    PolygonMap.getInstance().cameraPosition.y += (panStartY - y);
                }
            }
        }
        // A timeline drag returns before the entity switch, so entities never move while a
        // cinematic is open.
        if (editingCinematic != null) { // Edit timeline mode
            if (mode.equals("GRAB")) {
                // Snap mode scrubs: timelineOffset moves by the horizontal drag, is clamped to
                // 0..1799, and every actor is forced to that frame. Example: an offset of 100
                // dragged 12 pixels right becomes 112, and dragging below zero gives 0.
                if (timelineSnap) { // Snap mode on
                    timelineOffset = (int) (timelineOffset + (x - startX));
                    timelineOffset = (int) Utility.clamp(0, 1799, timelineOffset);
                    setCinematicFrame(editingCinematic, timelineOffset);
                } else {
                    // Without snap, every selected key frame moves by the same horizontal delta,
                    // clamped to 0..1799, and is marked modified. The first move of each key frame
                    // records its original index for undo, and the cinematic's duration is
                    // recomputed.
                    Object[] keys = selectedKeyFrames.get(editingCinematic).keys();
                    for (int a = 0; a < keys.length; a++) {
                        KeyFrame keyFrame = selectedKeyFrames.get(editingCinematic).get((String) keys[a]);
                        if (originalFrameTimes.get(keyFrame) == null)
                            originalFrameTimes.put(keyFrame, keyFrame.frameIndex);
                        keyFrame.frameIndex += x - startX;
                        keyFrame.frameIndex = (int) Utility.clamp(0, 1799, keyFrame.frameIndex);
                        modifiedKeyFrames.get(editingCinematic).put((String) keys[a], keyFrame);
                        editingCinematic.computeDuration();
                    }
                }
                // Advancing startX makes the next drag step add only the new movement.
                startX = x;
            } else {
                // Dragging in any other mode while a timeline is open releases the actors from
                // their forced frames.
                editingCinematic.resetForcedFrames();
            }
            return;
        }
        switch (mode) {
            // Moves every selected entity by the drag delta. With no lock, x and y both move. The
            // X lock moves only x, the Y lock only y, and the Z lock turns vertical movement into
            // depth.
            case "GRAB":
                for (int a = 0; a < selectedEntities.size(); a++) {
                    Entity entity = (Entity) selectedEntities.get(a);
                    float dx = 0f;
                    float dy = 0f;
                    float dz = 0f;
                    if (!enteringY && !enteringZ) {
                        // Edit x with mouse
                        dx = x - startX;
                        entity.position.x += (dx);
                    }
                    if (!enteringX && !enteringZ) {
                        // Edit y with mouse
                        dy = y - startY;
                        entity.position.y += dy;
                    }
                    // Depth is clamped to -1000..1000 and copied to drawOrder, and parallax is
                    // recomputed from it. Example: z 18 with a vertical delta of 5 becomes 23,
                    // which passes the dead zone in applyParallax and gives a parallax of -0.023.
                    if (enteringZ) {
                        // Edit Z with mouse
                        dz = y - startY;
                        entity.position.z += (dz);
                        entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                        entity.drawOrder = entity.position.z;
                        applyParallax(entity);
                    }
                    // Entities receive the applied deltas. dx and dy stay 0 on a locked-out axis,
                    // and dz stays 0 without the Z lock.
                    entity.onSRTChangedInEntityEditor("GRAB", dx, dy, dz, 0, 0, 0);
                }
                startX = x;
                startY = y;
                break;

            case "ROTATE":
                // Edit rotation with mouse
                for (int a = 0; a < selectedEntities.size(); a++) {
                    // Rotation uses the entity's world position, not the parallax-adjusted point
                    // drawn on screen.
                    Entity entity = (Entity) selectedEntities.get(a);
                    float ex = entity.position.x;
                    float ey = entity.position.y;
                    float mx = x;
                    float my = y;
                    float sx = startX;
                    float sy = startY;

                    // atan2 is given the x difference first, so angles are measured from the +y
                    // axis. The change between the previous and current pointer angle is added to
                    // rotation. Example: with the entity at 0,0, a previous pointer at 0,10 (0
                    // degrees) and a current pointer at 10,10 (45 degrees), 45 is added.
                    float degrees = (float) (Math.atan2(mx - ex, my - ey) * 180.0 / Math.PI);
                    float prevDegrees = (float) (Math.atan2(sx - ex, sy - ey) * 180.0 / Math.PI);
                    float ddegrees = degrees - prevDegrees;
                    entity.rotation += ddegrees;
                    entity.onSRTChangedInEntityEditor("ROTATE", 0, 0, 0, ddegrees, 0, 0);
                }
                startX = x;
                startY = y;
                break;

            case "SCALE":
                for (int a = 0; a < selectedEntities.size(); a++) {

                    Entity entity = (Entity) selectedEntities.get(a);
                    // Subtracting the camera from every point leaves the distances unchanged,
                    // because both ends of each distance shift equally.
                    float ex = entity.position.x - PolygonMap.getInstance().cameraPosition.x;
                    float ey = entity.position.y - PolygonMap.getInstance().cameraPosition.y;
                    float mx = x - PolygonMap.getInstance().cameraPosition.x;
                    float my = y - PolygonMap.getInstance().cameraPosition.y;
                    float sx = startX - PolygonMap.getInstance().cameraPosition.x;
                    float sy = startY - PolygonMap.getInstance().cameraPosition.y;

                    // dds is how much further the pointer is from the entity than the point where
                    // S was pressed. Example: 100 pixels at the start and 150 now give 50, so each
                    // unlocked axis becomes its start scale plus 50 / 500 = 0.1, and a scale of
                    // 1.0 grows to 1.1.
                    float dds = Utility.distance(ex, ey, mx, my) - Utility.distance(ex, ey, sx, sy);
                    float dx = 0f;
                    float dy = 0f;
                    // Add delta to the entity's scale
                    if (!enteringY) {
                        // X is scaled unless the Y lock is on. dx ends up as the change from the
                        // scale before this step, which is passed to onSRTChangedInEntityEditor.
                        dx = entity.getScaleX();
                        // The base is the scale stored in the entity's data, captured by
                        // beginTransform() when S was pressed, so each step sets the scale from that base
                        // rather than adding to it. This is also why startX and startY are not
                        // updated in SCALE mode. abs(s)/s keeps a mirrored (negative) scale
                        // mirrored, and a zero scale gives NaN.
                        float scaleX = entityData.get(entity).startScaleX + dds / 500f * Math.abs(entity.getScaleX()) / entity.getScaleX();
                        entity.setScale(scaleX, entity.getScaleY());
                        dx = scaleX - dx;
                    }
                    if (!enteringX) {
                        dy = entity.getScaleY();
                        float scaleY = entityData.get(entity).startScaleY + dds / 500f * Math.abs(entity.getScaleY()) / entity.getScaleY();
                        entity.setScale(entity.getScaleX(), scaleY);
                        dy = scaleY - dy;
                    }
                    entity.onSRTChangedInEntityEditor("SCALE", 0, 0, 0, 0, dx, dy);
                }
                break;
        }
    }

    /**
     * Releasing ends a pan. When box selecting, it also selects everything in the box from the
     * first corner to the release point.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (!showControls) {
            return;
        }

        panStartY = -1;
        panStartX = -1;

        if (boxSelecting) {
            selectInBox();
        }
    }

    @Override
    public void onHide() {

    }

    /**
     * Key handling runs in stages. F2 works even with the editor hidden. F1, A and ENTER come
     * next; any other key goes to the global shortcuts (Ctrl+S, F, Ctrl+Z, Alt+E, Alt+W, E and
     * period), each of which returns. Then, for presses whose character is not -99, the mode-entry
     * keys G, R, S, the brackets, C, P and Shift+D are handled. Last, the switch on mode handles
     * arrows, ESC, ENTER and the axis letters for a mode that may have just changed.
     */
    @Override
    public void onKeyPressed(int keycode, int character) {
        // F2 makes sure the shared instance exists and is activated, switches the editor on or
        // off, and flips the DebugDecorator view between active and inactive.
        if (keycode == Input.Keys.F2) {
            getInstance().activate(null);
            toggleControls();
            if (DebugDecorator.getInstance().active) {
                DebugDecorator.getInstance().deactivate(null);
            } else {
                DebugDecorator.getInstance().activate(null);
            }

            return;
        }
        if (!showControls) {
            return;
        }
        // These three keys do not return, so they still record keyPressTime, but no later branch
        // reacts to them.
        if (keycode == Input.Keys.F1) {
            showHelp = !showHelp;
        } else if (keycode == Input.Keys.A) {
            selectedEntities.clear();
        } else if (keycode == Input.Keys.ENTER) {
            // ENTER commits any transform by returning to SELECT and dropping the axis locks, and
            // it finishes a box selection at the pointer.
            mode = "SELECT";
            enteringZ = false;
            enteringY = false;
            enteringX = false;

            if (boxSelecting) {
                selectInBox();
            }
        } else {
            // Ctrl+S is checked before plain S can start SCALE below, and it returns so the S is
            // not also taken as a scale command.
            if (keycode == Input.Keys.S && isCtrlDown()) {
                exportEdits();
                return;
            }

            // F returns in both cases, so Ctrl+F never reaches the mode switch.
            if (keycode == Input.Keys.F) {
                if (isCtrlDown()) {
                    // Ctrl+F
                    openFindDialog();
                } else frozen = !frozen;
                return;
            }

            // Returning here keeps Ctrl+Z from also acting as the Z axis lock in GRAB mode.
            if (keycode == Input.Keys.Z && isCtrlDown()) {
                undo();
                return;
            }

            // Alt+E opens the timeline of the last selected entity; editCinematic ignores anything
            // that is not a Cinematic.
            if (keycode == Input.Keys.E && isAltDown()) {
                if (selectedEntities.size() > 0) {
                    Entity lastEntity = (Entity) selectedEntities.get(selectedEntities.size() - 1);
                    editCinematic(lastEntity);
                }
                return;
            }

            // Alt+W closes the timeline: the duration is recomputed, forced frames are released,
            // and the cinematic is deactivated only if it was not playing when editing began.
            if (keycode == Input.Keys.W && isAltDown()) {
                if (editingCinematic != null) {
                    editingCinematic.computeDuration();
                    editingCinematic.resetForcedFrames();
                    if (!cinematicWasPlaying && editingCinematic.isActive) {
                        editingCinematic.deactivate();
                    }
                    editingCinematic = null;
                    mode = "SELECT";
                }
                return;
            }

            // Plain E starts or stops each selected cinematic and skips other selected entities.
            // Alt+E was caught above, so it never reaches this branch.
            if (keycode == Input.Keys.E) {
                for (int a = 0; a < selectedEntities.size(); a++) {
                    Entity c = (Entity) selectedEntities.get(a);
                    if (c instanceof Cinematic) {
                        if (((Cinematic) c).isActive)
                            ((Cinematic) c).deactivate();
                        else
                            ((Cinematic) c).activate();
                    }

                }
                return;
            }

            if (keycode == Input.Keys.PERIOD) {
                if (selectedEntities.size() > 0) {
                    Entity lastEntity = (Entity) selectedEntities.get(selectedEntities.size() - 1);
                    // Centres the view on the last selected entity by putting the camera corner
                    // half a design screen up and left of it. Example: an entity at 3000,800 with
                    // a 1920x1080 design size gives a camera position of 2040,260.
                    PolygonMap.getInstance().cameraPosition.x = lastEntity.position.x - GameManager.designWidth / 2;
                    PolygonMap.getInstance().cameraPosition.y = lastEntity.position.y - GameManager.designHeight / 2;
                }
                return;
            }
        }

        // Presses with a character of -99 skip this timing record and the mode-entry keys below.
        // The GRAB and SCALE axis letters in the mode switch check the same condition.
        if (character != -99) {
            keyPressTime = PlatformService.getTimeMillis();
            lastKeyCode = keycode;
        }

        if (character != -99) {
            // G starts GRAB for the selection. mode changes only if something is selected, the
            // start point becomes the pointer, and each entity's transform is snapshotted. The
            // grid overlay is turned off even with an empty selection.
            if (keycode == Input.Keys.G) {
                for (int a = 0; a < selectedEntities.size(); a++) {
                    Entity selected = (Entity) selectedEntities.get(a);
                    mode = "GRAB";
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float x = Utility.screenToWorldX(cpos.x);
                    float y = Utility.screenToWorldY(cpos.y);
                    startX = x;
                    startY = y;
                    // Snapshots the current transform so ESC can restore it through
                    // cancelTransform().
                    entityData.get(selected).beginTransform();
                    enteringY = false;
                    enteringX = false;
                }
                Debug.showGrid = false;
            } else if (keycode == Input.Keys.LEFT_BRACKET) {
                // Move selected entity Down
                for (int a = 0; a < selectedEntities.size(); a++) {
                    // [ lowers and ] raises depth by one, with the same clamp, drawOrder copy and
                    // parallax update as a Z drag. Example: z 20 becomes 21, which passes the dead
                    // zone and gives a parallax of -0.021.
                    Entity entity = (Entity) selectedEntities.get(a);
                    entity.position.z -= 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;
                    applyParallax(entity);
                }
            } else if (keycode == Input.Keys.RIGHT_BRACKET) {
                // Move selected entity up
                for (int a = 0; a < selectedEntities.size(); a++) {
                    Entity entity = (Entity) selectedEntities.get(a);
                    entity.position.z += 1;
                    entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                    entity.drawOrder = entity.position.z;
                    applyParallax(entity);
                }
            } else if (keycode == Input.Keys.R && !mode.equals("ROTATE")) {
                // R starts ROTATE only if something is selected and the mode is not already
                // ROTATE. In ROTATE, R instead reaches the switch below and prompts for a value.
                // The return keeps this same press from reaching that prompt.
                if (selectedEntities.size() > 0) {
                    Entity selectedEntity = (Entity) selectedEntities.get(0);
                    mode = "ROTATE";
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float x = Utility.screenToWorldX(cpos.x);
                    float y = Utility.screenToWorldY(cpos.y);
                    startX = x;
                    startY = y;
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        entityData.get((Entity) selectedEntities.get(a)).beginTransform();
                    }
                    enteringY = false;
                    enteringX = false;
                    return;
                }
            } else if (keycode == Input.Keys.S) {
                // Scale mode
                for (int a = 0; a < selectedEntities.size(); a++) {
                    // S starts SCALE for every selected entity, taking the pointer as the
                    // reference point for the distance that pointerDragged measures.
                    Entity selectedEntity = (Entity) selectedEntities.get(a);
                    mode = "SCALE";
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float x = Utility.screenToWorldX(cpos.x);
                    float y = Utility.screenToWorldY(cpos.y);
                    startX = x;
                    startY = y;
                    entityData.get(selectedEntity).beginTransform();
                    enteringY = false;
                    enteringX = false;
                }
            } else if (keycode == Input.Keys.C) {
                // C opens a colour picker per selected entity and turns the collision polygon
                // overlay off.
                openColorTint();
                Debug.showCollisionPolys = false;
            } else if (keycode == Input.Keys.P) {
                editAttributes();
            } else if (keycode == Input.Keys.D && isShiftDown()) {
                // Duplicate
                duplicateSelected(character);
                // Returns because duplicateSelected has already fired a G press for the new
                // selection.
                return;
            }
        }

        // Per-mode keys. This switch runs after the stages above, so a key that just changed the
        // mode is seen here in the new mode. G, S and the brackets have no case here, and R
        // returns early for that reason.
        switch (mode) {
            case "GRAB":
                // In GRAB, arrows nudge by one pixel. LEFT and RIGHT move x, UP subtracts 1 from y
                // and DOWN adds 1. With a timeline open, LEFT and RIGHT move the selected key
                // frames instead.
                if (keycode == Input.Keys.LEFT) {
                    if (editingCinematic != null) {
                        // LEFT and RIGHT on selected key frames move them by one frame without
                        // clamping.
                        Object[] keys = selectedKeyFrames.get(editingCinematic).keys();
                        for (int a = 0; a < keys.length; a++) {
                            KeyFrame keyframe = selectedKeyFrames.get(editingCinematic).get((String) keys[a]);
                            if (originalFrameTimes.get(keyframe) == null)
                                originalFrameTimes.put(keyframe, keyframe.frameIndex);
                            keyframe.frameIndex--;
                            modifiedKeyFrames.get(editingCinematic).put((String) keys[a], keyframe);
                        }
                        break;
                    }
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.position.x -= 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.RIGHT) {
                    if (editingCinematic != null) {
                        Object[] keys = selectedKeyFrames.get(editingCinematic).keys();
                        for (int a = 0; a < keys.length; a++) {
                            KeyFrame keyframe = selectedKeyFrames.get(editingCinematic).get((String) keys[a]);
                            if (originalFrameTimes.get(keyframe) == null)
                                originalFrameTimes.put(keyframe, keyframe.frameIndex);
                            keyframe.frameIndex++;
                            modifiedKeyFrames.get(editingCinematic).put((String) keys[a], keyframe);
                        }
                        break;
                    }
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.position.x += 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.UP) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.position.y -= 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.DOWN) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.position.y += 1;
                    }
                    break;
                }
                // ESC restores each selected entity's snapshot from beginTransform and returns to
                // SELECT.
                if (keycode == Input.Keys.ESCAPE) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        mode = "SELECT";
                        enteringZ = false;
                        enteringY = false;
                        enteringX = false;

                        entityData.get(selected).cancelTransform();
                    }
                    break;
                }
                // Axis letters only count for presses whose character is not -99. The first press
                // locks the axis. A second press while locked prompts for an exact value for each
                // selected entity and then sends ENTER to return to SELECT.
                if (character != -99) {
                    if (keycode == Input.Keys.X) {
                        if (enteringX) {
                            for (int a = 0; a < selectedEntities.size(); a++) {
                                Entity entity = (Entity) selectedEntities.get(a);
                                entity.position.x = promptForFloat("Enter x: " + entity.name, entity.position.x);
                                // The nested ENTER sets SELECT after the first entity, but the
                                // loop still prompts for the rest of the selection.
                                onKeyPressed(Input.Keys.ENTER, character);
                            }
                        } else {
                            enteringX = true;
                            enteringY = false;
                            enteringZ = false;
                        }
                        break;
                    }
                    if (keycode == Input.Keys.Y) {
                        if (enteringY) {
                            for (int a = 0; a < selectedEntities.size(); a++) {
                                Entity entity = (Entity) selectedEntities.get(a);
                                entity.position.y = promptForFloat("Enter y: " + entity.name, entity.position.y);
                                onKeyPressed(Input.Keys.ENTER, character);
                            }
                        } else {
                            enteringY = true;
                            enteringX = false;
                            enteringZ = false;
                        }
                        break;
                    }
                    if (keycode == Input.Keys.Z) {
                        if (enteringZ) {
                            for (int a = 0; a < selectedEntities.size(); a++) {
                                Entity entity = (Entity) selectedEntities.get(a);
                                entity.position.z = promptForFloat("Enter z: " + entity.name, entity.position.z);
                                // A typed depth gets the same clamp, drawOrder copy and parallax
                                // update as a dragged one. Typed x and y values are not limited.
                                entity.position.z = Utility.clamp(-1000, 1000, entity.position.z);
                                entity.drawOrder = entity.position.z;
                                applyParallax(entity);
                                onKeyPressed(Input.Keys.ENTER, character);
                            }
                        } else {
                            enteringX = false;
                            enteringY = false;
                            enteringZ = true;
                        }
                        break;
                    }
                }
                break;
            // In ROTATE, LEFT and DOWN add one degree, and RIGHT and UP subtract one.
            case "ROTATE":
                if (keycode == Input.Keys.LEFT) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.rotation += 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.RIGHT) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.rotation -= 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.UP) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.rotation -= 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.DOWN) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.rotation += 1;
                    }
                    break;
                }
                if (keycode == Input.Keys.ESCAPE) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        mode = "SELECT";
                        enteringZ = false;
                        enteringY = false;
                        enteringX = false;

                        entityData.get(selected).cancelTransform();
                    }
                    break;
                }
                // ENTER keeps the rotation. ESC reverts it through cancelTransform().
                if (keycode == Input.Keys.ENTER) {
                    mode = "SELECT";
                    enteringZ = false;
                    enteringY = false;
                    enteringX = false;

                    break;
                }
                // R while already rotating prompts for an exact rotation for each selected entity
                // and then leaves ROTATE.
                if (keycode == Input.Keys.R) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity entity = (Entity) selectedEntities.get(a);
                        entity.rotation = promptForFloat("Enter rotation: " + entity.name, entity.rotation);
                        onKeyPressed(Input.Keys.ENTER, character);
                    }
                }
                break;
            case "SELECT":
                // B starts a box selection with no first corner yet. paint shows crosshair lines
                // until a press sets startX and startY.
                if (keycode == Input.Keys.B) {
                    boxSelecting = true;
                    startY = -1;
                    startX = -1;
                    break;
                }
                // Forward delete, backspace and X ask to delete the selected entities, one dialog
                // per entity.
                if (keycode == Input.Keys.FORWARD_DEL || keycode == Input.Keys.DEL || keycode == Input.Keys.X) {
                    confirmDeleteSelected();
                    return;
                }
                break;
            case "SCALE":
                // Arrows step the scale by 0.01 on one axis and then re-snapshot. A mouse drag
                // afterwards therefore scales from the stepped value, and ESC only goes back to
                // the latest step.
                if (keycode == Input.Keys.LEFT) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.setScale(selected.getScaleX() - 0.01f, selected.getScaleY());
                        entityData.get(selected).beginTransform();
                    }
                    break;
                }
                if (keycode == Input.Keys.RIGHT) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.setScale(selected.getScaleX() + 0.01f, selected.getScaleY());
                        entityData.get(selected).beginTransform();
                    }
                    break;
                }
                if (keycode == Input.Keys.UP) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.setScale(selected.getScaleX(), selected.getScaleY() + 0.01f);
                        entityData.get(selected).beginTransform();
                    }
                    break;
                }
                if (keycode == Input.Keys.DOWN) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        selected.setScale(selected.getScaleX(), selected.getScaleY() - 0.01f);
                        entityData.get(selected).beginTransform();
                    }
                    break;
                }
                if (keycode == Input.Keys.ESCAPE) {
                    for (int a = 0; a < selectedEntities.size(); a++) {
                        Entity selected = (Entity) selectedEntities.get(a);
                        mode = "SELECT";
                        enteringZ = false;
                        enteringY = false;
                        enteringX = false;

                        entityData.get(selected).cancelTransform();
                    }
                    break;
                }
                if (keycode == Input.Keys.ENTER) {
                    mode = "SELECT";
                    enteringZ = false;
                    enteringY = false;
                    enteringX = false;
                    break;
                }
                // Same lock-then-prompt pattern as GRAB, for scale x and y. SCALE has no Z axis.
                if (keycode == Input.Keys.X && character != -99) {
                    if (enteringX) {
                        for (int a = 0; a < selectedEntities.size(); a++) {
                            Entity entity = (Entity) selectedEntities.get(a);
                            entity.setScale(promptForFloat("Enter scale x: " + entity.name, entity.getScaleX()), entity.getScaleY());
                            onKeyPressed(Input.Keys.ENTER, character);
                        }
                    } else {
                        enteringX = true;
                        enteringY = false;
                        enteringZ = false;
                    }
                    break;
                }
                if (keycode == Input.Keys.Y && character != -99) {
                    if (enteringY) {
                        for (int a = 0; a < selectedEntities.size(); a++) {
                            Entity entity = (Entity) selectedEntities.get(a);
                            entity.setScale(entity.getScaleX(), promptForFloat("Enter scale y: " + entity.name, entity.getScaleY()));
                            onKeyPressed(Input.Keys.ENTER, character);
                        }
                    } else {
                        enteringY = true;
                        enteringX = false;
                        enteringZ = false;
                    }
                }
                break;
            default:
                break;
        }
        // Reached only by presses that did not return earlier; it turns debug drawing off.
        Bitmap.setDebugDraw(false);
    }

    /**
     * Any key release clears keyPressTime, whichever key was held.
     */
    @Override
    public void onKeyReleased(int keycode, int character) {
        if (!showControls) {
            return;
        }
        keyPressTime = -1;
    }

    @Override
    public void onCommand(String data) {

    }

    /**
     * Reverts through the entity's EntityUpdatedData, so the entity must already have an entry.
     */
    public final void revertEntity(Entity selectedEntity) {
        EntityUpdatedData entityUpdatedData = entityData.get(selectedEntity);
        entityUpdatedData.revert();
    }

    /**
     * Lazily creates the shared editor the first time it is asked for.
     */
    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    /**
     * Deletion keeps the entity in the map but moves it to -999999,-999999 so it is out of view.
     */
    public final void markDeleted(Entity entity) {
        entity.position.x = -999999;
        entity.position.y = -999999;
        EntityUpdatedData data = entityData.get(entity);
        // Entities made by the editor, from a file or as duplicates, just lose their entry, so
        // exportEdits writes nothing for them. Entities loaded with the map keep their entry, and
        // its extra text is replaced by the delete flag.
        if (data.sourceFile != null || data.extra.contains("duplicateOf")) {
            // Remove from list
            entityData.remove(entity);
        } else {
            // Mark deleted
            data.extra = ",delete=true";
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Undo acts only on the current selection: the selected key frames when a timeline is open,
     * and the selected entities otherwise.
     */
    public final void undo() {
        if (editingCinematic != null) {
            Object[] keys = selectedKeyFrames.get(editingCinematic).keys();
            for (int a = 0; a < keys.length; a++) {
                KeyFrame keyFrame = selectedKeyFrames.get(editingCinematic).get((String) keys[a]);
                // Key frames that were never moved have no original time and keep their index, but
                // they are still unmarked as modified. The original time entry is kept, so a later
                // undo restores the same earliest value.
                Integer originalFrame = originalFrameTimes.get(keyFrame);
                if (originalFrame != null) {
                    keyFrame.frameIndex = originalFrame;
                }
                modifiedKeyFrames.get(editingCinematic).remove((String) keys[a]);
            }
        } else {
            for (int a = 0; a < selectedEntities.size(); a++) {
                Entity selected = (Entity) selectedEntities.get(a);
                if (selected == null) continue;
                revertEntity(selected);
            }
        }
        // The message shows for 2000 ms even when nothing was selected.
        DebugScreenDisplay.showMessage("Undo", 2000);
    }

    /**
     * Builds the delta text. It writes one line of name, an arrow and the edit string for each
     * entity whose data is not unchanged, then one line per modified key frame. The text replaces
     * delta.txt in a fixed import folder, and the assets of file-created entities are copied into
     * that folder.
     */
    public final void exportEdits() {
        String result = "";
        // Every entity ever selected, duplicated or created has an entry, so this loop covers all
        // edits made so far, not just the current selection.
        Object[] keys = entityData.keys();
        for (int a = 0; a < keys.length; a++) {
            Entity entity = (Entity) keys[a];
            EntityUpdatedData value = entityData.get(entity);
            if (value.isUnchanged()) continue; // Not updated
            result += entity.name + "-->" + value.getEditString() + "\n";
            // Special case for folder and files
            if (entityData.get(entity).sourceFile != null) {
                // Animations came from a folder, so the whole folder is copied into the import
                // folder under its last path segment. Images came from a single file, which is
                // copied under its own name. Example: a source of art/tree becomes tree in the
                // import folder.
                if (entity instanceof DecorationAnimation) {
                    String sourceFolderPath = entityData.get(entity).sourceFile;
                    String folderName = sourceFolderPath.substring(sourceFolderPath.lastIndexOf("/") + 1);
                    File folder = new File("c:/Blender/Import/" + folderName + "/");
                    copyFolder(new File(entityData.get(entity).sourceFile), folder);
                } else if (entity instanceof DecorationImage) {
                    String sourceFolderPath = entityData.get(entity).sourceFile;
                    String folderName = sourceFolderPath.substring(sourceFolderPath.lastIndexOf("/") + 1);
                    File folder = new File("c:/Blender/Import/" + folderName);
                    copyFileContents(new File(entityData.get(entity).sourceFile), folder);
                }
            }
        }

        // The keys of modifiedKeyFrames are cinematics. Each actor, timeline and key frame is
        // walked and its "actor,timeline,keyframe" index rebuilt. Marked key frames are written
        // with the actor name, the timeline's property name from getTimelineTypeName, the key
        // frame's position in its timeline and its frame index.
        keys = modifiedKeyFrames.keys();
        for (int a = 0; a < keys.length; a++) {
            // Cinematic
            Cinematic cine = (Cinematic) keys[a];
            for (int b = 0; b < cine.actors.size(); b++) {
                // Entity
                Entity actor = cine.actors.get(b);
                EntityTimeLineManager elm = actor.entityTimeLineManagerCollection.get(cine.getUID());
                String index = null;
                for (int c = 0; c < elm.timeLines.size(); c++) {
                    // Timeline type
                    CinematicTimeLine timeLine = (CinematicTimeLine) elm.timeLines.get(c);
                    for (int d = 0; d < timeLine.keyFrames.length; d++) {
                        // Cinematic key frame
                        KeyFrame key = timeLine.keyFrames[d]; // Individual key frame
                        index = b + "," + c + "," + d;
                        if (modifiedKeyFrames.get(cine).get(index) != null) {
                            // Example line:
                            // intro-->importtype=cinematic,actor=door,timeline=location,index=2,frameNumber=140.
                            result += cine.name + "-->importtype=cinematic,actor=" + actor.name + ",timeline=" + getTimelineTypeName(timeLine.type) + ",index=" + d + ",frameNumber=" + key.frameIndex + "\n";
                        }
                    }
                }
            }
        }

        try {
            File file = new File("c:/Blender/Import/");
            // The folder is created first so that opening the writer does not fail on a missing
            // directory. The writer truncates any existing file.
            file.mkdirs(); //making the directory in case it does not exist

            PrintWriter out = new PrintWriter("c:/Blender/Import/delta.txt");
            out.write(result);
            out.close();
        } catch (FileNotFoundException e) {
            // On failure the method returns before the Saved message, so only the error message
            // shows.
            e.printStackTrace();
            DebugScreenDisplay.showMessage("Error saving file, look in console...", 3000);
            return;
        }

        DebugScreenDisplay.showMessage("Saved", 3000);
    }

    /**
     * Uses the same layout as paint, so a key frame is hit when the pointer is inside its icon box
     * around right + frameIndex on its row. Every key frame under the pointer is added, not just
     * the first. It only acts while the left button is down, and without Shift the previous
     * selection is cleared first.
     */
    public final void selectKeyFramesAtCursor(int x, int y) {
        if (PolygonMap.getInstance() == null)
            return;
        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            return;
        // Only the open cinematic's selection is cleared; selections kept for other cinematics
        // stay as they were.
        if (!isShiftDown()) {
            mode = "SELECT";
            selectedKeyFrames.get(editingCinematic).clear();
        }

        int center = (int) getEntityScreenPosition(editingCinematic).x - timelineIcon.getWidth() / 2;
        int top = (int) getEntityScreenPosition(editingCinematic).y + 20;
        int right = center + 75;
        for (int a = 0; a < editingCinematic.actors.size(); a++) {
            Entity actor = editingCinematic.actors.get(a);
            EntityTimeLineManager entityTimeLineManager = actor.entityTimeLineManagerCollection.get(editingCinematic.getUID());
            // The name row is skipped before the actor's timelines, matching the offset paint
            // applies after drawing the name.
            top += Bitmap.getFontHeight() * 0.5f + 10;

            for (int b = 0; b < entityTimeLineManager.timeLines.size(); b++) {
                CinematicTimeLine timeLine = (CinematicTimeLine) entityTimeLineManager.timeLines.get(b);
                for (int c = 0; c < timeLine.keyFrames.length; c++) {
                    KeyFrame keyFrame = timeLine.keyFrames[c];
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float mx = Utility.screenToWorldX(cpos.x);
                    float my = Utility.screenToWorldY(cpos.y);
                    if (mx >= right + keyFrame.frameIndex - keyframeIcon.getWidth() / 2 && mx <= right + keyFrame.frameIndex + keyframeIcon.getWidth() / 2 &&
                            my >= top - keyframeIcon.getHeight() / 2 && my <= top + keyframeIcon.getHeight() / 2) {
                        selectedKeyFrames.get(editingCinematic).put(a + "," + b + "," + c, keyFrame);
                    }
                }
                top += Bitmap.getFontHeight() * 0.5f + 10;
            }
            top += 30;
        }
    }

    /**
     * Picks one entity within 30 pixels each way of the pointer. Active entities are tested before
     * cinematics, and the loop stops at the first hit, so among overlapping candidates the earlier
     * one wins. Shift adds to the selection; otherwise the selection is replaced. A new pick gets
     * an EntityUpdatedData entry, which the transform keys rely on.
     */
    public final void selectEntityAtCursor(int x, int y) {
        if (PolygonMap.getInstance() == null)
            return;
        if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT))
            return;
        if (!isShiftDown()) {
            selectedEntities.clear(); // If the currently selected entity is to be pushed away
        }
        float mx = Utility.screenToWorldX(x);
        float my = Utility.screenToWorldY(y);
        ArrayList entities = PolygonMap.getInstance().activeEntities;
        ArrayList allEntities = new ArrayList();
        for (int a = 0; a < entities.size(); a++) {
            allEntities.add(entities.get(a));
        }

        Object[] cins = CinematicManager.cinematicsByUid.values();
        for (int a = 0; a < cins.length; a++) allEntities.add(cins[a]);


        for (int a = 0; a < allEntities.size(); a++) {
            Entity e = (Entity) allEntities.get(a);
            Point ss = getEntityScreenPosition(e);
            float ex = ss.x;
            float ey = ss.y;
            if (mx >= ex - 30 && mx <= ex + 30 && my >= ey - 30 && my <= ey + 30) {
                selectedEntities.add(e);
                if (entityData.get(e) == null)
                    entityData.put(e, new EntityUpdatedData(e));
                break;
            }
        }
    }

    /**
     * Makes a copy of an entity and registers its EntityUpdatedData; duplicateSelected copies the
     * transform and tint afterwards. Entities created from a file are recreated through
     * createEntityFromFile. Image, polygon and animation decorations from the map are rebuilt from
     * their raw map properties. Anything else returns null.
     */
    public Entity duplicateEntity(Entity source) {
        if (entityData.get(source).sourceFile != null) {
            // A folder source gets a dummy file name appended, because createEntityFromFile takes
            // the folder from the text before the last slash and the folder's own files then
            // decide the type. Example: art/tree becomes art/tree/any_name.png, whose folder is
            // art/tree again.
            if (!entityData.get(source).sourceFile.endsWith(".png")) {
                return createEntityFromFile(new String[]{entityData.get(source).sourceFile + "/any_name.png"});
            }
            return createEntityFromFile(new String[]{entityData.get(source).sourceFile});
        } else if (source instanceof DecorationImage) {
            // The new entity is inserted into the grid, then appended by hand to the main entity
            // array of each cell it occupies.
            Entity entity = PolygonMap.getInstance().createDecorationImage(source.entityMapInfo.rawProperties);
            entity.create();
            PolygonMap.getInstance().grid.insertEntity(entity);
            for (int b = 0; b < entity.cellID.length; b++) {
                // Each cell's entity array grows by one and the new entity goes in the last slot.
                // Animations are added to the cell's specialEntities as well.
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities, 1);
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities.length - 1] = entity;
            }
            EntityUpdatedData gameModifiedData = new EntityUpdatedData(entity);
            // The hash code tells apart several duplicates of the same source, which share its
            // name. The duplicateOf tag also makes markDeleted drop these entities rather than
            // flag them.
            gameModifiedData.extra = ",duplicateOf=" + source.name + ",hashCode=" + entity.hashCode();
            entityData.put(entity, gameModifiedData);
            return entity;
        } else if (source instanceof DecorationPolygon) {
            Entity entity = PolygonMap.getInstance().createDecorationPolygon(source.entityMapInfo.rawProperties);
            entity.create();
            PolygonMap.getInstance().grid.insertEntity(entity);
            for (int b = 0; b < entity.cellID.length; b++) {
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities, 1);
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities.length - 1] = entity;
            }
            EntityUpdatedData gameModifiedData = new EntityUpdatedData(entity);
            gameModifiedData.extra = ",duplicateOf=" + source.name + ",hashCode=" + entity.hashCode();
            entityData.put(entity, gameModifiedData);
            return entity;
        } else if (source instanceof DecorationAnimation) {
            Entity entity = PolygonMap.getInstance().createDecorationAnimation(source.entityMapInfo.rawProperties, false);
            entity.create();
            PolygonMap.getInstance().grid.insertEntity(entity);
            for (int b = 0; b < entity.cellID.length; b++) {
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities, 1);
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].specialEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[entity.cellID[b]].specialEntities, 1);
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[entity.cellID[b]].mainEntities.length - 1] = entity;
                PolygonMap.getInstance().grid.cells[entity.cellID[b]].specialEntities[PolygonMap.getInstance().grid.cells[entity.cellID[b]].specialEntities.length - 1] = entity;
            }
            EntityUpdatedData gameModifiedData = new EntityUpdatedData(entity);
            gameModifiedData.extra = ",duplicateOf=" + source.name + ",hashCode=" + entity.hashCode();
            entityData.put(entity, gameModifiedData);
            return entity;
        } else {
            return null;
        }
    }

    /**
     * Flips timelineSnap when the pointer is on the timeline icon. ix reduces to x - width/2 + 75,
     * the same right value paint uses, and iy to y + 20 - height, the icon's top. Example: a
     * cinematic at 1000,500 with a 32x32 icon gives a box from 1059,488 to 1091,520.
     */
    public final void toggleTimelinePin(int x, int y) {
        Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float mx = Utility.screenToWorldX(cpos.x);
        float my = Utility.screenToWorldY(cpos.y);
        float ix = editingCinematic.position.x - timelineIcon.getWidth() / 2 - 75 + 75 * 2;
        float iy = editingCinematic.position.y + 20 - timelineIcon.getHeight();

        if (mx >= ix && mx <= ix + timelineIcon.getWidth() &&
                my >= iy && my <= iy + timelineIcon.getHeight()) {
            timelineSnap = !timelineSnap;
        }
    }

    /**
     * Activates the cinematic if needed, then forces every actor to the given frame. Alt+W or a
     * drag outside GRAB releases them through resetForcedFrames.
     */
    public final void setCinematicFrame(Cinematic cinematic, float timelineOffset) {
        if (!cinematic.isActive)
            cinematic.activate();
        for (int a = 0; a < cinematic.actors.size(); a++) {
            Entity entity = cinematic.actors.get(a);
            entity.setCinematicForcedFrame(timelineOffset);
        }
    }

    /**
     * Ignores its argument and returns the single shared playhead, so every cinematic uses one
     * offset.
     */
    public final int getTimelineOffset(Cinematic cine) {
        return timelineOffset;
    }

    /**
     * Shows a text prompt preset to the current value. Cancelling returns null, and
     * Float.parseFloat then throws, just as it does for text that is not a number. Both cases are
     * caught, and the current value is returned unchanged.
     */
    public float promptForFloat(String instructions, float current) {
        String value = JOptionPane.showInputDialog(null, instructions, current);
        try {
            current = Float.parseFloat(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return current;
    }

    public boolean isAltDown() {
        return Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT);
    }

    public boolean isCtrlDown() {
        return Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT);
    }

    public boolean isShiftDown() {
        return Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
    }

    /**
     * Selects everything whose point lies between the first corner and the pointer. The two-sided
     * checks accept corners in either order, so a box dragged up and left works the same way.
     * Example: corners 500,300 and 200,100 include a point at 350,150.
     */
    public void selectInBox() {
        boxSelecting = false;
        Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
        float mx = Utility.screenToWorldX(cpos.x);
        float my = Utility.screenToWorldY(cpos.y);
        float minx = startX;
        float miny = startY;
        float maxx = mx;
        float maxy = my;

        // With a timeline open, key-frame points at right + frameIndex on each timeline row are
        // added to that cinematic's selection. Nothing is removed, and entities are not
        // considered.
        if (editingCinematic != null) {
            int center = (int) getEntityScreenPosition(editingCinematic).x - timelineIcon.getWidth() / 2;
            int top = (int) getEntityScreenPosition(editingCinematic).y + 20;

            for (int a = 0; a < editingCinematic.actors.size(); a++) {
                Entity actor = editingCinematic.actors.get(a);
                EntityTimeLineManager elm = actor.entityTimeLineManagerCollection.get(editingCinematic.getUID());
                top += Bitmap.getFontHeight() * 0.5f + 10;
                for (int b = 0; b < elm.timeLines.size(); b++) {
                    // Timeline type
                    CinematicTimeLine timeLine = (CinematicTimeLine) elm.timeLines.get(b);
                    for (int c = 0; c < timeLine.keyFrames.length; c++) {
                        // Cinematic key frame
                        KeyFrame key = timeLine.keyFrames[c]; // Individual key frame
                        float cx = center + 75 + key.frameIndex;
                        float cy = top;
                        if ((cx >= minx && cx <= maxx) || (cx >= maxx && cx <= minx))
                            if ((cy >= miny && cy <= maxy) || (cy >= maxy && cy <= miny)) {
                                selectedKeyFrames.get(editingCinematic).put(a + "," + b + "," + c, key);
                            }
                    }
                    top += Bitmap.getFontHeight() * 0.5f + 10;
                }
                top += 30;
            }
        } else {
            // Otherwise only the map's active entities are tested, so cinematics held only by
            // CinematicManager are not box-selected. Entities already selected are not added
            // twice, and new ones get an EntityUpdatedData entry.
            ArrayList entities = PolygonMap.getInstance().activeEntities;
            for (int a = 0; a < entities.size(); a++) {
                Entity e = (Entity) entities.get(a);
                Point ss = getEntityScreenPosition(e);
                float x = ss.x;
                float y = ss.y;
                if ((x >= minx && x <= maxx) || (x >= maxx && x <= minx))
                    if ((y >= miny && y <= maxy) || (y >= maxy && y <= miny)) {
                        if (!selectedEntities.contains(e))
                            selectedEntities.add(e);
                        if (entityData.get(e) == null)
                            entityData.put(e, new EntityUpdatedData(e));
                    }
            }
        }

        // The decorator receives the corners as given, which may not be in min/max order, and runs
        // its own box selection.
        DebugDecorator.getInstance().selectInBox(minx, maxx, miny, maxy);
    }

    /**
     * Asks once per selected entity. A Yes (option 0) marks the entity deleted and removes it from
     * the selection.
     */
    public final void confirmDeleteSelected() {
        for (int a = 0; a < selectedEntities.size(); a++) {
            Entity selected = (Entity) selectedEntities.get(a);
            if (JOptionPane.showConfirmDialog(null, "Delete " + selected.name + "?", "Delete", JOptionPane.YES_NO_OPTION) == 0) {
                // Yes
                markDeleted(selected);
                selectedEntities.remove(selected);
                // Removing shifts later entries down one slot, so the index steps back to test the
                // entity now in this position. Example: deleting A from A, B sets a to -1, and the
                // loop increment brings it back to 0 for B.
                a--; // Revert counter
            }
        }
    }

    /**
     * Duplicates every selected entity with the same position, depth, rotation, scale, draw order
     * and tint, replaces the selection with the copies and starts GRAB on them. It returns true
     * only when some entity could not be duplicated. In that case it stops at that entity, and
     * copies already made stay in the map unselected.
     */
    public final boolean duplicateSelected(int character) {
        ArrayList duplicateEntities = new ArrayList();
        for (int a = 0; a < selectedEntities.size(); a++) {
            Entity selected = (Entity) selectedEntities.get(a);
            Entity duplicate = null;
            enteringZ = false;
            enteringY = false;
            enteringX = false;
            duplicate = duplicateEntity(selected);
            if (duplicate == null) return true;
            duplicate.position.x = selected.position.x;
            duplicate.position.y = selected.position.y;
            duplicate.position.z = selected.position.z;
            duplicate.rotation = selected.rotation;
            duplicate.setScale(selected.getScaleX(), selected.getScaleY());
            duplicate.drawOrder = selected.drawOrder;
            // Parallax is recomputed from the copied depth, because the copy was built from map
            // properties or a file rather than from the source's current depth.
            applyParallax(duplicate);

            duplicate.tintColor.r = selected.tintColor.r;
            duplicate.tintColor.g = selected.tintColor.g;
            duplicate.tintColor.b = selected.tintColor.b;
            duplicate.tintColor.a = selected.tintColor.a;

            duplicateEntities.add(duplicate);
        }
        // The duplicates become the selection and onKeyPressed(G) starts moving them straight away.
        selectedEntities.clear(); // Clear current entity as duplicated entities should be selected
        for (int a = 0; a < duplicateEntities.size(); a++) {
            selectedEntities.add(duplicateEntities.get(a));
        }

        // The same character is forwarded so the G press is handled like a real one.
        onKeyPressed(Input.Keys.G, character); // Start move
        return false;
    }

    /**
     * Opens a cinematic's timeline. The per-cinematic selection and modification maps are created
     * once and kept, so reopening a timeline shows its earlier selection and red markers.
     */
    public final void editCinematic(Entity entity) {
        Debug.w("Edit cinematic:" + entity);
        if (!(entity instanceof Cinematic)) {
            return;
        }
        editingCinematic = (Cinematic) entity;
        if (selectedKeyFrames.get(editingCinematic) == null) selectedKeyFrames.put(editingCinematic, new DictionaryKeyValue<>());
        if (modifiedKeyFrames.get(editingCinematic) == null) modifiedKeyFrames.put(editingCinematic, new DictionaryKeyValue<>());
        cinematicWasPlaying = editingCinematic.isActive;
    }

    /**
     * Outlines the entity's size, centred on its parallax-adjusted point and shifted by the camera
     * offset.
     */
    public void drawSelectionBox(PolygonSpriteBatch spriteBatch, Point offset, Entity entity, ColorRGBA color) {
        Point ss = getEntityScreenPosition(entity);
        Point entitySize = getEntitySize(entity);
        float minx = ss.x - entitySize.x / 2;
        float maxx = ss.x + entitySize.x / 2;
        float miny = ss.y - entitySize.y / 2;
        float maxy = ss.y + entitySize.y / 2;
        float[] points = new float[]{
                minx, miny,
                maxx, miny,
                maxx, maxy,
                minx, maxy,
        };
        Bitmap.drawPolyline(spriteBatch, points, 3, 4, color.red, color.green, color.blue, color.alpha, -offset.x, -offset.y);
    }

    /**
     * Returns where the entity appears after parallax. Each axis moves from the entity's position
     * toward the camera by the parallax factor, or stays put when that axis is locked. Example: x
     * 1000, camera x 400 and a factor of 0.1 give 1000 - 60 = 940, while the factor -0.1 from a
     * depth of 100 gives 1060. Other entities report their position unchanged.
     */
    public Point getEntityScreenPosition(Entity e) {
        Point ss = new Point(e.position.x, e.position.y);
        if (e instanceof DecorationImage) {
            DecorationImage d = (DecorationImage) e;
            ss.x = d.position.x + (CameraController.getPosX() - d.position.x) * (d.lockX ? 0 : d.parallaxFactor);
            ss.y = d.position.y + (CameraController.getPosY() - d.position.y) * (d.lockY ? 0 : d.parallaxFactor);
        } else if (e instanceof DecorationPolygon || e instanceof DecorationPolygonMoving) {
            DecorationPolygon d = (DecorationPolygon) e;
            ss.x = d.position.x + (CameraController.getPosX() - d.position.x) * (d.lockX ? 0 : d.parallaxFactor);
            ss.y = d.position.y + (CameraController.getPosY() - d.position.y) * (d.lockY ? 0 : d.parallaxFactor);
        } else if (e instanceof DecorationAnimation) {
            DecorationAnimation d = (DecorationAnimation) e;
            ss.x = d.position.x + (CameraController.getPosX() - d.position.x) * (d.lockX ? 0 : d.parallax);
            ss.y = d.position.y + (CameraController.getPosY() - d.position.y) * (d.lockY ? 0 : d.parallax);
        }

        return ss;
    }

    /**
     * Size used for the selection box: the first bitmap for images, bounds[2]-bounds[0] by
     * bounds[3]-bounds[1] for polygons, the animation size for animations, and the edge fields
     * otherwise.
     */
    public Point getEntitySize(Entity entity) {

        if (entity instanceof DecorationImage) {
            DecorationImage d = (DecorationImage) entity;
            return new Point(d.bitmaps[0].getWidth(), d.bitmaps[0].getHeight());
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon d = (DecorationPolygon) entity;
            return new Point(d.bounds[2] - d.bounds[0], d.bounds[3] - d.bounds[1]);
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation d = (DecorationAnimation) entity;
            return new Point(d.animation.getWidth(), d.animation.getHeight());
        }
        return new Point(entity.right - entity.left, entity.bottom - entity.top);
    }

    /**
     * Checks run in order and the first match wins. Anything matching none of them gets the
     * generic entity icon.
     */
    public Bitmap getTypeIcon(Entity entity) {
        if (entity instanceof Cinematic)
            return cinematicIcon;
        else if (entity instanceof Switch_v2)
            return switchIcon;
        else if (entity instanceof DecorationAnimation)
            return decorationAnimationIcon;
        else if (entity instanceof DecorationPolygon)
            return decorationPolygonIcon;
        else if (entity instanceof DecorationImage)
            return decorationImageIcon;

        return entityIcon;
    }

    /**
     * Edit attributes selected entities
     */
    public final void editAttributes() {
        // Shows one dialog per selected entity, with a field per attribute as key=value plus five
        // empty fields for new attributes. Entities without map info or attributes are skipped.
        for (int a = 0; a < selectedEntities.size(); a++) {
            Entity selected = (Entity) selectedEntities.get(a);
            if (selected.entityMapInfo == null) continue;
            DictionaryKeyValue attributes = selected.entityMapInfo.attributes;
            if (attributes == null) continue;
            Object[] keys = attributes.keys();
            JTextField attributeFields[] = new JTextField[keys.length + 5];

            for (int b = 0; b < keys.length; b++) {
                attributeFields[b] = new JTextField();
                attributeFields[b].setText(keys[b] + "=" + (String) selected.entityMapInfo.attributes.get((String) keys[b]));
            }
            for (int b = keys.length; b < keys.length + 5; b++) {
                attributeFields[b] = new JTextField();
                attributeFields[b].setText("");
            }

            // The dialog has only an OK choice, so however it is closed, the field contents are
            // applied.
            JOptionPane.showMessageDialog(null, attributeFields, "Attributes: " + selected.name, JOptionPane.INFORMATION_MESSAGE);
            String commitMap = "";
            for (int b = 0; b < attributeFields.length; b++) {
                // Empty fields and fields starting with scene_0_values are left out. Clearing a
                // field therefore does not delete that attribute; the attribute keeps its old
                // value.
                if (attributeFields[b].getText().trim().equals("") || attributeFields[b].getText().trim().startsWith("scene_0_values")) {
                    continue;
                }

                // Reconstruct entitymap
                if (selected.entityMapInfo == null) selected.entityMapInfo = new EntityMapInfo();
                if (selected.entityMapInfo.attributes == null) selected.entityMapInfo.attributes = new DictionaryKeyValue<>();

                // Fields without = are ignored. The key is the text before the first =, and the
                // value is the text between the first and second =. Example: speed=5 stores speed
                // as 5 and adds speed:5; to commitMap, while a=b=c stores a as b but adds a:b:c;.
                if (attributeFields[b].getText().contains("=")) {
                    selected.entityMapInfo.attributes.put(attributeFields[b].getText().split("=")[0].trim(), attributeFields[b].getText().split("=", -1)[1].trim());
                    commitMap += attributeFields[b].getText().replace("=", ":") + ";";
                }
            }
            // The entity is told once, after all fields are stored.
            selected.onEntityMapInfoUpdate();

            EntityUpdatedData data = DebugEntityEditor.entityData.get(selected);
            if (data == null) {
                data = new EntityUpdatedData(selected);
                DebugEntityEditor.entityData.put(selected, data);
            }
            // commitMap lists every kept field, unchanged ones included, and replaces the earlier
            // attribute string of the entity's data.
            data.attributes = commitMap;
        }
    }

    public static void zoomCamera(int scroll) {
        if (!showControls) {
            return;
        }
        Camera2D cam = GameManager.camera;
        // Each scroll step scales the zoom by (100 - 5 × scroll) / 100, so one step gives 0.95 of
        // the current zoom and minus one gives 1.05.
        cam.setZoom(cam.getZoomScale() * ((100 - scroll * 5) / 100f));
    }

    /**
     * Turning the editor on also opens the debug config view and resets mode to SELECT. Turning it
     * off closes that view but leaves mode as it was.
     */
    public static void toggleControls() {
        if (showControls) {
            showControls = false;
            DebugConfigView.isOpen = false;
        } else {
            showControls = true;
            DebugConfigView.isOpen = true;
            mode = "SELECT";
        }
        Debug.w("show controls");
    }

    /**
     * Adds a new entity from a chosen file, placed at the pointer. Only the first path is used,
     * and nothing happens outside debug mode, without a map, or with the editor hidden. A .png
     * becomes an image unless its folder also holds a .json or .skel file (animation) or an .xml
     * file (effect); the first such file in the listing decides. Any other file shows an Unknown
     * dialog.
     */
    public static Entity createEntityFromFile(String[] files) {
        if (!Debug.debugMode || PolygonMap.getInstance() == null) return null;
        if (!showControls) return null;
        // Convert to Entity
        String file = files[0].replace("\\", "/");
        // Example: art\tree\tree.png becomes art/tree/tree.png, with parent folder art/tree and
        // folder name tree.
        String parentFolder = file.substring(0, file.lastIndexOf("/"));
        String parentFolderName = parentFolder.substring(parentFolder.lastIndexOf("/") + 1);
        File folder = new File(parentFolder);
        File[] listOfFiles = folder.listFiles();
        String entityType = "default";
        if (file.endsWith(".png"))
            entityType = "decorationImage";

        for (int a = 0; a < listOfFiles.length; a++) {
            if (listOfFiles[a].getAbsolutePath().endsWith(".json")
                    || listOfFiles[a].getAbsolutePath().endsWith(".skel")) {
                entityType = "decorationAnimation";
                break;
            }
            if (listOfFiles[a].getAbsolutePath().endsWith(".xml")) {
                // VFX
                entityType = "decorationVFX";
                break;
            }
        }

        switch (entityType) {
            case "decorationImage": {
                Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                float x = Utility.screenToWorldX(cpos.x);
                float y = Utility.screenToWorldY(cpos.y);
                String entityName = file;
                int counter = 0;
                // Names are made unique against the global entity map by appending a counter: a
                // second entity from the same path gets the path with 1 appended, the next gets 2,
                // and so on.
                while (PolygonMap.entityMap.get(entityName) != null) {
                    counter++;
                    entityName = file + counter; // Append to change the name
                }
                String fileName = file.substring(file.lastIndexOf("/") + 1);
                DictionaryKeyValue map = new DictionaryKeyValue<>();
                map.put("type", "decorationImage");
                map.put("name", entityName);
                map.put("position", "(" + x + "," + y + ",0" + ")"); // (x,y,z)
                map.put("rotation", "(0,0,0)");
                map.put("scale", "(1,1,1)");
                map.put("texture", fileName);
                map.printAll();
                // The bitmap is registered under its bare file name, which the property map names
                // as the texture, before the image is created.
                PolygonMap.getInstance().bitmaps.put(fileName, new Bitmap(file));
                Entity e = PolygonMap.getInstance().createDecorationImage(map);
                e.create();
                // As in duplicateEntity, the entity is inserted into the grid and appended to the
                // main entity array of each cell it occupies.
                PolygonMap.getInstance().grid.insertEntity(e);
                for (int b = 0; b < e.cellID.length; b++) {
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities, 1);
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities.length - 1] = e;
                }
                EntityUpdatedData gameModifiedData = new EntityUpdatedData(e);
                gameModifiedData.extra = ",type=decorationImage,texture=" + fileName +
                        ",hashCode=" + e.hashCode();
                // sourceFile lets duplicateEntity recreate the image from the same file and lets
                // exportEdits copy it.
                gameModifiedData.sourceFile = file;
                entityData.put(e, gameModifiedData);
                return e;
            }
            case "decorationAnimation": {
                // Determine animation
                String animationFile = null;
                String refFile = null;
                // The last .json or .skel file in the listing becomes the skeleton file. refFile
                // is the name of the last file whose path inside the folder does not contain
                // skeleton, and it becomes the entity name.
                for (int a = 0; a < listOfFiles.length; a++) {
                    if (listOfFiles[a].getAbsolutePath().endsWith(".json")) {
                        animationFile = listOfFiles[a].getAbsolutePath();
                    } else if (listOfFiles[a].getAbsolutePath().endsWith(".skel")) {
                        animationFile = listOfFiles[a].getAbsolutePath();
                    }

                    if (!listOfFiles[a].getAbsolutePath().replace("\\", "/").replace(parentFolder, "").contains("skeleton")) {
                        refFile = listOfFiles[a].getName();
                    }
                }
                SkeletonResources skeletonResources;
                try {
                    // isJson tells SkeletonResources whether the skeleton file is .json or .skel.
                    // A load failure shows a dialog and creates nothing.
                    boolean isJson = animationFile.endsWith(".json");
                    skeletonResources = new SkeletonResources(parentFolder, 1f, isJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                    return null;
                }
                // Prompt animation to play
                SkeletonAnimation skel = new SkeletonAnimation(null, skeletonResources);
                // A temporary SkeletonAnimation is built only to list the skeleton's animation
                // names for the prompt.
                Array anims = skel.spineSkeleton.skeleton.getData().getAnimations();

                String[] result = new String[anims.size];
                for (int a = 0; a < anims.size; a++)
                    result[a] = ((Animation) anims.get(a)).getName();
                String[] animToPlay = showSelectionDialog(result);
                // Cancelling the prompt or choosing nothing creates no entity. If several are
                // chosen, the first is used.
                if (animToPlay == null || animToPlay.length == 0) return null;

                String animation = animToPlay[0];
                Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                float x = Utility.screenToWorldX(cpos.x);
                float y = Utility.screenToWorldY(cpos.y);
                String entityName = refFile;
                int counter = 0;
                while (PolygonMap.entityMap.get(entityName) != null) {
                    counter++;
                    entityName = refFile + counter; // Append to change the name
                }
                DictionaryKeyValue map = new DictionaryKeyValue<>();
                map.put("type", "decorationAnimation");
                map.put("name", entityName);
                map.put("position", "(" + x + "," + y + ",0" + ")"); // (x,y,z)
                map.put("rotation", "(0,0,0)");
                map.put("scale", "(1,1,1)");
                map.put("texture", parentFolderName);
                map.put("attributes", "animToSet=" + animation);
                map.printAll();
                // The resources are registered under the folder name, which the property map uses
                // as the texture key, before the animation is created.
                PolygonMap.getInstance().skeletonResources.put(parentFolderName, skeletonResources);
                Entity e = PolygonMap.getInstance().createDecorationAnimation(map, false);
                e.create();
                PolygonMap.getInstance().grid.insertEntity(e);
                for (int b = 0; b < e.cellID.length; b++) {
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities, 1);
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities, 1);
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities.length - 1] = e;
                    PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities[PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities.length - 1] = e;
                }
                EntityUpdatedData gameModifiedData = new EntityUpdatedData(e);
                gameModifiedData.extra = ",type=decorationAnimation,texture=" + parentFolderName + ",animToSet=" + animation + ",ref=" + refFile +
                        ",hashCode=" + e.hashCode();
                // sourceFile is the folder, which is why duplicateEntity appends a file name and
                // exportEdits copies the whole folder.
                gameModifiedData.sourceFile = parentFolder;
                entityData.put(e, gameModifiedData);
                return e;
            }
            case "decorationVFX": {
                // Effect entities are named after the file that was chosen.
                String refFile = new File(file).getName();
                // Game.isEditorBuild is forced on during the VFX load and restored on both return
                // paths.
                boolean jsonLoaded = Game.isEditorBuild;
                Game.isEditorBuild = true;
                String animation;
                Entity e;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    Document doc = null;
                    try {
                        // The effect list comes from data.xml in the same folder. A read or parse
                        // failure is printed and leaves doc null, so the next statement throws
                        // into the outer catch, which reports the load failure.
                        String data = LoadResources.readAssetText(parentFolder + "/data.xml");

                        // No external entities or DTDs
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setExpandEntityReferences(false);
                        builder = factory.newDocumentBuilder();
                        doc = builder.parse(new StringBufferInputStream(data));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Determine number of FX
                    NodeList effects = doc.getElementsByTagName("EFFECT");
                    // Each option is the first FOLDER element's NAME joined to one EFFECT
                    // element's NAME with a slash.
                    NodeList folders = doc.getElementsByTagName("FOLDER");
                    String[] result = new String[effects.getLength()];
                    for (int a = 0; a < effects.getLength(); a++){
                        Element effectNode = (Element) effects.item(a);
                        String effectName = effectNode.getAttribute("NAME");
                        Element folderNode = (Element) folders.item(0);
                        String folderName = folderNode.getAttribute("NAME");

                        result[a] = folderName+"/"+effectName;
                    }

                    // Prompt animation to play
                    String[] animToPlay = showSelectionDialog(result);

                    // A cancelled prompt returns null, so this line throws into the outer catch
                    // and no entity is created.
                    animation = animToPlay[0];
                    Vector2 cpos = GameManager.camera.gameViewport.unproject(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
                    float x = Utility.screenToWorldX(cpos.x);
                    float y = Utility.screenToWorldY(cpos.y);
                    String entityName = refFile;
                    int counter = 0;
                    while (PolygonMap.entityMap.get(entityName) != null) {
                        counter++;
                        entityName = refFile + counter; // Append to change the name
                    }
                    DictionaryKeyValue map = new DictionaryKeyValue<>();
                    map.put("type", "decorationAnimation");
                    map.put("name", entityName);
                    map.put("position", "(" + x + "," + y + ",0" + ")"); // (x,y,z)
                    map.put("rotation", "(0,0,0)");
                    map.put("scale", "(1,1,1)");
                    map.put("texture", parentFolder);
                    // Unlike a plain animation, the attributes mark this entity as a timeline
                    // effect, and it is built from an EntityMapInfo loaded from this property map.
                    map.put("attributes", "animToSet=" + animation + ";isTimelineFX=true");
                    map.printAll();
                    EntityMapInfo info = new EntityMapInfo();
                    info.loadBasicInfo(PolygonMap.getInstance(), map);
                    e = PolygonMap.getInstance().createDecorationTimelineFX(info);
                    e.create();
                    PolygonMap.getInstance().grid.insertEntity(e);
                    for (int b = 0; b < e.cellID.length; b++) {
                        PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities, 1);
                        PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities = Utility.growEntityArray(PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities, 1);
                        PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities[PolygonMap.getInstance().grid.cells[e.cellID[b]].mainEntities.length - 1] = e;
                        PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities[PolygonMap.getInstance().grid.cells[e.cellID[b]].specialEntities.length - 1] = e;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(null, "decorationVFX could not be loaded. Look in console...");
                    Game.isEditorBuild = jsonLoaded;
                    return null;
                }
                EntityUpdatedData gameModifiedData = new EntityUpdatedData(e);
                gameModifiedData.extra = ",type=decorationAnimation,texture=" + parentFolderName + ",animToSet=" + animation + ",ref=" + refFile +
                        ",hashCode=" + e.hashCode();
                gameModifiedData.sourceFile = parentFolder;
                entityData.put(e, gameModifiedData);
                // The flag is appended after the entry is stored. The map holds the same object,
                // so the stored extra text carries the flag too.
                gameModifiedData.extra += ",isTimelineFX=true";
                Game.isEditorBuild = jsonLoaded;
                return e;
            }
            default:
                PlatformService.showDialogSimple("Unknown", "Unknown entity type");
                return null;
        }
    }

    /**
     * Runnable wrapper that lets a thread other than the Swing event thread run
     * showSelectionDialog there and read the result once invokeAndWait returns.
     */
    public static class Response implements Runnable {

        /**
         * options is the list passed in. selection stays null until run has finished.
         */
        public String[] selection, options;

        public Response(String... groups) {
            options = groups;
        }

        public String[] getSelection() {
            return selection;
        }

        @Override
        public void run() {

            // This runs on the event thread, where showSelectionDialog takes its direct path
            // instead of wrapping itself again.
            selection = DebugEntityEditor.showSelectionDialog(options);
        }
    }

    /**
     * Asks the user to pick from a list. On the Swing event thread it shows the dialog directly;
     * elsewhere it runs itself there through Response and waits. It returns the chosen strings, an
     * empty array for OK with nothing chosen, or null for cancel, close or an interrupted wait.
     */
    public static String[] showSelectionDialog(String[] allEntityGroups) {
        if (EventQueue.isDispatchThread()) {
            JPanel panel = new JPanel();
            panel.add(new JLabel("Select"));
            JList list = new JList(allEntityGroups);
            // Single-interval mode allows one contiguous run of items, so more than one string can
            // come back; callers use the first.
            list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            JScrollPane pane = new JScrollPane(list);
            panel.add(pane);
            if (JOptionPane.showConfirmDialog(null, panel, "Select Animation", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                String[] result = new String[list.getSelectedValuesList().size()];
                for (int a = 0; a < result.length; a++) {
                    result[a] = (String) list.getSelectedValuesList().get(a);
                }
                return result;
            }
            return null;
        }

        Response r = new Response(allEntityGroups);
        try {
            // invokeAndWait blocks until run has finished on the event thread, so selection is
            // already set when it is read.
            SwingUtilities.invokeAndWait(r);
            String selection[] = r.getSelection();
            return selection;
        } catch (InterruptedException | InvocationTargetException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the parallax factor of decorations from their z position
     */
    public static void applyParallax(Entity entity) {
        // Depths within 20 either side of 0 get no parallax; beyond that, the factor is -z / 1000.
        // Example: z 300 gives -0.3, z -500 gives 0.5, and z 15 gives 0.
        if (entity instanceof DecorationImage) {
            DecorationImage d = (DecorationImage) entity;
            if (Math.abs(entity.position.z) > 20)
                d.parallaxFactor = -entity.position.z / 1000f;
            else d.parallaxFactor = 0;
        } else if (entity instanceof DecorationPolygon || entity instanceof DecorationPolygonMoving) {
            DecorationPolygon d = (DecorationPolygon) entity;
            if (Math.abs(entity.position.z) > 20)
                d.parallaxFactor = -entity.position.z / 1000f;
            else d.parallaxFactor = 0;
        } else if (entity instanceof DecorationAnimation) {
            DecorationAnimation d = (DecorationAnimation) entity;
            if (Math.abs(entity.position.z) > 20)
                d.parallax = -entity.position.z / 1000f;
            else d.parallax = 0;
        }
    }

    public static void copyFile(File source, File destination) {
        copyFileContents(source, destination);
    }

    /**
     * Copies bytes in 1 KiB chunks until read returns 0 or less, overwriting the destination. On
     * any exception it closes whatever was opened and returns without reporting the failure to the
     * caller.
     */
    public static void copyFileContents(File source, File destination) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Recursively mirrors a folder. Directories are created at the destination and each child is
     * copied under the same name; a plain file is copied straight to the destination path.
     */
    public static void copyFolder(File source, File destination) {
        System.out.println("Copy folder " + source.getAbsolutePath() + " to " + destination.getAbsolutePath());
        if (source.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdirs();
            }
            for (String child : source.list()) {
                copyFolder(new File(source, child), new File(destination, child));
            }
        } else {
            copyFileContents(source, destination);
        }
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

    /**
     * Opens one non-modal colour picker per selected entity, preset to its current tint, and
     * applies every colour change to the entity immediately.
     */
    public final void openColorTint() {
        for (int a = 0; a < selectedEntities.size(); a++) {
            Entity selected = (Entity) selectedEntities.get(a);
            // Before the first new picker opens, the previously created chooser is hidden if it is
            // still showing.
            if (colorChooser != null && a == 0) {
                if (colorChooser.isShowing()) colorChooser.setVisible(false);
            }
            Color tintColor = selected.tintColor;
            // Polygons take their starting colour from the map vertex colours or the fill colour,
            // and picked colours are written to entityMapInfo.tintColor.
            if (selected instanceof DecorationPolygon || selected instanceof DecorationPolygonMoving) {
                if (selected.entityMapInfo.tintColors != null && selected.entityMapInfo.tintColors.length > 0) {
                    tintColor = new Color(selected.entityMapInfo.tintColors[0][0], selected.entityMapInfo.tintColors[0][1], selected.entityMapInfo.tintColors[0][2], selected.entityMapInfo.tintColors[0][3]);
                } else if (selected.entityMapInfo.tintColor != null) {
                    tintColor = new Color(selected.entityMapInfo.tintColor[0], selected.entityMapInfo.tintColor[1], selected.entityMapInfo.tintColor[2], selected.entityMapInfo.tintColor[3]);
                }
            }
            Color finalTintColor = tintColor;
            // Both colour types use floats from 0 to 1, so the tint goes straight into the AWT
            // float constructor.
            colorChooser = new JColorChooser(new java.awt.Color(finalTintColor.r, finalTintColor.g, finalTintColor.b, finalTintColor.a));
            AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
            // Only the HSL and RGB tabs are kept, matched by their display names.
            for (AbstractColorChooserPanel accp : panels) {
                if (!accp.getDisplayName().equals("HSL") && !accp.getDisplayName().equals("RGB")) {
                    colorChooser.removeChooserPanel(accp);
                }
            }
            JDialog dialog = new JOptionPane(colorChooser, JOptionPane.WARNING_MESSAGE).createDialog(null, "Color Tint: " + selected.name);
            // The dialog is non-modal, so setVisible returns at once and the listener below is
            // attached before any colour can be picked.
            dialog.setModal(false);
            dialog.setVisible(true);
            colorChooser.getSelectionModel().addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    java.awt.Color selectedColor = ((ColorSelectionModel) e.getSource()).getSelectedColor();
                    // AWT channels run from 0 to 255, so each is divided by 255. For example, a
                    // red of 128 becomes about 0.502.
                    float r = selectedColor.getRed() / 255f;
                    float g = selectedColor.getGreen() / 255f;
                    float b = selectedColor.getBlue() / 255f;
                    float a = selectedColor.getAlpha() / 255f;
                    if (selected instanceof DecorationPolygon || selected instanceof DecorationPolygonMoving) {
                        selected.entityMapInfo.tintColor = new float[]{r, g, b, a};
                    } else {
                        selected.tintColor.r = r;
                        selected.tintColor.g = g;
                        selected.tintColor.b = b;
                        selected.tintColor.a = a;
                    }
                }
            });
        }
    }

    /**
     * Hides any open find window and builds a fresh one on the Swing event thread. Its suggestions
     * come from the names of the active entities, refreshed on each typed word. Releasing ENTER
     * selects the typed name, and releasing ESC just closes the window.
     */
    public final void openFindDialog() {
        Debug.w("find entity");
        if (findFrame != null) {
            if (findFrame.isShowing()) findFrame.setVisible(false);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                findFrame = new JFrame();
                findFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                JTextField textField = new JTextField(100);
                AutoSuggestor autoSuggestor = new AutoSuggestor(textField, findFrame, null, java.awt.Color.WHITE.brighter(), java.awt.Color.BLUE, java.awt.Color.RED, 0.75f) {
                    @Override
                    boolean wordTyped(String typedWord) {
                        // The dictionary is rebuilt on every word, so entities added or removed
                        // since the window opened are suggested correctly.
                        String allWords[] = new String[PolygonMap.getInstance().activeEntities.size()];
                        for (int a = 0; a < allWords.length; a++) {
                            allWords[a] = ((Entity) PolygonMap.getInstance().activeEntities.get(a)).name;
                        }
                        setDictionary(allWords);
                        return super.wordTyped(typedWord);
                    }
                };
                JTextField editor = autoSuggestor.getTextField();
                // Bound to key release rather than key press, and only while the text field has
                // focus.
                editor.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "Enter released");
                editor.getActionMap().put("Enter released",
                        new AbstractAction() {
                            public void actionPerformed(ActionEvent ae) {
                                // Uses the text as typed, which must match an entity name exactly.
                                selectByName(textField.getText());
                                findFrame.setVisible(false);
                            }
                        });

                editor.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "Escape released");
                editor.getActionMap().put("Escape released",
                        new AbstractAction() {
                            public void actionPerformed(ActionEvent ae) {
                                findFrame.setVisible(false);
                            }
                        });
                JPanel panel = new JPanel();
                panel.add(new JLabel("Find"));
                panel.add(textField);
                findFrame.add(panel);

                findFrame.pack();
                findFrame.requestFocus();
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                // The window is centred horizontally, and its top sits half the window's own
                // height below the top of the screen.
                findFrame.setLocation(dim.width / 2 - findFrame.getSize().width / 2, findFrame.getSize().height / 2);
                findFrame.setVisible(true);
            }
        });
    }

    /**
     * Replaces the selection with the entity of that exact name from the global entity map and
     * creates its EntityUpdatedData entry. An unknown name leaves the selection unchanged.
     */
    private void selectByName(String name) {
        try {
            Entity actor = (Entity) PolygonMap.entityMap.get(name);
            if (actor == null) {
                return;
            }
            selectedEntities.clear();
            selectedEntities.add(actor);
            if (DebugEntityEditor.entityData.get(actor) == null) {
                DebugEntityEditor.entityData.put(actor, new EntityUpdatedData(actor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Property names written for each timeline type in the exported key-frame lines. ANIMATION and
     * ACTION share one name, and a type with no case returns an empty string.
     */
    public String getTimelineTypeName(CinematicTimeLine.TimeLineType type) {
        switch (type) {
            case LOCATION:
                return "location";
            case ROTATION:
                return "rotation_euler";
            case SCALE:
                return "scale";
            case ANIMATION:
            case ACTION:
                return "plugin_cine_action";
            case COLOR:
                return "color";
            case UV:
                return "uv_layers";
            case VERTEX:
                return "vertices";
            case AUDIO:
                return "soundKey";
        }
        return "";
    }
}
