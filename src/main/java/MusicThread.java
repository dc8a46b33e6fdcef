/*
 * Plays MIDI resources on a background loop that checks volatile request flags every 50 ms, so
 * other threads only call requestTrack or requestStop and never touch the Player. A pending stop
 * is handled before a pending load in the same pass, so a stop followed by a new request still
 * ends with the new track playing. Only the latest pendingTrack is played when several requests
 * come within one pass.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicThread extends Thread {
    public volatile boolean running;
    public int currentTrack;
    public Player player;
    public volatile boolean loadPending;
    public volatile int pendingTrack;
    public volatile boolean stopRequested;

    public MusicThread() {
        player = null;
        currentTrack = 0;
        loadPending = false;
        running = true;
    }

    /**
     * Starts a separate Thread wrapping this object, so run executes there; each call starts one
     * more loop reading the same flags.
     */
    public void start() {
        running = true;
        // Start the playback loop
        new Thread(this).start();
    }
    
    /**
     * The loop sees this within 50 ms and releases the player after it exits.
     */
    public void shutdown() {
        running = false;
    }

    // All audio work happens on this thread
    public void run() {
        while (running) {
            if (stopRequested) {
                stopRequested = false;
                stopMusic();
            }

            // The flag is cleared before playing, so a request arriving during playTrack is kept
            // for the next pass.
            if (loadPending) {
                loadPending = false;
                playTrack(pendingTrack);
            }

            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        stopMusic();
    }

    public void requestTrack(int trackId) {
        // Track 1 plays nothing
        if (trackId == 1)
            return;

        this.pendingTrack = trackId;
        this.loadPending = true;
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    private void playTrack(int trackId) {
        try {
            // The previous player is stopped and released first, so only one Player is open at a
            // time.
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                player.deallocate();
                player.close();
                player = null;
            }

            String f = "";
            switch (trackId) {

                case 1: return;
                case 2: f = "/mmenu.mid"; break;
                case 3: f = "/smenu.mid"; break;
                case 4: f = "/boom.mid"; break;
                case 5: f = "/boom2.mid"; break;
                case 6: f = "/missle.mid"; break;
                case 7: f = "/vizov.mid"; break;
                case 8: f = "/gover.mid"; break;
                case 9: f = "/lcomp.mid"; break;
                case 10: f = "/buy.mid"; break;
            }

            player = Manager.createPlayer(getClass().getResourceAsStream(f), "audio/midi");
            player.realize();
            player.prefetch();
            player.start();
            // currentTrack changes only after start succeeds; any failure leaves the previous
            // value.
            this.currentTrack = trackId;

        } catch (Exception e) {
            // Playback errors are ignored
        }
    }

    private void stopMusic() {
        if (player != null) {
            try {
                // Stop, Deallocate, and Close to free up the streams
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                player.deallocate();
                player.close();
                player = null;
                // Zero marks that nothing is playing.
                currentTrack = 0;
            } catch (MediaException e) {
            }
        }
    }
}
