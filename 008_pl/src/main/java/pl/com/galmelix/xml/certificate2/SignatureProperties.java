package pl.com.galmelix.xml.certificate2;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.GMTTime;

public class SignatureProperties extends XmlBase {

    private URI uri = null;

    private GMTTime signingTime = null;

    private CertificateInfo2 details = null;

    public static String elementName;

    private static final String[] strings;

    static {
        String[] decoded=new String[6];
        int idx=0;
        String text="";
        int len="".length();
        char delta='\u0007';
        int key=84;
        boolean lastBlock=false;
        int pos=-1;
        while (true) {
            pos++;
            char[] chars=text.substring(pos,pos+delta).toCharArray();
            int m=0;
            do {
                int salt;
                switch (m%7) {
                    case 0:salt=100;break;
                    case 1:salt=54;break;
                    case 2:salt=4;break;
                    case 3:salt=4;break;
                    case 4:salt=2;break;
                    case 5:salt=108;break;
                    default:salt=19;break;
                }
                chars[m]=(char)(chars[m]^(key^salt));
                m++;
            }
            while (chars.length>m);
            decoded[idx++]=new String(chars).intern();
            pos+=delta;
            if (pos<len) {
                delta=text.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // the second packed block uses its own key
            text="";
            len="".length();
            delta='\u0005';
            key=11;
            lastBlock=true;
            pos=-1;
        }
        strings=decoded;
        elementName=strings[2];
    }

    /**
     * @return Returns the signingTime.
     */
    public GMTTime getSigningTime() {
        return signingTime;
    }

    /**
     * @param signingTime The signingTime to set.
     */
    public void setSigningTime(GMTTime signingTime) {
        this.signingTime = signingTime;
    }

    /**
     * @return Returns the details.
     */
    public CertificateInfo2 getDetails() {
        return details;
    }

    /**
     * @param details The details to set.
     */
    public void setDetails(CertificateInfo2 details) {
        this.details = details;
    }

    /**
     * @return Returns the uri.
     */
    public URI getUri() {
        return uri;
    }

    /**
     * @param uri The uri to set.
     */
    public void setUri(URI uri) {
        this.uri = uri;
    }

    /* (non-Javadoc)
     * @see pl.com.galmelix.xml.XmlBase#serialize(java.lang.String, java.lang.String)
     */
    public byte[] serialize(String ns, String encoding) {
        String check = SignedProperties.getContext();
        XmlWriter writer = new XmlWriter(ns, encoding);

        writer.writeIndented(elementName);

        if (check != null) {
            return writer.getOutput();
        }

        if (this.uri != null) {
            writer.writeAttribute(strings[5], uri.toASCIIString());
        }

        writer.writeBlankLine(dirty);
        writer.writeRawBytes(signingTime.encodeXML(ns + "", encoding));
        writer.writeRawBytes(details.encodeXML(ns + "", encoding));

        writer.writeOpenTag(elementName);
        return writer.getOutput();
    }

    public static SignatureProperties parse(Node node) throws XmlException {
        String check = SignedProperties.getContext();
        try {
            SignatureProperties target = new SignatureProperties();
            target.setNode(node);
      
            NamedNodeMap attributes = node.getAttributes();
            Node uri = attributes.getNamedItem(strings[3]);
            Node parent = uri;
            if (check == null) {
                if (uri != null) {
                    target.setUri(
                        new URI(attributes.getNamedItem(strings[5]).getNodeValue()));

                }
                parent = node;
            }
            NodeList children = parent.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                String name = children.item(i).getLocalName();

                if ((name == null) && (check == null)) {
                    continue;
                }

                name = children.item(i).getLocalName();

                if (check != null) {
                    if (name.equals(strings[0])) {
                        target.setDetails(CertificateInfo2.decode(children.item(i)));
                    }
                    return target;
                }

                if (name.equals(strings[0])) {
                    GMTTime time = GMTTime.decode(children.item(i));

                    target.setSigningTime(time);
                    continue;
                }

                if (children.item(i).getLocalName().equals(
                            CertificateInfo2.tagName)) {
                    target.setDetails(CertificateInfo2.decode(children.item(i)));
                }
            }

            return target;
        } catch (Exception e) {
            throw new XmlException(strings[1] + elementName +
                strings[4]);
        }
    }
}
