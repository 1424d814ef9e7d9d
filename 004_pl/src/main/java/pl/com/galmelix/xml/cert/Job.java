package pl.com.galmelix.xml.cert;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Job extends NodeHolder {
	public static String rootTag;
	
	private ArrayList attachments = new ArrayList();
	private ArrayList tasks = new ArrayList();
	
	public ArrayList getTasks() {
		return tasks;
	}

	public SignedProperties[] getTaskArray() {
		SignedProperties[] result = new SignedProperties[tasks.size()];
		return (SignedProperties[])tasks.toArray(result);
	}

	public void setTasks(ArrayList tasks) {
		this.tasks = tasks;
	}
	
	public ArrayList getAttachments() {
		return attachments;
	}
	
	public Attachment[] getAttachmentArray() {
		Attachment[] result = new Attachment[attachments.size()];
		return (Attachment[])attachments.toArray(result);
	}
	
	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	public byte[] encodeXML(String indent, String indentString) {
		XmlWriter w = new XmlWriter(indent, indentString);
		int p = SignedProperties.getFlag();
		w.writeText(StringUtil.replace(Job.strings[2], Job.strings[3], indentString), true);
		w.writePrefixed(rootTag, this.modified);
		
		// with a zero flag each loop stops after one element and the index is carried over
		int i = 0;
		while(true) {
			if(i >= getAttachmentArray().length) {
				i = 0;
				break;
			}
			Attachment a = getAttachmentArray()[i];
			w.writeRawBytes(a.encodeXML(indent+"", indentString));
			i++;
			
			if(p == 0) break;
		}

		while(true) {
			if(i >= getTaskArray().length) {
				w.writeOpenTag(rootTag);
				break;
			}
			w.writeRawBytes(getTaskArray()[i].serialize(indent+"", indentString));
			i++;
			
			if(p == 0) break;
		}

		return w.getOutput();
	}
	
	public static Job parse(Node node) throws XmlException {
		int f = SignedProperties.flagOffset();
		try {
			Job c = new Job();
			c.setNode(node);
			NodeList children = node.getChildNodes();
			
			for(int i = 0; i < children.getLength(); i++) {
				
				String name;
				 
				try {
					name = children.item(i).getLocalName();
				} catch(Exception e) {
					throw wrap(e);
				}
				
				try {
					if(f != 0) {
						// a non-zero flag reads only the first child
						if(name.equals(SignedProperties.tagName)) {
							Attachment a = Attachment.parse(children.item(i)); c.getAttachments().add(a);
						}
						break;
					}
					if(name == null) continue;
					if(name.equals(SignedProperties.tagName)) {
						SignedProperties t = SignedProperties.decode(children.item(i)); c.getTasks().add(t);
					} else if(children.item(i).getLocalName().equals(Attachment.tag)) {
						Attachment a = Attachment.parse(children.item(i)); c.getAttachments().add(a);
					}
				} catch(Exception e) {
					throw wrap(e);
				}
			}
			
			return c;
		} catch(Exception err) {
			throw new XmlException(Job.strings[4]+rootTag+Job.strings[1]);			
		}
	}

	private static Exception wrap(Exception err) {
		return err;
	}

	private static final String[] strings;

	// decodes the string table, chunk by chunk, from two encoded blocks
	static {
		String[] result = new String[5];
		int count = 0;
		int pos = -1;
		int key = 14;
		String source = "";
		int length = "".length();
		char chunkLength = '\u0011';
		boolean lastBlock = false;
		while(true) {
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int h = 0;
			do {
				chars[h] = (char) (chars[h] ^ (key ^ (h%7==0?6:h%7==1?23:h%7==2?28:h%7==3?59:h%7==4?89:h%7==5?126:37)));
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
				chunkLength = '\u000f';
				pos = -1;
				key = 33;
			}
		}
		strings = result;
		rootTag = strings[0];
	}
}
