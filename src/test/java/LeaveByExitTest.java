/*
 * Checks that confirming main menu item 6 reaches screen 19, and that its back key then ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LeaveByExitTest {
    @Test
    public void exitConfirmedShowsMoreGamesWhoseBackKeyQuits() throws Exception {
        Host.startToMenu(-7);
        Host.open(6);
        assertEquals(6, Host.screen());
        Host.key(-6);
        assertEquals(19, Host.screen());
        Host.paint();
        Host.key(-7);
        Host.waitForLauncher();
    }
}
