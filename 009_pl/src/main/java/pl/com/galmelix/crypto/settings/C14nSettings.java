/*
 * Holds a canonicalization method and a digest algorithm, and converts them to and from an XML
 * element. fromXml walks the element's children and fills a new instance whose defaults come from
 * the constructor, while toXml writes a root element with a child for each value that is not null.
 * Both methods branch on Settings.isFlowEnabled(): when it returns false, only one child is read
 * and the canonicalization child is not written. Element names come from a static string table
 * that the static initializer fills once, before any instance exists.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class C14nSettings extends AbstractXmlNode
{
    private CanonicalizationMethods canonicalization;

	private SupportedDigestAlgorithm digestAlgorithm;

	/**
	 * Mask indexed by character position in decode: position i uses KEY_MASK[i % 7], so the
	 * pattern repeats every seven characters.
	 */
	private static final int[] KEY_MASK = { 76, 107, 81, 68, 5, 11, 74 };

	private static final String[] strings;

	public static final String rootTag;

	/**
	 * The second decode call starts at the count returned by the first, so its entries follow the
	 * first call's entries instead of overwriting them.
	 */
	static
	{
		String[] decoded = new String[4];
		int count = decode("", '\u0019', 121, decoded, 0);
		decode("", '\n', 77, decoded, count);
		strings = decoded;
		rootTag = strings[2];
	}

	private String c14nElement;

    private String digestElement;

	
	/**
	 * fromXml relies on these defaults for any child element that is missing from the input.
	 */
	public C14nSettings()
	{
		c14nElement = strings[0];
		digestElement = strings[3];
		canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	}


	// Decodes length-prefixed, XOR-masked segments of the string table into target, starting at count.
	private static int decode(String encoded, int length, int key, String[] target, int count)
	{
		// The caller supplies the first segment's length; every later segment is preceded by one
		// char that holds its length. For example, with length 3, chars 0 to 2 are read, char 3
		// gives the next length, and reading resumes at 4.
		int pos = 0;
		while (true)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				// i counts from the start of the current segment, so the mask restarts for each
				// segment.
				chars[i] = (char) (chars[i] ^ (key ^ KEY_MASK[i % 7]));
			}
			// target must have a slot for every segment, or this throws
			// ArrayIndexOutOfBoundsException.
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length())
			{
				return count;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}
	
    public static C14nSettings fromXml(Node element)  
    {
        String name = null;
        C14nSettings settings = new C14nSettings();
        
        // c is true when the flow is not enabled; the loop then breaks after the first child.
        boolean c = !Settings.isFlowEnabled();
        
        NodeList nodeChildren = element.getChildNodes();
        for (int i = 0; i < nodeChildren.getLength(); i++)
        {
            name = nodeChildren.item(i).getLocalName();
            boolean isDigest;
            if (!c)
            {
                // Children with no local name, such as text nodes, are skipped.
                if (name == null)
                    continue;
                if (name.equals(settings.c14nElement))
                {
                    // Only the element's first child node is read as its value.
                    String can = AbstractXmlEngine.getNodeText(nodeChildren.item(i).getChildNodes().item(0));
                    // toXml writes canonicalization.toString(), so fromAlgorithm must accept that
                    // form for a round trip.
                    settings.setCanonicalization(CanonicalizationMethods.fromAlgorithm(can));
                    continue;
                }
                isDigest = name.equals(settings.digestElement);
            }
            else
            {
                // the alternate flow reads the digest algorithm from the canonicalization element
                isDigest = name.equals(settings.c14nElement);
            }
        	if (isDigest)
            {
                String dig = AbstractXmlEngine.getNodeText(nodeChildren.item(i).getChildNodes().item(0));
                // valueOf needs text that exactly matches an enum constant name, which toXml
                // produces with name(); any other text throws IllegalArgumentException.
                settings.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(dig));
            }
            if (c)
                break;
        }
        return settings;
    }

    
    public void setCanonicalization(CanonicalizationMethods canonicalization)
    {
        this.canonicalization = canonicalization;
    }
    
    public CanonicalizationMethods getCanonicalization()
    {
        return canonicalization;
    }

    
    public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm)
    {
        this.digestAlgorithm = digestAlgorithm;
    }
    
    public SupportedDigestAlgorithm getDigestAlgorithm()
    {
        return digestAlgorithm;
    }


    public byte[] toXml(String ns, String prefix)
    {
        boolean c = !Settings.isFlowEnabled();
        XmlWriter writer = new XmlWriter(ns, prefix);

        writer.writePrefixed(strings[1], true);
        // Matches fromXml, which reads no canonicalization child when the flow is not enabled.
        if (!c && canonicalization != null)
        {
            writer.writePrefixed(c14nElement, false);
            writer.writeRaw(canonicalization.toString());
            writer.writeOpenTag(c14nElement);
        }
        // When the digest is null, no child is written, and fromXml then keeps the constructor
        // default.
        if (digestAlgorithm != null)
        {
        writer.writePrefixed(digestElement, false);
        writer.writeRaw(digestAlgorithm.name());
        writer.writeOpenTag(digestElement);
        }

        writer.writeOpenTag(rootTag);
        return writer.getOutput();
    }
}
