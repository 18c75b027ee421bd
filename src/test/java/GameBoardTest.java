/*
 * Plays the real game by reflection: once per class the MIDlet is brought to the main menu with
 * its canvas thread stopped, and before each test a match is opened from the menu, so every test
 * starts on screen 7 with input open. Host.get returns the live static arrays, so tests edit
 * fields and pairs in place and advance time with Host.tick. This lets them check landing,
 * popping, scoring, grey bubbles, the opponent's aim, the end of the match and the bank's
 * contents.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game as GameCanvas runs it. The canvas thread is stopped once the main menu is up, so each
 * test is the clock: updateFrame() is one 80 ms tick.
 */
public class GameBoardTest {
    /**
     * The canvas's GameBoard instance, used here to reach its image bank.
     */
    private static Object board;

    /**
     * The live cells array, so writes here change the running game.
     */
    private byte[][][] cells;

    @BeforeClass
    public static void startAndStopTheClock() throws Exception {
        Host.startToMenu(-7);
        Host.stopClock();
        board = Host.get("GameCanvas", "board");
    }

    /** From the main menu: Start, the second character, confirm. */
    @Before
    public void startAGame() throws Exception {
        // Forces the menu screen, because an earlier test may have left a match running or ended.
        Host.set("GameCanvas", "screen", (byte) 3);
        // Item 0 leads to screen 15, where the next two keys pick the second character and
        // confirm, starting the match on screen 7.
        Host.open(0);
        assertEquals(15, Host.screen());
        Host.key(-4);
        Host.key(-6);
        assertEquals(7, Host.screen());
        // startGame has already spawned both pairs, so input is open before any tick.
        assertTrue(accepting());
        cells = (byte[][][]) Host.get("GameBoard", "cells");
    }

    private static int[] ints(String name) throws Exception {
        return (int[]) Host.get("GameBoard", name);
    }

    private static byte[] states() throws Exception {
        return (byte[]) Host.get("GameBoard", "state");
    }

    private static boolean accepting() throws Exception {
        return ((Boolean) Host.get("GameBoard", "acceptingInput")).booleanValue();
    }

    private static int score() throws Exception {
        return ((Integer) Host.get("GameBoard", "score")).intValue();
    }

    /** Puts the player's pair at x, y with the second bubble above it, dropping fast. */
    private static void pair(int x, int y, int first, int second) throws Exception {
        // update() reads these arrays on every tick, so the new pair takes effect on the next
        // tick.
        ints("pairX")[0] = x;
        ints("pairY")[0] = y;
        ints("pairDir")[0] = 0;
        byte[][] colors = (byte[][]) Host.get("GameBoard", "pairColors");
        colors[0][0] = (byte) first;
        colors[0][1] = (byte) second;
        ((boolean[]) Host.get("GameBoard", "fast"))[0] = true;
    }

