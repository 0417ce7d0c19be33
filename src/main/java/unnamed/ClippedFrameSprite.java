/*
 * A widget that draws frame 0 of a FrameSprite at its own top-left corner, clipped to its bounds,
 * and sizes itself 2 px larger than the sprite in each direction. onEvent swaps in a new sprite
 * taken from the event source and resizes to match.
 */
package unnamed;

import com.lannolor.agave.GameLogic;
import javax.microedition.lcdui.Graphics;

public final class ClippedFrameSprite extends Widget {
   private FrameSprite frames;

   public ClippedFrameSprite(int spriteId) {
      super(100);
      this.frames = GameLogic.createFrameSprite(spriteId);
      this.resize(this.frames.getWidth() + 2, this.frames.getHeight() + 2);
   }

   public final void paint(Graphics graphics) {
      // The caller's clip is saved because clipRect only narrows it. Restoring it afterwards keeps
      // later painting from being cut to this widget.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.clipRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      this.frames.setFrame(0);
      this.frames.setPosition(this.getX(), this.getY());
      this.frames.paint(graphics);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void setValue(int value) {
      super.setValue(value);
   }

   public final void resize(int width, int height) {
      super.resize(width, height);
      super.setValue(this.getValue());
   }

   public final void onEvent(Object source) {
      // The source must be a FrameSprite, or the cast throws ClassCastException.
      this.frames = (FrameSprite)source;
      this.resize(this.frames.getWidth() + 2, this.frames.getHeight() + 2);
      this.updateRow();
   }

   public final String toString() {
      return this.frames.toString();
   }
}
