/*
 * Models the properties part of a signing task: a signature format, an optional data-embedding
 * setting and an optional signature directory. encodeXML writes these parts through an XmlWriter
 * in that order. decode fills a new instance from a DOM node's children by matching local names.
 * Element and error names come from a string table that the static initializer builds once.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeSigningTaskProperties extends NodeHolder {
						
			
	/**
	 * Encoded unconditionally by encodeXML, so it must be set before encoding; decode leaves it
	 * null when no matching child exists.
	 */
	private SignatureFormat signatureFormat; 	
	private DataEmbedding	dataEmbedding;			
	private SignatureDirectory	signatureDirectory;		

		
	public static final String elementName;
	static
	{
			// decodes the string table from two encoded blocks of length-prefixed chunks
			int z = 0;
			String[] s = new String[6];
			String data = "";
			int length = data.length();
			// The first chunk has no length prefix, so its length is given here; each later chunk
			// is preceded by one character that holds its length.
			int chunkLength = 18;
			int key = 31;
			int pos = -1;
			boolean lastBlock = false;
			for (;;)
			{
				// pos starts at -1, so the first chunk begins at index 0; later, this step moves
				// pos past the length character.
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				int index = 0;
				do
				{
					int mask;
					// The mask repeats every seven characters, so index 0 and index 7 are XORed
					// with the same value combined with key.
					switch (index % 7)
					{
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 61;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				s[z++] = new String(chars).intern();
				pos += chunkLength;
				// Characters left in the block mean another length-prefixed chunk follows;
				// reaching the end either switches to the second block or, after it, ends the
				// loop.
				if (pos < length)
				{
					chunkLength = data.charAt(pos);
					continue;
				}
				if (lastBlock)
				{
					break;
				}
				lastBlock = true;
				// The second block has its own starting length and key, and pos resets to -1 so
				// the next increment starts it at index 0.
				data = "";
				length = data.length();
				chunkLength = 25;
				key = 76;
				pos = -1;
			}
				strings = s;
			    elementName = MakeSigningTaskProperties.strings[1];
	}

	public DataEmbedding getDataEmbedding() {
		return dataEmbedding;
	}
	public void setDataEmbedding(DataEmbedding _data_embedding) {
		dataEmbedding = _data_embedding;
	}
	public SignatureDirectory getSignatureDirectory() {
		return signatureDirectory;
	}

	public void setSignatureDirectory(SignatureDirectory _signature_directory) {
		signatureDirectory = _signature_directory;
	}

	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	public void setSignatureFormat(SignatureFormat _signature_format) {
		signatureFormat = _signature_format;
	}
	public MakeSigningTaskProperties(){
		signatureFormat = null;
		dataEmbedding = null;
		signatureDirectory = null;
	}
	
	public byte[] encodeXML(String _prefix, String _encoding) 
	{
		XmlWriter x = new XmlWriter(_prefix, _encoding);				
		boolean data_object = DataObject.isDisabled();
		x.writePrefixed(strings[4], modified);
		x.writeRawBytes(signatureFormat.encodeXML(_prefix +"", _encoding));
		// The embedding part is written only when it is set and DataObject does not report
		// disabled; the directory part depends only on being set.
		if(null!=dataEmbedding && !data_object)
		{
			x.writeRawBytes(dataEmbedding.encodeXML(_prefix +"", _encoding));
		}		
		if(null!=signatureDirectory){
			x.writeRawBytes(signatureDirectory.encodeXML(_prefix +"", _encoding));
		}
		x.writeOpenTag(strings[1]);		
		return x.getOutput();
	}



	public static MakeSigningTaskProperties decode(Node node) throws XmlException {		
		MakeSigningTaskProperties content = new 
		MakeSigningTaskProperties();
		// This checks isEnabled rather than isDisabled; when it is false, the loop stops at once
		// and no part is read.
		boolean enabled1 = DataObject.isEnabled();
		content.setNode(node);
		NodeList _children = node.getChildNodes();		
		
		NodeList _list = _children;		
		for(int i=0 ; i< _children.getLength(); ++i)
		{	
			if(!enabled1) break;
			String _local_name = _list.item(i).getLocalName();
			// Children without a local name, such as text nodes, are skipped; a later child with
			// the same name overwrites the earlier setting.
			if(_local_name == null)
				continue; 
			_local_name = _children.item(i).getLocalName();
			if(_local_name.equals(strings[5]))
			content.setSignatureFormat(SignatureFormat.decode(_children.item(i)));
			else
				if(_children.item(i).getLocalName().equals(strings[3]))
				{					
					content.setDataEmbedding(DataEmbedding.decode(_children.item(i)));				
				}else
					if(_children.item(i).getLocalName().equals(strings[0]))
					{					
						content.setSignatureDirectory(SignatureDirectory.decode(_children.item(i)));					
					}
		}
		NodeList _list2 = _children;		
		
		// Fails only for a node with no children; a node whose children match no name still
		// returns an instance with all three parts null.
		if(_list2.getLength() == 0)
			throw new XmlException(strings[2]);
		return content;
	}


	
	private static final String[] strings;
	
	
	
}
