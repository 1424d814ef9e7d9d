/*
 * Holds the issuer, serial number and subject of an X.509 certificate and converts them to and
 * from XML. Each instance carries its own three element tags, which its constructor picks from a
 * shared decoded string table, so an instance built from a KeyCertInfo uses different table
 * entries than an empty one. parse fills an empty instance from the child elements that match its
 * tags, and toBytes writes only the fields that are set. The static block fills STRINGS before any
 * constructor reads from it.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Settings of x509 certificate
 */
public class CertificateSettings
{
	
	/**
	 * XML tag of element enclosing certificate information fields.
	 */
	public final static String ROOT_TAG;

	/**
	 * XML tag of element that holds subject of certificate.
	 */
	private String subjectTag;
	
	/**
	 * XML tag of element that holds issuer of certificate.
	 */
	private String issuerTag;
	
	/**
	 * XML tag of element that holds serial number of certificate.
	 */
	private String serialTag;
	
	/**
	 * All three values start as null; toBytes skips any that stay null, and parse leaves a value
	 * unset when its element is absent.
	 */
	private String subject = null;
	private String issuer = null;
	private String serial = null;
	private static final String[] STRINGS;
	// Decodes the string table: length-prefixed chunks of two encoded blocks.
	static{
	String[] stack = new String[8];
	int count = 0;
	String data = "";
	int size = data.length();
	// hash holds the length of the next chunk: six for the first chunk, then the character stored
	// just before each later chunk.
	char hash = 6;
	int end = -1;
	// Each chunk is XORed with key combined with a seven-value cycle; the second block uses its
	// own key, which is set when the first block runs out.
	int key = 77;
	boolean second = false;

	while (true)
	{
		end++;
		char[] buffer = data.substring(end, end + hash).toCharArray();
		int ip = 0;

		do
		{
			int k;

			switch (ip % 7)
			{
			case 0:
				k = 108;
				break;

			case 1:
				k = 43;
				break;

			case 2:
				k = 110;
				break;

			case 3:
				k = 68;
				break;

			case 4:
				k = 89;
				break;

			case 5:
				k = 13;
				break;

			default:
				k = 123;
				break;
			}

			buffer[ip] ^= key ^ k;
			ip++;
		}
		while (ip < buffer.length);

		// Chunks from both blocks are stored in order in one eight-slot table, so the indexes used
		// below depend on that order.
		stack[count++] = new String(buffer).intern();

		if ((end += hash) < size)
		{
			hash = data.charAt(end);
			continue;
		}

		// second shows that the second block is already being read, so when it runs out the loop
		// ends instead of starting another block.
		if (second)
			break;

		second = true;
		data = "";
		size = data.length();
		hash = 6;
		end = -1;
		key = 87;
	}

	STRINGS = stack;
	ROOT_TAG = STRINGS[7];
	}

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
	
	/**
	 * Starts an enclosing element with the given prefix, then writes one element for each set
	 * field, in the order issuer, serial, subject, each with this instance's own tag, and finishes
	 * with ROOT_TAG.
	 */
	public byte[] toBytes(String prefix) throws Exception {
        XmlWriter w = new XmlWriter("", prefix);
        w.writePrefixed(STRINGS[2], true);
        if (issuer != null){
            w.writePrefixed(issuerTag, false);
            w.write(issuer);
            w.writeOpenTag(issuerTag);
        }
        if (serial != null){
            w.writePrefixed(serialTag, false);
            w.write(serial);
            w.writeOpenTag(serialTag);
        }
        if (subject != null){
            w.writePrefixed(subjectTag, false);
            w.write(subject);
            w.writeOpenTag(subjectTag);
        }
        w.writeOpenTag(ROOT_TAG);
        return w.getOutput();
    }

	public CertificateSettings()
	{
		// parse always builds its result with this constructor, so these are the only tags it
		// matches.
		subjectTag = STRINGS[5];
		issuerTag = STRINGS[1];
		serialTag = STRINGS[6];
	}

	/**
	 * Constructs certificate details for given <i>certInfo</i>.
	 * 
	 * @param certInfo
	 *            x509 certificate.
	 */
	public CertificateSettings(KeyCertInfo certInfo)
	{
		// certificate-derived settings use their own set of tags
		subjectTag = STRINGS[4];
		issuerTag = STRINGS[3];
		serialTag = STRINGS[0];
		// The values are copied straight from certInfo, so a null certInfo throws here.
		setIssuer(certInfo.getBasicIssuer());
		setSubject(certInfo.getBasicSubject());
		setSerial(certInfo.getSerial());
	}

	/**
	 * Compares each child element's local name with the tags of the no-argument constructor. Each
	 * matching element must have at least one child node, whose value becomes the field, and a
	 * repeated element overwrites the earlier value.
	 */
	public static CertificateSettings parse(Node root) throws XmlException
	{
		CertificateSettings result = new CertificateSettings();
		NodeList l = root.getChildNodes();

		for (int i = 0; i < l.getLength(); i++)
		{
			// skip nodes without a local name, e.g. text
			if (l.item(i).getLocalName() == null)
				continue;

			if (l.item(i).getLocalName().equals(result.subjectTag))
				result.setSubject(DomSerializer.identity(l.item(i)
						.getChildNodes().item(0).getNodeValue()));
			
			if (l.item(i).getLocalName().equals(result.serialTag))
				result.setSerial(DomSerializer.identity(l.item(i)
						.getChildNodes().item(0).getNodeValue()));

			if (l.item(i).getLocalName().equals(result.issuerTag))
				result.setIssuer(DomSerializer.identity(l.item(i)
						.getChildNodes().item(0).getNodeValue()));
			
		}

		return result;
	}
}
