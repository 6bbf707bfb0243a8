/*
 * Wraps one Spine skeleton with its animation state and connects Spine callbacks to game logic.
 * Animations are picked by hashed integer id with a loop count, and the Spine listener set up in
 * the constructor routes completions to onAnimationLoop and custom events to onSpineEvent. Each
 * frame, update() or updateThrottled() advances by a fixed 1/60 s step, applies the pose and then
 * reports a pending completion to the AnimationEventListener. Events drive camera commands, sound
 * play and stop, slow motion and hiding, and started sounds are tracked per sound id. Static
 * render helpers reach the wrapper of a bare Skeleton through wrappers.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.beatemup.SoundCallBack;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

public class SpineSkeleton implements SoundCallBack {
    /**
     * Shared by all instances and reassigned from GameGDX.instance on each construction; the
     * static render helpers draw through it.
     */
    public static SkeletonRenderer skeletonRenderer = GameGDX.instance.skeletonRenderer;

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData animationStateData;
    public AnimationState animationState;
    /**
     * Hashed name of the current animation; 0 means none has been set, which recordRender treats
     * as nothing to record.
     */
    public int animationId;
    /**
     * Set only by setEventListener when the listener is an Entity; used for bounds checks, sound
     * volume and log text.
     */
    public Entity owner;

    /**
     * playbackSpeed and timeScale are multiplied into each step in advanceAnimation; the
     * constructor starts both at 1.
     */
    public float playbackSpeed;
    public float timeScale;

    public boolean paused = false;
    public boolean disabled = false;

    public boolean checkBounds; //Bounds check to camera motions if attached to entity.
    public boolean needsReset;

    public String skeletonPath;

    public SkeletonJson skeletonJson;
    public AnimationEventListener eventListener;

    public void deallocate() {
    }

    public int loopCount, loopIteration; //loopCount -1 = infinite
    public int queuedAnimation; //played next (looped) once the current animation completes
    public boolean animComplete, animNotFound;
    public boolean completePending;
    public int updateCounter = 0;
    public boolean soundsEnabled = true;
    public boolean eventsDisabled;
    /**
     * Sound id groups by key; onAnimationInterrupted stops every sound listed under key 1.
     */
    public DictionaryKeyValue<Integer, int[][]> soundGroups;
    /**
     * Event settings keyed by a Spine event's float value, holding the SpineEventData for sound
     * and slow-motion commands.
     */
    public DictionaryKeyValue<Float, Object> eventData;
    public String listenerName;
    public SkeletonResources resources;
    public ArrayList stateListeners;
    public int frameCounter;
    public static boolean useSharedRenderer = false;
    /**
     * The wrapper of each Spine skeleton, for the static render helpers that get only the Spine
     * skeleton. Held weakly, as the wrapper holds its skeleton: a wrapper let go is collected
     * with its entry.
     */
    public static final java.util.Map<Skeleton, java.lang.ref.WeakReference<SpineSkeleton>> wrappers = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Skeleton, java.lang.ref.WeakReference<SpineSkeleton>>());
    /**
     * Set and cleared by Spine events in onSpineEvent and read through isHidden, so the render
     * helpers skip the skeleton while it is true.
     */
    public boolean hidden;

    /**
     * False for a skeleton with no wrapper or whose wrapper was collected, so such skeletons are
     * always drawn.
     */
    public static boolean isHidden(Skeleton skeleton) {
        java.lang.ref.WeakReference<SpineSkeleton> wrapper = wrappers.get(skeleton);
        SpineSkeleton spineSkeleton = wrapper == null ? null : wrapper.get();
        return spineSkeleton != null && spineSkeleton.hidden;
    }

    /**
     * Draws the skeleton moved back by point, the camera offset.
     */
    public static void drawAtPoint(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point point) {
        // Mutates the batch's own transform in place and translates it back after drawing, so
        // later draws keep the original transform; with point (100, 50), a skeleton at x 300
        // appears at x 200.
        com.badlogic.gdx.math.Matrix4 transform = spriteBatch.getTransformMatrix();
        transform.translate(-point.x, -point.y, 0);
        spriteBatch.setTransformMatrix(transform);
        skeletonRenderer.draw(spriteBatch, skeleton);
        transform.translate(point.x, point.y, 0);
        spriteBatch.setTransformMatrix(transform);
    }

    public SpineSkeleton() {
    }

    public static void init() {

    }

    /**
     * Also stores the listener's class name; owner is replaced only when the listener is an
     * Entity, so a non-Entity listener leaves any earlier owner in place, and null changes
     * neither.
     */
    public void setEventListener(AnimationEventListener listener)
    {
        this.eventListener = listener;
        if (listener != null) {
            listenerName = listener.getClass().getSimpleName();
            if (listener instanceof Entity)
                this.owner = (Entity) listener;
        }
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas_, SkeletonData skeletonData) {
        skeletonRenderer = GameGDX.instance.skeletonRenderer;

        atlas = atlas_;
        skeleton = new Skeleton(skeletonData);
        // Flipped on y, as the game draws with y growing downwards.
        skeleton.setScaleY(-1);
        // The static render helpers reach this wrapper from the Spine skeleton through wrappers.
        wrappers.put(skeleton, new java.lang.ref.WeakReference<SpineSkeleton>(this));
        animationStateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(animationStateData);
        // Only event and complete are forwarded: custom events go to onSpineEvent, and each
        // completion on a track becomes onAnimationLoop with the animation's hashed name.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                SpineSkeleton.this.onSpineEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // The -99 fills the timesLooped argument, which onAnimationLoop does not read.
                SpineSkeleton.this.onAnimationLoop(PlatformService.hashAndStore(trackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {
            }
        });

        // With both at 1, each update advances the animation by exactly 1/60 s.
        playbackSpeed = 1.0f;
        timeScale = 1.0f;

        setEventListener(listener);
        checkBounds = true;

        // Makes update() call skeleton.updateWorldTransform() each frame before advancing the animation.
        needsReset = true;
    }

    /**
     * Takes the atlas, skeleton data, sound groups and event table from the resources;
     * playingSounds exists only when sound groups are present, and playOrStopSound starts sounds
     * only when it exists.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources.atlas, resources.skeletonData);
        skeletonPath = resources.basePath;
        soundGroups = resources.eventFlags;
        eventData = resources.spineEvents;
        this.resources = resources;
        if (soundGroups != null) {
            playingSounds = new DictionaryKeyValue<Integer, Long>(soundGroups.size());
        }
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources, boolean addToRecorder) {
        this(listener, resources);
    }


    /**
     * Maps frame, on a scale of frameRate units, to seconds of the animation: frame 15 with
     * frameRate 30 on a 2 s animation gives 15 * 2 / 30 = 1 s.
     */
    public void setNormalizedFrame(float frame, float frameRate) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before setting frame");

        float targetTime = (frame * trackEntry.getAnimationEnd()) / frameRate;
        applyTime(targetTime, trackEntry);
    }

    /**
     * Seeks to frame out of frameCount frames of the current animation.
     */
    public void setCurrentFrame(float frame, int frameCount) {
        setNormalizedFrame(frame, frameCount);
    }

    public void setTimeScale(float scale) {
        this.timeScale = scale;
    }

    public void setTime(float time) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null) throw new RuntimeException("Set animation needs to be called before setting time");
        applyTime(time, trackEntry);
    }

    /**
     * Moves the track time only; the skeleton pose follows on the next applyState, so a seek
     * between updates shows after the next update().
     */
    public final void applyTime(float targetTime, AnimationState.TrackEntry trackEntry) {
        trackEntry.setTrackTime(targetTime);
    }

    public void setListener(AnimationEventListener mEventListener) {
        setEventListener(mEventListener);
    }

    public void setMixAnimations(Animation fromAnim, Animation toAnim, float time) {
        animationStateData.setMix(fromAnim, toAnim, time);
    }

    public void setMixByName(String fromAnimName, String toAnimName, float time) {

        Animation fromAnimation = animationStateData.getSkeletonData().findAnimation(fromAnimName);
        Animation toAnimation = animationStateData.getSkeletonData().findAnimation(toAnimName);
        // If either name is missing, the mix table is left unchanged instead of failing.
        if (fromAnimation == null || toAnimation == null) return;
        animationStateData.setMix(fromAnimName, toAnimName, time);
    }

    public void setPlaybackSpeed(float speed) {
        // Negative speeds are made positive, so -2 plays forward at double speed.
        playbackSpeed = Math.abs(speed);
    }

    public String getAnimationName() {
        return PlatformService.getHashedString(animationId);
    }

    /**
     * Called by setAnimation when the id changes. It stops the tracked instance of every sound in
     * group 1 and drops it from playingSounds, then tells the listener the old and new ids.
     */
    public void onAnimationInterrupted(int aId, int nA) {
        if (soundGroups != null && playingSounds != null) {
            int[][] soundIds = soundGroups.get(1);
            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    Long soundInstance = playingSounds.get(soundIds[i][j]);
                    if (soundInstance != null) {
                        SoundManager.stopSoundInstance(soundIds[i][j], soundInstance);
                        playingSounds.remove(soundIds[i][j]);
                    }
                }
            }
        }
        if (eventListener != null)
            eventListener.animationInterruptedOfSkeleton(aId, nA);

    }

    /**
     * Counts completions of the current animation and replays it without looping until loopCount
     * plays are done. With loopCount 3, the first and second completions restart it, and the third
     * sets completePending and animComplete, which update() then reports. Looping animations (-1)
     * and completions of other animations are ignored.
     */
    public void onAnimationLoop(int animId, int timesLooped) {
        if (loopCount != -1 && animId == animationId) {
            loopIteration = loopIteration + 1;
            if (loopIteration < loopCount)
                animationState.setAnimation(0, PlatformService.getHashedString(animationId), false);
            else if (loopIteration == loopCount) {
                completePending = true;
                animComplete = true;
            }
        }

    }

    /**
     * Converts elapsed track time to frames at 30 per second: 0.5 s gives 15. Throws when track 0
     * holds no animation.
     */
    public float getFrameCount() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before setting frame");
        return getTrackTime() * 30.0f;
    }

    /**
     * Returns the end time of the current animation, not the elapsed time; getTrackTime gives the
     * elapsed time.
     */
    public float getCurrentTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");
        return trackEntry.getAnimationEnd();
    }

    /**
     * Scales elapsed time by seconds over the animation end: track time 0.5 s, seconds 30 and end
     * 1 s give 15. getCurrentFrame passes a frame count here, which yields the current frame out
     * of that many.
     */
    public float getFrameForTime(float seconds) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null)
            throw new RuntimeException("Set animation needs to be called before setting frame");
        float targetTime = (getTrackTime() * seconds) / trackEntry.getAnimationEnd();
        return targetTime;
    }

    /**
     * Unlike setMixByName, ids are looked up without checking that both animations exist.
     */
    public void setMix(int aId, int bId, float time) {
        Animation fromAnimation = animationStateData.getSkeletonData().findAnimation(PlatformService.getHashedString(aId));
        Animation toAnimation = animationStateData.getSkeletonData().findAnimation(PlatformService.getHashedString(bId));
        animationStateData.setMix(fromAnimation, toAnimation, time);
    }

    /**
     * Clears any queued animation and reports an interruption only when the id changes. It then
     * resets the loop counters and starts the animation on track 0, looping in Spine only for
     * loops -1; finite counts are replayed by onAnimationLoop. Spine rejects a name the skeleton
     * data lacks with IllegalArgumentException, which sets animNotFound, and animationId still
     * takes the new id in that case.
     */
    public void setAnimation(int id, int loops) {
        this.queuedAnimation = 0;
        if (animationId != id) {
            int oldAnimId = animationId;
            onAnimationInterrupted(oldAnimId, id);
        }
        animationId = id;
        loopCount = loops;
        loopIteration = 0;
        try {
            animNotFound = false;
            animComplete = false;
            animationState.setAnimation(0, PlatformService.getHashedString(id), loops == -1);
        } catch (IllegalArgumentException e) {
            animNotFound = true;
            Debug.warning("ANIM: " + PlatformService.getHashedString(id) + " NOT FOUND IN entity: " + this.owner + " , skeleton path: " + this.skeletonPath);
        }
    }

    public void setAnimationByName(String aName, int loops) {
        // Hashes the name into the same id space that getHashedString reads back.
        int id = PlatformService.convertStringToInt(aName);
        setAnimation(id, loops);
    }

    public void setAnimationByNameLooped(String aName, boolean loop) {
        setAnimationLooped(PlatformService.convertStringToInt(aName), loop);
    }

    /**
     * True while the last of loopCount plays is running: with loopCount 3 after two completions,
     * and with loopCount 1 right after setAnimation. It is never true for -1.
     */
    public boolean isAnimationFinished() {
        return loopIteration == loopCount - 1;
    }

    public void setAnimationLooped(int id, boolean loop) {
        // A non-looped request plays once, so its first finish sets completePending.
        setAnimation(id, loop ? -1 : 1);
    }

    /**
     * The queue is set after setAnimation, which clears it; update() starts nextAnim looped once
     * the single play completes.
     */
    public void setAnimationQueued(int id, boolean looped, int nextAnim) {
        setAnimation(id, looped ? -1 : 1);
        queuedAnimation = nextAnim;
    }

    public void advanceTime(float time) {
        // Sets the default mix duration used for animation pairs with no explicit mix; the track
        // time does not move.
        animationStateData.setDefaultMix(time);
    }

    /**
     * Does nothing while ViewOptimization.animationUpdateStopped is set. Completion and event
     * callbacks fire inside advanceAnimation and applyState, so a completePending raised by
     * onAnimationLoop is handled later in the same call: the listener is told first, and then a
     * queued animation starts looped.
     */
    public void update() {
        if (ViewOptimization.animationUpdateStopped) return;
        // Computes the world transforms of the pose applied on the last update before advancing
        // and applying the animation.
        if (needsReset) {
            skeleton.updateWorldTransform();
        }

        advanceAnimation();
        applyState();

        if (DebugScreenDisplay.enabled) {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.addSkeletonUpdate(eventListener);
        }

        if (completePending) {
            completePending = false;
            if (eventListener != null) {
                eventListener.animationStateCompleteOfSkeleton(animationId);
            }
            if (queuedAnimation != 0) {
                setAnimationLooped(queuedAnimation, true);
                queuedAnimation = 0;
            }
        }

        // The looping sounds are refreshed every 31st call: the counter reaches 31, passes the
        // check and resets to 0.
        updateCounter++;
        if (updateCounter > 30) {
            resumeLoopingSounds();
            updateCounter = 0;
        }

    }

    public void updateFrame() {
        update();
    }

    public boolean isReady() {
        return false;
    }
    /**
     * Advances the animation only on every (skipCount + 1)th call; the world transform update
     * still runs every call. Unlike update() it never starts a queued animation.
     */
    public void updateThrottled(int skipCount) {
        // frameCounter counts the calls skipped since the last advance. Because each advance is a
        // fixed 1/60 s step, skipCount 2 advances on every third call, and the animation runs at a
        // third of its normal speed.
        skeleton.updateWorldTransform();
        if (frameCounter >= skipCount) {
            frameCounter = 0;
            advanceAnimation();
            applyState();
            if (DebugScreenDisplay.enabled) {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.addSkeletonUpdate(eventListener);
            }
            if (completePending) {
                completePending = false;
                if (eventListener != null) {
                    eventListener.animationStateCompleteOfSkeleton(animationId);
                }
            }
            updateCounter++;
            if (updateCounter > 30) {
                resumeLoopingSounds();
                updateCounter = 0;
            }
        } else {
            frameCounter += 1;
        }
    }

    /**
     * Needs an owner for its volume. Entries whose instance has stopped are dropped, and each
     * instance still playing is set back to the owner's current volume.
     */
    public final void resumeLoopingSounds() {
        if (playingSounds != null && owner != null) {

            Iterator<Integer> iterator = playingSounds.keyIterator();
            while (iterator.hasNext()) {
                int soundId = iterator.next();
                long playingInstance = playingSounds.get(soundId);

                Sound s = SoundManager.getSound(soundId);
                float vol = owner.volume; //reset Volume

                if( !s.isInstancePlaying(playingInstance) )
                {
                    iterator.remove();
                    continue;
                }

                s.setVolume(playingInstance, vol);
            }
        }
    }

    // Advances the animation by one 60 fps frame, scaled by playback speed and time scale
    public void advanceAnimation() {
        // 0.016666668 is 1/60 s; with playbackSpeed 2 and timeScale 0.5, the step stays 1/60 s.
        animationState.update(playbackSpeed * 0.016666668f * timeScale);
    }

    /**
     * Only logs each tracked instance that is still playing; it changes no state.
     */
    public void updateLoopingSounds() {
        if (playingSounds == null)
            return;

        Iterator<Integer> iterator = playingSounds.keyIterator();
        while (iterator.hasNext()) {
            int soundId = iterator.next();

            Sound sound = SoundManager.getSound(soundId);
            Long soundInstance = playingSounds.get(soundId);

            if (soundInstance == null || sound == null || !sound.isInstancePlaying(soundInstance))
                continue;

            Debug.print("LOOPED SPINE SOUND from " + owner + ", path: " + sound.path, Debug.LOG_SOUND);
        }
    }

    ///// SOUNDS


    public DictionaryKeyValue<Integer, Long> playingSounds;

    /**
     * Stores the instance started by playSoundWithCallback, keyed by sound id, so a newer instance
     * of the same sound replaces the older entry. An instance id of -1 is not stored.
     */
    @Override
    public void onSoundPlayed(int soundId, long soundInstanceId) {
        if (soundInstanceId != -1)
            playingSounds.put(soundId, soundInstanceId);
    }

    public void stopAllSounds() {
        if (playingSounds == null)
            return;

        Iterator<Integer> iterator = playingSounds.keyIterator();
        while (iterator.hasNext()) {
            int soundId = iterator.next();
            Long soundInstance = playingSounds.get(soundId);
            if (soundInstance != null) {
                // Stops through stopSoundInstance and removes the entry via the iterator so the
                // keys can be walked safely while deleting.
                SoundManager.stopSoundInstance(soundId, soundInstance);
                iterator.remove();
            }
        }
    }

    /**
     * Releases the resources and atlas, then drops the Spine objects; methods that use
     * animationState or skeleton must not be called on this wrapper afterward.
     */
    public void dispose() {
        if (resources != null) {
            resources.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        animationStateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    public ArrayList getStateListeners() {
        return stateListeners;
    }

    /**
     * The list is created on the first add, so getStateListeners returns null until then.
     */
    public void addStateListener(SetStateListener listener) {
        if (stateListeners == null)
            this.stateListeners = new ArrayList();

        stateListeners.add(listener);
    }

    public void clearStateListeners() {
        if (stateListeners != null)
            stateListeners.clear();
    }


    //////////All the rendering methods
    public static void recordRender(Skeleton skeleton) {
        // Records only skeletons whose wrapper has resources and a found, non-zero animation. The
        // flip flag passed is whether the skeleton's x scale is negative, and the track time comes
        // from the wrapper.
        Bone root = skeleton.getRootBone();
        java.lang.ref.WeakReference<SpineSkeleton> wrapper = wrappers.get(skeleton);
        SpineSkeleton spineSkeleton = wrapper == null ? null : wrapper.get();

        if (root == null || spineSkeleton == null) return;
        SkeletonResources resources = spineSkeleton.resources;
        if (resources == null || spineSkeleton.animNotFound || spineSkeleton.animationId == 0) return;

            RIGamePlayRecorder.recordSpineState(
                    skeleton.getData().toString(),
                    resources.scale,
                    spineSkeleton.animationId,
                    skeleton.getX(), skeleton.getY(),
                    root.getScaleX(), root.getScaleY(), root.getRotation(), skeleton.getScaleX() < 0,
                    spineSkeleton.getTrackTime());

    }

    public static void renderSkeleton(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
        // Hidden skeletons are neither drawn nor recorded.
        if (isHidden(skeleton)) return;
        skeletonRenderer.draw(spriteBatch, skeleton);
        recordRender(skeleton);
    }

    public static void drawSkeleton(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
        renderSkeleton(spriteBatch, skeleton);
    }

    public static void renderWithEntity(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Entity decorationOwner) {
        // Also skipped entirely while ViewOptimization.animationPaintStopped is set;
        // renderSkeleton has no such check.
        if (ViewOptimization.animationPaintStopped) return;

        if (isHidden(skeleton)) return;
        skeletonRenderer.draw(spriteBatch, skeleton);
        recordRender(skeleton);

    }

    public static void renderAtPoint(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point point) {
        if (isHidden(skeleton)) return;
        drawAtPoint(spriteBatch, skeleton, point);
        recordRender(skeleton);
    }

    public static void renderAtPointOptimized(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point point, boolean cameraFixed) {
        // Same as renderAtPoint except for the animationPaintStopped check.
        if (ViewOptimization.animationPaintStopped) return;

        if (isHidden(skeleton)) return;
        drawAtPoint(spriteBatch, skeleton, point);
        recordRender(skeleton);
    }

    public static void renderEntity(PolygonSpriteBatch spriteBatch, Skeleton decorationSkeleton, Entity decorationOwner) {
        renderWithEntity(spriteBatch, decorationSkeleton, decorationOwner);
    }

    //Spine Callables
    public void onSpineEvent(int trackId, Event event) {
        if (eventsDisabled) return;
        float eventKey = event.getFloat();

        // event 81 stops rendering of the skeleton, event 82 enables it again
        if (event.getInt() == 81) {
            hidden = true;
        } else
        if (event.getInt() == 82) {
            hidden = false;
        }

        if (eventKey == 783 || eventKey == 786) {

            // Camera events run only while the owner's bounds are inside PolygonMap.paintRect when
            // checkBounds is on; without an owner they always run.
            if (checkBounds && owner != null) {
                if (owner.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                    handleEventCommand(event);
                }
            } else
                handleEventCommand(event); //shake camera etc
        } else if (eventKey != 784 && eventKey != 785) { // events 784 and 785 are ignored
            if( eventKey == 787)
            {
                // The string holds a comma-separated sound command list, which goes to
                // Game.parseSoundCommand; the event goes no further.
                String[] sounds = Utility.splitBy(event.getString(), ",");
                Game.parseSoundCommand(sounds);
                return;
            }

            // Starting a sound makes consumeEvent return false, so that event still reaches
            // handleSlowMotion and the listener. Only a skipped, already-running or stopped sound
            // ends the event here.
            if (consumeEvent(event))
                return;
            if (handleSlowMotion(eventKey))
                return;

            if (eventListener != null)
                eventListener.animationEventOfSkeleton(event.getInt(), eventKey, event.getString());
        }

    }

    // Applies the current animation state to the skeleton
    public void applyState() {
        animationState.apply(skeleton);
    }


    public final void handleEventCommand(Event event) {
        // The owner and animation name go to the camera event only when debugging is on; otherwise
        // the id passed is null.
        String addID = Debug.debugEnabled ? owner + ", anim: " + PlatformService.getHashedString(animationId) : null;
        runCameraCommand(event.getString(), addID);
    }

    /**
     * @return true if it consumes current event
     */

    public final boolean consumeEvent(Event event) {
        // Without the sound groups, the tracked-sound table and the event table, no event is
        // consumed.
        if (soundGroups == null || playingSounds == null || eventData == null || soundGroups == null || playingSounds == null) return false;
        float eventKey =  event.getFloat();
        // An event float of 0 is never looked up.
        if (eventKey != 0.0f) {
            if (playOrStopSound(event.getInt() ,eventKey, event.getString())) return true;
        }
        return false;
    }

    /**
     * Returns true when the event is used up with no further handling: sounds disabled, an
     * off-screen owner that ignores such sounds, a skipped random roll, a continuous sound already
     * playing, or a STOP_SOUND. It returns false after starting a sound, or for a play count other
     * than 1 or -1.
     */
    public final boolean playOrStopSound(int id, float eventKey, String badFixData) {
        SpineEventData spineEventData = (SpineEventData) eventData.get(eventKey);
        if (spineEventData != null && spineEventData.command == SpineEventData.Command.PLAY_SOUND) {
            if (playingSounds == null) return false;
            if (!soundsEnabled) return true;

            if (owner != null && owner.ignoreSoundsOutOfScreen && !Utility.entityOverlapsRect(owner, PolygonMap.paintRect))
                return true;

            // A pitch other than 1 acts as a play chance: with 0.3, a roll above 0.3 skips the
            // sound, so it plays about 30% of the time.
            if (spineEventData.pitch != 1
                    && PlatformService.nextFloatInRange(0.0f, 1.0f) > spineEventData.pitch)
                return true; //randomness

            int soundIndex;
            if (spineEventData.randomOnce)
            {
                // randomOnce keeps one index per owner, picked on first use, and every such event
                // of that owner reuses it. An index past this event's list, such as 3 on a
                // two-sound list, falls back to 0.
                if (owner != null && owner.randomlyPickedSoundIndex == -1)
                    owner.randomlyPickedSoundIndex = PlatformService.getRandom(spineEventData.soundIds.length);
                // Without an owner a random index is picked each time.
                soundIndex = owner != null ? owner.randomlyPickedSoundIndex : PlatformService.getRandom(spineEventData.soundIds.length);
                if (soundIndex >= spineEventData.soundIds.length) soundIndex = 0;
            } else
                soundIndex = PlatformService.getRandom(spineEventData.soundIds.length);


            int soundId = spineEventData.soundIds[soundIndex];

            // A count of 1 starts a one-shot sound at the event volume. A count of -1 starts a
            // looped sound scaled by the owner's volume, unless that sound's tracked instance is
            // still playing. Any other count starts nothing.
            if (spineEventData.count == 1) { //play once only
                SoundManager.playSoundWithCallback(soundId, spineEventData.volume, false, "ONCE SPINE SOUND from " + owner + ", path: ", this);
            } else if (spineEventData.count == -1) { //play continuous
                Long currentSoundId = playingSounds.get(soundId);

                if (currentSoundId != null && SoundManager.isSoundPlaying(soundId, currentSoundId))
                    return true;

                float vary = spineEventData.volume;
                SoundManager.playSoundWithCallback(soundId, owner != null ? vary * owner.volume : vary, true, null, this); //owner can be null
            }

            return false;
        }

        if (spineEventData != null && spineEventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
            // Stops and forgets each listed sound that has a tracked instance; listed sounds with
            // none are skipped.
            for (int i = 0; i < spineEventData.soundIds.length; i++) {
                Long soundInstance = playingSounds.get(spineEventData.soundIds[i]);
                if (soundInstance != null) {
                    SoundManager.stopSoundInstance(spineEventData.soundIds[i], soundInstance);
                    playingSounds.remove(spineEventData.soundIds[i]);
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Elapsed time of the track 0 entry. Throws when no animation was set.
     */
    public float getTrackTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null) throw new RuntimeException("Set animation needs to be called before getting time");
        return trackEntry.getTrackTime();
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Starts slow motion with the event's scale, duration and ease after zeroing
     * ViewGameplay.tweenElapsed, and consumes the event; any other command falls through.
     */
    public final boolean handleSlowMotion(float eventKey) {
        if (eventData != null) {
            if (eventKey != 0.0f) {
                if (eventData.containsKey(eventKey)) {
                    SpineEventData spineEventData = (SpineEventData) eventData.get(eventKey);

                    if (spineEventData.command == SpineEventData.Command.START_SLOW_MOTION) {
                        ViewGameplay.tweenElapsed = 0;
                        ViewGameplay.startSlowMotion(spineEventData.slowMotionScale, spineEventData.slowMotionDuration, spineEventData.slowMotionEase);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * A single command gets "2" appended on iOS, so "shake" becomes "shake2". A comma list picks
     * one entry at random, without that suffix. The chosen name is hashed to the id sent to
     * CameraController.
     */
    public final void runCameraCommand(String data, String addID) {
        String[] sounds = Utility.splitBy(data, ",");
        String command;
        if (sounds.length == 1) command = PlatformService.isIOS() ? sounds[0] + "2" : sounds[0];
        else
            command = sounds[PlatformService.getRandom(sounds.length)]; //randomize
        CameraController.sendCameraEvent(PlatformService.convertStringToInt(command), addID);
    }

    // Other names under which callers use the members above.

    public void setAnimationSpeed(float speed) {
        setPlaybackSpeed(speed);
    }

    public float getAnimationSpeed() {
        return getPlaybackSpeed();
    }

    public void updateSkeleton() {
        update();
    }

    /**
     * Passes a frame count in place of seconds, so the result is the current frame out of
     * frameCount.
     */
    public float getCurrentFrame(int frameCount) {
        return getFrameForTime(frameCount);
    }

    public static void paint(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Point point) {
        renderAtPoint(spriteBatch, skeleton, point);
    }
}
