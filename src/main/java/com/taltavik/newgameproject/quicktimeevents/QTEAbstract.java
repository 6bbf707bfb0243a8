/*
 * Base for the quick time events: create picks a subclass from the cutscene's event type, and the
 * constructor builds the shared skeleton, its collision shape, four animation ids and a timer with
 * auto-reset off, in that order. State starts at READY, and subclasses drive it to RUNNING and
 * DONE through start, update and the skeleton-complete callback, turning pointer input into the
 * progress that getPercent reports. Key calls are forwarded onto the pointer methods.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class QTEAbstract implements AnimationEventListener {

	final public CutsceneObject cutsceneObject;
	public int state;
	public static int STATE_READY = 1;
	public static int STATE_RUNNING = 2;
	public static int STATE_DONE = 3;
	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public int enterAnim;
	public int idleAnim;
	public int exitAnim;
	public int clickAnim;
	public Timer timer;

	/**
	 * Subclass constructors look up bones only after this returns, because skeleton is created in
	 * initSkeleton, which also registers this object as the skeleton's animation listener.
	 */
	public QTEAbstract(String imageName, float duration, CutsceneObject cutsceneObject){
		state = STATE_READY;
		this.cutsceneObject = cutsceneObject;
		initSkeleton();
		loadAnimations(imageName);
		initTimer(duration);
	}

	/**
	 * Matches lowercase substrings in a fixed order and returns the first hit, so a type
	 * containing "perfecttap" wins over any later keyword; an unmatched type gives null, and a
	 * null type throws NullPointerException. The type string, in its original case, also becomes
	 * the animation name prefix: "CircleFill" matches "circlefill" and then hashes
	 * "CircleFill_enter".
	 */
	public static QTEAbstract create(CutsceneObject cutsceneObject){
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("perfecttap")) return new QTEPerfectTap(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("circlefill")) return new QTECircleFill(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("multipletouch")) return new QTEMultipleTouch(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("goldenegg")) return new QTEGoldenEgg(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("singleswipe")) return new QTESingleSwipe(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("multiswipe")) return new QTEMultiSwipe(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		if(cutsceneObject.quickTimeEventType.toLowerCase().contains("circlerotate")) return new QTECircleRotate(cutsceneObject.quickTimeEventType, cutsceneObject.durationSeconds, cutsceneObject);
		return null;
	}

	public abstract void update();
	public abstract void render(PolygonSpriteBatch polygonSpriteBatch);
	public abstract void start();
	public abstract int getPercent();
	public abstract void onPointerDown(int pointerId, int x, int y);
	public abstract void onPointerDragged(int pointerId, int x, int y);
	public abstract void onPointerUp(int pointerId, int x, int y);

	/** Screens pass touches on as key calls: up, typed and down are press, release and drag. */
	public void onKeyUp(int pointerId, int x, int y){
		onPointerDown(pointerId, x, y);
	}

	public void onKeyTyped(int pointerId, int x, int y){
		onPointerUp(pointerId, x, y);
	}

	public void onKeyDown(int pointerId, int x, int y){
		onPointerDragged(pointerId, x, y);
	}

	/**
	 * False only while state is READY or any other value; a DONE event still reports active.
	 */
	public boolean isActive(){
		return state == STATE_RUNNING || state == STATE_DONE;
	}


	/**
	 * Loads the shared quick time event atlas before building the skeleton from it, since the
	 * skeleton reads BitmapCacher.quickTimeEventSkeleton.
	 */
	public void initSkeleton(){
		BitmapCacher.loadQuickTimeEvent();
		skeleton = new SpineSkeleton(this, BitmapCacher.quickTimeEventSkeleton);
		collision = new CollisionSpine(skeleton.skeleton);
	}

	/**
	 * Hashes the four names to the int ids that subclasses compare with skeleton.animationId; for
	 * the prefix "x" the names are "x_enter", "x_idle", "x_exit" and "x_click".
	 */
	public void loadAnimations(String imageName){
		enterAnim = PlatformService.hashAndStore(imageName + "_enter");
		idleAnim = PlatformService.hashAndStore(imageName + "_idle");
		exitAnim = PlatformService.hashAndStore(imageName + "_exit");
		clickAnim = PlatformService.hashAndStore(imageName + "_click");
	}

	/**
	 * Auto-reset is switched off; subclasses call pause as soon as tick returns true.
	 */
	public void initTimer(float duration){
		timer = new Timer(duration);
		timer.setAutoReset(false);
	}

	/**
	 * These default listener callbacks do nothing; subclasses override the complete callback to
	 * chain the enter, idle, click and exit animations.
	 */
	@Override
	public void animationEventOfSkeleton(int eventId, float value, String animName) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {

	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

	}
}
