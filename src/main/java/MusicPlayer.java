import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music player over MMAPI. One MIDI file plays at a time, looping as many times as
 * the constructor says (-1 loops for ever), and only while musicOn is set.
 */
public final class MusicPlayer {
    public static boolean musicOn = true;
    private final int loopCount;
    private Player player = null;
    private String playing = null;

    public MusicPlayer(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Starts the file from the jar; a file already playing is left running.
     */
    public final void play(String path) {
        if (!musicOn || path.equals(this.playing) && this.player != null) {
            return;
        }
        this.stop();
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.realize();
            this.player.setLoopCount(this.loopCount);
            this.player.start();
            this.playing = path;
        } catch (Exception e) {
            this.player = null;
            this.playing = null;
        }
    }

    public final void stop() {
        if (this.player != null) {
            this.player.close();
        }
        this.player = null;
        this.playing = null;
    }

    public final void pause() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final void resume() {
        try {
            if (this.player != null && musicOn) {
                this.player.start();
            }
        } catch (Exception e) {
        }
    }
}
