package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public final class XmlBuilder {
	private XmlElement current;
	private XmlElement root;

	public XmlBuilder() {
		current = null;
	}

	/**
	 * An element started with no open parent becomes the root, replacing any earlier root.
	 */
	public void startElement(String name, Hashtable attributes) {
		XmlElement element = new XmlElement(current, name, attributes);
		if (current == null) {
			root = element;
		}
		current = element;
	}

	/**
	 * Text outside any open element is dropped.
	 */
	public void addText(String text) {
		if (current != null) {
			current.appendText(text);
		}
	}

	/**
	 * A closing name that does not match the open element, or that comes with none open, is ignored,
	 * and that element stays open.
	 */
	public void endElement(String name) {
		if (current != null && current.getName().equals(name)) {
			current = current.getParent();
		}
	}

	public XmlElement parse(Reader reader) throws IOException {
		new XmlParser(this).parse(reader);
		return root;
	}
}
