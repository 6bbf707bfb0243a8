/*
 * Base class for the layers a GameView shows. Each outer call from the view runs a fixed chain of
 * empty hooks, so a subclass reacts by overriding whichever hook names it uses. Three flags hold
 * the lifecycle: initialized keeps initialize to a single run, isActive records whether activate
 * or deactivate ran last, and destroyed keeps destroy to a single run. Painting runs the
 * background hooks and then the foreground ones. Pointer, command, pause and animation calls each
 * run their hooks in a fixed order.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;

/**
 * A layer shown inside a GameView (pause, level end, loading, tutorials...). The owning view calls
 * the outer methods (initialize, activate, deactivate, update, paint, the pointer and key calls,
 * destroy); each of them passes the call on to the hooks below, which do nothing here. A subclass
 * overrides the hooks it needs, or an outer method itself when it handles the whole call.
 * The pointer hooks (onPointer*, onTouch*, onKey*) all take (pointerId, x, y).
 */
public class Screen implements AnimationEventListener
{
    /**
     * The key code onBackPressed hands to onBackKey, whatever input caused the back press.
     */
    public static final int BACK_KEY = 131;
    /**
     * Reasons passed to the int-taking pause/visibility hooks.
     */
    public static final int REASON_APP = 0;
    /**
     * Has the same value as REASON_APP, but the two reach different hooks: REASON_HIDDEN goes only
     * to onVisibilityChanged, and REASON_APP goes only to the pause and resume hooks.
     */
    public static final int REASON_HIDDEN = 0;
    public static final int REASON_SHOWN = 1;

    public int id;
    public String name;
    public GameView parent;
    /**
     * activate and deactivate set this before any hook runs, so the hooks already see the new
     * state; destroy reads it to decide whether to deactivate first.
     */
    public boolean isActive;
    /**
     * Only initialize sets this, and no method of this class clears it, so onLoad and onCreate run
     * at most once per instance.
     */
    public boolean initialized;
    /**
     * Set by destroy before any release hook runs, so a destroy reached again from inside those
     * hooks returns at once.
     */
    public boolean destroyed;

    public Screen(int id, GameView parent)
    {
        // The name defaults to the empty string, not null.
        this(id, parent, "");
    }

    public Screen(int id, GameView parent, String name)
    {
        this.id = id;
        this.parent = parent;
        this.name = name;
    }

    // ---- called by the owning view ----

    /**
     * Runs before the screen is first activated.
     */
    public void initialize()
    {
        if (initialized)
            return;
        // The flag is set before the hooks, so a call to initialize from inside onLoad or onCreate
        // returns at once.
        initialized = true;
        // onLoad always runs before onCreate.
        onLoad();
        onCreate();
    }

    /**
     * The screen comes to the front.
     */
    public void activate()
    {
        isActive = true;
        onEnter();
        onEnterView();
        onShow();
        // onShow runs before show, and focus and the visibility change come last, once the screen
        // has been shown.
        show();
        onFocus();
        onVisibilityChanged(REASON_SHOWN);
    }

    /**
     * The screen leaves the front.
     */
    public void deactivate()
    {
        isActive = false;
        onExit();
        onExitView();
        onHide();
        hide();
        onBlur();
        // deactivate mirrors activate hook for hook and does not check isActive, so a second call
        // runs every exit hook again.
        onVisibilityChanged(REASON_HIDDEN);
    }

    public void update()
    {
        // Only onUpdate runs here; updateView ends up here as well.
        onUpdate();
    }

    /**
     * Background hooks first, then the foreground ones.
     */
    public void paint(PolygonSpriteBatch g)
    {
        drawBackground(g);
        paintBackground(g);
        onPaintBack(g);
        onPaint(g);
        // render is the last hook, so anything it draws lands over what onPaint drew.
        render(g);
    }

