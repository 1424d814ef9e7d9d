/*
 * Holds a catalog's sections and sites and converts it to and from XML. fromNode walks a DOM
 * element's children and passes each to Section.fromNode or Site.fromNode by local name, and
 * toBytes writes a header, the opening tag with the inherited commonAttributes, then each
 * section's and each site's own bytes. Both methods read the static XmlRecord.skipFlag once at
 * entry, and when it is set they stop after the first child or entry. The two lists are kept by
 * reference, so items added through the getters appear in the next toBytes call.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.NullSafeComparator;
import pl.com.galmelix.xml.BaseElement;
import pl.com.galmelix.xml.ByteWriter;
import pl.com.galmelix.xml.XmlException;

public class Catalog extends BaseElement {
	public static String tagName;
	private ArrayList sections = new ArrayList();
	private ArrayList sites = new ArrayList();
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	static {
		tagName = decodeString(decodeChars(""));
	}

	public ArrayList getSites() {
		return sites;
	}
	/**
	 * Copies the raw list into a typed array; every element must be a Site, or toArray throws
	 * ArrayStoreException.
	 */
	public Site[] getSiteArray(){
		Site[] siteArray = new Site[sites.size()];
		siteArray = (Site[]) sites.toArray(siteArray);
		return siteArray;
	}
	/**
	 * Keeps the given list itself, so later changes the caller makes to it are seen here.
	 */
	public void setSites(ArrayList sites) {
		this.sites = sites;
	}
	public ArrayList getSections() {
		return sections;
	}
	public Section[] getSectionArray(){
		Section[] sectionArray = new Section[sections.size()];
		sectionArray = (Section[]) sections.toArray(sectionArray);
		return sectionArray;
	}
	public void setSections(ArrayList sections) {
		this.sections = sections;
	}
	public byte[] toBytes(String indent, String lineSeparator) {
		boolean c=XmlRecord.skipFlag;
		ByteWriter writer = new ByteWriter(indent, lineSeparator);
		writer.writeHeader(NullSafeComparator.buildHeader(strings[3], strings[2], lineSeparator), true);
		writer.openTag(tagName, commonAttributes);
		int i=0;
		while(true){
			// Reaching the end resets i to 0 so the site loop starts at the first site; each check
			// rebuilds the array through getSectionArray.
			if(i>=getSectionArray().length){i=0;break;}
			writer.append(getSectionArray()[i].toBytes(indent + "", lineSeparator));
			i++;
			// With skipFlag set the loop ends after one section and i stays at 1, so the site loop
			// below begins at the second site.
			if(c)break;
			}
		while(true){
			// The closing tag is written only when this loop reaches the end of the site list.
			if(i>=getSiteArray().length){writer.endTag(tagName);break;}
			writer.append(getSiteArray()[i].toBytes(indent + "", lineSeparator));
			i++;
			if(c)break;
			}
		return writer.toByteArray();}
	public static Catalog fromNode(Node source) throws XmlException{
	boolean c=XmlRecord.skipFlag;
	try{
		Catalog catalog = new Catalog();
		catalog.assign(source);
		NodeList list = source.getChildNodes();
		// With skipFlag set only the first child node is examined.
		int i=0;
		do{
			if(i>=list.getLength()) return catalog;
			String localName = list.item(i).getLocalName();
			// In this branch a child named Site.tagName is parsed as a Section and added to the
			// sections list.
			if(c){
				if(localName.equals(Site.tagName)){
				Section section = Section.fromNode(list.item(i));
				catalog.getSections().add(section);
				}
			}else if(localName != null){
				// Children with a null local name, such as text nodes, and children with any other
				// name are skipped.
				if(localName.equals(Site.tagName)){
				Site site = Site.fromNode(list.item(i));
				catalog.getSites().add(site);
				}else if(localName.equals(Section.tagName)){
				Section section = Section.fromNode(list.item(i));
				catalog.getSections().add(section);
				}
			}
			i++;
		}while(!c);
		return catalog;}
		catch(Exception exc){throw new XmlException(strings[0] + tagName +strings[1]);}}

// Undoes the XOR masking applied to the string constants.
private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    // A one-character string gets an extra XOR of its only character with 0x0a before decodeString
    // applies the cyclic key.
    if (chars.length < 2) {
        chars[0] ^= 0xa;
    }
    return chars;
}
private static String decodeString(char[] chars) {
    int size = chars.length;
    int i = 0;
    int key;
    do {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2, so that character is
        // XORed with 'B'.
        switch (i % 5) {
            case 0:
                key = 'r';
                break;
            case 1:
                key = '8';
                break;
            case 2:
                key = 'B';
                break;
            case 3:
                key = '+';
                break;
            default:
                key = '\n';
        }
        chars[i] ^= key;
        i++;
    } while (i < size);
    // Interning returns the pooled instance, so equal decoded names also compare equal with ==.
    return new String(chars).intern();
}}
