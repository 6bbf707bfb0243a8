/*
 * A screen that plays a cutscene's Spine skeleton and hosts an optional quick-time event (QTE).
 * onEnterView builds the skeleton from cutscene, starts its animation and creates the QTE. Input
 * goes to the QTE while one exists. update polls it until it reports done, then stores its percent
 * in qteResult and drops it. When the cutscene animation completes, linked enemies are damaged by
 * that result and the screen closes through ViewGameplay.showScreen(null). cutscene must be
 * assigned before onEnterView, which dereferences it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.quicktimeevents.QTEAbstract;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCutscene extends Screen
{
    public CutsceneObject cutscene;
    public SpineSkeleton skeleton;
    public QTEAbstract qte;
    /**
     * Percent reported by the finished QTE; it starts at 0 and is not reset here, so damage falls
     * back to minDamage when no QTE ever finishes.
     */
    public int qteResult;

    public ScreenCutscene(int id, GameView parent, String loadString)
    {
        super(id, parent, loadString);
    }

    @Override
    public void onKeyDown(int pointerId, int x, int y)
    {
        // Input is dropped when no QTE exists, either before onEnterView or after update has
        // cleared a finished one.
        if(qte != null)
            qte.onKeyDown(pointerId, x, y);
    }

    @Override
    public void onKeyUp(int pointerId, int x, int y)
    {
        if(qte != null)
            qte.onKeyUp(pointerId, x, y);
    }

    @Override
    public void onKeyTyped(int pointerId, int x, int y) {
        if(qte != null)
            qte.onKeyTyped(pointerId, x, y);
    }

    @Override
    public void onCustomEvent(int customID, int param, String[] stringParam)
    {

    }

    @Override
    public void onViewEvent(String event)
    {

    }

    @Override
    public void onAnimationEvent(int eventId, float value, String data)
    {
        // The QTE starts on event 14; the skeleton is slowed to 0.09 time
        // scale while it runs and restored to 1 once the QTE finishes.
        if(eventId == 14)
        {
            // QTEAbstract.create may return null, in which case the skeleton keeps full speed and
            // no QTE runs.
            if(qte != null)
            {
                skeleton.setTimeScale(0.09f);
                qte.start();
            }
        }
    }

    @Override
    public void onAnimationComplete(int animIndex)
    {
        // Only completion of the cutscene's own animation ends the screen; damage is applied
        // before the screen is hidden.
        if(animIndex == cutscene.animationType)
        {
            damageEnemies(qteResult);
            ViewGameplay.showScreen(null);
        }
    }

    // Damage scales linearly between the cutscene's min and max by the QTE result percentage
    public final void damageEnemies(int result)
    {
        // Example: minDamage 10, maxDamage 50 and result 75 give 40 * 75 / 100 + 10 = 40; result 0
        // gives exactly minDamage and 100 gives maxDamage.
        float damage = (cutscene.maxDamage - cutscene.minDamage) * result / 100.f + cutscene.minDamage;
        for (int i = 0; i < cutscene.linkedEnemies.size(); i++)
        {
            // The cast assumes every entry in cutscene.linkedEnemies is an Enemy; any other type throws
            // ClassCastException.
            Enemy enemy = (Enemy) cutscene.linkedEnemies.get(i);
            // No damage source is passed, only the amount.
            enemy.takeDamage(null, damage);
        }
    }

    @Override
    public void onEnterView()
    {
        skeleton = new SpineSkeleton(this, cutscene.skeletonResources);
        skeleton.setAnimation(cutscene.animationType, 1);
        // Centres the skeleton using half of designWidth and designHeight, which this code also
        // passes as the screen size in ScreenPauseRestart.
        skeleton.skeleton.setX(com.taltavik.gamemanager.GameManager.designWidth / 2);
        skeleton.skeleton.setY(com.taltavik.gamemanager.GameManager.designHeight / 2);
        skeleton.update();
        skeleton.update();

        // Created after the skeleton so the QTE exists before animation event 14 can fire.
        qte = QTEAbstract.create(cutscene);
    }

    @Override
    public void onFocus() {

    }

    @Override
    public void onBlur() {

    }

    @Override
    public void onPause(int reasonId) {}

    @Override
    public void onResume(int reasonId) {}

    @Override
    public void onExitView() {

    }

    @Override
    public void update()
    {
        if(qte != null)
        {
            qte.update();

            if(qte.state == QTEAbstract.STATE_DONE)
            {
                // The percent is read before the reference is nulled; after that the QTE is gone
                // and input and paint ignore it.
                qteResult = qte.getPercent();
                skeleton.setTimeScale(1f);
                qte = null;
            }
        }

        // The skeleton advances every frame, including while the QTE runs at the reduced time
        // scale.
        skeleton.update();
    }

    @Override
    public void render(PolygonSpriteBatch ex)
    {
        // GUI drawing is delegated to the gameplay view; the cutscene itself is drawn in paint.
        ViewGameplay.getInstance().renderGui(ex);
    }

    @Override
    public void paint(PolygonSpriteBatch ex)
    {
        SpineSkeleton.renderSkeleton(ex, skeleton.skeleton);

        // The QTE is drawn over the skeleton, and only while it reports itself active.
        if(qte != null && qte.isActive())
            qte.render(ex);
    }

    @Override
    public void deallocate()
    {

    }
}
