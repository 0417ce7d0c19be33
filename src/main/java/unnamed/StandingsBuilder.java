package unnamed;

import com.lannolor.agave.GameLogic;

import javax.microedition.lcdui.Font;

/**
 * setController and setRoster must run before any getter or label reads these static fields.
 */
public final class StandingsBuilder {
   private static GameController controller;
   private static MovePool roster;

   public static void setController(GameController newController) {
      controller = newController;
   }

   public static void setRoster(MovePool buffer) {
      roster = buffer;
   }

   public static MovePool getRoster() {
      return roster;
   }

   public static String currentPlayerName() {
      return nameAt(roster.getLevel());
   }

   /**
    * Counts down from entry 64: index 4 reads entry 60.
    */
   private static String reverseName(int index) {
      return GameLogic.texts[64 - index];
   }

   private static String nameAt(int seat) {
      // seat 13 is the player's own, so the name table skips it
      return GameLogic.texts[seat < 13?seat + 43:seat + 43 - 1];
   }

   private static WidgetRow buildRow(String name, int score, int unused, Font font, ScrollPanel screen) {
      TextBlock nameItem;
      (nameItem = new TextBlock(name, 1, font, null, 30)).setValue(4);
      TextBlock scoreItem;
      (scoreItem = new TextBlock(reverseName(score), 1, font, null, 70)).setValue(8);
      return new WidgetRow(screen.getInnerWidth(), new Widget[]{nameItem, scoreItem});
   }

   /**
    * Fills 13 rows from the bottom up. With seat 5, rows 12 to 9 get seats 1 to 4 and row 8 gets
    * "You", then rows 7 to 0 get seats 5 to 12. Score indices 0 to 12 are each used once.
    */
   public static WidgetRow[] buildStandings(Font font, ScrollPanel screen) {
      WidgetRow[] rows = new WidgetRow[13];

      for(int seat = 1; seat <= roster.getLevel(); ++seat) {
         if(seat == roster.getLevel()) {
            rows[13 - seat] = buildRow("You", MovePool.stageForLevel(seat - 1), 1, font, screen);
         } else {
            int score = MovePool.stageForLevel(seat - 1);
            rows[13 - seat] = buildRow(nameAt(seat), score, 1, font, screen);
         }
      }

      for(int seat = roster.getLevel(); seat <= 12; ++seat) {
         int score = MovePool.stageForLevel(seat);
         rows[13 - seat - 1] = buildRow(nameAt(seat), score, 1, font, screen);
      }

      return rows;
   }

   public static String getLabel(int id) {
      String label;
      switch(id) {
      case 1:
         if(controller.getCurrentPlayer().getParity() == 0) {
            label = GameLogic.texts[67];
         } else {
            label = GameLogic.texts[68];
         }
         break;
      case 2:
         if(controller.getCurrentPlayer().getParity() == 0) {
            label = GameLogic.texts[38];
         } else {
            label = GameLogic.texts[37];
         }
         break;
      case 3:
         label = Integer.toString(roster.evaluate());
         break;
      case 4:
         label = reverseName(roster.getDisplayedStage());
         break;
      case 5:
         label = currentPlayerName();
         break;
      case 6:
         int seat = roster.getLevel();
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
