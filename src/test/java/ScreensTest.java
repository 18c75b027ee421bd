/*
 * Drives the game's canvas through Host by setting fields, sending key codes, ticking and
 * painting, then checks the screen number and fields read back. All tests share one game that
 * reached the main menu, screen 3, with the clock stopped, so anything a test leaves behind
 * reaches the next. backToTheMenu puts back the screen, pause flag, menu index and scroll flags
 * before each test, and tests that change music or dialog state restore it themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every screen of GameCanvas, reached by its keys from the main menu. Music was answered yes, and
 * the test is the clock.
 */
public class ScreensTest {
    /**
     * Runs once for the class: answering the sound question with -6 gives the music-on state the
     * first test checks, and stopping the clock leaves timing to the tests' tick and paint calls.
     */
    @BeforeClass
    public static void startWithMusic() throws Exception {
        Host.startToMenu(-6);
        Host.stopClock();
    }

    /**
     * Clearing both scroll flags matters because the main menu ignores keys while it scrolls, so a
     * scroll left running would swallow a test's first key.
     */
    @Before
    public void backToTheMenu() throws Exception {
        Host.set("GameCanvas", "screen", (byte) 3);
        Host.set("GameCanvas", "paused", false);
        Host.set("menuIndex", 0);
        Host.set("scrollingUp", false);
        Host.set("scrollingDown", false);
    }

    /**
     * Item 0 leads to the character screen, 15, where -6 picks the current character and play
     * begins on screen 7.
     */
    private static void startGame() throws Exception {
        Host.open(0);
        Host.key(-6);
        assertEquals(7, Host.screen());
    }

    @Test
    public void yesToTheSoundQuestionTurnsTheMusicOnAfterLoading() throws Exception {
        // soundOption 0 goes with the music playing here, the opposite of StartTest's answer,
        // where it is 1 and nothing plays.
        assertEquals(1, Host.getInt("bgmPlaying"));
        assertEquals(0, Host.getInt("soundOption"));
    }

    @Test
    public void theMainMenuWrapsBothWaysAndIgnoresKeysWhileItScrolls() throws Exception {
        // From index 0, -3 wraps back to the last item, 6; the -4 sent at once is dropped because
        // the menu is still scrolling, and after two ticks -4 wraps forward to 0.
        Host.key(-3);
        assertEquals(6, Host.getInt("menuIndex"));
        Host.key(-4);
        assertEquals(6, Host.getInt("menuIndex"));
        Host.tick(2);
        Host.key(-4);
        assertEquals(0, Host.getInt("menuIndex"));
    }

    @Test
    public void settingsToggleTheMusicBothWays() throws Exception {
        // Each -5 flips both fields together, so bgmPlaying and soundOption always differ; ending
        // with the music on matters because later tests in this shared game expect it.
        Host.open(2);
        assertEquals(1, Host.screen());
        Host.key(-5);
        assertArrayEquals(new int[] {0, 1}, new int[] {Host.getInt("bgmPlaying"), Host.getInt("soundOption")});
        Host.key(-5);
        assertArrayEquals(new int[] {1, 0}, new int[] {Host.getInt("bgmPlaying"), Host.getInt("soundOption")});
        Host.key(-7);
        assertEquals(3, Host.screen());
    }

    /** Opens a main menu item, paints its screen and goes back with the right soft key. */
    private static void opensAndGoesBack(int item, int screen) throws Exception {
        Host.open(item);
        assertEquals(screen, Host.screen());
        // Painting before leaving means the screen must also draw without an exception, not just
        // change its number.
        Host.paint();
        Host.key(-7);
        assertEquals(3, Host.screen());
    }

    @Test
    public void theRankTableShowsAndGoesBack() throws Exception {
        opensAndGoesBack(3, 12);
    }

