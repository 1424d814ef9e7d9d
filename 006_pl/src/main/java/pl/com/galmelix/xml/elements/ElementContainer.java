/*
 * Holds one element's parsed children: a Request config plus lists of Envelope items, Group
 * entries and SectionParser rules. parse builds it from a DOM node and serialize writes it back
 * out. Both consult Part.getFlags(): when it returns null they handle every child kind, and
 * otherwise they reduce to SectionParser rules. Child names and the opening and closing text come
 * from the strings array that the static initializer fills, and tagName is strings[2].
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementContainer extends XmlNodeBase
{
	public final static String tagName;
	private Request config=null;
  /**
   * These are raw ArrayLists, and serialize casts their elements: items to Envelope, entries to
   * Group and rules to SectionParser. Any other type added through the getters or setters throws
   * ClassCastException on output.
   */
  private ArrayList items=new ArrayList();
  private ArrayList entries=new ArrayList();
  private ArrayList rules=new ArrayList();

	public ArrayList getEntries() {
		return entries;
	}
	/**
	 * toArray fills the pre-sized Group array, so an empty list yields a zero-length array rather
	 * than null.
	 */
	public Group[] getEntriesArray() {
		Group[] gArray=new Group[entries.size()];
		gArray=(Group[])entries.toArray(gArray);
		return gArray;
	}
	
	public void setEntries(ArrayList entries) {
		this.entries = entries;
	}
	public ArrayList getItems() {
		return items;
	}
	public void setItems(ArrayList items) {
		this.items = items;
	}
	public ArrayList getRules() {
		return rules;
	}
	public void setRules(ArrayList rules) {
		this.rules = rules;
	}
	public Request getConfig() {
		return config;
	}
	public void setConfig(Request config) {
		this.config = config;
	}
		
    /**
     * Writes strings[5], then config, each item, each entry and each rule in that order, and
     * finally strings[2]. Every child receives the same indent and increment passed in here.
     */
    public byte[] serialize(String indent,String indentIncrement, String encoding)
    {
			XmlWriter xw=new XmlWriter(indentIncrement,encoding);
			int[] iArrayFlg=Part.getFlags();
      xw.writeIndentedText(indent+strings[5],startTagFlag);
       
			// When Part.getFlags() returns non-null, the config, items and entries blocks are all
			// skipped.
			if (iArrayFlg == null) {
			if(this.config!=null)
		 		xw.writeRawBytes(config.toBytes(indent,indentIncrement+"",encoding));
		}
			if (iArrayFlg == null) {
			if(this.items!=null)
				for(int i=0;i<items.size();i++)
		 		xw.writeRawBytes(((Envelope)items.get(i)).serialize(indent,indentIncrement+"",encoding));
		}
			if (iArrayFlg == null) {
			if(this.entries!=null)
				for(int i=0;i<entries.size();i++)
		 		xw.writeRawBytes(((Group)entries.get(i)).serialize(indent,indentIncrement+"",encoding));
		}
			// with flags set the items list is tested and output ends after the first rule
			if((iArrayFlg == null ? this.rules : this.items)!=null)
				for(int i=0;i<rules.size();i++) {
		 		xw.writeRawBytes(((SectionParser)rules.get(i)).serialize(indent,indentIncrement+"",encoding));
				// Returning here leaves out the closing strings[2]. With flags set and an empty
				// rules list, the loop body never runs and the closing text is still written.
				if (iArrayFlg != null)
					return xw.getOutput();
				}
    	xw.writeOpenTag(indent+strings[2]);
      return xw.getOutput();
    }
  public static ElementContainer parse(Node xmlNode,int depth) throws XmlException
  {
    ElementContainer pobj= new ElementContainer();
	  pobj.setNode(xmlNode);
	  pobj.setIndex(depth);
		int[] iArrayFlg=Part.getFlags();
    NodeList children=xmlNode.getChildNodes();
    for(int i=0;i<children.getLength() ; i++) {
	    String name=children.item(i).getLocalName();
		  if (iArrayFlg != null) {
			// with flags set only the first child is examined
			if (name.equals(strings[1])) {
		   	SectionParser rule=SectionParser.parse(children.item(i),depth);
	    	pobj.getRules().add(rule);
			}
			break;
		  }
		  // Children whose getLocalName() is null, such as text nodes, are ignored. In the else-if
		  // chain only the first matching name applies to a child, and a repeated config child
		  // replaces the earlier one.
		  if (name != null) {
			if (name.equals(strings[1])) {
		   	Request config1=Request.parse(children.item(i),depth);
        pobj.setConfig(config1);
			}
			else if (children.item(i).getLocalName().equals(strings[3])) {
		   	Envelope item=Envelope.parse(children.item(i),depth);
	    	pobj.getItems().add(item);
			}
			else if (children.item(i).getLocalName().equals(strings[4])) {
		   	Group entry=Group.parse(children.item(i),depth);
	    	pobj.getEntries().add(entry);
			}
			else if (children.item(i).getLocalName().equals(strings[0])) {
		   	SectionParser rule=SectionParser.parse(children.item(i),depth);
	    	pobj.getRules().add(rule);
			}
		}
  }
  return pobj;
  } 
	private static final String[] strings;
	 
	// strings are stored XOR-encoded in two blocks of length-prefixed chunks
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 30;
		int pos = -1;
		int key = 109;
		boolean lastBlock = false;
		// Each pass takes chunkLength chars after pos and XORs char n with key^mask, where mask
		// cycles through seven values by n%7; for example n=8 gives n%7=1 and mask 60. The char
		// after the chunk gives the next length. When the first block runs out, a second one
		// starts with key 5 and length 23, and the loop stops after it.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 27;
					break;
				case 5:
					mask = 19;
					break;
				default:
					mask = 70;
					break;
				}
				chars[n] ^= key ^ mask;
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 23;
			pos = -1;
			key = 5;
			lastBlock = true;
		}
		strings = decoded;
		tagName = strings[2];
	}
	
	private static XmlException rethrow(XmlException a0)
	{
		return a0;
	}
	
	}
