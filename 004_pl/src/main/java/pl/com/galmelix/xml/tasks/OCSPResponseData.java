package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponseData extends NodeHolder {
    public OCSPResponseData() {
        super();
    }

    private OCSPVersion ocspResponseDataVersion;

    public byte[] encodeXML(String encoding, String elementName) {
        XmlWriter xmlWriter = new XmlWriter(encoding, elementName);
        boolean modified = DataObject.isEnabled();

        xmlWriter.writePrefixed(TAG_NAMES[2], modified);
        if (modified && ocspResponseDataVersion != null) {
            xmlWriter.writeRawBytes(
                            ocspResponseDataVersion.encodeXML(encoding, elementName));
        }
        if (modified && responderID != null) {
            xmlWriter.writeRawBytes(
                            responderID.encodeXML(encoding, elementName));
        }
        if (modified && producedAt != null) {
            xmlWriter.writeRawBytes(
                            producedAt.encodeXML(encoding, elementName));
        }

        if (responses != null) {
            xmlWriter.writePrefixed(TAG_NAMES[5], modified);
            int itemIndex = 0;
            while (itemIndex < responses.size()) {
                if (!modified) {
                    return xmlWriter.getOutput();
                }
                if (responses.get(itemIndex) != null) {
                    xmlWriter.writeRawBytes(
                        responses.get(itemIndex).encodeXML(encoding, elementName));
                }
                itemIndex++;
            }
            xmlWriter.writeOpenTag(TAG_NAMES[5]);
        }
        xmlWriter.writeOpenTag(TAG_NAMES[7]);
        return xmlWriter.getOutput();

    }

    /**
     * Decodes the element; returns as soon as the first known child element has been read.
     */
    public static OCSPResponseData decode(Node node) throws XmlException {
        OCSPResponseData value = new OCSPResponseData();

        NodeList elements = node.getChildNodes();
        boolean modified = DataObject.isEnabled();
        int itemIndex = elements.getLength();
        if (modified) {
            if (itemIndex == 0) {
                throw new XmlException(TAG_NAMES[1]);
            }
            value.setNode(node);
            itemIndex = 0;
        }
        while (itemIndex < elements.getLength()) {
            if (elements.item(itemIndex).getLocalName() == null) {
                itemIndex++;
                continue;
            }

            if (elements.item(itemIndex).getLocalName().equals(TAG_NAMES[0])) {
                value.setOcspResponseDataVersion(
                        OCSPVersion.decode(elements.item(itemIndex)));
                return value;
            } else if (elements.item(itemIndex).getLocalName().equals(TAG_NAMES[8])) {
                value.setResponderID(
                        OCSPResponderID.decode(elements.item(itemIndex)));
                return value;
            } else if (elements.item(itemIndex).getLocalName().equals(TAG_NAMES[4])) {
                value.setProducedAt(
                        OCSPProducedAt.decode(elements.item(itemIndex)));
                return value;
            } else if (elements.item(itemIndex).getLocalName().equals(TAG_NAMES[3])) {
                ArrayList<OCSPSingleResponse> responses =
                        new ArrayList<>();

                if (value.getResponses() != null) {
                    responses.addAll(value.getResponses());
                }
                NodeList elements2 = elements.item(itemIndex).getChildNodes();
                int itemIndex2 = 0;
                while (itemIndex2 < elements2.getLength()) {
                    if (elements2.item(itemIndex2).getLocalName() != null &&
                        elements2.item(itemIndex2).getLocalName().equals(TAG_NAMES[6])) {
                        responses.add(
                                OCSPSingleResponse.decode(elements2.item(itemIndex2)));
                        break;
                    }
                    itemIndex2++;
                }
                value.setResponses(responses);
                return value;
            }
            itemIndex++;
        }
        return value;
    }

    public OCSPVersion getOcspResponseDataVersion() {
        return ocspResponseDataVersion;
    }

    public void setOcspResponseDataVersion(OCSPVersion value) {
        ocspResponseDataVersion = value;
    }

    private OCSPResponderID responderID;

    public OCSPResponderID getResponderID() {
        return responderID;
    }

    public void setResponderID(OCSPResponderID value) {
        responderID = value;
    }

    private OCSPProducedAt producedAt;

    public OCSPProducedAt getProducedAt() {
        return producedAt;
    }

    public void setProducedAt(OCSPProducedAt value) {
        producedAt = value;
    }

    private ArrayList<OCSPSingleResponse> responses;

    public ArrayList<OCSPSingleResponse> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<OCSPSingleResponse> value) {
        responses = value;
    }

    private static final String[] TAG_NAMES = new String[9];
    public static final String responseDataTag;
    public static final String responsesTag;

    // Decodes the packed tag names; each chunk is prefixed with its length.
    static {
        String source = "";
        int pos = source.length();
        int tagIndex = 0;
        char chunkLength = '\u000b';
        int idx = -1;
        int seed = 15;
        boolean secondPart = false;
        for (;;) {
            idx++;
            char[] arr = source.substring(idx, idx + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 67;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 53;
                        break;
                    case 3:
                        key = 8;
                        break;
                    case 4:
                        key = 20;
                        break;
                    case 5:
                        key = 46;
                        break;
                    default:
                        key = 85;
                        break;
                }
                arr[i] = (char) (arr[i] ^ (seed ^ key));
                i++;
            } while (i < arr.length);
            TAG_NAMES[tagIndex++] = new String(arr).intern();
            if ((idx += chunkLength) < pos) {
                chunkLength = source.charAt(idx);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining names are packed in a second string with another seed
            secondPart = true;
            source = "";
            pos = source.length();
            chunkLength = '\u0010';
            idx = -1;
            seed = 25;
        }

        responsesTag = TAG_NAMES[5];
        responseDataTag = TAG_NAMES[7];
    }

    private static XmlException passThrough(XmlException exc) {
        return exc;
    }
}
