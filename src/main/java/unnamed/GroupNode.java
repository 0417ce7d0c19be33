/*
 * Holds a named group of ObjectEntry items and Contact variables, each kept in a Hashtable keyed
 * by its id, and writes the group and all it holds as an XML string. Adding an item also points
 * the item back at this group. A second entry with the same id replaces the first, and enumeration
 * follows Hashtable order, not insertion order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class GroupNode {

    String name;
    String current;
    public String mode;
    private Hashtable items;
    String doc;
    String data;
    private Hashtable variables;

    GroupNode(String name, String current, String mode) {
        this.name = name;
        this.current = current;
        // A null mode is stored as an empty string, so toXml never writes "null" for mc.
        if (mode == null) {
            mode = "";
        }
        this.mode = mode;
        items = new Hashtable();
        variables = new Hashtable();
    }

    final void addItem(ObjectEntry item) {
        item.group = this;
        items.put(item.id, item);
    }

    final Vector listItemNames() {
        Vector names = new Vector();
        for (Enumeration en = items.elements(); en.hasMoreElements();) {
            names.addElement(en.nextElement().toString());
        }
        return names;
    }

    final Enumeration getItems() {
        return items.elements();
    }

    final ObjectEntry getItem(String id) {
        return (ObjectEntry) items.get(id);
    }

    /**
     * Scans linearly by name rather than id and returns the first match in Hashtable order, or
     * null.
     */
    final ObjectEntry findItem(String name) {
        for (Enumeration en = items.elements(); en.hasMoreElements();) {
            ObjectEntry tmpOb;
            if ((tmpOb = (ObjectEntry) en.nextElement()).name.equals(name)) {
                return tmpOb;
            }
            tmpOb.equals(tmpOb);
        }
        return null;
    }

    final void addVariable(Contact contact) {
        variables.put(contact.id, contact);
    }

    final Enumeration getVariables() {
        return variables.elements();
    }

    /**
     * The key is the contact's id, as stored by addVariable, despite the parameter name.
     */
    final Contact getVariable(String name) {
        return (Contact) variables.get(name);
    }

    /**
     * For name "a", current "b" and an empty mode the output begins <c n="a" curr="b" mc="">;
     * optional <da> and <do>, then each item's own XML and one <vg> per variable follow before
     * </c>.
     */
    final String toXml() {
        StringBuffer groupBuffer = new StringBuffer();
        groupBuffer.append("<c n=\"").append(name).
                append("\" curr=\"").append(current).
                append("\" mc=\"").append(mode).append("\">");
        if (data != null) {
            groupBuffer.append("<da>").append(data).append("</da>");
        }
        if (doc != null) {
            groupBuffer.append("<do>").append(doc).append("</do>");
        }
        for (Enumeration en = items.elements(); en.hasMoreElements();) {
            groupBuffer.append(((ObjectEntry) en.nextElement()).toXml());
        }

        Contact tmp;
        for (Enumeration en = variables.elements(); en.hasMoreElements();) {
            tmp = (Contact) en.nextElement();
            groupBuffer.append("<vg ").
                    append("id=\"").append(tmp.id).
                    append("\" l=\"").append(tmp.label);
            // The q attribute is written only when quantity is set.
            if (tmp.quantity != null) {
                groupBuffer.append("\" q=\"").append(tmp.quantity);
            }
            groupBuffer.append("\"/>");
        }
        groupBuffer.append("</c>");

        return groupBuffer.toString();
    }

    public final String toString() {
        return name;
    }
}
