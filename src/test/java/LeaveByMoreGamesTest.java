/*
 * Checks that menu item 1 opens screen 18 and that confirming there ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LeaveByMoreGamesTest {
    @Test
    public void confirmingTheVisitLeavesTheGame() throws Exception {
        Host.startToMenu(-7);
        Host.open(1);
        assertEquals(18, Host.screen());
        Host.key(-6);
        Host.waitForLauncher();
    }
}
