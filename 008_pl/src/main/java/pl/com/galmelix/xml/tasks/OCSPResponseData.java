/*
 * Holds the data part of an OCSP response (a version, a responder ID, a production time and a list
 * of single responses) and converts it to and from XML. encodeXML writes every present part into
 * one XmlWriter by splicing in the bytes each part encodes for itself. decode walks a node's DOM
 * children and hands the first recognised element to that part's own decode. All element names
 * come from the tagNames table, which the static block fills before either method can run.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class OCSPResponseData extends XmlBase {

    /**
     * Each part stays null until a setter or decode fills it; encodeXML skips null parts, and one
     * decode call sets at most one of them.
     */
    private OCSPVersion version;
    private OCSPResponderID responderId;
    private OCSPProducedAt producedAt;
    private ArrayList<OCSPSingleResponse> responses;
    
    
    /**
     * Assigned from entries 4 and 8 of tagNames at the end of the static block; prefixName
     * brackets the response list and rootTagName goes to the last writeElement call.
     */
    public static final String rootTagName;
    public static final String prefixName;
    private static final String[] tagNames;

    /**
     * Output order is fixed: the tagNames[0] write, version, responder ID, production time, then
     * the list, then rootTagName. The three single parts are only written when flowFlag is 0.
     */
    public byte[] encodeXML(String schemaTargetNamespace, String nodeNamespace){

        XmlWriter xmlWriter = new XmlWriter(schemaTargetNamespace, nodeNamespace);
        int flowFlag = DataObject.primaryFlag();
        xmlWriter.writeValue(tagNames[0], dirty);

             if (flowFlag == 0 && version != null)
             xmlWriter.writeRawBytes(version.encodeXML(schemaTargetNamespace, nodeNamespace));

             if (flowFlag == 0 && responderId != null)
             xmlWriter.writeRawBytes(responderId.encodeXML(schemaTargetNamespace, nodeNamespace));

             if (flowFlag == 0 && producedAt != null)
             xmlWriter.writeRawBytes(producedAt.encodeXML(schemaTargetNamespace, nodeNamespace));
     
             // A null list writes nothing here, while an empty list still writes both prefixName
             // calls with nothing between them.
             if (responses != null){
             xmlWriter.writeValue(prefixName, dirty);
             for(int i = 0; responses.size() > i; i++) {
             // a set flag ends the output before any response is written
             if (flowFlag != 0)
             return xmlWriter.toByteArray();
             // Null entries are skipped, so a list [a, null, b] yields a's bytes followed by b's.
             if (responses.get(i) != null)
             xmlWriter.writeRawBytes(responses.get(i).encodeXML(schemaTargetNamespace, nodeNamespace));
             }
             xmlWriter.writeElement(prefixName);
             }
             xmlWriter.writeElement(rootTagName);

        return xmlWriter.toByteArray();
    }

    public static OCSPResponseData decode(Node node)
            throws XmlException {

        OCSPResponseData dataObject = new OCSPResponseData();

        int flowFlag = DataObject.secondaryFlag();
        NodeList nl = node.getChildNodes();
        // With a zero flag the result is an empty object with no node attached, and the children
        // are never examined, so even a childless node does not throw.
        if (flowFlag == 0) {
            return dataObject;
        }
        // A node with no children at all, not even text, is rejected with the message in
        // tagNames[7].
        if (nl.getLength() == 0) {
            throw new XmlException(tagNames[7]);
        }
        dataObject.setNode(node);
        // decoding stops after the first recognised child element
        for (int i_3 = 0; i_3 < nl.getLength(); i_3++) {
            // Children with no local name, such as text between elements, are skipped, and unknown
            // element names fall through so the loop moves on.
            if (nl.item(i_3).getLocalName() == null) {
            } else if (nl.item(i_3).getLocalName().equals(tagNames[1])) {
            OCSPVersion value = OCSPVersion.decode(nl.item(i_3));
             dataObject.setOcspResponseDataVersion(value);
             return dataObject;
            } else if (nl.item(i_3).getLocalName().equals(tagNames[3])) {
            OCSPResponderID value = OCSPResponderID.decode(nl.item(i_3));
             dataObject.setResponderID(value);
             return dataObject;
            } else if (nl.item(i_3).getLocalName().equals(tagNames[2])) {
            OCSPProducedAt value = OCSPProducedAt.decode(nl.item(i_3));
             dataObject.setProducedAt(value);
             return dataObject;
            } else if (nl.item(i_3).getLocalName().equals(tagNames[5])) {
                // Entries are appended to a copy of any list already on the object rather than
                // replacing it.
                ArrayList<OCSPSingleResponse> xmlResultsList = new ArrayList<OCSPSingleResponse>();
                if(dataObject.getResponses() != null)
                xmlResultsList.addAll(dataObject.getResponses());
                NodeList secondNl = nl.item(i_3).getChildNodes();
                // Only the first child named tagNames[6] is decoded, so at most one entry is
                // added; if none matches, an empty list is still set.
                for (int i_6 = 0; i_6 < secondNl.getLength(); i_6++) {
                    if (secondNl.item(i_6).getLocalName() == null) {
                    } else if (secondNl.item(i_6).getLocalName().equals(tagNames[6])) {
                    OCSPSingleResponse value = OCSPSingleResponse.decode(secondNl.item(i_6));
                     xmlResultsList.add( value);
                     break;
                    }
                }
                dataObject.setResponses( xmlResultsList);
                return dataObject;
            }
        }
        // Reached when no child matches a known name; the node is set but all four parts stay
        // null.
        return dataObject;
    }

    public OCSPVersion getOcspResponseDataVersion() {
        return version;
    }

    public void setOcspResponseDataVersion(OCSPVersion value) {
        version = value;
    }

    public OCSPResponderID getResponderID() {
        return responderId;
    }

    public void setResponderID(OCSPResponderID value) {
        responderId = value;
    }

    public OCSPProducedAt getProducedAt() {
        return producedAt;
    }

    public void setProducedAt(OCSPProducedAt value) {
        producedAt = value;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in later encodeXML output.
     */
    public ArrayList<OCSPSingleResponse> getResponses() {
        return responses;
    }

    public void setResponses(ArrayList<OCSPSingleResponse> value) {
        responses = value;
    }
  
    static {
        // two packed strings of length-prefixed chunks, each XOR-decrypted with its own key
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Layout traced for the first string: pos moves from -1 to 0 and chars 0 to 15 are read;
        // pos then becomes 16, the char at 16 gives the next chunk's length L, and the next round
        // skips it with pos++ and reads from 17 up to 17+L.
        int chunkLength = 16;
        int pos = -1;
        int key = 18;
        boolean secondPart = false;

        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // The mask repeats every seven chars, so index 8 uses the same value as index 1;
                // it is combined with key before the XOR.
                int mask = index % 7;
                switch (mask) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 93;
                    break;
                case 4:
                    mask = 63;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 17;
                    break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first string runs out, the loop restarts on the second with a first length
            // of 45 and key 82; the end of the second string stops it.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 45;
            pos = -1;
            key = 82;
        }
        // At most nine chunks fit in decoded, and tagNames[8] is read next, so both strings
        // together must supply all nine.
        tagNames = decoded;
        prefixName = tagNames[8];
        rootTagName = tagNames[4];
    }
}
