package pl.com.galmelix.xml.cert;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class Event extends NodeHolder {
	private static Exception wrap(Exception err) {
		return err;
	}

	private static final String[] strings;

	// decodes the string table, chunk by chunk, from two encoded blocks
	static {
		String[] result = new String[6];
		int count = 0;
		int pos = -1;
		int key = 84;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0003';
		boolean lastBlock = false;
		while(true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int h = 0;
			do {
				chars[h] = (char) (chars[h] ^ (key ^ (h%7==0?26:h%7==1?97:h%7==2?110:h%7==3?125:h%7==4?72:h%7==5?75:109)));
				h++;
			} while(h < chars.length);
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < length) {
				chunkLength = source.charAt(pos);
			} else if(lastBlock) {
				break;
			} else {
				lastBlock = true;
				source = "";
				length = "".length();
				chunkLength = '\u0007';
				pos = -1;
				key = 115;
			}
		}
		strings = result;
		tag = Event.strings[1];
	}

	public static String tag;
	
	private GMTTime time = null;
	private CertificateInfo2 schedule = null;
	private URI location = null;

	public GMTTime getTime() {
		return time;
	}

	public void setTime(GMTTime time) {
		this.time = time;
	}

	public CertificateInfo2 getSchedule() {
		return schedule;
	}

	public void setSchedule(CertificateInfo2 schedule) {
		this.schedule = schedule;
	}

	public URI getLocation() {
		return location;
	}

	public void setLocation(URI location) {
		this.location = location;
	}

	public byte[] encodeXML(String indent, String indentString) {
		XmlWriter w = new XmlWriter(indent, indentString);
		int f = SignedProperties.flagOffset();
		w.writeIndented(tag);
		// a non-zero flag leaves only the start tag
		if(f != 0) {
			return w.getOutput();
		}
		if(this.location != null) {
			w.writeAttribute(Event.strings[3], location.toASCIIString());
		}
		w.writeBlankLine(this.modified);

		w.writeRawBytes(time.encodeXML(indent+"", indentString));
		w.writeRawBytes(schedule.encodeXML(indent+"", indentString));

		w.writeOpenTag(tag);
		return w.getOutput();
	}
	
	public static Event parse(Node node) throws XmlException {
		int f = SignedProperties.flagOffset();
		try {
			Event c = new Event();
			c.setNode(node);
			NamedNodeMap attr = node.getAttributes();
			Node location = attr.getNamedItem(Event.strings[0]);
			
			try {
				if(f == 0 && location != null)
					c.setLocation(new URI(attr.getNamedItem(Event.strings[3]).getNodeValue()));
			} catch (Exception err) {
				throw wrap(err);
			}
			
			// with a non-zero flag the children are taken from the attribute node
			NodeList children = (f == 0) ? node.getChildNodes() : location.getChildNodes();
			
			for (int i = 0; i < children.getLength(); i++) {
				
				String name;
				
				try {
					name = children.item(i).getLocalName();
				} catch (Exception e) {
					throw wrap(e);
				}
				
				try {
					if(f != 0) {
						// a non-zero flag reads only the first child
						if(name.equals(strings[4])) {
							CertificateInfo2 ci = CertificateInfo2.decode(children.item(i)); c.setSchedule(ci);
						}
						break;
					}
					if(name == null) continue;
					if(name.equals(strings[4])) {
						GMTTime gmt = GMTTime.decode(children.item(i));c.setTime(gmt);						
					} else if(children.item(i).getLocalName().equals(CertificateInfo2.rootName)) {
						CertificateInfo2 ci = CertificateInfo2.decode(children.item(i)); c.setSchedule(ci);
					}
				} catch(Exception e) {
					throw wrap(e);
				}
			}
			
			return c;
		} catch(Exception err) {
			throw new XmlException(strings[2]+tag+strings[5]);
		}
	}

}
