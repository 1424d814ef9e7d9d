/*
 * Holds issuer, serial number and subject strings for a signing certificate, filled either from a
 * KeyCertInfo or by parse from a DOM element, and written out by encrypt through an XmlWriter.
 * Which element names an object reads and writes depends on its constructor, since each
 * constructor loads issuerTag, subjectTag and serialTag from different slots of the shared
 * tagNames array set up by the static initializer. encrypt places the issuer value under
 * subjectTag and the subject value under issuerTag, and parse reverses that pairing, so the two
 * match up when both sides use the same constructor's tags.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class SignatureSettings
{
	private String issuer;
	private String serial;
	private String subject;

//********************************************************************************************
//	Property Get / Set
//********************************************************************************************

	public String getIssuer()
	{
		return issuer;
	}

	public void setIssuer(String issuer)
	{
		this.issuer = issuer;
	}

	public String getSerial()
	{
		return serial;
	}

	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

//********************************************************************************************
//	Encodes/Parsing methods
//********************************************************************************************

	// encodes the settings as XML data
	public byte[] encrypt(String keyGuid) throws Exception
	{
		// keyGuid is passed to the writer with an empty first argument; the outer element is
		// written with tagNames[3], and the output is finished at the end with tag, which is
		// tagNames[0].
		XmlWriter writer = new XmlWriter("", keyGuid);
		writer.writeLine(tagNames[3], true);

		// Null fields are left out entirely, so an object with no values set yields only the outer
		// element.
		if (this.issuer != null) {
			writer.writeLine(subjectTag, false);
			writer.writeEscaped(this.issuer);
			writer.writeStatement(subjectTag);
		}

		if (this.serial != null) {
			writer.writeLine(serialTag, false);
			writer.writeEscaped(this.serial);
			writer.writeStatement(serialTag);
		}
		
		if (this.subject != null) {
			writer.writeLine(issuerTag, false);
			writer.writeEscaped(this.subject);
			writer.writeStatement(issuerTag);
		}
		
		writer.writeStatement(tag);
		return writer.toByteArray();
	}

	// parses object from XML data
	public static SignatureSettings parse(Node node) throws XmlException
	{
		SignatureSettings result = new SignatureSettings();

		// Elements
		NodeList al = node.getChildNodes();

		// A repeated child name overwrites the earlier value, so the last occurrence wins; each
		// matched element needs a child node, because its first child's value is read directly.
		for (int i=0; i < al.getLength(); i++)
		{
			String nodeName = al.item(i).getLocalName();
			if (nodeName == null)
				continue;

			// Subject
			if (nodeName.equals(result.issuerTag))
				result.setSubject(XmlSerializer.passThrough(al.item(i).getChildNodes().item(0).getNodeValue()));

			// Serial
			if (al.item(i).getLocalName().equals(result.serialTag))
				result.setSerial(XmlSerializer.passThrough(al.item(i).getChildNodes().item(0).getNodeValue()));
			
			// Issuer
			if (al.item(i).getLocalName().equals(result.subjectTag))
				result.setIssuer(XmlSerializer.passThrough(al.item(i).getChildNodes().item(0).getNodeValue()));
		}
		
		return result;
	}

//********************************************************************************************
//	Construction
//********************************************************************************************

	// default constructor
	public SignatureSettings() {
		// parse relies on these three slots, so changing them changes which child elements are
		// recognized.
		this.issuerTag = tagNames[6];
		this.subjectTag = tagNames[2];
		this.serialTag = tagNames[1];
		this.subject = null;
		this.issuer = null;
		this.serial = null;
	}
	
	// creates the settings from the key certificate info
	public SignatureSettings(KeyCertInfo kinfo) {
		this.issuerTag = tagNames[5];
		this.subjectTag = tagNames[7];
		this.serialTag = tagNames[4];
		this.subject = null;
		this.issuer = null;
		this.serial = null;
		// Values come from the certificate info, and this instance uses tag slots 5, 7 and 4
		// rather than the default constructor's 6, 2 and 1.
		this.setIssuer(kinfo.getBasicIssuer());
		this.setSubject(kinfo.getBasicSubject());
		this.setSerial(kinfo.getSerial());
	}

//********************************************************************************************
//	Processing parameters
//********************************************************************************************

	// tag of the subject element
	private String issuerTag;
	// Serial tag
	private String serialTag;
	// tag of the issuer element
	private String subjectTag;

//********************************************************************************************
//********************************************************************************************

	// XML tag for whole entry
	public static final String tag;
	// XML tags 
	private static final String [] tagNames;

	//********************************************************************************************
	// DO NOT DELETE OR CHANGE LINES BELOW

	static {
		String [] cvt = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 14;
		int offset = -1;
		int seed = 82;
		// Eight names come from two packed parts, decoded the same way but with different seeds
		// and starting chunk lengths; cvt is sized for exactly that total.
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] ch = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do
			{
				ch[i]^=seed;
				switch (i % 7) {
				case 0: ch[i]^=72; break;
				case 1: ch[i]^=99; break;
				case 2: ch[i]^=13; break;
				case 3: ch[i]^=25; break;
				case 4: ch[i]^=79; break;
				case 5: ch[i]^=44; break;
				default: ch[i]^=34; break;
				}
				i++;
			} while (i < ch.length);
			cvt[count++] = new String(ch).intern();
			offset += chunkLength;
			// Within a part, the character right after a chunk gives the next chunk's length, and
			// the loop's offset++ then skips that character.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// When the first part runs out, the loop switches to the second; when the second runs
			// out, the loop ends.
			if (secondPart) break;
			// continue with the second packed part
			packed = "";
			packedLength = packed.length();
			chunkLength = 7;
			offset = -1;
			seed = 103;
			secondPart = true;
		}
		tagNames = cvt;
		tag = tagNames[0];
	}
	// DO NOT DELETE OR CHANGE LINES ABOVE
	//********************************************************************************************

} // end of class SignatureSettings
