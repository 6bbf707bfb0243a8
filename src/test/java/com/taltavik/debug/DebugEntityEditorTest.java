package com.taltavik.debug;

import static org.junit.Assert.*;

import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The entity editor's save (Ctrl+S). The editor's constructor builds Swing frames, which a
 * headless run cannot, so it is allocated without it.
 */
public class DebugEntityEditorTest {

    @Test
    public void aSaveThatCannotWriteIsNotReportedAsSaved() throws Exception {
        // The fixed save path is relative here; a folder in the file's place makes the write fail.
        File target = new File("c:/Blender/Import/delta.txt");
        assertFalse(target.exists());
        target.mkdirs();
        boolean debugMode = Debug.debugMode;
        try {
            DebugEntityEditor editor = PlayerStateManagerTest.allocate(DebugEntityEditor.class);
            editor.modifiedKeyFrames = new DictionaryKeyValue<>();
            Debug.debugMode = true;
            DebugScreenDisplay.clearDebugValues();
            editor.exportEdits();
            Field f = DebugScreenDisplay.class.getDeclaredField("messages");
            f.setAccessible(true);
            String shown = "";
            for (Object message : (List<?>) f.get(null)) {
                Field text = message.getClass().getDeclaredField("text");
                text.setAccessible(true);
                shown += text.get(message) + "|";
            }
            assertEquals("Error saving file, look in console...|", shown);
        } finally {
            Debug.debugMode = debugMode;
            DebugScreenDisplay.clearDebugValues();
            for (File dir = target; dir != null; dir = dir.getParentFile()) dir.delete();
        }
    }
}
