/*
 * Plays one looping MIDI track at a time through a single shared Player. prepare loads a resource
 * path, remembers it as the current track, and closes any earlier player first. startLoop then
 * starts the player looping at the stored volume, but only while music is enabled. setEnabled ties
 * these together: turning music off closes the player, and turning it on either restarts the
 * existing player or prepares the remembered track again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player = null;
    private int volume = 50;
    private boolean musicEnabled = true;
    private String currentTrack = "";

    private static MusicPlayer instance = null;

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    private MusicPlayer() {
    }

    public final void prepare(int times, String track) {
        // The track is remembered before loading, so setEnabled(true) can try it again even if
        // creating the player fails below.
        currentTrack = track;
        // The previous player is stopped and closed before being replaced, so two players never
        // hold the audio at once.
        if (player != null) {
            stop();
            System.gc();
        }

        try {
            // The path is resolved as a class resource. Failures are only printed, which leaves
            // player null if creation failed.
            player = Manager.createPlayer(getClass().getResourceAsStream(currentTrack), "audio/midi");
            player.prefetch();
            player.realize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        // Only a started player needs stopping before close. Setting player to null afterwards
        // tells startLoop and setEnabled that the track must be prepared again.
        if (player == null) return;
        if (player.getState() == Player.STARTED)
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        player.close();
        player = null;
    }

    //循环播放当前曲目
    public final void startLoop() {
        if (!musicEnabled) return;
        if (player == null) return;

        try {
            // A loop count of -1 repeats the track until it is stopped.
            player.setLoopCount(-1);

            // 设置音量
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            // VolumeControl levels run from 0 to 100, so the default of 50 is half volume.
            vc.setLevel(volume);

            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setEnabled(boolean enabled) {
        musicEnabled = enabled;

        // When disabling, the track name is kept so a later enable can reload it. When enabling
        // with no player and no remembered track, nothing plays.
        if (!enabled) {
            stop();
        } else if (player != null) {
            startLoop();
        } else if (!currentTrack.equals("")) {
            prepare(1, currentTrack);
            startLoop();
        }
    }

    public final boolean isEnabled() {
        return musicEnabled;
    }

    public final String getTrack() {
        return currentTrack;
    }

    public final void setTrack(String fileName) {
        currentTrack = fileName;
    }

}
