/*
 * Plays a MIDI resource from the classpath through the MIDP media API as soon as it is
 * constructed. It listens to its own player so it can close the player and the resource stream
 * when playback finishes. Setup errors are printed and swallowed, which leaves the object idle.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {
    private Player player;
    private InputStream stream;

    public MidiPlayer(String filename, int loopCount) {
        try {
            stream = getClass().getResourceAsStream(filename);
            player = Manager.createPlayer(stream, "audio/midi");
            if (player == null) {
                return;
            }
            player.setLoopCount(loopCount);
            // Realizing and prefetching before start moves resource loading ahead of playback. The
            // listener is added before start so that no end-of-media event is missed.
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Once the last loop has played, the player and its stream are released.
     */
    public final void playerUpdate(Player p, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED) {
            p.close();
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
