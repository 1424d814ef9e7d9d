/*
 * Turns a DOM frame element into a Frame2 by checking each child element's local name against
 * entries of a private string table. Matching children are handed to the AttributeParser,
 * ElementParser or ChapterList parse methods, always with index 1, and the results are stored
 * through the overridden setters. The static initializer fills that table and TITLE when the class
 * is first initialized, so both are ready before parse can run.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.AttributeParser;
import pl.com.galmelix.xml.element.ChapterList;
import pl.com.galmelix.xml.element.ElementParser;
import pl.com.galmelix.xml.element.Frame;

public class Frame2 extends Frame {
	public static final String TITLE;
	
	private AttributeParser title = null;
	private ElementParser spacing = null;
	private ChapterList image = null;

	@Override
	public ElementParser getSpacing() {
		return spacing;
	}
	@Override
	public void setSpacing(ElementParser spacing) {
		this.spacing = spacing;
	}
	@Override
	public ChapterList getImage() {
		return image;
	}
	@Override
	public void setImage(ChapterList image) {
		this.image = image;
	}
	@Override
	public AttributeParser getTitle() {
		return title;
	}
	@Override
	public void setTitle(AttributeParser title) {
		this.title = title;
	}
	/**
	 * A child name missing from the node leaves its field null. A repeated child name keeps only
	 * the last one parsed, because each match overwrites the field.
	 */
	public static Frame2 parse(Node newFrameNode) throws XmlException {
		Frame2 frame = new Frame2();
		frame.setNode(newFrameNode);
		frame.setIndex(1);
		NodeList children = newFrameNode.getChildNodes();	
		for ( int x = 0 ; x < children.getLength() ; x++ )	{
			// Text, comment and whitespace nodes have a null local name, so this check keeps
			// equals from being called on null.
			if ( children.item(x).getLocalName() != null )	{
				if ( children.item(x).getLocalName().equals(STRINGS[2]) )	{
					frame.setTitle(AttributeParser.parse(children.item(x),1));
				}
				if ( children.item(x).getLocalName().equals(STRINGS[0]) )	{
					frame.setSpacing(ElementParser.parse(children.item(x),1));
				}
				if ( children.item(x).getLocalName().equals(STRINGS[1]) )	{
					frame.setImage(ChapterList.parse(children.item(x),1));
				}							
			} 				
		}
		return frame;
	}
	/**
	 * This is declared below parse, but Java runs the static block before any static method, so
	 * parse always sees the filled table.
	 */
	private static final String[] STRINGS;
	static
	{
		// decodes the string table: two length-prefixed blocks, each with its own key
		String fluffString = "";
		String[] strings = new String[4];
		int i = 0;
		int len = fluffString.length();
		int off = -1, d = 11;
		int key = 116;
		boolean secondBlock = false;
		while (true) {
			off++;
			char[] chars = fluffString.substring(off, off + d).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 97;
					break;
				}
				// Each char is XORed with key ^ mask, and the mask cycles through seven values by
				// position k % 7.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			strings[i++] = new String(chars).intern();
			// The char at the new offset gives the length of the next entry. The next pass's off++
			// steps over that length char.
			if ((off += d) < len) {
				d = fluffString.charAt(off);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// Once the first block is used up, the loop restarts on the second block with its own
			// starting length and key. The flag stops the loop when that block ends.
			fluffString = "";
			len = fluffString.length();
			d = 10;
			off = -1;
			key = 69;
			secondBlock = true;
		}
		STRINGS = strings;
		// TITLE is set only after STRINGS is assigned, so it reads the filled table.
		TITLE = STRINGS[3];
	}
}//Frame2
