/*
 * Models an XML document element that holds two repeatable child kinds, Catalog items and
 * Manifest2 sections, both kept in insertion order. parse adds each matching child to the matching
 * list and rejects a node that has no children or matches neither kind. serialize writes an XML
 * declaration, a prefixed element, every item, every section, and then the rootTag tag. A null
 * result from AbstractSerializer.getStrings() cuts parsing short and truncates output.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.signature3.AbstractSerializer;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Catalog2 extends XmlNodeBase
{
	public static final String rootTag;
	private  ArrayList<Catalog>   items    = new ArrayList <Catalog> ();
	private  ArrayList<Manifest2> sections = new ArrayList <Manifest2> ();
	private static final String[] strings;
	
	/**
	 * Uses the same chunked XOR scheme as Article, with its own masks, keys and starting length of
	 * 15.
	 */
	static
	{
		String[] strings_2 = new String[8];
		int      index = 0;
		String   s = "";
		int      len = "".length();
		int      n = 15;
		int      key = 8;
		int      l = -1;
		
		int      i = -1;
		
		// decodes the string table from two encoded sources
		while(true)
		{
			char[] chars = s.substring(++i, i + n).toCharArray();
			int    m = 0;
			
			do
			{
				int mask;
				
				switch(m % 7)
				{
					case 0  : mask = 95; break;
					case 1  : mask = 63; break;
					case 2  : mask = 61; break;
					case 3  : mask = 33; break;
					case 4  : mask = 106; break;
					case 5  : mask = 104; break;
					default : mask = 101; break;
				}
				chars[m] = (char) (chars[m] ^ (key ^ mask));
				m++;
			}
			while(m < chars.length);
			
			String  s_3 = new String(chars).intern();
			
			strings_2[index++] = s_3;
			i += n;
			if (i < len)
			{
				n = s.charAt(i);
				continue;
			}
			if (l == 0) break;
			
			i   = -1;
			s   = "";
			len = "".length();
			n   = 15;
			key = 49;
			l   = 0;
		}
		
		strings   = strings_2;
		rootTag   = strings[2];
	}
	
	/**
	 * Returns the live list, so changes made by the caller show up in later serialize output.
	 */
	public ArrayList<Catalog> getItems()
	{
		return items;
	}
	
	public ArrayList<Manifest2> getSections()
	{
		return sections;
	}
	
	/**
	 * toArray fills a new array of exactly the list's size, so each call returns a fresh array
	 * that shares the same Catalog objects.
	 */
	public Catalog[] getItemArray()
	{
		Catalog[] catalog = new Catalog[items.size()];
		return items.toArray(catalog);
	}
	
	public Manifest2[] getSectionArray()
	{
		Manifest2[] manifest = new Manifest2[sections.size()];
		return sections.toArray(manifest);
	}
	
	public byte[] serialize(String whitespace, final String encoding)
	{
		XmlWriter xmlWriter = new XmlWriter(whitespace, encoding);
		// The declaration text comes from StringUtil.replace applied to strings[7], strings[0] and
		// the requested encoding.
		String    declaration = StringUtil.replace(strings[7], strings[0], encoding);
		final String[]  flags = AbstractSerializer.getStrings();

		xmlWriter.writeText(declaration, true);
		
		xmlWriter.writePrefixed(strings[1], valid);
		
		Catalog[] itemArray = getItemArray();
		
		for (int i = 0; i < itemArray.length; i++)
		{
			xmlWriter.writeRawBytes(itemArray[i].toBytes(whitespace + "", encoding));
			// With null flags only the first item is written; for example, three items give one.
			if (flags == null) break;
		}
		
		Manifest2[] sectionArray = getSectionArray();
		int j = 0;
		
		// When there are no sections this loop never runs, so the final tag is written even when
		// flags are null. With two sections and null flags, only the first is written.
		while (j < sectionArray.length)
		{
			xmlWriter.writeRawBytes(sectionArray[j].serialize(whitespace + "", encoding));
			j++;
			// without flags the closing element is not written
			if (flags == null) return xmlWriter.getOutput();
		}
		
		xmlWriter.writeOpenTag(strings[2]);
		
		return xmlWriter.getOutput();
	}
	
	/**
	 * Matching children are appended in document order, so duplicates accumulate instead of
	 * replacing each other.
	 */
	public static Catalog2 parse(final Node node)
	throws XmlException
	{
		final  String[] flags = AbstractSerializer.getStrings();
		
		Catalog2 catalog = new Catalog2();
		
		catalog.setNode(node);
		
		NodeList childNodes = node.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			if (flags == null) break;
			
			String localName = childNodes.item(i).getLocalName();
			
			if (localName == null) continue;
			
			if (localName.equals(strings[6]))
			{
				catalog.items.add(Catalog.parse(childNodes.item(i)));
			}
			else if (localName.equals(strings[3]))
			{
				catalog.sections.add(Manifest2.parseNode(childNodes.item(i)));
			}
		}
		
		// This return skips both the empty-children and no-match checks, giving an empty catalog.
		if (flags == null)
		{
			return catalog;
		}
		
		if (childNodes.getLength() == 0)
		{
			throw new XmlException(strings[5]);
		}
		
		// A node is accepted when at least one section or item was found. Otherwise the strings[4]
		// message is thrown.
		if (catalog.getSectionArray().length != 0)
		{
			return catalog;
		}
		
		if (catalog.getItemArray().length != 0)
		{
			return catalog;
		}
		
		throw new XmlException(strings[4]);
	}


}
