/*
 * Runs ScoreManager's per-level counting with Storage in a temporary folder, the wallet reset to
 * zero and a current level named 1-1, all set before each test. One test checks that flushScores
 * pays the collected fruit and gems into PlayerWallet and Storage, and that startLevel clears the
 * counts. The other checks that resetState clears only the level score.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ScoreManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Headless.storageIn(tmp.getRoot());
        PlayerWallet.resetBalances();
        Level level = new Level(0);
        level.name = "1-1";
        LevelInfo.setCurrentLevel(level);
    }

    @Test
    public void collectedFruitsAndGemsArePaidIntoTheWalletAtLevelEnd() {
        ScoreManager.startLevel();
        ScoreManager.addFruit();
        ScoreManager.addFruit();
        ScoreManager.addFruit();
        ScoreManager.addGems(2);
        // getCoinsCollected counts only the fruits, 3, and not the 2 gems.
        assertEquals(3, ScoreManager.getCoinsCollected());
        ScoreManager.flushScores("levelClear");
        // Fruit goes to balance index 1 and gems to index 0. Storage keeps the same totals under
        // RC and PC as float strings.
        assertEquals(3, PlayerWallet.getBalance(1));
        assertEquals(2, PlayerWallet.getBalance(0));
        assertEquals(3f, Float.parseFloat(Storage.getString("RC", "0")), 0);
        assertEquals(2f, Float.parseFloat(Storage.getString("PC", "0")), 0);

        // the next level starts from zero: nothing collected, nothing paid
        ScoreManager.startLevel();
        assertEquals(0, ScoreManager.getFruitScore());
        assertEquals(0, ScoreManager.getGemScore());
        // A second flush with zero counts adds nothing, so the balances stay at 3 and 2.
        ScoreManager.flushScores("levelClear");
        assertEquals(3, PlayerWallet.getBalance(1));
        assertEquals(2, PlayerWallet.getBalance(0));
    }

    @Test
    public void resetStateKeepsTheCollectedCounts() {
        ScoreManager.startLevel();
        ScoreManager.addFruit();
        ScoreManager.addGems(4);
        ScoreManager.levelScore = 50;
        ScoreManager.resetState();
        // resetState zeroes levelScore but leaves the fruit and gem counts as they were.
        assertEquals(0, ScoreManager.levelScore);
        assertEquals(1, ScoreManager.getFruitScore());
        assertEquals(4, ScoreManager.getGemScore());
    }
}
