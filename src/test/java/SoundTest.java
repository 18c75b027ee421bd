/*
 * Checks two music behaviours in one game started with music answered yes and the clock stopped. A
 * music setting turned off must survive a pause and resume, and the start sound must play again
 * after its player has ended on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;
import javax.sound.midi.MetaMessage;

import org.junit.BeforeClass;
import org.junit.Test;

/** The music and the start sound after yes to the sound question, with the test as the clock. */
public class SoundTest {
    @BeforeClass
    public static void startWithMusic() throws Exception {
        Host.startToMenu(-6);
        Host.stopClock();
    }

    @Test
    public void musicTurnedOffInSettingsStaysOffAcrossAPause() throws Exception {
        // Music goes off in settings; then a game starts and -7 pauses and resumes it, which must
        // not turn the music back on.
        Host.open(2);
        Host.key(-5);
        Host.key(-7);
        Host.open(0);
        Host.key(-6);
        assertEquals(7, Host.screen());
        Host.key(-7);
        Host.key(-7);
        assertFalse((Boolean) Host.get("GameCanvas", "paused"));
        assertEquals(0, Host.getInt("bgmPlaying"));
    }

    @Test
    public void theStartSoundPlaysAgainAfterItEndedByItself() throws Exception {
        Object clip = Host.get("soundEffectPlayer");
        // The host's sequencer ends a track with meta event 47; the start sound plays once, so it ends.
        Host.call(Host.get(clip, "player"), "meta", new Class<?>[] {MetaMessage.class}, new MetaMessage(47, new byte[0], 0));
        // Playing after that end event must leave the player STARTED rather than stopped at its
        // end.
        Host.call(clip, "play", new Class<?>[0]);
        assertEquals(Player.STARTED, ((Player) Host.get(clip, "player")).getState());
    }
}
