/*
 * Holds a text index, its values and a selected flag, and builds display text from a template
 * picked by index.
 */
package unnamed;

public class LevelItem {

    private int index;
    private int[] values;
    private boolean selected;

    public LevelItem(int idx, int[] vals) {
        index = idx;
        values = vals;
    }

    public String describe() {
        String s = com.lannolor.agave.b.a_7[index];
        String key = "X";
        for (int i = 0; i < values.length; i++)
        {
            // Each value, formatted by Util.formatValue, is passed with key X1, X2 and so on by
            // 1-based position; each result feeds the next step.
            s = com.lannolor.agave.b.a(s, new StringBuffer().append(key).append(i + 1).toString(), Util.formatValue(values[i]));
        }
        return s;
    }

    public boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean flag) {
        selected = flag;
    }
}
