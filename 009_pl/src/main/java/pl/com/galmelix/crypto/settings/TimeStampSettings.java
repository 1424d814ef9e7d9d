/*
 * Holds time-stamping settings (host, policy, optional certificate settings and an authorisation
 * mode string) and moves them between XML and TimeStampingProperties. fromXml reads an attribute
 * and the child elements, and toXml writes them back, passing the certificate to
 * CertificateSettings.toXml. The XML methods branch on Settings.isAlternateFlow(), while
 * toTimeStampingProperties and isAuthorisationRequired branch on Settings.isStandardFlow().
 * Element and attribute names come from a static table that the static initializer fills once.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.engine.AbstractXmlEngine;

public class TimeStampSettings
{
    private String timeStampHost;

    private String policy;

    private CertificateSettings certificate = null;

    private String authorisationMode = null;


    public CertificateSettings getCertificate()
    {
        return certificate;
    }


    public void setCertificate(CertificateSettings certificate)
    {
        this.certificate = certificate;
    }


    public String getPolicy()
    {
        return policy;
    }


    public void setPolicy(String policy)
    {
        this.policy = policy;
    }


    public String getTimeStampHost()
    {
        return timeStampHost;
    }


    public void setTimeStampHost(String timeStampHost)
    {
        this.timeStampHost = timeStampHost;
    }

    /**
     * Mask indexed by character position in decode, repeating every seven characters.
     */
    private static final int[] KEY_MASK = { 69, 2, 112, 28, 52, 112, 113 };

    private static final String[] strings;

    public static final String rootTag;

    private static String policyTag;

    private static String hostTag;

    /**
     * The nine-slot array must hold the segments of both calls; the second call appends at the
     * count returned by the first.
     */
    static
    {
        String[] decoded = new String[9];
        int count = decode("", '\r', 112, decoded, 0);
        decode("", '\f', 74, decoded, count);
        strings = decoded;
        rootTag = strings[6];
        policyTag = strings[2];
        hostTag = strings[8];
    }


    // Decodes length-prefixed, XOR-masked segments of the string table into target, starting at count.
    private static int decode(String encoded, int length, int key, String[] target, int count)
    {
        // Works like the length-prefixed routine in C14nSettings, but with this class's mask.
        int pos = 0;
        while (true)
        {
            char[] chars = encoded.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char) (chars[i] ^ (key ^ KEY_MASK[i % 7]));
            }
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


    public byte[] toXml(String tag) throws Exception
    {
        XmlWriter wr = new XmlWriter("", tag);
        // In the alternate flow, only the policy child is written inside the root element.
        boolean c = Settings.isAlternateFlow();

        wr.writeIndented(strings[7]);
        // the alternate flow writes neither the authorisation attribute, the certificate nor the host
        if (!c)
        {
            // The attribute is written only when a mode is set, so an unset mode produces no
            // attribute.
            if (authorisationMode != null)
            {
                wr.writeAttribute(strings[4], authorisationMode);
            }
            wr.writeBlankLine(true);

            // The certificate's XML bytes are inserted unchanged, built with the same tag.
            if (certificate != null)
                wr.writeRawBytes(certificate.toXml(tag));

            // Unlike the policy, the host child is written whether or not the host is null.
            wr.writePrefixed(hostTag, false);
            wr.writeEscaped(timeStampHost);
            wr.writeOpenTag(hostTag);
        }

        if (policy != null)
        {
            wr.writePrefixed(policyTag, false);
            wr.writeEscaped(policy);
            wr.writeOpenTag(policyTag);
        }

        wr.writeOpenTag(rootTag);
        return wr.getOutput();
    }


    public static TimeStampSettings fromXml(Node node) throws XmlException
    {
        TimeStampSettings settings = new TimeStampSettings();
        
        boolean c = Settings.isAlternateFlow();

        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(strings[0]);
        // the alternate flow reads the children of the attribute node instead of the element
        Node parent = attribute;
        // Outside the alternate flow, the mode is read only when the attribute named by strings[0]
        // exists, and the children are taken from node itself.
        if (!c)
        {
            if (attribute != null)
            {
                settings.setAuthorisationMode(attributes.getNamedItem(strings[4]).getNodeValue());
            }
            parent = node;
        }

        NodeList nodeChildren = parent.getChildNodes();
        
        for (int j = 0; j < nodeChildren.getLength(); ++j)
        {
            String x = nodeChildren.item(j).getLocalName();
            boolean isCertificate;
            // Policy and host take the text of their first child node, while a certificate element
            // is passed whole to CertificateSettings.fromXml.
            if (!c)
            {
                if (x == null)
                    continue;
                if (x.equals(policyTag))
                {
                    settings.setPolicy(AbstractXmlEngine.getNodeText(nodeChildren.item(j).getChildNodes().item(0)));
                    continue;
                }
                if (x.equals(hostTag))
                {
                    settings.setTimeStampHost(AbstractXmlEngine.getNodeText(nodeChildren.item(j).getChildNodes().item(0)));
                    continue;
                }
                isCertificate = x.equals(strings[1]);
            }
            else
            {
                // Only the first child is examined in this flow, and a child with the policy
                // element's name is parsed as certificate settings.
                isCertificate = x.equals(policyTag);
            }
            if (isCertificate)
            {
                settings.setCertificate(CertificateSettings.fromXml(nodeChildren.item(j)));
            }
            if (c)
                break;
        }
        return settings;
    }


    public TimeStampingProperties toTimeStampingProperties()
    {
        // The policy is always copied; the host and the mode are used only in the standard flow.
        boolean b = Settings.isStandardFlow();
        
        final TimeStampingProperties timeStampProperties = new TimeStampingProperties();
        timeStampProperties.setPolicy(this.policy);
        if (b)
        {
            timeStampProperties.setTimeStampHost(this.timeStampHost);
            if (authorisationMode != null)
            {
                // The comparison ignores case because the mode is upper-cased; for example, a mode
                // that matches strings[5] turns authorisation off, and any other mode turns it on.
                if (authorisationMode.toUpperCase().equals(strings[5]))
                    timeStampProperties.setAuthorisation(false);
                else
                    timeStampProperties.setAuthorisation(true);
                return timeStampProperties;
            }
        }

        // This is reached when the flow is not standard or the mode is null, so authorisation
        // defaults to on.
        timeStampProperties.setAuthorisation(true);
        return timeStampProperties;
    }


    public void setAuthorisationMode(String mode)
    {
        this.authorisationMode = mode;
    }
    
    public boolean isAuthorisationRequired() 
    {
    	// In the standard flow, a null mode means authorisation is required, and otherwise it is
    	// required unless the upper-cased mode equals strings[3].
    	boolean b = Settings.isStandardFlow();
    	
    	String s = authorisationMode;
    	if (b)
    	{
    		if (authorisationMode == null)
    			return true;
    		s = authorisationMode.toUpperCase();
    	}
    	
        // Outside the standard flow, the mode is compared without upper-casing, and a match means
        // authorisation is required.
        boolean equals = s.equals(strings[3]);
        if (b)
        	return !equals;
    	
        return equals;
    }
}
