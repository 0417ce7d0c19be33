/*
 * Reads XML from a Reader in a single pass. It reports text, element starts with their attribute
 * tables, and element ends to an XmlBuilder. parse alternates between the text before each '<' and
 * the tag body up to the next '>', and splits each body into a name and quoted or unquoted
 * attributes. The first element opened is taken as the root, and parsing stops at its matching end
 * tag or at end of input. escape and unescape turn the five reserved characters into their
 * entities and back.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class XmlParser {

	/** The characters that XML reserves, and the entities that stand for them. */
	private static final String RESERVED = "&<>\"'";
	/**
	 * Parallel to RESERVED: the character at index k maps to ENTITIES[k]; for example, '<' at
	 * index 1 maps to "&lt;".
	 */
	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	private Reader reader;
	private XmlBuilder handler;
	private String rootName = null;
	// Elements open at this point, so that a nested element named like the root does not end it.
	private int depth;
    private boolean lowerCase;

	// ------------------------------------------------------------------------------------------

    public XmlParser(XmlBuilder handler) {
		super();
		this.handler = handler;
		StringBuffer sb = new StringBuffer();
		// Tag names are lowercased, while attribute names keep their case.
		this.lowerCase = true;
	}

	// ------------------------------------------------------------------------------------------
	
	/* Read a character from an input reader. If end-of-input is
	 * reached, return -1.
	 */
	private int readChar() throws IOException {
		int count = reader.read();
		return (count == -1) ? -1 : count;
	}

	// ------------------------------------------------------------------------------------------

	private String readUntil (char ch) throws IOException, ParseEndException {
		StringBuffer buf = new StringBuffer();
		int next = readChar();
		if (next == -1) {
			throw new ParseEndException();
		}
		while ((next != -1) && (next != ch)) {
			buf.append((char)next);
			next = readChar();
		}
		if ((next != '<') && (next != '>') && (next != -1)) {
			buf.append((char)next);
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Writes each reserved character as its entity, so that parse reads the text back as it was.
	 * null stays null.
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int k = RESERVED.indexOf(text.charAt(i));
			if (k < 0) {
				buf.append(text.charAt(i));
			} else {
				buf.append(ENTITIES[k]);
			}
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------------------------------

	/** Turns the five entities back into their characters; any other '&' stays as it is. */
	private static String unescape(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			// Checks each entity at every position. On a match it appends the character and skips
			// the rest of the entity. For example, in "a&lt;b", i = 1 matches "&lt;", and i += 3
			// lets the loop resume at 'b'. A single pass turns "&amp;lt;" into "&lt;", not "<".
			int k = ENTITIES.length - 1;
			while (k >= 0 && !text.startsWith(ENTITIES[k], i)) {
				k--;
			}
			if (k < 0) {
				buf.append(text.charAt(i));
			} else {
				buf.append(RESERVED.charAt(k));
				i += ENTITIES[k].length() - 1;
			}
		}
		return buf.toString();
	}

	// ------------------------------------------------------------------------------------------

	private static boolean isWhitespace(char ch) {
		return (ch == ' ') || (ch == '\t') || (ch == '\r') || (ch == '\n');
	}

	// ------------------------------------------------------------------------------------------

	public final void parse(Reader reader) throws IOException {
		this.reader = reader;
		while (true) {
			try {
				String next = readUntil('<');
				// A text chunk is reported even when it is empty, as between "<a>" and "<b>".
				this.handler.addText(unescape(next));
				next = readUntil('>');
				// Tags starting with '?' or '!' (declarations, comments, a doctype) produce no
				// events. Anything else between '<' and '>' is treated as an element.
				if (!next.startsWith("?") && !next.startsWith("!")) {
					String tagName;
					Hashtable attrs = null;
					boolean open = true;
					boolean close = false;
					int start = 0;
					int end = next.length();
					// "/item" is an end tag and "item/" closes itself. Both slashes are cut off
					// before the name is read.
					if (next.startsWith("/")) {
						open = false;
						start += 1;
					}
					if (next.endsWith("/")) {
						close = true;
						end -= 1;
					}
					next = next.substring(start, end);
					start = 0;
					while (start < next.length()) {
						char ch = next.charAt(start);
						if (!isWhitespace(ch)) {
							start += 1;
						}
						else {
							break;
						}
					}
					tagName = next.substring(0, start);
					if (this.lowerCase) {
						tagName = tagName.toLowerCase();
					}
					if (start != next.length()) {
						// Attributes start after the whitespace character that ends the name.
						String attString = next.substring(start + 1);
						attrs = new Hashtable();
						int state = 0;
						end = attString.length();
						start = 0;
						while (start < end) {
							StringBuffer attName = new StringBuffer();
							StringBuffer attValue = new StringBuffer();
							boolean done = false;
							char ch = attString.charAt(start);
							while (isWhitespace(ch) && (start < end)) {
								start += 1;
								if (start == end) {
									done = true;
									break;
								}
								ch = attString.charAt(start);
							}
							if (ch == '>' || done) {
								break; // done
							}
							// The name is everything up to '=', including any spaces before it. A
							// name with no '=' ends attribute parsing for the tag.
							while (ch != '=') {
								attName.append(ch);
								start += 1;
								if (start == end) {
									done = true;
									break;
								}
								ch = attString.charAt(start);
							}
							if (done) {
								break;
							}
							start += 1;
							if (start == end) {
								break;
							}
							ch = attString.charAt(start);
							while (isWhitespace(ch) && (start < end)) {
								start += 1;
								if (start == end) {
									done = true;
									break;
								}
								ch = attString.charAt(start);
							}
							// In state 0 an unquoted value ends at whitespace, state 1 at '"' and
							// state 2 at '\''. For example, id="3" name='x' on=1 gives {id=3,
							// name=x, on=1}.
							state = 0;
							if (ch == '"') {
								state = 1;
							}
							else if (ch == '\'') {
								state = 2;
							}
							if (state == 0) {
								attValue.append(ch);
							}
							start += 1;
							while (start < end) {
								ch = attString.charAt(start);
								start += 1;
								if ((state == 0 && isWhitespace(ch))
									|| (state == 1 && ch == '"')
									|| (state == 2 && ch == '\'')) {
									
									break;
								}
								attValue.append(ch);
							}
							attrs.put(attName.toString(), unescape(attValue.toString()));
						}
					}
					if (open) {
						// The first tag opened becomes the root. Parsing ends at the end tag that
						// closes it.
						if (this.rootName == null) {
							this.rootName = tagName;
						}
						this.handler.startElement(tagName, attrs);
						depth++;
					}
					// A self-closing tag runs both branches, so depth returns to its earlier
					// value. In "<a><a/></a>" the inner a takes depth to 2 and back to 1, and only
					// the outer end tag reaches 0 and stops parsing.
					if (close || !open) {
						this.handler.endElement(tagName);
						depth--;
						if ((this.rootName != null) &&
							(tagName.equals(this.rootName)) && (depth == 0)) {
							break;
						}
					}
				}
			} catch (ParseEndException e) {
				// End of input ends parsing without an error, even inside an element that is still
				// open.
				break;
			}
		}
	}
}
