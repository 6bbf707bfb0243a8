/*
 * Static registry of controllers keyed by player number. Key 1 is the primary controller and
 * receives touch, action and layout calls. Key events are routed by playerId, while ticking,
 * updating and painting loop over every entry. isDisabled is one global flag: while it is set,
 * dispatch, ticking and painting are skipped for every controller. The switch methods replace each
 * controller with a new one of another kind and move the old listener onto it. deallocate drops
 * the map, so resetToKeyboard or another put into a new map is needed before further use.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.inputmapping.AG2Action;

public class ControllerManager {

    /** all controllers currently in use */
    public static DictionaryKeyValue<Integer, Controller> controllers;
    public static boolean isDisabled; // flag to prevent any painting/input logic

    public static void init() {
    }

    public static void onStart() {}
    public static void onStop() {}

    public static void onPause() {}
    public static void onResume() {}

    public static void onDispose() {}

    public static void onSuspend() {}

    public static void onShow() {}

    public static void onHide() {}

    public static void onEnable() {}

    public static void onDisable() {
    }

    /**
     * Passes an action to the primary controller.
     * @param action
     * @param reason
     */
    public static void sendAction(AG2Action action, String reason) {
        // Only key 1 receives actions; other players never do.
        Controller controller = controllers.get(1);
        if (controller != null && !isDisabled) {
            controller.onAction(action, reason);
        }
    }

    public static boolean isDpadActive() {
        Object[] keys = controllers.keys();
        // Reads the first key that keys() returns, which need not be key 1. It reports jump held
        // only when that controller is a DpadController. The map must hold at least one entry
        // here.
        Controller c = controllers.get((Integer) keys[0]);
        if (c instanceof DpadController) {
            return ((DpadController) c).isJumpHeld();
        }

        return false;
    }

    public static boolean isDpadMoving() {
        Object[] keys = controllers.keys();
        // Same first-key lookup as isDpadActive, but a null or empty key array gives false.
        if (keys != null && keys.length > 0) {
            Controller c = controllers.get((Integer) keys[0]);
            if (c instanceof DpadController) return ((DpadController) c).isKeyHeld();
            return false;
        }
        return false;
    }

    /**
     * Controller may use tap to hold which should cause the action to be considered held rather than released
     * @return
     */
    public static boolean isTapToHoldActive() {
        // Gives false while input is disabled, even if the converter still has isHoldActive set.
        Controller controller = controllers.get(1);
        if (controller != null && !isDisabled) {
            if (controller.tapToHold != null) {
                return controller.tapToHold.isHoldActive;
            }
        }
        return false;
    }

    public static void switchToKeyboard() {
        Iterator<Integer> iterator = controllers.keyIterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();

            // cancelInput runs before deallocate so the old controller can notify its listener
            // (KeyboardController calls onCancel) before release. The listener then passes to the
            // replacement, so a null entry yields a replacement with no listener.
            Controller cont = controllers.get(key);
            if (cont != null) {
                cont.cancelInput();
                cont.deallocate();
            }

            ControllerListener listener = (cont == null) ? null : cont.listener;

            Controller controller = new KeyboardController();
            controller.setListener(listener);

            // The key is removed through the iterator and then put back, so the same keys remain,
            // each mapped to a new controller.
            iterator.remove();
            controllers.put(key, controller);
        }
    }

    public static void switchToDpad() {
        Iterator<Integer> iterator = controllers.keyIterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();

            Controller cont = controllers.get(key);
            if (cont != null) {
                cont.cancelInput();
                cont.deallocate();
            }

            ControllerListener listener = (cont == null) ? null : cont.listener;

            Controller controller = new DpadController(false);
            controller.setListener(listener);

            iterator.remove();
            controllers.put(key, controller);
        }
    }


    public static void enableInput() {
        isDisabled = false;
    }

    public static void disable(int controllerIndex) {
        disableInput(controllerIndex);
    }

    /**
     * Disables input for the controller under the given controller index.
     * @param controllerIndex the key of the controller to disable input for
     */
    public static void disableInput(int controllerIndex) {
        Controller controller = controllers.get(controllerIndex);
        if (controller != null) {
            // Cancels only on the change from enabled to disabled, so repeated calls send no
            // further cancels. The flag is set even when no controller exists under that key, and
            // it blocks every controller, not just this one.
            if (!isDisabled) {
                controller.cancelInput();
            }
        }
        isDisabled = true;
    }

    public static void cancelAll() {
        // An exception from any cancelInput is printed and ends the loop, so controllers after it
        // are not cancelled.
        try {
            if (controllers != null) {
                Iterator<Integer> iterator = controllers.keyIterator();
                while (iterator.hasNext()) {
                    Integer key = iterator.next();
                    Controller controller = controllers.get(key);
                    if (controller != null) {
                        controller.cancelInput();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(ControllerListener listener, int key) {
        Controller controller = controllers.get(key);
        // A key with no controller gets a new KeyboardController, so this also creates
        // controllers.
        if (controller == null) {
            controller = new KeyboardController();
            controller.setListener(listener);
            controllers.put(key, controller);
        } else {
            controller.setListener(listener);
        }
    }

    /**
     * Detaches the listener from every controller that holds it.
     */
    public static void removeListener(Object listener) {
        if (controllers == null) return;
        Iterator<Integer> iterator = controllers.keyIterator();
        while (iterator.hasNext()) {
            Controller controller = controllers.get(iterator.next());
            // Listeners are compared by identity, so only that exact object is detached.
            if (controller != null && controller.listener == listener) controller.listener = null;
        }
    }

    /**
     * The switch layout, mode 3, as the player sets it while touching a switch.
     */
    public static void showSwitchControls() {
        Controller.setMode(3);
    }

    /**
     * True while the camera is panned by hand (the debug pan mode).
     */
    public static boolean isDebugCamera() {
        return CameraController.manualPan;
    }

    /**
     * The minecart has no dpad (DpadController skips it), so every held input is cancelled.
     */
    public static void switchToMinecart() {
        // Only cancels held input; controllers and modes are left unchanged.
        cancelAll();
    }

    public static Controller getPrimaryController() {
        return controllers.get(1);
    }

    public static void deallocate() {
        if (controllers != null) {
            Iterator<Integer> iterator = controllers.keyIterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Controller controller = controllers.get(key);
                // Each controller is deallocated and unlinked from its listener before the whole
                // map is dropped.
                if (controller != null) {
                    controller.deallocate();
                    controller.listener = null;
                }
            }
            controllers = null;
        }
    }

    public static void tickAll() {
        // onTick runs tap-to-hold and then onPoll, whereas tickControllers calls update instead.
        // Every entry must be non-null here.
        if (controllers != null && !isDisabled) {
            Iterator<Integer> iterator = controllers.keyIterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Controller controller = controllers.get(key);
                controller.onTick();
            }
        }
    }

    /**
     * Recreates the controllers with a keyboard controller, then switches them to the dpad layout.
     */
    public static void resetToKeyboard(boolean debug2) {
        deallocate();
        controllers = new DictionaryKeyValue<>();
        // This keyboard controller is replaced at once by useDpadLayout. It has no listener, so
        // its cancelInput does nothing and the DpadController starts without a listener.
        // enableInput then clears any earlier disable.
        controllers.put(1, new KeyboardController());

        ControllerManager.useDpadLayout();
        ControllerManager.enableInput();
    }

    public static void dispatchTouchDragged(int pointerId, int x, int y) {
        if (controllers == null) {
            return;
        }
        Controller controller = controllers.get(1);
        if (controller != null && !isDisabled) {
            controller.onTouchDragged(pointerId, x, y);
        }
    }

    public static void dispatchTouchUp(int pointerId, int x, int y) {
        if (controllers == null) {
            return;
        }
        Controller controller = controllers.get(1);
        if (controller != null && !isDisabled) {
            controller.onTouchUp(pointerId, x, y);
        }
    }

    public static void dispatchTouchDown(int pointerId, int x, int y) {
        if (controllers == null) {
            return;
        }

        Controller controller = controllers.get(1);
        if (controller != null) {
            // switch to the dpad layout unless the controller already has type 2
            if (controller.type != 2) {
                if (!isDisabled) {
                    useDpadLayout();
                    controller = controllers.get(1);
                }
            }
        }

        if (controller != null && !isDisabled) {
            // Delivered to the current primary controller, as onTouchDown.
            controller.onTouchDown(pointerId, x, y);
        }
    }

    /**
     * Maps to resetLayout on the primary controller.
     */
    public static void dispatchResetLayout() {
        Controller controller = controllers.get(1);
        if (controller != null && !isDisabled) {
            controller.resetLayout();
        }
    }

    /**
     * Maps to saveLayout on the primary controller.
     */
    public static void dispatchSaveLayout() {
        Controller controller = controllers.get(1);
        if (controller != null  && !isDisabled) {
            controller.saveLayout();
        }
    }

    public static void dispatchPress(int key, int playerId) {
        if (controllers == null) {
            return;
        }
        Controller controller = controllers.get(playerId);
        if (controller != null  && !isDisabled) {
            controller.keyPressed(key);
        }
    }

    public static void dispatchRelease(int key, int playerId) {
        if (controllers == null) {
            return;
        }
        Controller controller = controllers.get(playerId);
        if (controller != null && !isDisabled) {
            controller.keyReleased(key);
        }
    }

    /**
     * Cancels through cancelInput; no null check on the map here.
     */
    public static void dispatchCancel(int playerId) {
        Controller controller = controllers.get(playerId);
        if (controller != null  && !isDisabled) {
            controller.cancelInput();
        }
    }

    public static void useDpadLayout() {
        switchToDpad();
    }

    public static void paintControllers(PolygonSpriteBatch batch) {
        // controllers are only painted on the view with id 500
        if (GameManager.currentView.viewId != 500) return;
        if (controllers != null && !isDisabled) {
            Iterator<Integer> iterator = controllers.keyIterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Controller controller = controllers.get(key);
                controller.paint(batch);
            }
        }
    }

    /**
     * Tick all controllers
     */
    public static void tickControllers() {
        if (controllers != null && !isDisabled) {
            Iterator<Integer> iterator = controllers.keyIterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Controller controller = controllers.get(key);
                controller.update();
            }
        }
    }
}
