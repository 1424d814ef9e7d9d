/*
 * Maps an XML element to an object and back; the element has an optional base attribute, a
 * CanonicalizationMethod, a SignatureMethod and a list of Channel resources. parse walks the
 * children by local name. It resolves each channel URI against the dependencies folder from the
 * Settings singleton when one is configured. serialize writes a prefixed opening tag, then the
 * header bytes, then the footer bytes, then each channel's encoded bytes in list order, and closes
 * with the prefixed TAG name. Names come from a string table that the static initializer builds.
 */
package pl.com.galmelix.xml.elements3;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.SignatureMethod;

public class Project extends XmlNodeBase{
	public static final String TAG;
	/**
	 * This is null by default, so serialize leaves out the attribute unless parse or setBase has
	 * supplied a value.
	 */
	private String base=null;
	private CanonicalizationMethod header=null;
	private SignatureMethod footer =null;
	/**
	 * The getter returns this same list, so changes made by callers show up in serialize and in
	 * getResourceArray.
	 */
	private ArrayList<Channel> resources=new ArrayList<Channel>();

	public CanonicalizationMethod getHeader() {
		return header;
	}
	public void setHeader(CanonicalizationMethod header) {
		this.header = header;
	}
	public String getBase() {
		return base;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public ArrayList<Channel> getResources() {
		return resources;
	}
	public Channel[] getResourceArray(){
		// The list is copied into an array of exactly the right size; that array is a snapshot,
		// and later changes to the list do not reach it.
		Channel[] resources=new Channel[this.resources.size()];
		return this.resources.toArray(resources);
	}
	public void setResources(ArrayList<Channel> resources) {
		this.resources = resources;
	}
	
	

	public SignatureMethod getFooter() {
		return footer;
	}
	public void setFooter(SignatureMethod footer) {
		this.footer = footer;
	}
	public byte[] serialize(String tabs,String encoding) {
		XmlWriter writer=new XmlWriter(tabs, encoding);
		// Defaults.getPrefix() is placed before both the opening and the closing element name.
		String text=Defaults.getPrefix()+strings[6];
		writer.writeIndented(text);
		if(this.base!=null){
			writer.writeAttribute(strings[5], this.base);
		}
		writer.writeBlankLine(valid);
		// header and footer must be set before serializing; if either is null, a
		// NullPointerException is thrown here.
		byte[] b=this.header.serialize(tabs+"", encoding);
		writer.writeRawBytes(b);
		b=this.footer.serialize(tabs+"", encoding);
		writer.writeRawBytes(b);
		for(int i=0;i<this.resources.size();i++){
			// Channels are written through encode, not serialize, in the order they were inserted.
			b=this.resources.get(i).encode(tabs+"", encoding);
			writer.writeRawBytes(b);
		}
		writer.writeOpenTag(Defaults.getPrefix()+strings[0]);
		return writer.getOutput();
	}
	public static Project parse(Node node) throws Exception {
		Project project=new Project();
		project.setNode(node);
		NamedNodeMap attrs=node.getAttributes();
		Node baseNode=attrs.getNamedItem(strings[7]);
		if(baseNode!=null){
			project.setBase(attrs.getNamedItem(strings[5]).getNodeValue());
		}
		URI base=null;
		// Settings.getInstance() may return null; in that case base stays null and no channel URI
		// is rewritten.
		Settings settings=Settings.getInstance();
		if(settings!=null){
			base=settings.getDocumentDependenciesFolder();
		}
		NodeList children=node.getChildNodes();
		for(int i=0;i<children.getLength();i++){
			String localName=children.item(i).getLocalName();
			if(localName==null){
				continue;
			}
			if(localName.equals(strings[2])){
				Channel chan=Channel.parse(children.item(i));
				URI uri=chan.getUri();
				// relative resource paths are resolved against the dependencies folder
				if(base!=null && uri!=null && !uri.toString().equals("") && !uri.toString().startsWith("") && !new File(uri.toString()).isAbsolute()){
					try {
						// The new URI is a plain string join of base and the channel URI, so any
						// separator must already end base's string form; a malformed result is
						// rethrown as XmlException.
						uri=new URI(base.toString()+""+uri.toString());
						chan.setUri(uri);
					} catch (URISyntaxException e) {
						throw new XmlException(e.getMessage(),e);
					}
				}
				// Every matching channel is appended, whether or not its URI was rewritten.
				project.resources.add(chan);
			}
			// Header and footer are replaced each time a matching child appears, so with
			// duplicates the last one is kept. If none appears they stay null, and serialize will
			// then fail.
			if(children.item(i).getLocalName().equals(strings[1])){
				CanonicalizationMethod fv=CanonicalizationMethod.parse(children.item(i));
				project.setHeader(fv);
			}
			if(children.item(i).getLocalName().equals(strings[3])){
				SignatureMethod fv=SignatureMethod.parse(children.item(i));
				project.setFooter(fv);
			}
		}
		// Only a node with no child nodes at all is rejected. Whitespace text alone passes, and a
		// missing header, footer or channel is not checked.
		if(children.getLength()==0){
			throw new XmlException(strings[4]);
		}
		return project;
	}

	private static final String[] strings;
	// decodes the obfuscated string table: two encoded blocks, each with its own key
	static {
		String[] values = new String[8];
		int v = 0;
		String key = "";
		int divider = key.length();
		int index = -1;
		int step = 10;
		int indent = 44;
		boolean secondKey = false;
		while (true) {
			// ++index runs before index+step is evaluated, so the first chunk starts at 0. With
			// step 10 it covers chars 0 to 9; index+=step then reaches 10, and the char there sets
			// the next chunk length.
			String str = key.substring(++index, index + step);
			char[] suffix = str.toCharArray();
			for (int i = 0; i < suffix.length; i++) {
				int xorChar;
				switch (i % 7) {
				case 0:
					xorChar = 50;
					break;
				case 1:
					xorChar = 110;
					break;
				case 2:
					xorChar = 21;
					break;
				case 3:
					xorChar = 53;
					break;
				case 4:
					xorChar = 28;
					break;
				case 5:
					xorChar = 115;
					break;
				default:
					xorChar = 32;
					break;
				}

				// Each char is XORed with indent and with a value that cycles through seven
				// constants by position.
				suffix[i] = (char) (suffix[i] ^ indent ^ xorChar);
			}

			String suffixDecoded = new String(suffix);
			String stringSN = suffixDecoded.intern();
			values[v++] = stringSN;
			if ((index += step) < divider) {
				step = key.charAt(index);
			} else if (!secondKey) {
				secondKey = true;
				key = "";
				divider = key.length();
				// For the second block the first chunk length stays 10 while indent changes from
				// 44 to 8.
				step = 10;
				index = -1;
				indent = 8;
			} else {
				break;
			}
		}
		strings = values;
		// TAG is the first entry and is also the closing element name that serialize writes after
		// the prefix.
		TAG = strings[0];
	}

}
