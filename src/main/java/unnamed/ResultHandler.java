package unnamed;

/**
 * The screens that the portal asks the game to show: a form, a ranking table, a check list, a
 * list, a text with an image, a progress dialog, a text and a number input, each with its
 * LabeledCode choices. setProgress takes a percentage.
 */
public interface ResultHandler {
   void showForm(String title, String[] labels, String[] values, int[] fields, LabeledCode[] choices, String[] keys);

   void showRanking(String message, int ownIndex, String[] ranks, String[] names, String[] scores, LabeledCode[] choices);

   void showCheckList(String message, String[] hints, int[] icons, boolean[] flags, LabeledCode[] choices);

   void showList(String message, String[] items, LabeledCode[] choices);

   void showImageText(String message, String text, String imageData, LabeledCode[] choices);

   void setProgress(int progress);

   void showProgress(String text, LabeledCode[] choices);

   void showText(String text, LabeledCode[] choices);

   void showInput(String message, String label, String text, LabeledCode[] choices, String key);
}
