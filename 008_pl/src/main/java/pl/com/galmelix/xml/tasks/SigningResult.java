/*
 * Parses a signing-result XML element into a SigningResult and writes one back, using element
 * names that the static block rebuilds from packed strings when the class loads. decode first
 * reads shared data through readFrom, then sends each child element to the parser chosen by its
 * local name. encodeXML passes one of those names to the inherited encoder.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.binding.CertificateParser;

public class SigningResult extends AbstractResultType
{
	/**
	 * Filled only by the static block; the fixed indices used in decode and encodeXML depend on
	 * the order of the packed parts.
	 */
	private final static String[] ELEMENT_NAMES;
	public static final String TAG_NAME;

	// Key byte mixed with the salt for each character position
	private static int keyAt(int position)
	{
		// The key repeats every seven positions, so position 8 uses the same key as position 1,
		// which is 45.
		switch(position % 7)
		{
			case 0: return 112;
			case 1: return 45;
			case 2: return 24;
			case 3: return 47;
			case 4: return 90;
			case 5: return 111;
			default: return 90;
		}
	}

	/**
	 * Each char is XORed with salt ^ keyAt(i); with salt 70 at position 1 that mask is 70 ^ 45 =
	 * 107. The do-while touches chars[0] before testing, so part must not be empty.
	 */
	private static String decodeName(String part, int salt)
	{
		char[] chars = part.toCharArray();
		int i = 0;
		do
		{
			chars[i] = (char)(chars[i] ^ (salt ^ keyAt(i)));
			i++;
		}
		while(i < chars.length);
		return new String(chars).intern();
	}

	static
	{
		// Element names are stored as length-prefixed encoded parts in two packed strings
		final String[] names = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 15;
		int index = -1;
		int salt = 70;
		boolean lastPacked = false;
		while(true)
		{
			// Steps past the length char read after the previous part; the first part has no
			// length char, which is why index starts at -1.
			index++;
			names[count++] = decodeName(packed.substring(index, index + partLength), salt);
			index += partLength;
			if(index < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			// Once the second string is used up, the loop stops; otherwise it moves to that string
			// with its own first length and salt.
			if(lastPacked)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = 42;
			index = -1;
			salt = 80;
			lastPacked = true;
		}
		ELEMENT_NAMES = names;
		TAG_NAME = ELEMENT_NAMES[7];
	}
	
	public byte[] encodeXML(String contextId, String contextOutId)
	{
		return encodeXML(ELEMENT_NAMES[9], contextId, contextOutId);
	}
	
	public static SigningResult decode(Node node) throws XmlException
	{
		final SigningResult signingResult = new SigningResult();
		signingResult.readFrom(node);
		
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			// Text and other nodes with no local name are skipped; a later child with the same
			// name replaces the value set by an earlier one.
			if(children.item(i).getLocalName() == null)
				continue;
			if(children.item(i).getLocalName().equals(ELEMENT_NAMES[3]))
				signingResult.setResult(Result.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[1]))
				signingResult.setDescription(Description.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[5]))
				signingResult.setSigningCertificate(SigningCertificate.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[2]))
				signingResult.setDigestAlgorithm(DigestAlgorithm.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[0]))
				signingResult.setSignatureAlgorithm(SignatureAlgorithm.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[4]))
				signingResult.setTimeStampingCertificate(TimeStampingCertificate.decode(children.item(i)));
			else if(children.item(i).getLocalName().equals(ELEMENT_NAMES[6]))
				signingResult.setDataTimeStampingCertificate(CertificateParser.parse(children.item(i)));
		}		
		// Throws only when there are no child nodes at all, so a node holding just whitespace text
		// still returns.
		if(children.getLength() == 0)
			throw new XmlException(ELEMENT_NAMES[8]);
		return signingResult;
	}
}
