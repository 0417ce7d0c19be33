/*
 * Keeps three on/off slots (1 to 3) and a bonus counter, persisted in the ResourceSource at
 * indices 9 to 11 and 12, plus an unsaved level and active flag. Each tickBonus advances the
 * counter modulo 3 and marks a bonus pending when it wraps to 0. If an open slot remains,
 * pickRandomSlot then maps a random open slot to a code. spriteFor maps a piece index to a
 * HudLayout sprite.
 */
package unnamed;

import com.lannolor.agave.ResourceSource;

import java.util.Random;

import javax.microedition.lcdui.game.Sprite;

public final class ItemSlots {
   private boolean bonusReady;
   private boolean[] slotOpen;
   private boolean active;
   private int counter;
   private int level;
   private ResourceSource store;

   public ItemSlots(ResourceSource store) {
      this.store = store;
      this.level = 0;
      this.loadState();
   }

   private void loadState() {
      this.slotOpen = new boolean[4];
      // Slot 0 stays closed and is skipped by countOpenSlots and pickRandomSlot, which both start
      // at 1.
      this.slotOpen[0] = false;

      try {
         this.slotOpen[1] = this.store.getValue(9) != 0;
         this.slotOpen[2] = this.store.getValue(10) != 0;
         this.slotOpen[3] = this.store.getValue(11) != 0;
         this.counter = this.store.getValue(12);
      } catch (IndexOutOfBoundsException e) {
         // nothing stored yet: open all slots and save the defaults
         for(int i = 1; i < this.slotOpen.length; ++i) {
            this.slotOpen[i] = true;
         }

         this.counter = 0;
         // setValue takes the value first and the store index second.
         this.store.setValue(1, 9);
         this.store.setValue(1, 10);
         this.store.setValue(1, 11);
         this.store.setValue(0, 12);
      }
   }

   public final void unlock(int slot) {
      // Closes the slot so it can no longer be picked and saves 0 at its index; slot 0 changes
      // only in memory.
      this.slotOpen[slot] = false;
      switch(slot) {
      case 1:
         this.store.setValue(0, 9);
         break;
      case 2:
         this.store.setValue(0, 10);
         break;
      case 3:
         this.store.setValue(0, 11);
      }

   }

   public final void resume() {
      this.active = false;
   }

   public final void setCounter(int level) {
      this.level = level;
   }

   public final int getSelected() {
      return this.level;
   }

   public static Sprite spriteFor(int index) {
      switch(index) {
      case 0:
         return HudLayout.getInstance().getWhiteMan();
      case 1:
         return HudLayout.getInstance().getBlackMan();
      case 2:
         return HudLayout.getInstance().getWhiteKing();
      default:
         return HudLayout.getInstance().getBlackKing();
      }
   }

   public final boolean isSlotEnabled(int slot) {
      return this.slotOpen[slot];
   }

   public final boolean isPaused() {
      return this.active;
   }

   public final void activate() {
      this.active = true;
   }

   public final boolean tickBonus() {
      // The counter runs 0,1,2,0 and is saved on every tick; bonusReady becomes true every third
      // call, when it wraps to 0.
      this.counter = (this.counter + 1) % 3;
      this.store.setValue(this.counter, 12);
      this.bonusReady = this.counter % 3 == 0;
      return this.bonusReady && this.countOpenSlots() > 0;
   }

   private int countOpenSlots() {
      int count = 0;

      for(int i = 1; i < this.slotOpen.length; ++i) {
         if(this.slotOpen[i]) {
            ++count;
         }
      }

      return count;
   }

   public final int pickRandomSlot() {
      int open = this.countOpenSlots();
      // At least one slot must be open, because open is the divisor. Example: with slots 1 and 3
      // open, open is 2; if chosen is 1, slot 1 raises seen to 1 and slot 3 returns 215.
      int chosen = Math.abs((new Random()).nextInt()) % open;
      int seen = 0;

      for(int slot = 1; slot < this.slotOpen.length; ++slot) {
         if(this.slotOpen[slot]) {
            if(seen == chosen) {
               switch(slot) {
               case 1:
                  return 213;
               case 2:
                  return 214;
               case 3:
                  return 215;
               }
            } else {
               ++seen;
            }
         }
      }

      return -1;
   }

   public final boolean hasPending() {
      return this.bonusReady;
   }

   public final void clearPending() {
      this.bonusReady = false;
   }
}
