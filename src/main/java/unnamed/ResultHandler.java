package unnamed;

/**
 * Receives parsed classes, inner classes, methods, constructors, fields, tags and notes, each with
 * its LabeledCode array. setVersion takes a plain integer.
 */
public interface ResultHandler {
   void addClass(String cls, String[] members, String[] methods, int[] fields, LabeledCode[] code, String[] annotation);

   void addInnerClass(String parent, int mod, String[] superType, String[] members, String[] methods, LabeledCode[] code);

   void addMethod(String other, String[] cls, int[] members, boolean[] methods, LabeledCode[] fields);

   void addConstructor(String cls, String[] ctor, LabeledCode[] methods);

   void addField(String modifier, String decl, String init, LabeledCode[] values);

   void setVersion(int value);

   void addTag(String element, LabeledCode[] tags);

   void addNote(String code, LabeledCode[] notes);

   void addAnnotatedField(String modifier, String decl, String kind, LabeledCode[] value, String init);
}
