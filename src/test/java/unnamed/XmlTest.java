/*
 * Parses small XML strings through XmlBuilder and checks the element tree it returns for escaping
 * round trips, nesting and what comes before the root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

/** The XML reader that the Manager's manifest and the wrapper's settings and content go through. */
public class XmlTest {
	private static XmlElement parse(String xml) throws Exception {
		return new XmlBuilder().parse(new StringReader(xml));
	}

	@Test
	public void escapedTextAndAttributesReadBackAsWritten() throws Exception {
		// Holds an ampersand, both quote kinds and angle brackets; after escape and parse it must
		// read back unchanged both as an attribute and as element text.
		String name = "AT&T \"<Mobile>\" 'one'";
		XmlElement root = parse("<bd><o n=\"" + XmlParser.escape(name) + "\">" + XmlParser.escape(name) + "</o></bd>");
		XmlElement item = (XmlElement) root.findAll("o").elementAt(0);
		assertEquals(name, item.getAttribute("n"));
		assertEquals(name, item.getText());
	}

	@Test
	public void aNestedElementNamedLikeTheRootDoesNotEndTheDocument() throws Exception {
		// The inner update sits inside news, and the games element after it must still be found
		// under the root.
		XmlElement root = parse("<update><news><update>1</update></news><games><item>g</item></games></update>");
		assertEquals(1, root.findAll("games").size());
		assertEquals("g", ((XmlElement) root.findAll("item").elementAt(0)).getText());
	}

	@Test
	public void aCommentOrDoctypeBeforeTheRootIsSkipped() throws Exception {
		// An XML declaration, a DOCTYPE and a comment all come before the root, whose name must
		// still be manifest.
		XmlElement root = parse("<?xml version=\"1.0\"?><!DOCTYPE manifest><!-- apps --><manifest><run app=\"wrapper\"/></manifest>");
		assertEquals("manifest", root.getName());
		assertEquals("wrapper", ((XmlElement) root.findAll("run").elementAt(0)).getAttribute("app"));
	}
}
