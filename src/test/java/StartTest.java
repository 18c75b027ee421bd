/*
 * Runs the real start sequence, waiting for each screen in turn, and checks that answering the
 * sound question with -7 leaves the music off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundQuestionThenLogoAndLoadingReachTheMainMenu() throws Exception {
        Host.start();
        // 71 is the screen that asks about sound, answered here with -7.
        Host.waitFor(71, 5000);
        Host.key(-7);
        // The logo animation runs (72), then loading (2) builds the board, then the main menu.
        Host.waitFor(72, 1000);
        Host.waitFor(2, 10000);
        Host.waitFor(3, 10000);
        assertNotNull(Host.get("GameCanvas", "board"));
        // No: the music stays off.
        assertEquals(1, Host.getInt("soundOption"));
        assertEquals(0, Host.getInt("bgmPlaying"));
    }
}