    @Test
    public void helpAndAboutScrollDownToTheirLimitAndUpToZero() throws Exception {
        // Both texts fit a page here, so each gets 30 lines before its limit is computed.
        String[] lines = new String[30];
        java.util.Arrays.fill(lines, "-");
        // Each row is the menu item, the screen it opens and the field prefix, so one loop checks
        // both the help and about fields.
        String[][] screens = {{"4", "9", "help"}, {"5", "10", "about"}};
        for (String[] s : screens) {
            Host.set(s[2] + "Lines", lines);
            // Zeroing the limit means the value read after paint can only have been worked out
            // from the 30 lines set here.
            Host.set(s[2] + "MaxScroll", 0);
            Host.open(Integer.parseInt(s[0]));
            assertEquals(Integer.parseInt(s[1]), Host.screen());
            Host.paint();
            // At scroll 0 the upward key has nothing to do, so the scroll stays at its lower
            // bound.
            Host.key(-1);
            assertEquals(0, Host.getInt(s[2] + "Scroll"));
            int limit = Host.getInt(s[2] + "MaxScroll");
            assertTrue(limit > 0);
            // Three presses more than needed show the scroll clamps: with a limit of 10, thirteen
            // presses still leave 10.
            for (int i = 0; i < limit + 3; i++) {
                Host.key(-2);
            }
            assertEquals(limit, Host.getInt(s[2] + "Scroll"));
            // Leaving resets the scroll, so the next visit starts at the top.
            Host.key(-7);
            assertEquals(3, Host.screen());
            assertEquals(0, Host.getInt(s[2] + "Scroll"));
        }
    }

    @Test
    public void moreGamesAsksFirstAndItsBackKeyReturns() throws Exception {
        opensAndGoesBack(1, 18);
    }

    @Test
    public void exitAsksFirstAndItsBackKeyReturns() throws Exception {
        opensAndGoesBack(6, 6);
    }

    @Test
    public void theCharacterScreenStopsAtBothCharactersAndAlternatesItsHighlight() throws Exception {
        Host.open(0);
        assertEquals(15, Host.screen());
        // optionIndex only takes 0 and 1: -3 at 0 stays there, and two -4 presses stop at 1
        // without wrapping.
        Host.key(-3);
        assertEquals(0, Host.getInt("optionIndex"));
        Host.key(-4);
        Host.key(-4);
        assertEquals(1, Host.getInt("optionIndex"));
        // The highlight around the woman (x 125..194, from y 59) is chooseRect01 for paints 1 to 4
        // and chooseRect02 for paints 5 to 9.
        Host.set("GameCanvas", "transitionTimer", 0);
        // Zeroing transitionTimer first makes the nine paints start from the same point, so the
        // colour read at (125, 100), inside the highlight, gives the same sequence every run.
        int[] frame = new int[9];
        for (int i = 0; i < 9; i++) {
            frame[i] = Host.pixel(Host.paint(), 125, 100);
        }
        assertArrayEquals(new int[] {0xFFFF00, 0xFFFF00, 0xFFFF00, 0xFFFF00, 0xFF8000, 0xFF8000, 0xFF8000, 0xFF8000, 0xFF8000}, frame);
        // Going back also resets the choice to 0.
        Host.key(-7);
        assertEquals(3, Host.screen());
        assertEquals(0, Host.getInt("optionIndex"));
    }

    @Test
    public void pauseFreezesTheGameAndResumesTheMusic() throws Exception {
        startGame();
        // The first pair starts at 0, so it must still be 0 after twenty paused ticks and above 0
        // after twenty running ones.
        int[] pairY = (int[]) Host.get("GameBoard", "pairY");
        // In play, -7 toggles the pause, stopping the music; pressing it again resumes both.
        Host.key(-7);
        assertTrue((Boolean) Host.get("GameCanvas", "paused"));
        assertEquals(0, Host.getInt("bgmPlaying"));
        Host.tick(20);
        assertEquals(0, pairY[0]);
        Host.key(-7);
        assertFalse((Boolean) Host.get("GameCanvas", "paused"));
        assertEquals(1, Host.getInt("bgmPlaying"));
        Host.tick(20);
        assertTrue(pairY[0] > 0);
        // Losing the display pauses too.
        Host.call(Host.canvas, "hideNotify", new Class<?>[0]);
        assertTrue((Boolean) Host.get("GameCanvas", "paused"));
        Host.key(-7);
        assertFalse((Boolean) Host.get("GameCanvas", "paused"));
    }

