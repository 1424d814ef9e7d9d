/*
 * Maps an XML element with an optional folder attribute and one or more XadesSignature children to
 * an object, and writes it back out. parse reads the attribute and collects each child whose local
 * name matches a fixed name. It rejects an element that has no such child. serialize writes a
 * header line, then the opening tag with the folder, then each item's own serialized bytes in list
 * order, then the closing tag. All element, attribute and message names come from a string table
 * that the static initializer builds once, and that initializer also sets TAG.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.XadesSignature;

public class ItemGroup extends XmlNodeBase{
	public static final String TAG;
	private String folder="";
	/**
	 * getItems returns this same list and parse appends to it, so any caller that changes the
	 * returned list changes what serialize writes.
	 */
	private ArrayList<XadesSignature> items=new ArrayList<XadesSignature>();

	public ArrayList<XadesSignature> getItems() {
		return items;
	}
	public void setItems(ArrayList<XadesSignature> items) {
		this.items = items;
	}
	public static ItemGroup parse(Node node) throws Exception {
		ItemGroup ret=new ItemGroup();
		ret.setNode(node);
		NamedNodeMap attrs=node.getAttributes();
		Node folderNode=attrs.getNamedItem(strings[7]);
		// The folder attribute is optional; when it is absent, folder keeps its empty-string
		// default rather than becoming null.
		if(folderNode!=null){
			ret.setFolder(attrs.getNamedItem(strings[7]).getNodeValue());
		}
		NodeList children=node.getChildNodes();
		for(int i=0;i<children.getLength();i++){
			String localName=children.item(i).getLocalName();
			// Nodes with a null local name, such as text or comments, are skipped, and children
			// are matched on local name alone, so their namespace is not checked.
			if(localName!=null && localName.equals(strings[2])){
				XadesSignature doc=XadesSignature.parse(children.item(i));
				ret.getItems().add(doc);
			}
		}
		// An element with no matching child is rejected instead of being returned with an empty
		// list.
		if(ret.getItems().size()==0){
			throw new Exception(strings[0]);
		}
		return ret;
	}
	public byte[] serialize(String tabs,String encoding) {
		XmlWriter writer=new XmlWriter(tabs, encoding);
		// Before the header text is written, its placeholder is replaced by the requested
		// encoding.
		String text=StringUtil.replace(strings[1], strings[6], encoding);
		writer.writeText(text,true);
		writer.writeIndented(strings[3]);
		// Because folder defaults to empty, the attribute is written even when parse found none;
		// only setFolder(null) leaves it out.
		if(folder!=null){
			writer.writeAttribute(strings[4], folder);
		}
		writer.writeBlankLine(true);
		if(items.size()>0){
			for(int i=0;i<items.size();i++){
				byte[] b=items.get(i).serialize(tabs+"", encoding);
				writer.writeRawBytes(b);
			}
		}
		writer.writeOpenTag(strings[5]);
		return writer.getOutput();
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}


	private static final String[] strings;
	// decodes the obfuscated string table: two encoded blocks, each with its own key
	static{
		String[] values=new String[8];
		int v=0;
		String key="";
		int divider=key.length();
		int index=-1;
		int step=40;
		int indent=23;
		boolean secondKey=false;
		while(true){
			// index starts at -1, so ++index selects 0. With step 40 the first chunk is chars 0 to
			// 39; index+=step then lands on 40, the char there becomes the next chunk length, and
			// the next ++index steps past it.
			String str=key.substring(++index, index+step);
			char[] suffix=str.toCharArray();
			for(int i=0;i<suffix.length;i++){
				int xorChar;
				switch(i%7){
				case 0:
					xorChar=69;
					break;
				case 1:
					xorChar=11;
					break;
				case 2:
					xorChar=104;
					break;
				case 3:
					xorChar=100;
					break;
				case 4:
					xorChar=27;
					break;
				case 5:
					xorChar=98;
					break;
				default:
					xorChar=28;
					break;
				}
				// Each char is XORed with the block's indent constant and with a second value
				// chosen by the char's position modulo 7.
				suffix[i]=(char)(suffix[i]^indent^xorChar);
			}
			String suffixDecoded=new String(suffix);
			String stringSN=suffixDecoded.intern();
			values[v++]=stringSN;
			if((index+=step)<divider){
				step=key.charAt(index);
			}else if(!secondKey){
				secondKey=true;
				key="";
				divider=key.length();
				step=15;
				index=-1;
				indent=126;
			}else{
				break;
			}
		}
		strings=values;
		TAG=strings[5];
	}

}
