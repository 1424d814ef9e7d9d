package pl.com.galmelix.xml.element3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.AttributedElement;
import pl.com.galmelix.xml.model.DetailsElement;

/**
 * Request element with an optional header and body, and optional action and endpoint attributes.
 */
public class XmlRequest extends XmlNodeBase {

    static {
        // decodes the string table
        String[] decoded = new String[13];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstLengths = {'4', '\u0003'};
        int[] masks = {12, 58};
        for (int part = 0; part < blobs.length; part++) {
            String blob = blobs[part];
            int blobLength = blob.length();
            char segmentLength = firstLengths[part];
            int offset = -1;
            do {
                offset++;
                char[] chars = blob.substring(offset, offset + segmentLength).toCharArray();
                int pos = 0;
                do {
                    int key;
                    switch (pos % 7) {
                        case 0:
                            key = 76;
                            break;
                        case 1:
                            key = 36;
                            break;
                        case 2:
                            key = 31;
                            break;
                        case 3:
                            key = 13;
                            break;
                        case 4:
                            key = 112;
                            break;
                        case 5:
                            key = 84;
                            break;
                        default:
                            key = 6;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (masks[part] ^ key));
                } while (++pos < chars.length);
                decoded[count++] = new String(chars).intern();
                offset += segmentLength;
                if (offset < blobLength) {
                    segmentLength = blob.charAt(offset);
                }
            } while (offset < blobLength);
        }
        catalog = decoded;
        soapNs = decoded[12];
        soapPrefix = decoded[3];
    }
    /**
     * Namespace written on the root element
     */
    public static final String soapNs;
    
    public static String soapPrefix;
    /**
     * The body of the request
     */
    private AttributedElement body = null;
    /**
     * The header of the request
     */
    private DetailsElement header = null;
    
    private URI endpoint = null;
    
    private String soapAction = null;

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    
    public URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    
    public DetailsElement getHeader() {
        return header;
    }

    public void setHeader(DetailsElement header) {
        this.header = header;
    }

    public AttributedElement getBody() {
        return body;
    }

    public void setBody(AttributedElement body) {
        this.body = body;
    }

    /**
     * Serializes the request to the byte array
     * @param method the method name
     * @param methodPrefix prefix to use for child nodes
     * @param methodNs child nodes namespace
     * @return the serialized request
     */
    public byte[] marshal(String method, String methodPrefix, String methodNs) {
        return marshalEnvelope(method, catalog[1], methodPrefix, methodNs);        
    }

    
    /**
     * Serializes the request to the byte array
     * @param method the method name
     * @param envelopePrefix the prefix used for the root element
     * @param methodPrefix prefix to use for method child nodes
     * @param methodNs child nodes namespace
     * @return the serialized request
     */
    public byte[] marshalEnvelope(String method, String envelopePrefix, String methodPrefix, String methodNs) {        
        XmlWriter xmlw = new XmlWriter(methodPrefix, methodNs);
        		
    	xmlw.writeIndented(catalog[10] + envelopePrefix);
    	xmlw.writeAttribute(catalog[2] + "" + catalog[10].substring(0, catalog[10].length() - 1), catalog[7]);

        if (getSoapAction() != null) {
            xmlw.writeAttribute(catalog[9], getSoapAction());
        }
        if (getEndpoint() != null) {
            xmlw.writeAttribute(catalog[11], getEndpoint().toASCIIString());
        }
        xmlw.writeBlankLine(true);
        if (header != null) {
            xmlw.writeRawBytes(header.toBytes(method, methodPrefix + "", methodNs));
        }
        if (body != null) {
            xmlw.writeRawBytes(body.toBytes(method, methodPrefix + "", methodNs));
        }        
    	xmlw.writeOpenTag(catalog[10] + envelopePrefix);
        return xmlw.getOutput();
    }
    
    /**
     *  Parses a request element
     * @param node the request node
     * @param position children index of the request node
     * @return the parsed request
     * @throws pl.com.galmelix.xml.XmlException 
     */

    public static XmlRequest parse(Node node, int position) throws XmlException {

        XmlRequest result = new XmlRequest();
        result.setNode(node);
        result.setIndex(position);

        //read optional attributes
        NamedNodeMap nattr = node.getAttributes();
        try {
            if (null != nattr.getNamedItem(catalog[8])) {
                result.setSoapAction(nattr.getNamedItem(catalog[8]).getNodeValue());
            }

            if (null != nattr.getNamedItem(catalog[4])) {
                result.setEndpoint(new URI(nattr.getNamedItem(catalog[4]).getNodeValue()));
            }
        } catch (URISyntaxException ex) {
            throw new XmlException(ex.getMessage(),ex);
        }

        //parse child elements
        NodeList nl = node.getChildNodes();
        Node tmpNode;
        for (int i = 0; i < nl.getLength(); i++) {
            String name = nl.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(catalog[5])) {
                //create AttributedElement
                tmpNode = nl.item(i);
                AttributedElement el = AttributedElement.parse(tmpNode, position);
                result.setBody(el);
            } else if (nl.item(i).getLocalName().equals(catalog[6])) {
                //create DetailsElement
                tmpNode = nl.item(i);
                DetailsElement del = DetailsElement.parse(tmpNode, position);
                result.setHeader(del);
            }
        }
        if (0 == nl.getLength()) {
            throw new XmlException(XmlRequest.catalog[0]);
        }
        return result;
    }
    private static final String[] catalog;

 
}
