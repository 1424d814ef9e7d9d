package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends XmlNodeBase {
	private ArrayList<Link> entries=new ArrayList<Link>();
	
	private ArrayList<Request> groups=new ArrayList<Request>();
	public static String elementName;


	public Link[] getEntries() {
		Link[] ret=new Link[entries.size()];
		return entries.toArray(ret);
	}

	public void setEntries(ArrayList<Link> entries) {
		this.entries = entries;
	}
	public Request[] getGroups() {
		Request[] ret=new Request[groups.size()];
		return groups.toArray(ret);
	}

	public void addGroup(Request r) {
		groups.add(r);
	}
	public void addEntry(Link l) {
		entries.add(l);
	}

	public byte[] serialize(String nimport, String encoding) {
		XmlNodeBase[] registry=Envelope.getRegistry();
		XmlWriter out = new XmlWriter(nimport, encoding);
		    if (registry == null) {
		      // without a registry only the first group is written, with no enclosing element
		      Request[] groups = getGroups();
		      if (groups.length > 0)
		        out.writeRawBytes(groups[0].serialize(nimport+"", encoding));
		      else
		        out.writeOpenTag(elementName);
		      return out.getOutput();
		    }
		    if (entries.size() > 0) {
		      out.writePrefixed(elementName,valid);
		 
		      for (int i = 0; i < getEntries().length; i++)
		        out.writeRawBytes(getEntries()[i].toBytes(nimport+"", encoding));
		      Request[] groups = getGroups();
		      for (int i = 0; i < groups.length; i++)
		        out.writeRawBytes(groups[i].serialize(nimport+"", encoding));
		      out.writeOpenTag(elementName);
		    }    else if (groups.size() > 0) {
		      out.writePrefixed(elementName,valid);
		     
		      for (int i = 0; i < getGroups().length; i++)
		        out.writeRawBytes(getGroups()[i].serialize(nimport+"", encoding));
		      out.writeOpenTag(elementName);
		    }
		 
		    return out.getOutput();
	}

	public static Section parse(Node data) throws XmlException {
		XmlNodeBase[] registry=Envelope.getRegistry();
		try {
		      Section ret = new Section();
		      ret.setNode(data);
		      NodeList n = data.getChildNodes();
		      if (registry == null) {
		        // without a registry only the first child is read, and an entry there is parsed as a group
		        if (n.getLength() > 0 && n.item(0).getLocalName().equals(Link.tagName))
		          ret.addGroup(Request.parse(n.item(0)));
		        return ret;
		      }
		 
		      for (int i = 0; i < n.getLength(); i++) {
		        if (n.item(i).getLocalName() == null)
		          continue;
		 
		        if (n.item(i).getLocalName().equals(Link.tagName))
		          ret.entries.add(Link.parse(n.item(i)));
		        else if (n.item(i).getLocalName().equals(Request.prefix))
		          ret.addGroup(Request.parse(n.item(i)));
		      }
		 
		      return ret;
		    } catch (Exception e) {
		        throw new XmlException(strings[1]+elementName+strings[0]);
		      }
    }

	private static final String [] strings;
	// decodes the packed string constants
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0005';
		int position = -1;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 20;
					break;
				case 4:
					key = 47;
					break;
				case 5:
					key = 39;
					break;
				default:
					key = 41;
					break;
				}
				chars[j] = (char) (chars[j] ^ (102 ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			strings = decoded;
			elementName = strings[2];
			break;
		}
	}


	
}
