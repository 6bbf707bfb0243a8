/*
 * Builds the key table on first use and looks each key up in it; clearStatics drops the table, so
 * the next toGameKey builds it again.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Turns libGDX key codes into the game's key codes, the ones the views and controllers switch on:
 * 114 up, 115 down, 116 left, 117 right, 118 select, 122 back, 131 pause, 150 shoot, 125 charge,
 * 155 throw, 175 cycle guns, 176 jump, 179 stop, 104-106 guns one to three. Keys without an entry
 * keep their libGDX code.
 */
public class KeyboardMapping {

    public static DictionaryKeyValue<Integer, Integer> keyMap;

    public static int toGameKey(int keyCode) {
        if (keyMap == null) {
            keyMap = createKeyMap();
        }
        Integer gameKey = keyMap.get(keyCode);
        // An unmapped key passes through unchanged, so views receive its libGDX code.
        return gameKey != null ? gameKey : keyCode;
    }

    public static DictionaryKeyValue<Integer, Integer> createKeyMap() {
        DictionaryKeyValue<Integer, Integer> map = new DictionaryKeyValue<>();
        // Arrows and WASD share the direction codes, so either set moves.
        map.put(Input.Keys.UP, 114);
        map.put(Input.Keys.W, 114);
        map.put(Input.Keys.DOWN, 115);
        map.put(Input.Keys.S, 115);
        map.put(Input.Keys.LEFT, 116);
        map.put(Input.Keys.A, 116);
        map.put(Input.Keys.RIGHT, 117);
        map.put(Input.Keys.D, 117);
        map.put(Input.Keys.ENTER, 118);
        // Escape gives 131, pause, not back; only Input.Keys.BACK gives 122.
        map.put(Input.Keys.BACK, 122);
        map.put(Input.Keys.ESCAPE, 131);
        map.put(Input.Keys.SPACE, 176);
        map.put(Input.Keys.X, 150);
        map.put(Input.Keys.V, 125);
        map.put(Input.Keys.C, 155);
        map.put(Input.Keys.Q, 175);
        map.put(Input.Keys.Z, 179);
        // The number row selects guns one to three.
        map.put(Input.Keys.NUM_1, 104);
        map.put(Input.Keys.NUM_2, 105);
        map.put(Input.Keys.NUM_3, 106);
        return map;
    }

    public static void clearStatics() {
        keyMap = null;
    }
}
