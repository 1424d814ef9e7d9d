/*
 * Models a signing-task XML element as one properties part, an ordered list of data-to-sign items
 * and optional attachments. encodeXML serialises these parts through an XmlWriter by appending
 * each part's own encoded bytes in turn. decode rebuilds the same structure from a DOM node by
 * matching child local names. Element and error names come from the string table that the static
 * initializer builds, so it is ready before any method runs.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeSigningTask extends NodeHolder{


	
	private MakeSigningTaskProperties properties;
	/**
	 * Raw list of DataToSign items in document order; getDataToSignList returns this field itself,
	 * so decode and callers add to the same list that encodeXML later reads.
	 */
	private ArrayList dataToSignList;
	private Attachments attachments;

	static
	{
			// decodes the string table from two encoded blocks of length-prefixed chunks
			int _i = 0;
			String _s[] = new String[6];
			String s = "";
			int length = s.length();
			int chunkLength = 44;
			int key = 126;
			int pos = -1;
			boolean lastBlock = false;
			for (;;)
			{
				// pos starts at -1, so the first chunk begins at index 0; for later chunks pos
				// sits on the length character and this step moves past it.
				pos++;
				char[] _temp = s.substring(pos, pos + chunkLength).toCharArray();
				int i = 0;
				do
				{
					int mask;
					// Each character is XORed with key combined with one of seven masks picked by
					// its position modulo 7, so positions 0, 7 and 14 share a mask.
					switch (i % 7)
					{
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 1;
						break;
					}
					_temp[i] = (char) (_temp[i] ^ (key ^ mask));
					i++;
				} while (i < _temp.length);
				_s[_i++] = new String(_temp).intern();
				pos += chunkLength;
				// While the block has characters left, the character at pos holds the next chunk's
				// length; otherwise the second block is loaded with its own first length and key,
				// and the loop ends after that block.
				if (pos < length)
				{
					chunkLength = s.charAt(pos);
					continue;
				}
				if (lastBlock)
				{
					break;
				}
				lastBlock = true;
				s = "";
				length = s.length();
				chunkLength = 15;
				key = 42;
				pos = -1;
			}
			strings = _s;
		    elementName = MakeSigningTask.strings[3];
	}

	public ArrayList getDataToSignList() {
		return dataToSignList;
	}

	
	public MakeSigningTaskProperties getMakeSigningTaskProperties() {
		return properties;
	}

	public void setMakeSigningTaskProperties(MakeSigningTaskProperties _make_signing_task_properties) {
		properties = _make_signing_task_properties;
	}

	
	public MakeSigningTask(){
		properties = null;
		attachments = null;
		dataToSignList = new ArrayList();		
	}
	
	
	/**
	 * Passing an array already sized to the list lets toArray fill it in place: three items give
	 * an array of length 3, and an empty list gives length 0.
	 */
	public DataToSign[] getDataToSigns()
	{
		DataToSign[] _data_to_sign = new DataToSign[dataToSignList.size()];	
		
        return (DataToSign[])dataToSignList.toArray(_data_to_sign);
	}
	
	public Attachments getAttachments(){
		return attachments;
	}
	
	
	public void setAttachments(Attachments _attachments) {
		attachments = _attachments;
	}
	

	/**
	 * Output order is the prefixed element with the inherited modified value, then properties,
	 * each data item, attachments when set, and last the element-name tag; properties is encoded
	 * unconditionally, so it must be set first.
	 */
	public byte[] encodeXML(String _prefix, String _encoding) 
	{
		XmlWriter x = new XmlWriter(_prefix, _encoding);				
		x.writePrefixed(strings[4], modified);		
		x.writeRawBytes(properties.encodeXML(_prefix +"", _encoding));		
		// When DataObject reports disabled, the loop returns right after the first data item,
		// leaving out later items, attachments and the final tag; an empty list falls through to
		// the normal ending.
		boolean data_object = DataObject.isDisabled();
		DataToSign[] _list = getDataToSigns();
		for(int i=0;i<_list.length;++i)
		{
			x.writeRawBytes(_list[i].encodeXML(_prefix +"", _encoding));			
			if ( data_object	)
			{
				return x.getOutput();			
			}else 
			if(!data_object)
			{
				continue;
			}
		}
		if(null!=attachments)
		{
			x.writeRawBytes(attachments.encodeXML(_prefix +"", _encoding));
		}
				
		x.writeOpenTag(strings[3]);		
		return x.getOutput();
	}

	public static MakeSigningTask decode(Node node) throws XmlException {
		
		// When DataObject reports disabled, the loop stops before reading any child, so the result
		// holds only the node.
		boolean disabled = DataObject.isDisabled();
		MakeSigningTask content = new MakeSigningTask();
		content.setNode(node);
		NodeList _children = node.getChildNodes();				
		NodeList _list = _children;
		for(int i=0 ; i< _children.getLength(); ++i){		
			if(disabled) break;
			String _local_name = _list.item(i).getLocalName();
			// Non-element children such as text have no local name and are skipped; a repeated
			// properties or attachments child replaces the earlier one, while each data child is
			// appended.
			if(_local_name != null)
			{
				_local_name = _list.item(i).getLocalName();
				if(_local_name.equals(strings[2]))
					content.setMakeSigningTaskProperties(		MakeSigningTaskProperties.decode(_list.item(i)));
					else
					if(_children.item(i).getLocalName().equals(strings[5]))
						content.getDataToSignList().add(		DataToSign.decode(_children.item(i)));
					else 
					if (_children.item(i).getLocalName().equals(strings[1]))
						content.setAttachments(	Attachments.decode(_children.item(i)));
			}
		}
		NodeList _list2 = _children;
		// The error depends only on the node having no children at all, so a node holding only
		// whitespace text passes and yields empty content.
		if(_list2.getLength() == 0)
		{
    		throw new XmlException(strings[0]);
 	    }
		return content;
	}

	
	private static final String[] strings;
	
	public static final String elementName;
}
