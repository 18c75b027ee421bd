/*
 * Wraps one MMAPI Player for a sound resource; the player is built on first play and reused after
 * stop. state tracks the clip: 2 means no player has been set up, 0 that play started it, and 1
 * that stop paused it. play builds the player according to playMode, rebuilds it once it has
 * finished by itself, and resumes from state 1, while stop acts only in state 0. Player errors are
 * caught and ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 声音类.
 */
public final class SoundClip
{

    /**
     * 状态.
     */
    public int state;

    /**
     * 播放器.
     */
    public Player player;

    /**
     * 资源名称.
     */
    public String resourceName;

    /**
     * 音乐播放样式.
     */
    public String mimeType;

    /**
     * 是否循环.
     */
    public boolean loop;

    /**
     * 开始.
     */
    public boolean started;

    /**
     * 播放类型.
     */
    public int playMode;

    /**
     * @param resourcePath 资源名称
     * @param type 音乐类型
     * @param looping 是否循环
     * @param mode 播放类型
     */
    public SoundClip(String resourcePath, String type, boolean looping, int mode)
    {
        // Starting in state 2 with no player means the first play builds one.
        resourceName = resourcePath;
        mimeType = type;
        loop = looping;
        player = null;
        playMode = mode;
        state = 2;
    }

    /**
     * 创建循环播放的播放器.
     */
    private void prepareLooping()
    {
        try
        {
            if (player != null)
            {
                return;
            }
            player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mimeType);
            player.realize();
            if (!loop)
            {
                return;
            } else
            {
                // A loop count of -1 makes the Player repeat indefinitely; a clip without loop
                // keeps the default single play.
                player.setLoopCount(-1);
                return;
            }
        } catch (Exception exception)
        {
            return;
        }
    }

    /**
     * 创建只播放一次的播放器.
     */
    private void prepareOnce()
    {
        try
        {
            if (player != null)
            {
                return;
            }
            player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), mimeType);
            player.realize();
            if (!loop)
            {
                return;
            } else
            {
                // A loop count of 1 plays once even when loop is set; a clip without loop keeps
                // the default count.
                player.setLoopCount(1);
                return;
            }
        } catch (Exception exception)
        {
            return;
        }
    }

    /**
     * 播放.
     */
    public final synchronized void play()
    {
        try
        {
            // A clip that played to its end by itself is no longer started, so it is closed and
            // built anew below. Otherwise later calls only resume from state 1.
            if (state == 0 && player.getState() != Player.STARTED)
            {
                player.close();
                player = null;
                started = false;
                state = 2;
            }
            if (!started && state == 2)
            {
                // started is set before the player is built, so this branch runs once until the
                // reset above clears it.
                started = true;
                // playMode 1 builds a player that loops endlessly when loop is set, and 2 one that
                // plays once.
                if (playMode == 1)
                {
                    prepareLooping();
                } else if (playMode == 2)
                {
                    prepareOnce();
                }
                state = 0;
                player.prefetch();
                player.start();
                System.out.println("*******************play ");
                return;
            }
            if (state != 1)
            {
                return;
            }
            // start on the same player continues from where stop paused it.
            state = 0;
            player.start();
            System.out.println("*******************play ");
            return;
        } catch (Exception exception)
        {
            return;
        }
    }

    /**
     * 停止.
     */
    public final synchronized void stop()
    {
        try
        {
            // Only a clip in state 0 is stopped; in state 1 or 2 nothing happens.
            if (state != 0)
            {
                return;
            }
            player.stop();
            state = 1;
            return;
        } catch (Exception exception)
        {
            return;
        }
    }
}
