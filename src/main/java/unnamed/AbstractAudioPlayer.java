/*
 * Holds the shared state of a sound player: a track-name array and a flag bitmask set by load, an
 * on/off switch, a volume, a listener, and current and pending track indices. Subclasses supply
 * stopAll and play. playNote is synchronized, so two track changes cannot interleave. It stops all
 * sound, waits 50 ms and then plays. With onlyIfIdle set, it acts only when currentTrack equals
 * pendingTrack.
 */
package unnamed;

import com.lannolor.agave.SoundPlayer;

public abstract class AbstractAudioPlayer implements SoundPlayer {
   protected ValueListener listener;
   protected String[] tracks;
   protected boolean enabled;
   protected int volume;
   private int flags;
   protected int currentTrack = 0;
   protected int pendingTrack = 0;
   protected static final Logger log = Logger.create("AbstractPlayer");
   protected static final Logger altLog = Logger.createVerbose("AbstractPlayer");

   public AbstractAudioPlayer() {
      this.enabled = false;
      this.volume = 50;
      // -1 means no track. getState returns it, and getTrackName maps it to "NO_AUDIO" without
      // touching tracks.
      this.currentTrack = -1;
   }

   public final void load(String[] tracks, int flags) {
      this.tracks = tracks;
      this.flags = flags;
   }

   protected final boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
   }

   protected final String getTrackName(int track) {
      // Any index other than -1 reads tracks, so load must have run first, and the index must be
      // within its bounds.
      return track == -1 ? "NO_AUDIO" : this.tracks[track];
   }

   public final void setLooping(boolean enabled) {
      this.enabled = enabled;
   }

   public final void setListener(ValueListener listener) {
      this.listener = listener;
   }

   public final void setVolume(int volume) {
      this.volume = volume;
   }

   public final int getState() {
      return this.currentTrack;
   }

   public final boolean isPlaying() {
      return this.enabled;
   }

   public final synchronized void playNote(int track, int mode, boolean onlyIfIdle) {
      if (!onlyIfIdle || this.currentTrack == this.pendingTrack) {
         this.stopAll();

         try {
            // Leaves a short gap between stopping and starting. An interrupt is only logged, and
            // play still runs.
            Thread.sleep(50L);
         } catch (InterruptedException e) {
            e.printStackTrace();
            altLog.error("changeAudio: InterruptedException");
         }

         this.play(track, mode);
      }

   }

   protected abstract void stopAll();

   protected abstract void play(int track, int mode);
}
