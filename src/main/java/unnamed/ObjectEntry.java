package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An {@link ObjectEntry} represents the data model of an object, containing
 * its messages, its infos and its tags.
 */
final class ObjectEntry {
	/**
	 * Contains the String name of this object
	 */
	String name;
	/**
	 * Contains the String ID of this object
	 */
	String id;
	/**
	 * Contains the group node that contains this object
	 */
	GroupNode group;

	// The messages, the infos keyed by their id and the tags of this entry
	private Vector messages;
	private Hashtable infos;
	private Vector tags;

	/**
	 * Initializes an instance of an object entry with the specified properties
	 * 
	 * @param name
	 *            The name of the object entry
	 * @param id
	 *            The ID of this object entry
	 * @param tagList
	 *            The comma separated tags of this object entry
	 * 
	 */
	ObjectEntry(String name, String id, String tagList) {
		// To save the properties
		this.name = name;
		this.id = id;
		messages = new Vector();
		infos = new Hashtable();
		tags = new Vector();

		// Split the tag list into a vector.
		if (tagList != null && tagList.length() > 0) {
			int commaIdx = tagList.indexOf(",");
			while (commaIdx >= 0) {
				// "a,b" gives "a" and "b". Empty pieces are kept: "a,,b" gives "a", "", "b", and a
				// trailing comma adds "". A null or empty list leaves no tags.
				this.tags.addElement(tagList.substring(0, commaIdx));
				tagList = tagList.substring(commaIdx + 1, tagList.length());
				commaIdx = tagList.indexOf(",");
			}
			this.tags.addElement(tagList);
		}
	}

	/**
	 * Adds a string message to this {@link ObjectEntry}
	 * 
	 * @param content
	 *            The content of the message to add
	 */
	final void addMessage(String content) {
		this.messages.addElement(content);
	}

	/**
	 * Retrieves an {@link Enumeration} with all the messages of this
	 * {@link ObjectEntry}
	 * 
	 * @return The Enumeration of the messages of this object.
	 */
	final Enumeration messages() {
		return this.messages.elements();
	}

	/**
	 * Adds a {@link EntryInfo} to this {@link ObjectEntry}, keyed by its id
	 * 
	 * @param item
	 *            The item to add to this instance
	 */
	final void addInfo(EntryInfo item) {
		// Infos are keyed by id, so adding an info with an existing id replaces the earlier one.
		this.infos.put(item.id, item);
	}

	/**
	 * Returns the {@link EntryInfo} instance of this {@link ObjectEntry} with
	 * the specified id
	 * 
	 * @param itemID
	 *            The id of the {@link EntryInfo} instance to retrieve
	 */
	final EntryInfo getInfo(String itemID) {
		return (EntryInfo) infos.get(itemID);
	}

	/**
	 * Finds the first {@link EntryInfo} of this {@link ObjectEntry} which has a
	 * level of 0
	 * 
	 * @return The {@link EntryInfo} having level of 0, or null
	 */
	final EntryInfo getStartInfo() {
		// Loop in items and find the first with level 0
		Enumeration itemsEnum = infos.elements();
		while (itemsEnum.hasMoreElements()) {
			EntryInfo element = (EntryInfo) itemsEnum.nextElement();
			if (element.level == 0) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Retrieves the set of tags attached to this {@link ObjectEntry}
	 */
	final Enumeration tags() {
		return this.tags.elements();
	}

	/**
	 * Checks whether this {@link ObjectEntry} has the specified tag string
	 * attached or not
	 * 
	 * @param tag
	 *            The string name tag to check for
	 * @return TRUE if this {@link ObjectEntry} has the tag attached, FALSE
	 *         otherwise
	 */
	final boolean hasTag(String tag) {
		return this.tags.contains(tag);
	}

	/**
	 * Converts the state of this {@link ObjectEntry} instance to a XML format
	 * data string
	 * 
	 * @return The XML string representing this {@link ObjectEntry} instance
	 */
	final String toXml() {
		StringBuffer result = new StringBuffer();

		// Write the root element with all the data
		result.append("<o id=\"").append(this.id).append("\" n=\"").append(
				this.name).append("\" mn=\"");

		Enumeration tagsEnum = this.tags.elements();
		// The trailing comma is removed. With no tags the attribute is written as mn="".
		if (tagsEnum.hasMoreElements()) {
			while (tagsEnum.hasMoreElements()) {
				String curr = (String) tagsEnum.nextElement();
				result.append(curr).append(",");
			}
			result.deleteCharAt(result.length() - 1);
		}
		result.append("\">");

		// Append all the messages
		Enumeration msgsEnum = messages.elements();
		while (msgsEnum.hasMoreElements()) {
			String msg = (String) msgsEnum.nextElement();
			result.append("<sm>").append(msg).append("</sm>");
		}

		// Append all the items
		Enumeration itemsEnum = infos.elements();
		while (itemsEnum.hasMoreElements()) {
			EntryInfo item = (EntryInfo) itemsEnum.nextElement();
			// Level 0 infos are written as <s> and all other levels as <l>. Their order follows
			// the Hashtable enumeration.
			result.append(
					new StringBuffer().append(
							"<" + (item.level == 0 ? "s" : "l") + " ").toString())
					.append("id=\"").append(item.id).append("\" k=\"").append(
							item.key).append("\" sc=\"").append(item.score).append(
							"\" pr=\"").append(item.price).append("\" bt=\"").append(
							item.bonus).append("\"/>");
		}

		result.append("</o>");

		return result.toString();
	}

	/**
	 * Compares this {@link ObjectEntry} with another one by name and id
	 * 
	 * @param otherNode
	 *            The other {@link ObjectEntry} to compare with
	 * @return TRUE if both nodes are equal, FALSE otherwise
	 */
	public final boolean equals(Object otherNode) {
		// Only name and id are compared; tags, messages and infos do not take part.
		ObjectEntry casted = (ObjectEntry) otherNode;
		return (casted.name.equals(this.name) && casted.id
				.equals(this.id));
	}

	/**
	 * Returns the name of this {@link ObjectEntry} instance
	 * 
	 * @return The string name of this object
	 */
	public final String toString() {
		return this.name;
	}

}
