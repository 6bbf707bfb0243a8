/*
 * Loads a Spine skeleton from a file the user picks, plays a chosen list of its animations in a
 * loop and, while exporting, writes each rendered frame as a PNG into a "frames_<animation>"
 * folder next to the skeleton file. Mouse presses on the GUI buttons open Swing dialogs that set
 * the file, scale, playback rate, hidden slots and the animations to play. Presses anywhere else
 * start dragging the skeleton. During export, render draws into the frame buffer and reads it
 * back. The skeleton listener calls animationStateCompleteOfSkeleton, which steps through
 * animNames and ends the export after the last one. Drawing and most buttons rely on loadSkeleton
 * having filled animation, animNames and animIndex.
 */
package com.taltavik.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SpineFrameExportView extends GameView implements AnimationEventListener{
	public Animation animation;
	public MyGameObject skeletonObject;
	public GUIObject openButton;
	public GUIObject reloadButton;
	public GUIObject animButton;
	public GUIObject scaleButton;
	public GUIObject fpsButton;
	public GUIObject hideSlotsButton;
	public GUIObject exportButton;
	public Point dragStart;
	public boolean exporting;
	/**
	 * Number of the next PNG to write; negative values skip writing but still count up, so -2
	 * drops two frames before 0.png is written.
	 */
	public int frameIndex;
	public FrameBuffer frameBuffer;
	public Array animations;
	/**
	 * Animations chosen for playback, played in order; animIndex points into this array.
	 */
	public String[] animNames;
	public int animIndex;
	/**
	 * Skeleton file path with forward slashes; the part before the last "/" is both the resource
	 * folder and the parent of the output folders.
	 */
	public String filePath;
	public float scale;
	public int fps;
	/**
	 * Comma-separated slot names to empty before drawing; null or blank hides none.
	 */
	public String hiddenSlots;
	/**
	 * Runs the dialog on the Swing thread for a caller on another thread; result is read after
	 * invokeAndWait returns.
	 */
	public static class Response implements Runnable {
        public String[] animations;

        public String[] result;

        public Response(String... animations) {
            this.animations = animations;
        }
        public String[] getResult() {
            return result;
        }
        @Override
        public void run() {
            result = chooseAnimations(animations);
        }
    }
    /**
     * Returns the selected names in list order, an empty array if OK is pressed with nothing
     * selected, or null on cancel or if the cross-thread call fails. Off the event dispatch thread
     * it reruns itself there through Response, because Swing components belong on that thread.
     */
    public static String[] chooseAnimations(String[] animations) {
        String[] ret = null;
        if (EventQueue.isDispatchThread()) {
            JPanel p = new JPanel();
            p.add(new JLabel("Select:"));
            JList lst = new JList(animations);
            lst.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            JScrollPane scroll = new JScrollPane(lst);
            p.add(scroll);
            int scope = JOptionPane.showConfirmDialog(null, p, "Select Animation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (scope == JOptionPane.OK_OPTION) {
                ret = new String[lst.getSelectedValuesList().size()];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = (String) lst.getSelectedValuesList().get(i);
                }
            }
        } else {
            Response r = new Response(animations);
            try {
                SwingUtilities.invokeAndWait(r);
                ret = r.getResult();
            } catch (InterruptedException | InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }
    
    
    /**
     * Deletes children before their directory, because a directory that still has entries cannot
     * be deleted; stops at the first failure and returns false. A missing path also returns false.
     */
    public static boolean deleteRecursively(File f) {
		if (f.isDirectory()) {
		    for (String child : f.list()) {
		        if(!deleteRecursively(new File(f, child))){
		        	return false;
		        }
		    }
		}
		return f.delete();
	}
    
	@Override
	public void onSwipe(int direction, int pointerId) {
		
	}

	
	@Override
	public void keyPressed(int keyCode, int playerId) {
		// Jumps to the last chosen animation and runs the completion handler, which moves past it:
		// outside export that wraps to index 0, during export it ends the export.
		if (keyCode == 113)
		{
			animIndex = animNames.length - 1;
			animationStateCompleteOfSkeleton(-1);
		}
	}

	@Override
	public void keyReleased(int keyCode, int playerId) {
		
	}

	@Override
	public void onBackKey() {
		
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch, float alpha) {
		if (exporting)
		{
			// Flushes pending draws to the screen first, then binds the frame buffer and clears it
			// to transparent so the PNG holds only the skeleton.
			spriteBatch.flush();
			frameBuffer.begin();
			Bitmap.clearScreen(ColorRGBA.TRANSPARENT);
			Bitmap.clearBuffer();
		}
		if (animation!=null)
		{
			// Hidden slots are emptied every frame, so the slots are cleared again after each
			// animation update.
			hideSlots(hiddenSlots);
			SpineSkeleton.renderSkeleton(spriteBatch, animation.spineSkeleton.skeleton);
		}
		if (exporting)
		{
			// Flushing pushes the skeleton into the bound frame buffer before glReadPixels copies
			// designWidth x designHeight pixels; setFlipY turns the bottom-up GL rows into
			// top-down image rows.
			spriteBatch.flush();
			Pixmap pixMap = new Pixmap(GameManager.designWidth, GameManager.designHeight, Pixmap.Format.RGBA8888);
			Gdx.gl.glReadPixels(0, 0, GameManager.designWidth, GameManager.designHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixMap.getPixels());
			PixmapIO.PNG writer = new PixmapIO.PNG();
			writer.setFlipY(true);
			try
			{
				// For filePath "/a/b/hero.json" and animation "run", frame 5 goes to
				// "/a/b/frames_run/5.png".
				if (frameIndex >= 0)
					writer.write(Gdx.files.absolute(filePath.substring(0, filePath.lastIndexOf("/"))+"/frames_" + animNames[animIndex] + "/" + frameIndex + ".png"), pixMap);
				frameIndex++;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			pixMap.dispose();
			// After unbinding, the screen is cleared and the skeleton drawn again, so the window
			// keeps showing it during export.
			frameBuffer.end();
			Bitmap.clearScreen(ColorRGBA.BLACK_OPAQUE);
			SpineSkeleton.renderSkeleton(spriteBatch, animation.spineSkeleton.skeleton);
		}
		

	}

	@Override
	public void render3D(ModelBatch spriteBatch) {
		
	}

	@Override
	public void drawOverlay(PolygonSpriteBatch spriteBatch) {
		// Text is centred by taking half its measured width from half the design width.
		Bitmap.drawStringRaw(spriteBatch, "Spine Frame exporter", GameManager.designWidth / 2 - Bitmap.getTextWidth("Spine Frame exporter") / 2, 10, 0, 255, 0, 255);
		Bitmap.drawStringRaw(spriteBatch, "Author - Jordan", GameManager.designWidth / 2 - Bitmap.getTextWidth("Author - Jordan") / 2, Bitmap.getFontHeight() + 15, 0, 255, 0, 255);
		
		if (exporting)
			Bitmap.drawStringRaw(spriteBatch, "Exporting, Press 0 to cancel...", GameManager.designWidth / 2 - Bitmap.getTextWidth("Exporting") / 2, Bitmap.getFontHeight() + 150, 0, 255, 0, 255);

		
		openButton.draw(spriteBatch);
		reloadButton.draw(spriteBatch);
		animButton.draw(spriteBatch);
		scaleButton.draw(spriteBatch);
		exportButton.draw(spriteBatch);
		hideSlotsButton.draw(spriteBatch);
		fpsButton.draw(spriteBatch);

		// Status lines are right-aligned at the design width and stacked upward from the bottom in
		// steps of 1.5 font heights.
		Bitmap.drawString(spriteBatch, "Hidden slots: " + hiddenSlots, GameManager.designWidth - Bitmap.getTextWidth("Hidden slots: " + hiddenSlots), GameManager.designHeight - Bitmap.getFontHeight() * 6f);

		Bitmap.drawString(spriteBatch, "Current Anim: " + animNames[animIndex], GameManager.designWidth - Bitmap.getTextWidth("Current Anim: " + animNames[animIndex]), GameManager.designHeight - Bitmap.getFontHeight() * 4.5f);

		Bitmap.drawString(spriteBatch, "Scale: " + scale, GameManager.designWidth - Bitmap.getTextWidth("Scale: " + scale), GameManager.designHeight - Bitmap.getFontHeight() * 3f);

		Bitmap.drawString(spriteBatch, "FPS: " + fps, GameManager.designWidth - Bitmap.getTextWidth("FPS: " + fps), GameManager.designHeight - Bitmap.getFontHeight() * 1.5f);

	}

	@Override
	public void renderGui(PolygonSpriteBatch spriteBatch) {
		drawOverlay(spriteBatch);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void pointerDragged(int pointerId, int x, int y) {
		// Moves the skeleton by the pointer's change since the last event, then resets the anchor,
		// so each event adds only its own movement.
		if (dragStart != null)
		{
			skeletonObject.position.x += x - dragStart.x;
			skeletonObject.position.y += y - dragStart.y;
			dragStart.set(x, y);
		}
	}

	@Override
	public void pointerPressed(int pointerId, int x, int y) {
		// Only the first button containing the point acts. The catch shows any exception, such as
		// a cancelled or non-numeric scale or fps entry, as a dialog with the full stack trace.
		try {
		if (openButton.contains(x, y))
		{
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			{
				setFilePath(fc.getSelectedFile());
			}
		}
		else if (reloadButton.contains(x, y))
			loadSkeleton();
		else if (animButton.contains(x, y))
		{

	       // Offers every animation in the skeleton data, not just the current selection.
	       String[] names = new String[animations.size];
	       for (int i = 0; i < names.length; i++) {
	           names[i] = ((com.esotericsoftware.spine.Animation)animations.get(i)). getName();
	       }
	       
	       String[] anims = chooseAnimations(names);
	       if (anims != null && anims.length > 0)
	       {
	    	   animNames = anims;
	    	   animIndex = 0;
	    	   // The first chosen animation starts at once; the rest follow through the completion
	    	   // handler.
	    	   animation.play(PlatformService.hashAndStore(anims[0]), true, 1);
	       }
		}
		else if (scaleButton.contains(x, y))
		{
			// The scale must be set before reloading, because loadSkeleton passes it to
			// SkeletonResources; the reload resets the selection to the first animation only.
			scale = Float.parseFloat(JOptionPane.showInputDialog("Enter json scale"));
			loadSkeleton();
		}
		else if (exportButton.contains(x, y))
		{
			// Clears the old frame folder, then restarts from the first chosen animation with
			// frameIndex 0, so numbering begins at 0.png.
			deleteRecursively(new File(filePath.substring(0, filePath.lastIndexOf("/")) + "/frames_" + animNames[animIndex] + "/"));
			exporting = true;
			frameIndex = 0;
			animIndex = 0;
			animation.play(PlatformService.hashAndStore(animNames[0]), true, 1);
		}
		else if (fpsButton.contains(x, y))
		{
			// Input is clamped to 1..1000. The playback speed is 60/fps, so 30 fps gives 2 and 60 fps
			// gives 1.
			fps = (int) Utility.clamp(1, 1000, Integer.parseInt(JOptionPane.showInputDialog("Enter fps")));
			animation.spineSkeleton.setPlaybackSpeed(60f / fps);
		}
		else if (hideSlotsButton.contains(x, y))
		{
			String value = JOptionPane.showInputDialog("Enter slots to hide separated by comma");
			Debug.log("value::" + value);
			// A cancelled dialog stores null, which hideSlots treats as no hidden slots.
			hiddenSlots = value;
		}
		else
			dragStart = new Point(x, y);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String stackTrace = e.toString();
			StackTraceElement[] st = e.getStackTrace();
			for (int i=0; i< st.length; i++) {
				stackTrace = stackTrace + "\n" + st[i];
			}
			JOptionPane.showMessageDialog (null, stackTrace);
		}
	}

	@Override
	public void pointerReleased(int pointerId, int x, int y) {
		// Ends the drag, so pointerDragged does nothing until the next press outside the buttons.
		dragStart = null;
	}

	@Override
	public void onDispose() {
		
	}
	@Override
	public void animationEventOfSkeleton(int eventId, float value, String event) {
		
	}
	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		Debug.log("completed");
		if (exporting)
		{
			animIndex++;
			// Past the last animation, export is switched off and playback wraps to the first;
			// otherwise the next animation is recorded into its own frames folder.
			if (animIndex >= animNames.length)
			{
				exporting = false;
				JOptionPane.showMessageDialog(null, "Export complete");
				animIndex = 0;
			}
			// The first two frames rendered after the switch are not written
			frameIndex = -2;
			animation.play(PlatformService.hashAndStore(animNames[animIndex]), true, 1);
		}
		else
		{
			// Outside export the chosen animations cycle, e.g. with three names the order is 0, 1,
			// 2, 0.
			animIndex++;
			if (animIndex >= animNames.length)
				animIndex = 0;
			animation.play(PlatformService.hashAndStore(animNames[animIndex]), true, 1);
		}
	}
	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
		
	}
	@Override
	public void deallocate() {
		
	}
	@Override
	public void updateView() {
		// Nothing advances until a skeleton has been loaded.
		if (animation != null)
			animation.update();
	}
	@Override
	public void onCommand(int eventId, String text) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, String[] data) {
	}
	
	public final void hideSlots(String slots)
	{
		if (slots == null || slots.trim().equals(""))
			return;
		String[] arr = Utility.splitBy(slots, ",");
		for (int i = 0; i < arr.length; i++)
		{
			com.esotericsoftware.spine.Slot slot = animation.spineSkeleton.skeleton.findSlot(arr[i]);
			// Names with no matching slot are ignored.
			if (slot != null)
				slot.setAttachment(null);
		}
	}
	
	public final void setFilePath(File f) {
		filePath = f.getPath();
		// Backslashes are replaced so that lastIndexOf("/") also finds the folder in Windows
		// paths.
		filePath = filePath.replace("\\", "/");
		Debug.log("path = " + filePath);
		loadSkeleton();
	}


	public void loadSkeleton() {
		// Each load creates a fresh owner object at the screen centre, so any dragged position is
		// reset.
		skeletonObject = new MyGameObject(-1);
        // The json flag comes from the file extension, and the resource folder is the directory
        // part of filePath.
        animation = new SkeletonAnimation(skeletonObject, new SkeletonResources(filePath.substring(0, filePath.lastIndexOf("/")), scale, filePath.endsWith(".json")));
        skeletonObject.position = new Point(GameManager.designWidth / 2, GameManager.designHeight / 2);
        animations = animation.spineSkeleton.skeleton.getData().getAnimations();
        // After loading, only the first animation in the skeleton data is selected.
        animNames = new String[]{((com.esotericsoftware.spine.Animation)animations.get(0)). getName()};
		animIndex = 0;
		animation.play(PlatformService.hashAndStore(animNames[0]), true, 1);
		// Registers this view so that completed loops reach animationStateCompleteOfSkeleton,
		// which drives both cycling and export.
		animation.spineSkeleton.setListener(this);
		SpineSkeleton.useSharedRenderer = true;
	}
}
