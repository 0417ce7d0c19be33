package unnamed;

import com.lannolor.agave.Resources;

import javax.microedition.lcdui.Font;

/**
 * setState and setMoveBuffer must run before any getter or label reads these static fields.
 */
public final class MenuFactory {
   private static GameState state;
   private static Account moveBuffer;

   public static void setState(GameState newState) {
      state = newState;
   }

   public static void setMoveBuffer(Account buffer) {
      moveBuffer = buffer;
   }

   public static Account getMoveBuffer() {
      return moveBuffer;
   }

   public static String getPlayerName() {
      return nameAt(moveBuffer.getSeat());
   }

   /**
    * Counts down from entry 64: index 4 reads entry 60.
    */
   private static String reverseName(int index) {
      return Resources.texts[64 - index];
   }

   private static String nameAt(int seat) {
      // seat 13 is the player's own, so the name table skips it
      return Resources.texts[seat < 13?seat + 43:seat + 43 - 1];
   }

   private static ItemRow buildRow(String name, int score, int unused, Font font, GameScreen2 screen) {
      TextItem nameItem;
      (nameItem = new TextItem(name, 1, font, null, 30)).setWidth(4);
      TextItem scoreItem;
      (scoreItem = new TextItem(reverseName(score), 1, font, null, 70)).setWidth(8);
      return new ItemRow(screen.getRowHeight(), new Animatable[]{nameItem, scoreItem});
   }

   /**
    * Fills 13 rows from the bottom up. With seat 5, rows 12 to 9 get seats 1 to 4 and row 8 gets
    * "You", then rows 7 to 0 get seats 5 to 12. Score indices 0 to 12 are each used once.
    */
   public static ItemRow[] buildRows(Font font, GameScreen2 screen) {
      ItemRow[] rows = new ItemRow[13];

      for(int seat = 1; seat <= moveBuffer.getSeat(); ++seat) {
         if(seat == moveBuffer.getSeat()) {
            rows[13 - seat] = buildRow("You", Account.scoreAt(seat - 1), 1, font, screen);
         } else {
            int score = Account.scoreAt(seat - 1);
            rows[13 - seat] = buildRow(nameAt(seat), score, 1, font, screen);
         }
      }

      for(int seat = moveBuffer.getSeat(); seat <= 12; ++seat) {
         int score = Account.scoreAt(seat);
         rows[13 - seat - 1] = buildRow(nameAt(seat), score, 1, font, screen);
      }

      return rows;
   }

   public static String getLabel(int id) {
      String label;
      switch(id) {
      case 1:
         if(state.getCountdown().getValue() == 0) {
            label = Resources.texts[67];
         } else {
            label = Resources.texts[68];
         }
         break;
      case 2:
         if(state.getCountdown().getValue() == 0) {
            label = Resources.texts[38];
         } else {
            label = Resources.texts[37];
         }
         break;
      case 3:
         label = Integer.toString(state.getScore());
         break;
      case 4:
         label = reverseName(moveBuffer.getRole());
         break;
      case 5:
         label = getPlayerName();
         break;
      case 6:
         int seat = moveBuffer.getSeat();
         // Seats from 13 up show one less, matching the name table's skip.
         label = Integer.toString(seat < 13?seat:seat - 1);
         break;
      case 7:
         label = "";
         break;
      default:
         label = "";
      }

      return label;
   }
}