    /**
     * The first two steps of paint, the background ones, for screens that override paint and
     * draw their own foreground over them.
     */
    public void paintTopTwoElements(PolygonSpriteBatch g)
    {
        drawBackground(g);
        paintBackground(g);
    }

    /**
     * Empty here; drawForeground and drawView both end in it, so one override serves either name
     * of the GUI pass.
     */
    public void paintGUI(PolygonSpriteBatch g)
    {
    }

    /**
     * The GUI pass of a view that calls its screens by these names (drawForeground, drawView).
     */
    public void drawForeground(PolygonSpriteBatch g)
    {
        paintGUI(g);
    }

    public void drawView(PolygonSpriteBatch g)
    {
        paintGUI(g);
    }

    /**
     * The per-frame call of views that update their screens under the view's own update name.
     */
    public void updateView()
    {
        update();
    }

    public void pointerPressed(int pointerId, int x, int y)
    {
        // A press reaches four hooks in this order with the same arguments, so a subclass that
        // overrides two of them handles the press twice.
        onPointerPressed(pointerId, x, y);
        onPointerDown(pointerId, x, y);
        onTouchDown(pointerId, x, y);
        onKeyUp(pointerId, x, y);
    }

    public void pointerReleased(int pointerId, int x, int y)
    {
        onPointerReleased(pointerId, x, y);
        onPointerUp(pointerId, x, y);
        onTouchUp(pointerId, x, y);
        onKeyTyped(pointerId, x, y);
    }

    public void pointerDragged(int pointerId, int x, int y)
    {
        // A drag reaches three hooks, ending with onKeyDown.
        onPointerDragged(pointerId, x, y);
        onTouchDragged(pointerId, x, y);
        onKeyDown(pointerId, x, y);
    }

    public void keyPressed(int keyCode)
    {
        onKeyPressed(keyCode);
    }

    public void keyReleased(int keyCode)
    {
        onKeyReleased(keyCode);
    }

    public void onBackPressed()
    {
        // All three back hooks run in turn, and onBackKey always gets BACK_KEY.
        onBackKey(BACK_KEY);
        onBack();
        backPressed();
    }

    /**
     * The view cancels the screen (pointer cancel): the screen closes as its own close button
     * does.
     */
    public void onCancel()
    {
        onClose();
    }

    public void onSizeChanged(int width, int height)
    {
    }

    /**
     * A named command from the view.
     */
    public void onCommand(String command)
    {
        // The same command string reaches four hooks in order; overriding more than one of them
        // handles the command more than once.
        onViewEvent(command);
        onMessage(command);
        onEvent(command);
        handleMessage(command);
    }

    public void onCustomEvent(int eventId, int value, String[] params)
    {
        handleCommand(eventId, value, params);
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data)
    {
        onResult(requestCode, resultCode, data);
    }

    public void pause()
    {
        // Without a reason, pause passes REASON_APP.
        pause(REASON_APP);
    }

    public void pause(int reason)
    {
        // The no-argument onPause runs before the hooks that take a reason, and onSuspend runs
        // only on pause, never on resume.
        onPause();
        onPause(reason);
        onPauseChanged(reason);
        onSuspend(reason);
    }

    public void resume()
    {
        resume(REASON_APP);
    }

    public void resume(int reason)
    {
        onResume();
        onResume(reason);
        // onPauseChanged gets the same reason on pause and on resume, so the argument alone cannot
        // tell the two apart.
        onPauseChanged(reason);
    }

    // ---- AnimationEventListener: screens pass themselves to their skeletons ----

    public void animationEventOfSkeleton(int eventId, float value, String data)
    {
        // Every skeleton event reaches both hook names, in this order.
        onAnimationEvent(eventId, value, data);
        animationEvent(eventId, value, data);
    }

