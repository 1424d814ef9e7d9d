/*
 * Converts a signing item element between a DOM node and XML bytes. parseNode reads a reference id
 * attribute and hands each child, by local name, to the SignTask, SigningResult,
 * ReferencedDataObject or DataTimeStampToAttach parser, and encodeXML writes the same parts back
 * in a fixed order. Both paths, and BinaryDataObject's parser, check a static NodeHolder array
 * installed by the static initializer; when it is null, encodeXML skips the id, reference,
 * timestamp and transform, and parseNode reads no child.
 */
package pl.com.galmelix.xml.tasks.sign;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

	public class SigningItemElement extends AbstractSigningItem
{
	public static final String tagName;
	private static final String[] lookupStrings;
	
	static 
	{
		String[] s = new String[9];
		// Installed before the lookup strings are built, so getEnvironment returns this three-slot
		// array once the class is loaded unless setEnvironment replaces it.
		NodeHolder[] environment = new NodeHolder[3];
		int count=0;
		SigningItemElement.setEnvironment(environment);

		// the lookup strings come in two encoded blocks, each with its own seed
		String x = "";
		int accumulator = x.length();
		int i2 = 53;
		int seed = 35;
		boolean lastBlock = false;
		int i = -1;
		for(;;)
		{
			i++;
			String temp = x.substring(i,i+i2);
			char[] z = temp.toCharArray();
			int j=0;
			do
			{
				int key;
				switch(j % 7)
				{
					case 0: key = 110; break;
					case 1: key = 84; break;
					case 2: key = 127; break;
					case 3: key = 48; break;
					case 4: key = 16; break;
					case 5: key = 45; break;
					default: key = 18; break;
				}
				z[j]=(char)(z[j]^(seed^key));
				j++;
			} while(j<z.length);
			s[count++]=new String(z).intern();
			if((i+=i2)<accumulator)
			{
				i2=x.charAt(i);
				continue;
			}
			if(lastBlock)break;
			x = "";
			accumulator = x.length();
			// The second block restarts at index 0 of its own string with a first segment of 13
			// characters and seed 5, and count is not reset, so its strings fill the slots after
			// those of the first block.
			i2 = 13;
			seed = 5;
			i = -1;
			lastBlock = true;
		}
		lookupStrings=s;
		tagName = lookupStrings[8];

	}
	
	public DataTimeStampToAttach getTimeStamp() {
		return this.timeStamp;
	}

	public void setTimeStamp(DataTimeStampToAttach timeStamp) {
		this.timeStamp = timeStamp;
	}

	public ReferencedDataObject getTransform() {
		return this.transform;
	}

	public void setTransform(ReferencedDataObject transform) {
		this.transform = transform;
		
	}

	public String getReferenceId() {
		return this.referenceId;
	}
	
	public void setReferenceId(String refId) {
		this.referenceId = refId;	
	}

	public SignTask getReference() {
		return this.reference;
	}
	
	public void setReference(SignTask reference) {
		this.reference = reference;	
	}
	
	private String referenceId=null;
	private SignTask reference=null;
	private ReferencedDataObject transform=null;
	private DataTimeStampToAttach timeStamp=null;
	
	
	public SigningItemElement (){
			
	}
	
	@Override
	public byte[] encodeXML(String prefix, String rootName) {
		XmlWriter writer = new XmlWriter(prefix,rootName);
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		// The reference id attribute follows this call directly and precedes every nested part,
		// and each part is appended as raw bytes from that child's own encoder using the same
		// prefix and root name.
		writer.writeIndented(lookupStrings[1]);
		if(environment != null)
		{
			if(referenceId != null)
			{
				writer.writeAttribute(lookupStrings[5], referenceId);
			}
			writer.writeBlankLine(modified);
		}
		if(environment != null)
		{
			if(reference != null)
				writer.writeRawBytes(reference.sign(prefix+"", rootName));
		}
		if(environment != null)
		{
			if(timeStamp != null)	
				writer.writeRawBytes(timeStamp.encodeXML(prefix+"",rootName));
			writer.writeRawBytes(transform.serialize(prefix+"",rootName));
		}
		// signingResult and modified are inherited fields, and the signing result is written even
		// when the environment is null.
		if(signingResult != null)
			writer.writeRawBytes(signingResult.encodeXML(prefix+"",rootName));
		
		writer.writeOpenTag(lookupStrings[8]);
		return writer.getOutput();
	}
	

	public static SigningItemElement parseNode (Node root) throws XmlException
	{
		SigningItemElement res = new SigningItemElement();
		res.setNode(root);
		NodeHolder[] environment = SigningItemElement.getEnvironment();
		NamedNodeMap attributes = root.getAttributes();
		Node att = attributes.getNamedItem(lookupStrings[2]);
		if(environment != null)
		{
			if(att != null)
				res.setReferenceId(attributes.getNamedItem(lookupStrings[2]).getNodeValue());
			// With an environment, children are read from root itself, with att reused to hold
			// that node.
			att = root;
		}
		NodeList childs = att.getChildNodes();
		
		
		int i=0;
		while(i<childs.getLength())
		{
			if(environment==null)break;
			String localName = childs.item(i).getLocalName();
			if(localName != null)
			{
				// Every matching child calls its setter, so a later child with the same local name
				// replaces an earlier one, unlike BinaryDataObject, which stops at the first
				// match.
				boolean t = localName.equals(lookupStrings[4]);
				if(t)
					res.setReference(SignTask.parse(childs.item(i)));
				else
				{
					t = childs.item(i).getLocalName().equals(lookupStrings[6]);
					if(t)
						res.setSigningResult(SigningResult.decode(childs.item(i)));
					else
					{
						t = childs.item(i).getLocalName().equals(lookupStrings[7]);
						if(t)
							res.setTransform(ReferencedDataObject.fromNode(childs.item(i)));
						else
						{
							t = childs.item(i).getLocalName().equals(lookupStrings[3]);
							if(t)
								res.setTimeStamp(DataTimeStampToAttach.decode(childs.item(i)));
						}
					}
				}
			}
			i++;
		}
		int len = childs.getLength();
		if(len==0)
			throw new XmlException(lookupStrings[0]);
		return res;
	}
	public static void setEnvironment(NodeHolder[] environments)
	{
		SigningItemElement.environment = environments;
	}
	public static NodeHolder[] getEnvironment()
	{
		return SigningItemElement.environment;
	}
	/**
	 * Declared after the static block without an initializer; an initializer such as = null would
	 * run after that block and discard the array it installs, since static initializers run in
	 * textual order.
	 */
	private static NodeHolder[] environment;
}
