/*
 * Plays MIDI tracks through the MIDP media API on top of the base audio player, using one static
 * Player. play records the requested track. If audio is enabled and the track is not -1, it
 * creates, realizes, prefetches, configures and starts a new player. stopAll stops the player and,
 * depending on flags, releases it. As the registered listener, playerUpdate passes device
 * availability changes, and with flag 1 the end of a track, to the base listener as numeric codes.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer extends AbstractAudioPlayer implements PlayerListener
{
	/**
	 * Static, so each play replaces the player reference shared by all instances, and stopAll acts
	 * on whatever it last holds.
	 */
	private static Player player;
	
	// ------------------------------------------------------------------------------------------
	
	protected final void play(int track, int loop) {
		this.log.debug("play " + getTrackName(track));
		// The request is recorded even when audio is disabled or the track is -1.
		currentTrack = track;
		this.pendingTrack = currentTrack;
		if (!enabled)
			return;
		if (currentTrack == -1)
			return;
		try {
			// The leading "/" makes the resource name absolute from the resource root.
			player = Manager.createPlayer(this.tracks.getClass().getResourceAsStream ("/" + this.tracks[track]), "audio/midi");
			player.addPlayerListener(this);
			player.realize();
		    player.prefetch();
		    // With flag 1 the loop count is left at the player's default. Repeats are then
		    // signalled through END_OF_MEDIA in playerUpdate.
		    if (!hasFlag(1)) {
			    player.setLoopCount(loop);
		    }
		    // Flag 16 wins over flag 8 when both are set.
		    if (this.hasFlag(16)) {
		    	player.setMediaTime(-1);
		    }
		    else if (this.hasFlag(8)) {
		    	player.setMediaTime(0);
		    }
		    ((VolumeControl)player.getControl("VolumeControl")).setLevel(this.volume);
		    player.start();
		}
		catch (MediaException e) {
		  e.printStackTrace();
		  this.altLog.error("MediaException: play audio (" +getTrackName(track)+ ")");
		}
		catch (Exception f) {
		  f.printStackTrace();
		  this.altLog.error("Exception: play audio (" +getTrackName(track)+ ")");
		}
	}
	
	// ------------------------------------------------------------------------------------------

	protected final void stopAll() {
		this.log.debug("stop " + getTrackName(this.currentTrack));
		// Nothing is released while currentTrack is -1, even if a player exists.
		if (this.currentTrack == -1)
			return;
		try {
			if (player != null) {
				player.stop();
				// Flags 2 and 4 skip deallocate and close. The reference is dropped in either
				// case.
				if (!this.hasFlag(2)) {
					player.deallocate();
				}
				if (!this.hasFlag(4)) {
					player.close();
				}
				player = null;
			}
		}
		catch (Exception f) {
		  f.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------------------
	
	public void playerUpdate(Player p, String event, Object eventData) {
		this.log.debug("player update: " + event);
		// Events are compared by identity with the PlayerListener constants.
		if (event == PlayerListener.STOPPED) {
			return;
		}
		try {
			if (event == PlayerListener.DEVICE_UNAVAILABLE) {
				this.listener.onValueChanged(3);
			}
			if (event == PlayerListener.DEVICE_AVAILABLE) {
				this.listener.onValueChanged(2);
			}
			if (this.hasFlag(1) && event == PlayerListener.END_OF_MEDIA) {
				this.pendingTrack = this.currentTrack;
				this.listener.onValueChanged(1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