    @Test
    public void theInGameMenuContinuesTogglesSoundHelpsAndAsksBeforeTheMainMenu() throws Exception {
        startGame();
        Host.key(-6);
        assertEquals(13, Host.screen());
        Host.paint();
        Host.key(-6);
        assertEquals(7, Host.screen());
        // The sound item is second; picking it turns the music off and leaves the menu open on
        // that item, so one more -2 reaches the item that opens screen 20.
        Host.key(-6);
        Host.key(-2);
        Host.key(-6);
        assertEquals(0, Host.getInt("bgmPlaying"));
        Host.key(-2);
        Host.key(-6);
        assertEquals(20, Host.screen());
        Host.key(-7);
        assertEquals(7, Host.screen());
        // The menu reopens on the item last picked, so a single -2 from there reaches the item
        // that asks first, screen 17, and -7 returns to the game.
        Host.key(-6);
        Host.key(-2);
        Host.key(-6);
        assertEquals(17, Host.screen());
        Host.key(-7);
        assertEquals(7, Host.screen());
        // Opening the menu, picking that same item and confirming with -6 leaves for the main
        // menu.
        Host.key(-6);
        Host.key(-6);
        Host.key(-6);
        assertEquals(3, Host.screen());
        // Puts back the dialog index and the music, since the class shares one game.
        Host.set("dialogIndex", 0);
        Host.call(Host.canvas, "setMusicEnabled", new Class<?>[] {boolean.class}, true);
    }

    /**
     * Record 1 of store rrr holds the five scores as big-endian ints first; the store is opened
     * without creating it, so it must already exist.
     */
    private static int[] storedScores() throws Exception {
        RecordStore store = RecordStore.openRecordStore("rrr", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++) {
            scores[i] = in.readInt();
        }
        store.closeRecordStore();
        return scores;
    }

    @Test
    public void nameEntryStoresTheScoreAtItsRankAndBackStoresNothing() throws Exception {
        // The later checks read these arrays after addScore and loadScores, so they rely on the
        // canvas filling them in place.
        int[] scores = (int[]) Host.get("GameCanvas", "rankScores");
        String[] names = (String[]) Host.get("GameCanvas", "rankNames");
        // After the reset and two entries the table is 90 BBB, 50 CCC, then rows of 0 AAA, so 70
        // belongs at rank 2.
        Host.call("GameCanvas", "resetScores", new Class<?>[0]);
        Host.call("GameCanvas", "addScore", new Class<?>[] {int.class, String.class}, 90, "BBB");
        Host.call("GameCanvas", "addScore", new Class<?>[] {int.class, String.class}, 50, "CCC");
        Host.set("GameBoard", "score", 70);
        // Screen 14 and the score are set directly instead of playing a game to its end.
        Host.set("GameCanvas", "screen", (byte) 14);
        Host.paint();
        // Up from A wraps to Z; right twice more stops at the last letter, left stops at the first.
        Host.key(-1);
        Host.key(-4);
        Host.key(-2);
        Host.key(-2);
        Host.key(-4);
        Host.key(-4);
        Host.key(-1);
        Host.key(-3);
        Host.key(-3);
        Host.key(-3);
        assertEquals(0, Host.getInt("letterIndex"));
        // Two more presses wrap Z through A to B, giving BCZ: letter 0 went A, Z, A, B; letter 1
        // A, B, C; letter 2 A, Z.
        Host.key(-2);
        Host.key(-2);
        assertEquals("BCZ", new String((char[]) Host.get("nameLetters")));
        // Confirming inserts 70 with BCZ at rank 2, pushes CCC down and saves the table.
        Host.key(-6);
        assertEquals(3, Host.screen());
        assertArrayEquals(new int[] {90, 70, 50, 0, 0}, scores);
        assertArrayEquals(new String[] {"BBB", "BCZ", "CCC", "AAA", "AAA"}, names);
        assertArrayEquals(scores, storedScores());
        // Wiping row 1 in memory shows that loadScores brings it back from the store.
        scores[1] = 0;
        names[1] = null;
        Host.call("GameCanvas", "loadScores", new Class<?>[0]);
        assertArrayEquals(new int[] {90, 70, 50, 0, 0}, scores);
        assertEquals("BCZ", names[1]);
        // Back leaves the table as it was.
        Host.set("GameBoard", "score", 80);
        Host.set("GameCanvas", "screen", (byte) 14);
        // 80 would have gone to rank 2, so an unchanged store shows that -7 saved nothing.
        Host.key(-7);
        assertEquals(3, Host.screen());
        assertArrayEquals(new int[] {90, 70, 50, 0, 0}, storedScores());
    }
}
