/*
 * Node of an XML tree holding a name, an attribute table, accumulated text and a child list.
 * XmlBuilder creates one per start tag with the open element as parent, and the constructor links
 * the new node into that parent. findAll searches the subtree by name, and toString writes it back
 * out as tag text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class XmlElement {
	private Vector children;
	private XmlElement parent;
	private String name;
	private StringBuffer text;
	private Hashtable attributes;

	/**
	 * This is the only place a child is added; the parent's list is created along with its first
	 * child.
	 */
	public XmlElement(XmlElement parent, String name, Hashtable attributes) {
		this.name = name;
		this.attributes = attributes;
		this.parent = parent;
		if (this.parent != null) {
			if (this.parent.children == null) {
				this.parent.children = new Vector();
			}
			this.parent.children.addElement(this);
		}
	}

	public void appendText(String text) {
		if (this.text == null) {
			this.text = new StringBuffer();
		}
		this.text.append(text);
	}

	public String getText() {
		String value = "";
		if (text != null) {
			value = text.toString();
		}
		return value;
	}

	public String getName() {
		return name;
	}

	public Vector findAll(String name) {
		Vector result = new Vector();
		collectNamed(name, result);
		return result;
	}

	private void collectNamed(String name, Vector result) {
		// Depth-first pre-order over descendants only: a matching child is added before its own
		// children are searched. A NoSuchElementException ends this element's scan quietly and
		// keeps the matches found so far.
		if (children == null) {
			return;
		}
		try {
			synchronized (children) {
				for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
					XmlElement child = (XmlElement) elements.nextElement();
					if (child.name.equals(name)) {
						result.addElement(child);
					}
					child.collectNamed(name, result);
				}
			}
		} catch (NoSuchElementException e) {
		}
	}

	public XmlElement getParent() {
		return parent;
	}

	public String toString() {
		String elementName = name;
		StringBuffer buffer;
		(buffer = new StringBuffer("<")).append(elementName);
		if (attributes != null) {
			synchronized (attributes) {
				for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					String value = (String) attributes.get(key);
					buffer.append(' ');
					buffer.append(key);
					buffer.append("=\"");
					buffer.append(value);
					buffer.append('"');
				}
			}
		}
		// An element with no children and only whitespace text becomes a self-closing tag that
		// drops the whitespace; non-blank text is written untrimmed and also printed to standard
		// output.
		if ((children != null && children.size() != 0) || (text != null && text.toString().trim()
				.length() != 0)) {
			buffer.append(">\n");
			if (text != null && text.toString().trim().length() > 0) {
				buffer.append(text);
				System.out.println(new StringBuffer().append("TEXT: ").append(text).toString());
			}
			if (children != null) {
				synchronized (children) {
					for (Enumeration childElements = children.elements(); childElements
							.hasMoreElements(); buffer.append(
									childElements.nextElement().toString()))
								;
				}
			}
			buffer.append("</");
			buffer.append(elementName);
			buffer.append(">\n");
		} else {
			buffer.append("/>\n");
		}
		return buffer.toString();
	}

	public String getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return (String) attributes.get(name);
	}

	public Vector getChildren() {
		// Returns null, not an empty Vector, when there is no child; otherwise it returns the live
		// list, so edits to it change the tree.
		if (children == null) {
			return null;
		}
		return children;
	}
}