    private static int count(byte[][] field, int colour) {
        int n = 0;
        for (byte[] row : field) {
            for (byte c : row) {
                n += c == colour ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void bothSidesPlayUntilATopOutAndTheGameLeaves() throws Exception {
        // Nobody touches a key: both pairs fall, land and stack in column 2 until a side tops out.
        for (int i = 0; (i < 5000) && (Host.screen() == 7); i++) {
            Host.tick(1);
        }
        // The expected screen depends on whether the final score qualifies, which is the same
        // check update() makes.
        assertEquals((Boolean) Host.call("GameCanvas", "isHighScore", new Class<?>[] {int.class}, score()) ? 14 : 3, Host.screen());
        assertFalse(accepting());
    }

    @Test
    public void aPairMovesTurnsAcceleratesAndLands() throws Exception {
        // A fresh pair has its pivot at column 2, row 0, pointing up.
        assertArrayEquals(new int[] {2, 0, 0}, new int[] {ints("pairX")[0], ints("pairY")[0], ints("pairDir")[0]});
        // A held left key moves one column a tick and stops at the wall.
        Host.call(Host.canvas, "keyPressed", new Class<?>[] {int.class}, -3);
        Host.tick(4);
        Host.call(Host.canvas, "keyReleased", new Class<?>[] {int.class}, -3);
        assertEquals(0, ints("pairX")[0]);
        // Clockwise: up, right; left of the pivot is outside the field, so the third turn is refused.
        Host.key(-1);
        Host.key(-5);
        assertEquals(2, ints("pairDir")[0]);
        Host.key(-1);
        assertEquals(2, ints("pairDir")[0]);
        // Accelerated, the pair falls a row a tick: the second bubble, below, reaches row 11 after
        // ten rows, and the next tick lands it.
        Host.key(-2);
        Host.tick(10);
        assertEquals(10, ints("pairY")[0]);
        assertTrue(accepting());
        byte[] colors = ((byte[][]) Host.get("GameBoard", "pairColors"))[0];
        Host.tick(1);
        assertEquals(colors[0], cells[0][10][0]);
        assertEquals(colors[1], cells[0][11][0]);
        // Landing moves the player's side to resolving, so input closes.
        assertFalse(accepting());
    }

    @Test
    public void fourJoinedPopWithATouchingGreyScoreAndSendGrey() throws Exception {
        byte[][] field = cells[0];
        // Three reds lie on the bottom row, and the red pivot landing at column 3 makes four. The
        // grey at row 10, column 0 sits on a red and will be hit; the grey at row 11, column 5
        // touches no red.
        field[11][0] = field[11][1] = field[11][2] = 1;
        field[10][0] = 5;
        field[11][5] = 5;
        // The pivot at row 10 falls one row on the first tick and lands on the second.
        pair(3, 10, 1, 2);
        Host.tick(2);
        // Landed and popped: four reds and the grey on them, five bubbles at chain step 1.
        Host.tick(1);
        assertEquals(50, score());
        assertEquals(0, count(field, 1));
        assertEquals(1, count(field, 5));
        assertEquals(2, ints("pendingGrey")[1]);
        // The grey bubbles drop into the opponent's field before its next pair.
        byte[][] other = cells[1];
        // State 2 is resolving: with nothing loose and no group, this tick drops both greys and
        // spawns the opponent's next pair, state 1.
        states()[1] = 2;
        Host.tick(1);
        assertEquals(2, count(other, 5));
        assertEquals(0, ints("pendingGrey")[1]);
        assertEquals(1, states()[1]);
    }

    @Test
    public void aSecondChainStepScoresDouble() throws Exception {
        byte[][] field = cells[0];
        field[9][0] = field[10][0] = field[11][0] = 1;
        field[9][1] = field[10][1] = field[11][1] = 2;
        // The red pivot comes to rest on row 8 above the three reds, with the green second bubble
        // on row 7.
        pair(0, 7, 1, 2);
        // One tick falls, one lands and one pops the four reds at chain step 1.
        Host.tick(3);
        assertEquals(40, score());
        // The pair's green falls four rows to join the three greens: four more at step 2.
        Host.tick(5);
        assertEquals(40 + 80, score());
        assertEquals(0, count(field, 2));
    }

    @Test
    public void theOpponentPutsItsPairBesideItsColours() throws Exception {
        byte[][] field = cells[1];
        field[11][0] = field[11][2] = 3;
        byte[][] colors = (byte[][]) Host.get("GameBoard", "pairColors");
        colors[1][0] = 3;
        colors[1][1] = 1;
        // aim is called again because the plan made at spawn saw the field before it was edited.
        // Only column 1 at row 11 touches both blues, and every tying placement leaves the blue
        // pivot there, so the random tie-break cannot change the result.
        Host.call("GameBoard", "aim", new Class<?>[0]);
        // Only the pit between the two blues touches two of them: the blue bubble comes to rest there.
        while (states()[1] == 1) {
            Host.tick(1);
        }
        // Resolving ends with the next spawn, after any settling.
        while (states()[1] == 2) {
            Host.tick(1);
        }
        assertEquals(3, field[11][1]);
    }

    @Test
    public void aTopOutEndsTheGameForNameEntryOnlyWithAHighScore() throws Exception {
        for (int run = 0; run < 2; run++) {
            startAGame();
            for (int y = 0; y < 12; y++) {
                // Alternating colours 1 and 2 form no group of four, so resolving goes straight to
                // spawn, which finds the spawn cell taken.
                cells[0][y][2] = (byte) (1 + (y & 1));
            }
            states()[0] = 2;
            // The run with score 0 is expected to go to the menu and the run with 100 to name
            // entry.
            Host.set("GameBoard", "score", run * 100);
            Host.tick(1);
            assertFalse(accepting());
            // The losing tick does not count towards the end: 24 ticks bring endTimer to 24 and
            // the 25th leaves the game screen.
            Host.tick(24);
            assertEquals(7, Host.screen());
            Host.tick(1);
            assertEquals(run == 0 ? 3 : 14, Host.screen());
        }
        // Name entry stores the score and clears the board.
        Host.key(-6);
        assertEquals(100, ((int[]) Host.get("GameCanvas", "rankScores"))[0]);
        assertEquals(0, score());
    }

    @Test
    public void theBankYieldsItsImagesAndKuaiInNineteenPixelUnits() throws Exception {
        Object bank = Host.get(board, "bank");
        Class<?>[] name = {String.class};
        Image bubbles = (Image) Host.call(bank, "loadImage", name, "kuai.png");
        // role.png is stored without its PNG header and trailer.
        Image roles = (Image) Host.call(bank, "loadImage", name, "role.png");
        // kuai.png is 95 = 5 * 19 pixels wide, one 19-pixel cell per colour 1..5, matching
        // drawBubble's frame colour - 1.
        assertArrayEquals(new int[] {95, 19, 220, 86}, new int[] {bubbles.getWidth(), bubbles.getHeight(), roles.getWidth(), roles.getHeight()});
        short[] regions = (short[]) Host.get(Host.call(bank, "loadData", name, "kuai.bin"), "regions");
        // Regions take five shorts each; these five are the second region.
        assertArrayEquals(new short[] {0, 19, 0, 19, 19}, java.util.Arrays.copyOfRange(regions, 5, 10));
    }
}
