/*
 * Plays a slow-motion overlay animation that follows a target entity. startSlowMo begins playback
 * unless it is already playing, update moves the overlay with the target and fires
 * playSlowMoEffect once the timer ticks, and animationStateComplete ends playback when the start
 * or slow-motion animation completes. It draws nothing itself: paint fills one shared
 * SlowMoDrawInfo with a countdown and the animation and hands it to SlowMoDrawOrder.instance.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.SoundManager;

public class SlowMoVisuals extends Entity {
    public boolean isPlaying;
    public int startAnimId;
    public int reverseAnimId;
    public int slowMoAnimId;

    public Entity target;

    public boolean isSlowMoOn;
    public Timer slowMoTimer;
    public SlowMoDrawInfo drawInfo;

    @Override
    public void resetEntity() {
    }

    @Override
    public void update() {
		// The timer is checked whether or not playback is on, and stopping it after it ticks keeps
		// the effect to one firing.
		if(slowMoTimer.tick()){
			playSlowMoEffect();
			slowMoTimer.stop();
		}
        if (!isPlaying)
            return;
        // target must be set while playing, because its position is copied every frame.
        position.copyFrom(target.position);
        animation.updatePosition();

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (!isPlaying)
            return;

        // Remaining seconds are rounded to two decimals: a duration of 3.0 with 1.234 elapsed
        // shows 1.77.
        String debugString = "slowMo: " + Utility.roundToDecimals((slowMoTimer.getDurationSeconds()-slowMoTimer.getElapsedSeconds()), 2);
        drawInfo.text = debugString;
        drawInfo.animation = animation;
        drawInfo.showText = animation.currentAnimation == startAnimId || animation.currentAnimation == reverseAnimId;
        // The same drawInfo object is queued every frame; without an instance nothing is drawn.
        if(SlowMoDrawOrder.instance != null) {
            SlowMoDrawOrder.instance.addDrawInfo(drawInfo);
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 from, String key, float value) {
        switch (key) {
            case "drawOrder":
                position.z = this.drawOrder = value;
                break;
        }
    }

    public void startSlowMo(boolean isSlowMoOn) {
        // A second call while playing changes nothing, not even isSlowMoOn.
        if(isPlaying){
			return;
		}
		this.isSlowMoOn = isSlowMoOn;
		isPlaying = true;
		animation.setAnimation(slowMoAnimId, false, 1);
		slowMoTimer.stop();
		SoundManager.stopSound(383);

    }

    public void playSlowMoEffect() {
		SoundManager.stopSound(383);
		SoundManager.playSoundLooped(384, false);
		this.isSlowMoOn = true;
		animation.setAnimation(slowMoAnimId, false, 1);
		animation.spineSkeleton.stopAllSounds();

	}

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == startAnimId) {
            isPlaying = false;
        } else if (animationId == slowMoAnimId) {
            isPlaying = false;
        }

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 whichSwitch, String title, String content) {

    }
}
