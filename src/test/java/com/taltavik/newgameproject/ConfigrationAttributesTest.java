/*
 * Writes small key;value config files into a temporary folder and reads them through
 * ConfigrationAttributes. The tests check typed fields, the raw values map, the defaults for
 * absent keys and the exceptions raised for malformed numbers. Gdx.files is replaced with
 * HeadlessFiles before each test so files load without a running application, and config hands
 * back a path relative to the working folder, in the form the reader is given.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

public class ConfigrationAttributesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Gdx.files = new HeadlessFiles();
    }

    /** Writes a config file and gives the path the game would pass (relative to the working folder). */
    private String config(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // relativize needs both paths absolute; the temporary root already is, and the working
        // folder is made absolute here.
        return Paths.get("").toAbsolutePath().relativize(f.toPath()).toString();
    }

    @Test
    public void gameObjectConfigIsReadIntoItsTypedFields() throws Exception {
        // Covers CRLF endings, a whole-line comment, a trailing // comment, spaces around values,
        // an upper-case boolean and a line with no separator.
        String path = config("cannon.csv", "// cannon defaults\r\n"
                + "hp; 120\r\n"
                + "speed; 5.5 // px per frame\r\n"
                + "type;3\r\n"
                + "isLoop;TRUE\r\n"
                + "animationName; shoot\r\n"
                + "bulletImpactVFX;spark\r\n"
                + "custom;a b\r\n"
                + "line without separator\r\n");
        ConfigrationAttributes c = new ConfigrationAttributes(path);

        assertEquals(120f, c.hp, 0);
        assertEquals(5.5f, c.speed, 0);
        assertEquals(3, c.type);
        assertTrue(c.isLoop);
        assertEquals("shoot", c.animationName);
        // This only checks that the name became some nonzero value, not which value.
        assertNotEquals(0, c.bulletImpactVFX);
        // Every parsed pair is also kept in values as text, and the inner space of a b survives.
        assertEquals("a b", c.values.get("custom"));
        // keys the file lacks keep their defaults
        assertEquals(0f, c.damage, 0);
        assertEquals(0, c.count);
        assertFalse(c.isSequence);
        assertNull(c.explosionName);
        // A line with no ';' is dropped rather than stored under its whole text.
        assertFalse(c.values.containsKey("line without separator"));
    }

    @Test
    public void emptyValuesAndBadNumbers() throws Exception {
        // An empty value leaves the int field at 0 instead of failing.
        ConfigrationAttributes empty = new ConfigrationAttributes(config("empty.csv", "bulletImpactVFX;\n"));
        assertEquals(0, empty.bulletImpactVFX);

        try {
            // The parse failure is not caught inside the reader; it reaches the caller as
            // NumberFormatException.
            new ConfigrationAttributes(config("bad.csv", "hp;lots\n"));
            fail("a present key must hold a number");
        } catch (NumberFormatException expected) {
        }
        try {
            // Integer fields reject a decimal rather than truncating it.
            new ConfigrationAttributes(config("badint.csv", "count;2.5\n"));
            fail("an int key must hold an int");
        } catch (NumberFormatException expected) {
        }
    }
}
