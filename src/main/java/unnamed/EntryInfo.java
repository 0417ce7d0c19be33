/*
 * Holds one entry's name, label, category, hint and level, storing the given code only in
 * upper-cased form.
 */
package unnamed;

final class EntryInfo {
   String name;
   String label;
   String category;
   String hint;
   String upperCode;
   int level;

   public EntryInfo(String name, String label, String category, String hint, String code, int level) {
      this.name = name;
      this.label = label;
      this.category = category;
      this.hint = hint;
      this.upperCode = code.toUpperCase();
      this.level = level;
   }
}
