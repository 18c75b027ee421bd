/*
 * Checks the helpers behind the screens, all called by reflection through Host after the menu is
 * reached and the clock stopped: text wrapping, the paged text scroller, the score table, the
 * image bank and its key mapping, the sprite animator's timing and mirroring, and randomInt's
 * range. The canvas's own text font is used, so widths match what the game measures.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the screens rest on, in the classes of the running MIDlet. */
public class RulesTest {
    private static final Class<?>[] INT = {int.class};

    private static Font font;

    @BeforeClass
    public static void start() throws Exception {
        Host.startToMenu(-7);
        Host.stopClock();
        font = (Font) Host.get("GameCanvas", "textFont");
    }

    /**
     * Sums character widths one by one, so a test can set a wrap width exactly at the width of a
     * given prefix.
     */
    private static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += font.charWidth(s.charAt(i));
        }
        return w;
    }

    private static String[] wrap(String text, int maxWidth) throws Exception {
        return (String[]) Host.call("GameCanvas", "wrapText", new Class<?>[] {String.class, Font.class, int.class}, text, font, maxWidth);
    }

    @Test
    public void wrapTextBreaksAtNewlinesDropsASpaceAtABreakAndCarriesTheRest() throws Exception {
        // At the width of exactly "ab" the space at the break is kept on neither line; at the
        // width of "ab c" the line holds "ab c" and the leftover "d" starts the next one.
        assertArrayEquals(new String[] {"ab", "", "cd"}, wrap("ab\n\ncd", 220));
        assertArrayEquals(new String[] {"ab", "cd"}, wrap("ab cd", width("ab")));
        assertArrayEquals(new String[] {"ab c", "d"}, wrap("ab cd", width("ab c")));
    }

    @Test
    public void theScrollerTypesPageByPageAndStopsAfterTheLastLine() throws Exception {
        java.lang.reflect.Constructor<?> make = Host.type("TextScroller").getDeclaredConstructor();
        make.setAccessible(true);
        Object scroller = make.newInstance();
        String[] lines = {"a", "b", "c", "d", "e"};
        // A viewport two font lines tall over five lines gives three pages of 2, 2 and 1 lines.
        Host.call(scroller, "initScroller", new Class<?>[] {int.class, int.class, int.class, String[].class}, 0, 0, 2 * font.getHeight(), lines);
        assertEquals(3, ((Integer) Host.get(scroller, "pageCount")).intValue());
        Graphics g = Image.createImage(240, 320).getGraphics();
        int[] pages = new int[12];
        for (int i = 0; i < pages.length; i++) {
            Host.call(Host.canvas, "drawScrollText", new Class<?>[] {Graphics.class, String[].class, scroller.getClass(), int.class}, g, lines, scroller, 0);
            pages[i] = ((Integer) Host.get(scroller, "pageIndex")).intValue();
        }
        // Each one-letter line takes two calls, each page two lines.
        assertArrayEquals(new int[] {0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2}, pages);
        // After twelve calls the scroller is on its last page but still typing, so it is not
        // finished.
        assertFalse((Boolean) Host.get(scroller, "finished"));
        assertEquals(1, ((Integer) Host.get(scroller, "lineIndex")).intValue());
    }

    @Test
    public void theScoreTableSortsKeepsTiesBelowAndStartsAsFiveAaa() throws Exception {
        int[] scores = (int[]) Host.get("GameCanvas", "rankScores");
        String[] names = (String[]) Host.get("GameCanvas", "rankNames");
        // With the store deleted, loadScores falls back to its defaults of five zero scores named
        // AAA.
        RecordStore.deleteRecordStore("rrr");
        Host.call("GameCanvas", "loadScores", new Class<?>[0]);
        assertArrayEquals(new int[5], scores);
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, names);
        Class<?>[] types = {int.class, String.class};
        Host.call("GameCanvas", "addScore", types, 50, "OLD");
        Host.call("GameCanvas", "addScore", types, 90, "TOP");
        Host.call("GameCanvas", "addScore", types, 50, "NEW");
        // A score equal to one already held goes below it, so NEW follows OLD.
        assertArrayEquals(new int[] {90, 50, 50, 0, 0}, scores);
        assertArrayEquals(new String[] {"TOP", "OLD", "NEW", "AAA", "AAA"}, names);
        Host.call("GameCanvas", "addScore", types, 30, "C");
        Host.call("GameCanvas", "addScore", types, 20, "D");
        // After adding 30 and 20 the table is 90, 50, 50, 30, 20; a new score must beat the
        // lowest, so 20 fails and 21 passes.
        assertFalse((Boolean) Host.call("GameCanvas", "isHighScore", INT, 20));
        assertTrue((Boolean) Host.call("GameCanvas", "isHighScore", INT, 21));
    }

    @Test
    public void theBankGivesNullForWhatItLacksAndFallsBackToLooseImages() throws Exception {
        Class<?>[] name = {String.class};
        // A missing bank file gives null rather than throwing.
        assertNull(Host.call("ImageBank", "load", name, "/missing.dat"));
        Object bank = Host.call("ImageBank", "load", name, "/bank.dat");
        assertNull(Host.call(bank, "loadData", name, "missing.bin"));
        // Width 120 is ten 12-pixel digit glyphs, the strip drawNumber cuts.
        assertEquals(120, ((Image) Host.call(bank, "loadImage", name, "/number.png")).getWidth());
        // The first rule that matches wins: 84 is a multiple of 14 before it is one of 12.
        int[] mapped = new int[4];
        short[] keys = {84, 36, -14, 1};
        for (int i = 0; i < keys.length; i++) {
            mapped[i] = ((Integer) Host.call("ImageBank", "mapKey", new Class<?>[] {short.class}, keys[i])).intValue();
        }
        assertArrayEquals(new int[] {114, 49, -19, 0}, mapped);
    }

    @Test
    public void theAnimatorHoldsFramesWrapsToItsRestartAndRestartsWhenForced() throws Exception {
        Object bank = Host.call("ImageBank", "load", new Class<?>[] {String.class}, "/bank.dat");
        Object data = Host.call(bank, "loadData", new Class<?>[] {String.class}, "role.bin");
        Object sprite = Host.type("SpriteAnimator").getConstructor(data.getClass()).newInstance(data);
        Image image = Image.createImage(55, 86);
        Graphics g = Image.createImage(240, 320).getGraphics();
        Class<?>[] paint = {Graphics.class, Image.class, int.class, int.class, boolean.class, boolean.class};
        Class<?>[] sequence = {int.class, int.class, boolean.class};
        // Sequence 1 is frames 2 and 3, five ticks each; after a wrap it goes on at position 1.
        Host.call(sprite, "setSequence", sequence, 1, 1, true);
        int[] frames = new int[12];
        int wraps = 0;
        for (int i = 0; i < frames.length; i++) {
            Host.call(sprite, "paint", paint, g, image, 0, 0, false, true);
            frames[i] = ((int[]) Host.get(sprite, "frameState"))[0];
            wraps += (Boolean) Host.get(sprite, "finished") ? 1 : 0;
        }
        assertArrayEquals(new int[] {2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3}, frames);
        assertEquals(1, wraps);
        // An unforced call for the running sequence keeps frame 3; forcing it goes back to the
        // sequence's first frame, 2.
        Host.call(sprite, "setSequence", sequence, 1, -1, false);
        assertEquals(3, ((int[]) Host.get(sprite, "frameState"))[0]);
        Host.call(sprite, "setSequence", sequence, 1, -1, true);
        assertEquals(2, ((int[]) Host.get(sprite, "frameState"))[0]);
    }

    @Test
    public void aFlippedFrameMirrorsItsCellOffsetAroundX() throws Exception {
        Object data = Host.type("FrameData").newInstance();
        // One 20 by 10 region, and one frame that places it 10 pixels right of the origin.
        data.getClass().getField("regions").set(data, new short[] {0, 0, 0, 20, 10});
        data.getClass().getField("frameCells").set(data, new short[][] {{0, 0, 10, 0}});
        Object sprite = Host.type("SpriteAnimator").getConstructor(data.getClass()).newInstance(data);
        Image cell = Image.createImage(20, 10);
        Graphics g = cell.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 20, 10);
        Class<?>[] draw = {Graphics.class, Image.class, int.class, int.class, int.class, boolean.class, boolean.class};
        for (int flip = 0; flip < 2; flip++) {
            Image screen = Image.createImage(240, 20);
            // Mirroring about x turns the span x + 10 .. x + 29 into x - 30 .. x - 11, which is
            // 70..89 for x 100.
            Host.call(sprite, "drawFrame", draw, screen.getGraphics(), cell, 100, 0, 0, flip == 1, false);
            // Unflipped the cell spans 110..129, flipped 70..89.
            int[] row = {Host.pixel(screen, 109, 5), Host.pixel(screen, 110, 5), Host.pixel(screen, 129, 5), Host.pixel(screen, 70, 5), Host.pixel(screen, 89, 5), Host.pixel(screen, 90, 5)};
            assertArrayEquals(flip == 0 ? new int[] {0xFFFFFF, 0xFF0000, 0xFF0000, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF}
                    : new int[] {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFF0000, 0xFF0000, 0xFFFFFF}, row);
        }
    }

    @Test
    public void randomIntStaysWithinBothInclusiveEnds() throws Exception {
        boolean[] seen = new boolean[3];
        // Three hundred draws make it very likely that each of 1, 2 and 3 appears, while any value
        // outside the range fails at once.
        for (int i = 0; i < 300; i++) {
            int n = (Integer) Host.call("GameCanvas", "randomInt", new Class<?>[] {int.class, int.class}, 1, 3);
            assertTrue(n >= 1 && n <= 3);
            seen[n - 1] = true;
        }
        assertArrayEquals(new boolean[] {true, true, true}, seen);
    }
}