    /**
     * Interruptions reach no hook.
     */
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId)
    {
    }

    public void animationStateCompleteOfSkeleton(int animationId)
    {
        onAnimationComplete(animationId);
        animationStateComplete(animationId);
    }

    /**
     * Called by the owner when the screen is thrown away for good: it leaves the front if it is
     * there, then frees what it holds. A second call does nothing.
     */
    public void destroy()
    {
        if (destroyed)
            return;
        // The flag is set before deactivate and the release hooks run, so re-entry from any of
        // them stops at the check above.
        destroyed = true;
        if (isActive)
            deactivate();
        // deallocate runs before release.
        deallocate();
        release();
    }

    // ---- hooks for subclasses ----

    public void onLoad()
    {
    }

    public void onCreate()
    {
    }

    public void onFocus()
    {
    }

    public void onBlur()
    {
    }

    public void onKeyPressed(int keyCode)
    {
    }

    /**
     * Pointer hooks under key names: onKeyDown is a drag, onKeyUp a press and onKeyTyped a
     * release. Some views call them directly from their pointerDragged/Pressed/Released.
     */
    public void onKeyDown(int pointerId, int x, int y)
    {
    }

    public void onKeyUp(int pointerId, int x, int y)
    {
    }

    public void onKeyTyped(int pointerId, int x, int y)
    {
    }

    public void onAnimationEvent(int eventId, float value, String data)
    {
    }

    public void animationEvent(int eventId, float value, String data)
    {
    }

    public void onAnimationComplete(int animationId)
    {
    }

    public void animationStateComplete(int animationId)
    {
    }

    public void handleMessage(String message)
    {
    }

    public void handleCommand(int eventId, int value, String[] params)
    {
    }

    public void onConfirm()
    {
    }

    public void onClose()
    {
    }

    public void onKeyReleased(int keyCode)
    {
    }

    public void onMessage(String message)
    {
    }

    public void onEvent(String event)
    {
    }

    public void onResult(int requestCode, int resultCode, String[] data)
    {
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    public void onEnterView()
    {
    }

    public void onExitView()
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public void show()
    {
    }

    public void hide()
    {
    }

    public void onUpdate()
    {
    }

    public void drawBackground(PolygonSpriteBatch g)
    {
    }

    public void paintBackground(PolygonSpriteBatch g)
    {
    }

    public void onPaintBack(PolygonSpriteBatch g)
    {
    }

    public void onPaint(PolygonSpriteBatch g)
    {
    }

    public void render(PolygonSpriteBatch g)
    {
    }

    public void onPointerPressed(int pointerId, int x, int y)
    {
    }

    public void onPointerReleased(int pointerId, int x, int y)
    {
    }

    public void onPointerDragged(int pointerId, int x, int y)
    {
    }

    public void onPointerDown(int pointerId, int x, int y)
    {
    }

    public void onPointerUp(int pointerId, int x, int y)
    {
    }

    /**
     * ScreenAdjustControls hands them on to ControllerManager's dispatch of the same names.
     */
    public void onTouchDragged(int pointerId, int x, int y)
    {
    }

    public void onTouchDown(int pointerId, int x, int y)
    {
    }

    public void onTouchUp(int pointerId, int x, int y)
    {
    }

    public void onBackKey(int keyCode)
    {
    }

    public void onBack()
    {
    }

    public void backPressed()
    {
    }

    public void onMenuKey(int keyCode)
    {
    }

    public void onViewEvent(String event)
    {
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onSuspend(int reason)
    {
    }

    public void onPause(int reason)
    {
    }

    public void onResume(int reason)
    {
    }

    public void onPauseChanged(int reason)
    {
    }

    public void onVisibilityChanged(int reason)
    {
    }

    /**
     * Frees what the subclass holds; destroy calls it.
     */
    public void deallocate()
    {
    }

    public void release()
    {
    }

    public void dispose()
    {
        // dispose calls only release: it skips deallocate, deactivate and the destroyed flag, so a
        // later destroy still runs in full and calls release a second time.
        release();
    }
}
