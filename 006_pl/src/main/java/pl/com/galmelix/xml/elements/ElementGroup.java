/*
 * Holds up to four optional parts of an element, Header4, Footer, Body and Summary, which parse
 * fills from a DOM node's children and serialize writes back in that order. Both methods consult
 * Part.getFlags(). When it returns non-null, parse looks only at the first child and serialize
 * emits only the summary between its opening and closing text. Child names and that text come from
 * the strings array filled by the static initializer.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ElementGroup extends XmlNodeBase
{
	public final static String tagName;
	private Header4 header = null;
	private Footer footer = null;
	private Body body = null;
	private Summary summary = null;
	public Header4 getHeader() {
		return header;
	}
	public void setHeader(Header4 header) {
		this.header = header;
	}
	public Summary getSummary() {
		return summary;
	}
	public void setSummary(Summary summary) {
		this.summary = summary;
	}
	public Body getBody() {
		return body;
	}
	public void setBody(Body body) {
		this.body = body;
	}
	public Footer getFooter() {
		return footer;
	}
	public void setFooter(Footer footer) {
		this.footer = footer;
	}
		
    /**
     * Writes strings[0], then header, footer and body, then summary, then strings[2] (tagName).
     * Only the summary is written whether or not Part.getFlags() returns null, and each part is
     * skipped when null.
     */
    public byte[] serialize(String indent,String indentIncrement, String encoding)
    {
			int[] iArrayFlg=Part.getFlags();
			XmlWriter xw=new XmlWriter(indentIncrement,encoding);
      xw.writeIndentedText(indent+strings[0],startTagFlag);
       
			if (iArrayFlg == null) {
			if(this.header!=null)
		 		xw.writeRawBytes(header.serialize(indent,indentIncrement+"",encoding));
		}
			if (iArrayFlg == null) {
			if(this.footer!=null)
		 		xw.writeRawBytes(footer.serialize(indent,indentIncrement+"",encoding));
		}
			if (iArrayFlg == null) {
			if(this.body!=null)
		 		xw.writeRawBytes(body.serialize(indent,indentIncrement+"",encoding));
		}
			if(this.summary!=null)
		 		xw.writeRawBytes(summary.serialize(indent,indentIncrement+"",encoding));
    	xw.writeOpenTag(indent+strings[2]);
      return xw.getOutput();
    }
		
  public static ElementGroup parse(Node xmlNode,int depth) throws XmlException
  {
    ElementGroup pobj= new ElementGroup();
	  pobj.setNode(xmlNode);
		int[] iArrayFlg=Part.getFlags();
		// depth is stored via setIndex and passed unchanged to each child parser.
		pobj.setIndex(depth);
    NodeList children=xmlNode.getChildNodes();
    for(int i=0;i<children.getLength() ; i++) {
	    String name=children.item(i).getLocalName();
		  if (iArrayFlg != null) {
			// with flags set only the first child is examined
			if (name.equals(strings[4])) {
		    pobj.setSummary(Summary.parse(children.item(i),depth));
			}
			break;
		  }
		  if (name != null) {
			// These are separate ifs rather than an else-if chain, so every name is tested against
			// each child. A repeated child overwrites the earlier value, so the last one wins.
			if (name.equals(strings[4])) {
		    pobj.setHeader(Header4.parse(children.item(i),depth));
			}
			if (children.item(i).getLocalName().equals(strings[5])) {
		    pobj.setFooter(Footer.parse(children.item(i),depth));
			}
			if (children.item(i).getLocalName().equals(strings[1])) {
		    pobj.setBody(Body.parse(children.item(i),depth));
			}
			if (children.item(i).getLocalName().equals(strings[3])) {
		    pobj.setSummary(Summary.parse(children.item(i),depth));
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
		int chunkLength = 24;
		int pos = -1;
		int key = 33;
		boolean lastBlock = false;
		// Same chunk scheme as ElementContainer but with its own seven masks. It starts with key
		// 33 and length 24, then uses key 60 and length 4 for the second block, and the six
		// results fill strings.
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 109;
					break;
				default:
					mask = 127;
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
			chunkLength = 4;
			pos = -1;
			key = 60;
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
