/*
 * Parsing event with a type code and text. The base getItems always throws, so item lookups and
 * counts work only in subclasses that override it.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
	
	int index= -1;
	
	private int type;
	private String text;
	
	public ParseEvent(int type, String text) {
		this.type= type;
		this.text= text;
	}
	
	public final int getType() {
		return type;
	}
	
	/**
	 * Finds the first item with the given name and an empty value.
	 */
	public final Token findByName(String name) {
		final String var= name;
		final String arg= "";
		final ParseEvent evt= this;
		final Vector items= evt.getItems();
		final int count= evt.getCount();
		for (int s= 0; s < count; s++) {
			final Token token= (Token) items.elementAt(s);
			// Calling equals on the empty string makes a null value count as no match instead of
			// throwing.
			if (token.getName().equals(var) && arg.equals(token.getValue())) {
				return token;
			}
		}
		return null;
	}
	
	public final int getCount() {
		final Vector items= getItems();
		// A null item vector counts as zero items.
		return items == null ? 0 : items.size();
	}
	
	public Vector getItems() {
		throw new RuntimeException("Method not supported for the given event type!");
	}
	
	public String getData() {
		return null;
	}
	
	public final String getText() {
		return text;
	}
	
	public String toString() {
		return "ParseEvent type=" + type + " text='" + text + "'";
	}
}
