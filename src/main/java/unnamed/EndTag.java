/*
 * Parse event for a closing tag that holds a name, attributes and content, storing null content as
 * empty; getData returns the name, not the content.
 */
package unnamed;

public class EndTag extends ParseEvent {
   Attributes attributes;
   String name;
   String content;

   public EndTag(int type, Attributes attributes, String content, String name) {
      super(type, (String)null);
      this.attributes = attributes;
      this.content = content == null ? "" : content;
      this.name = name;
   }

   public final String getData() {
      return this.name;
   }

   public String toString() {
      return new StringBuffer().append("EndTag </").append(this.name).append(">").toString();
   }
}
