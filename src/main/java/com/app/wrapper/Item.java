/*
 * One entry with a name, id, short code, priority and a list of phone numbers. Category.addItem
 * links it back to its Category. toXml writes an <o> element whose numbers appear as nested <smsc>
 * elements.
 */
package com.app.wrapper;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.XmlParser;

public final class Item
{
	public String name;
	public String id;
	public String shortCode;
	public String priority;
	
	public Category category;
	
	private Vector numbers;
	
	public Item(String name, String id, String shortcode, String priority)
	{
		this.name = name;
		this.id = id;
		this.shortCode = shortcode;
		this.priority = priority;
		this.numbers = new Vector();
	}
	
	public final void addNumber(String phoneNumber)
	{
		numbers.addElement(phoneNumber);
	}
	
	public final Enumeration getNumbers()
	{
		return numbers.elements();
	}
	
	public final String toXml()
	{
		StringBuffer sb = new StringBuffer();
		// Only the name is escaped. id, short code, priority and the numbers are written as they
		// are.
		sb.append("<o id=\"" + this.id + "\" n=\"" + XmlParser.escape(this.name) + "\" sc=\"" + this.shortCode + "\" pr=\"" + this.priority + "\">");
		
		Enumeration sl = this.numbers.elements();
		while (sl.hasMoreElements())
		{
			String s = (String)sl.nextElement();
			sb.append("<smsc>" + s + "</smsc>");
		}
		
		sb.append("</o>");
		
		return sb.toString();
	}
	
	/**
	 * Equality compares only the four string fields, ignoring numbers and category. The argument
	 * must be a non-null Item, because it is cast without a check and its fields are dereferenced.
	 */
	public final boolean equals(Object o)
	{
		Item i = (Item)o;
		
		if (i.name.equals(this.name) && i.id.equals(this.id)
				&& i.priority.equals(this.priority)
				&& i.shortCode.equals(this.shortCode))
		{
			return true;
		}
		
		return false;
	}
}
