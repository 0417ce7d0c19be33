/*
 * Draws a text label followed by up to three cycling dots and, below it, a bar that either fills
 * in proportion to progress (style 1) or shows a segment that bounces each time animateKnob is
 * called. Callers position it with setAlignment and setCenter, then call start, which zeroes
 * progress and, in mode 1, launches a thread that cycles the dots until setProgress reaches 100.
 * paintWidget draws from cached text metrics and the shared offsets. progress is volatile because
 * the caller writes it and that thread reads it.
 */
package unnamed;


import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AnimatedLabel implements Runnable {
   private Painter fontRenderer;
   private int fillColor = -16777216;
   private int borderColor = -16777216;
   private int barColor = -15226393;
   private int width;
   private int height;
   private int centerX;
   private int centerY;
   public int style;
   private int mode;
   private volatile int progress;
   private int alignment;
   private int segmentWidth;
   private int offsetX;
   private int offsetY;
   private int textWidth;
   private int ellipsisWidth;
   private int dotWidth;
   private int lineHeight;
   private int padding = 5;
   private StringBuffer text;
   private Font font;
   private int dotCount;
   private long lastTick;
   private int knobX;
   private int knobDir;
   private int anchor;

   public AnimatedLabel(int width, int height, String label, Font font, Painter renderer) {
      this.width = width;
      this.height = height;
      this.style = 1;
      this.mode = 1;
      this.text = new StringBuffer(label);
      this.font = font;
      this.fontRenderer = null;
      this.anchor = 1;
      this.textWidth = this.font.stringWidth(this.text.toString());
      this.ellipsisWidth = this.font.stringWidth("...");
      this.dotWidth = this.font.stringWidth(".");
      this.lineHeight = this.font.getHeight();
      // 20 sets none of the bits 1, 2, 8 or 32 that setAlignment tests, so both offsets start at 0
      // and the centre point acts as the top-left corner.
      this.setAlignment(20);
      if(width < this.textWidth + this.ellipsisWidth + 2 * this.padding || height < 3 * this.padding + 2 * this.lineHeight) {
         // grow to fit the text and the bar
         this.width = Math.max(width, this.textWidth + this.ellipsisWidth + 2 * this.padding);
         // The height stacks padding, a text line, padding, a one-line bar and padding: with
         // padding 5 and a 14-pixel line that is 3*5+2*14 = 43.
         this.height = Math.max(height, 3 * this.padding + 2 * this.lineHeight);
         // The offsets depend on width and height, so they are recomputed after growing, and
         // setCenter reruns to refresh knobX.
         this.setAlignment(this.alignment);
         this.setCenter(this.centerX, this.centerY);
      }

      this.segmentWidth = this.width / 6;
      this.knobDir = 1;
   }

   public final void start() {
      this.progress = 0;
      if(this.mode == 1) {
         (new Thread(this)).start();
      }

   }

   public final void setCenter(int x, int y) {
      this.centerX = x;
      this.centerY = y;
      // Starts the segment's centre half a segment in from the bar's padded left edge.
      this.knobX = x + this.offsetX + this.padding + this.segmentWidth / 2;
   }

   public final void setAlignment(int flags) {
      this.offsetX = 0;
      this.offsetY = 0;
      // Bit 1 centres horizontally and takes precedence over bit 8 (right edge at x); bit 2
      // centres vertically and takes precedence over bit 32 (bottom at y). Example: width 120 with
      // flags 3 gives offsetX -60.
      if((flags & 1) != 0) {
         this.offsetX = -(this.width >> 1);
      } else if((flags & 8) != 0) {
         this.offsetX = -this.width;
      }

      if((flags & 2) != 0) {
         this.offsetY = -(this.height >> 1);
      } else if((flags & 32) != 0) {
         this.offsetY = -this.height;
      }

      this.alignment = flags;
   }

   public final boolean setProgress(int value) {
      this.progress = value;
      return false;
   }

   public final void animateKnob() {
      int padding = this.padding;
      // Each call moves the segment 6 pixels, bouncing 3 pixels inside the padded bar. Example:
      // box at x 0, width 120, padding 5, segment 20: the right limit is 112, so a centre of 106
      // moves to 112, overshoots (edge 122), and is set back to 102 heading left.
      int right = this.centerX + this.offsetX + this.width - padding - 3;
      int left = this.centerX + this.offsetX + padding + 3;
      this.knobX += this.knobDir * 6;
      if(this.knobDir > 0) {
         if(this.knobX + this.segmentWidth / 2 > right) {
            this.knobX = right - this.segmentWidth / 2;
            this.knobDir = -this.knobDir;
         }

      } else {
         if(this.knobX - this.segmentWidth / 2 < left) {
            this.knobX = left + this.segmentWidth / 2;
            this.knobDir = -this.knobDir;
         }

      }
   }

   public final void paintWidget(Graphics graphics) {
      switch(this.mode) {
      case 1: {
         graphics.setFont(this.font);
         graphics.setColor(this.fillColor);
         // Reserves the full "..." width after the text so the growing dots don't shift it.
         // Example: width 120, text 80, ellipsis 12 gives x 14.
         int textX = (this.width - this.textWidth - this.ellipsisWidth) / 2;
         this.drawText(graphics, this.text.toString(), this.centerX + this.offsetX + textX, this.centerY + this.offsetY + this.padding, 0, this.anchor);
         int dotsX = textX + this.textWidth;

         for(int i = 0; i < this.dotCount; ++i) {
            this.drawText(graphics, ".", this.centerX + this.offsetX + dotsX + i * this.dotWidth, this.centerY + this.offsetY + this.padding, 0, this.anchor);
         }

         int barWidth = this.width - 2 * this.padding;
         int barY = this.centerY + this.offsetY + 2 * this.padding + this.lineHeight;
         graphics.setColor(this.borderColor);
         graphics.drawRect(this.centerX + this.offsetX + this.padding, barY, barWidth, this.lineHeight);
         if(this.style == 1) {
            graphics.setColor(this.barColor);
            // The fill is inset 2 pixels and scaled to progress: barWidth 110 at progress 50 gives
            // (110-3)*50/100 = 53 pixels.
            graphics.fillRect(this.centerX + this.offsetX + this.padding + 2, barY + 2, (barWidth - 3) * this.progress / 100, this.lineHeight - 3);
            return;
         }

         graphics.setColor(this.barColor);
         graphics.fillRect(this.knobX - this.segmentWidth / 2, barY + 2, this.segmentWidth, this.lineHeight - 3);
         return;
      }
      case 2: {
         int spriteX = this.width - ((FrameSprite)null).getWidth() >> 1;
         int spriteY = this.height - ((FrameSprite)null).getHeight() >> 1;
         ((FrameSprite)null).setPosition(this.centerX + this.offsetX + spriteX, this.centerY + this.offsetY + spriteY);
         ((FrameSprite)null).paint(graphics);
         graphics.setColor(this.borderColor);
         graphics.drawRect(this.centerX + this.offsetX + spriteX - 1, this.centerY + this.offsetY + spriteY - 1, ((FrameSprite)null).getWidth() + 1, ((FrameSprite)null).getHeight() + 1);
         int filled = this.progress * ((FrameSprite)null).getWidth() / 100;
         graphics.setColor(this.barColor);
         graphics.fillRect(this.centerX + this.offsetX + spriteX + filled, this.centerY + this.offsetY + spriteY, ((FrameSprite)null).getWidth() - filled, ((FrameSprite)null).getHeight());
         this.drawText(graphics, this.text.toString(), ((FrameSprite)null).getX() + (((FrameSprite)null).getWidth() >> 1), ((FrameSprite)null).getY() + (((FrameSprite)null).getHeight() >> 1), 3, 2);
         break;
      }
      default:
         break;
      }

   }

   private void drawText(Graphics graphics, String value, int x, int y, int anchorFlags, int drawMode) {
      // drawMode 2 draws through the Painter, 1 with the label's Font, and any other value draws
      // nothing; mode 1 painting passes anchor here as drawMode.
      if(drawMode == 2) {
         this.fontRenderer.drawString(graphics, value, x, y, anchorFlags);
         return;
      }

      if(drawMode == 1) {
         graphics.setFont(this.font);
         graphics.drawString(value, x, y, anchorFlags);
      }
   }

   public final void run() {
      // cycles the trailing dots until the progress is complete
      while(this.progress < 100) {
         // Polls the clock without sleeping; each time more than 333 ms have passed, dotCount
         // advances 0,1,2,3,0.
         if(System.currentTimeMillis() - this.lastTick > 333L) {
            ++this.dotCount;
            this.dotCount %= 4;
            this.lastTick = System.currentTimeMillis();
         }
      }
   }
}
