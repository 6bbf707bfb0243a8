/*
 * A boss-warning screen that plays a Spine animation named after the current level. On completion
 * it activates the shared warningSwitch and closes itself. onEnterView tells every player the
 * warning has started and plays that animation. onFocus tells them it has ended. The boss intro
 * and loop ids form a chain: intro leads to loop, and loop replays the start animation. update
 * asks the gameplay view to show its warning every frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen implements AnimationEventListener
{
    /**
     * Shared by all instances; it must be assigned before the start animation completes, where it
     * is activated.
     */
    public static Switch_v2 warningSwitch;

    public SpineSkeleton skeleton;
    public int startAnimId;
    public int bossIntroAnimId;
    public int bossLoopAnimId;

    public ScreenWarning(int id, GameView parent)
    {
        super(id, parent, "ScreenBossWarning");

        BitmapCacher.loadWarningScreen();

        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.designHeight / 2);

        // The level name doubles as the animation name; setStartAnimation can replace it before
        // playback.
        String s = LevelInfo.getCurrentLevel().name;
        startAnimId = PlatformService.getAnimationId(s);

    }

    @Override
    public void onKeyDown(int pointerId, int x, int y)
    {

    }

    @Override
    public void onKeyUp(int pointerId, int x, int y)
    {

    }

    @Override
    public void update()
    {
        // Called on every update rather than once on entry.
        ViewGameplay.getInstance().showWarning();
        skeleton.update();
    }

    @Override
    public void onKeyTyped(int pointerId, int x, int y) {

    }

    @Override
    public void onCustomEvent(int customID, int param, String[] stringParam) {

    }

    @Override
    public void onViewEvent(String event)
    {

    }

    public void setStartAnimation(String s)
    {
        startAnimId = PlatformService.getAnimationId(s);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String data) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId)
    {
        // Branches are checked in order, so if two ids are equal the earlier branch wins; only
        // completion of the start animation closes the screen.
        if(animationId == bossIntroAnimId)
        {
            playLoopAnimation();
        }
        else if(animationId == bossLoopAnimId)
            {
                replayStartAnimation();
            }
            else if(animationId == startAnimId)
            {
                ScreenWarning.warningSwitch.activate();
                ViewGameplay.showScreen(null);
            }
    }


    /**
     * Does the same as playStartAnimation; it is used when the loop animation completes.
     */
    public void replayStartAnimation()
    {
        skeleton.setAnimation(startAnimId, 1);
    }

    public final void playStartAnimation()
    {
        skeleton.setAnimation(startAnimId, 1);
    }

    public final void playLoopAnimation()
    {
        skeleton.setAnimation(bossLoopAnimId, 1);
    }

    @Override
    public void onEnterView()
    {
        // Each element is cast to Player, so the query must hold only players.
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext())
        {
            ((Player) iterator.next()).onWarningStart();
        }

        playStartAnimation();

    }

    @Override
    public void onFocus() {
        // Gaining focus ends the warning for every player, pairing with onWarningStart in
        // onEnterView.
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext())
        {
            ((Player) iterator.next()).onWarningEnd();
        }
    }

    @Override
    public void onBlur() {
    }

    @Override
    public void onPause(int reasonId) {

    }

    @Override
    public void onResume(int reasonId) {

    }

    @Override
    public void onExitView()
    {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void render(PolygonSpriteBatch ex)
    {
        ViewGameplay.getInstance().renderGui(ex);
    }

    @Override
    public void paint(PolygonSpriteBatch ex)
    {
        SpineSkeleton.renderSkeleton(ex, skeleton.skeleton);
    }
}
