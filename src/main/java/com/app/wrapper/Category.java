/*
 * Groups Items under a name, current and key, keyed by item id in a Hashtable, and writes itself
 * and its items as XML. addItem sets the item's back-reference and replaces any earlier item with
 * the same id. getItemNames, getItems and toXml follow Hashtable enumeration order, which need not
 * match insertion order.
 */
package com.app.wrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.XmlParser;

public final class Category
{
	public String name;
	public String current;
	public String key;

	private Hashtable items;

	public Category(String name, String current, String key)
	{
		this.name = name;
		this.current = current;
		this.key = key;
		
		this.items = new Hashtable();
	}

	public final void addItem(Item item)
	{
		item.category = this;
		this.items.put(item.id, item);
	}
	
	public final Vector getItemNames()
	{
		Vector names = new Vector();
		Enumeration list = items.elements();
		
		while (list.hasMoreElements())
		{
			Item i = (Item)list.nextElement();
			names.addElement(i.name);
		}
		
		return names;
	}
	
	public final Enumeration getItems()
	{
		return items.elements();
	}
	
	public final Item getItem(String id)
	{
		return (Item)items.get(id);
	}

	/**
	 * A linear scan returns the first name match in enumeration order, or null when no item has
	 * that name.
	 */
	public final Item findItemByName(String name)
	{
		Enumeration list = items.elements();
		
		while (list.hasMoreElements())
		{
			Item i = (Item)list.nextElement();
			if (i.name.equals(name))
			{
				return i;
			}
		}
		
		return null;
	}
	
	public final String toXml()
	{
		StringBuffer sb = new StringBuffer();
		
		// Only the name is passed through XmlParser.escape. current and key are inserted as they
		// are.
		sb.append("<c n=\"" + XmlParser.escape(this.name) + "\" curr=\"" + this.current + "\" k=\"" + this.key + "\">");
		Enumeration enumeration = items.elements();
		
		while (enumeration.hasMoreElements())
		{
			Item item = (Item)enumeration.nextElement();
			sb.append(item.toXml());
		}
		
		sb.append("</c>");
		
		return sb.toString();
	}
}
