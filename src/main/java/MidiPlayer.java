import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;
    private InputStream stream;

    public MidiPlayer(String filename, int loopCount) {
        try {
            stream = getClass().getResourceAsStream(filename);
            // If loading fails, the exception is only printed, and player may stay null.
            player = Manager.createPlayer(stream, "audio/midi");
            if (player == null) {
                return;
            }
            player.setLoopCount(loopCount);
            // Realize and prefetch here so a later start has less to prepare.
            player.realize();
            player.prefetch();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
