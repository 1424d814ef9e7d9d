/*
 * Parses an element's children into three optional parts, a CryptoElement digest, a Transform and
 * a KeyInfo, and writes them back in that order through encrypt. parse walks every child node and
 * matches its local name against table entries 1, 0 and 4. Children that match none are ignored,
 * and a later match replaces an earlier one. encrypt writes a prefixed tag built from the
 * inherited valid value, then each part's own encrypt output, then a tag from entry 5, which is
 * also TAG_NAME.
 */
package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class EncryptedData extends XmlNodeBase {

    public static final String TAG_NAME;


    /**
     * Stays null until parse finds a matching child or setDigest is called. encrypt requires it to
     * be set, because it calls digest.encrypt without a null check, while transform and keyInfo
     * are both checked.
     */
    private CryptoElement digest = null;
    private Transform transform = null;
    private KeyInfo keyInfo = null;

    public EncryptedData(){

    }

    public Transform getTransform() {
        return transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public CryptoElement getDigest() {
        return digest;
    }

    public void setDigest(CryptoElement digest) {
        this.digest = digest;
    }

    public static EncryptedData parse(Node node) throws XmlException {

        EncryptedData encryptedData = new EncryptedData();
        encryptedData.setNode(node);


        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            String local = null;
            local = list.item(i).getLocalName();
            // Text and other unnamed nodes are skipped
            if (local == null) {
                continue;
            }
            if (local.equals(STRINGS[1])) {
                CryptoElement childElement = CryptoElement.fromNode(list.item(i));
                encryptedData.setDigest(childElement);
            } else if (list.item(i).getLocalName().equals(STRINGS[0])) {
                Transform transform = Transform.fromNode(list.item(i));
                encryptedData.setTransform(transform);
            } else if (list.item(i).getLocalName().equals(STRINGS[4])) {
                KeyInfo keyInfo = KeyInfo.parse(list.item(i));
                encryptedData.setKeyInfo(keyInfo);
            }
        }
        try {
            // The test counts every child node, text included, so an element whose only content is
            // whitespace passes and is returned with all three parts null.
            if(list.getLength()==0){
                throw new XmlException(STRINGS[3]);
            }
        } catch (XmlException orig) {
            throw rethrow(orig);
        }

        return encryptedData;
    }

    private static XmlException rethrow(XmlException e) {
        return e;
    }

    public byte[] encrypt(String context, String encoding) {
        XmlWriter xml = new XmlWriter(context, encoding);

        xml.writePrefixed(STRINGS[2], valid);

        // context + "" yields text equal to context, or the four letters null when context is
        // null, and each part encodes with that value.
        xml.writeRawBytes(digest.encrypt(context + "", encoding));

        if(transform!=null){
            xml.writeRawBytes(transform.encrypt(context + "", encoding));
        }

        if(keyInfo!=null){
            xml.writeRawBytes(keyInfo.encrypt(context + "", encoding));

        }
        xml.writeOpenTag(STRINGS[5]);

        return xml.getOutput();
    }
    
    static {
        // Decodes the string table from two encoded sources, each XORed with its own
        // position-dependent key.
        String[] outStrings = new String[6];
        int count = 0, index = -1, charLength = ""
                .length(), segmentLength = 13;
        String s = ""
                ;
        outer:
        for (; ;
            ) {
            // Each pass of the outer loop resets the base key and mode, so every segment of the
            // first source is decoded with the base char taken from this literal.
            int keyStart = "{"
                    .charAt(0);
            index             ++;
            String in = s.substring(index, index + segmentLength);
            String str = in;
            int mode = -1;
            for (; ;
                ) {
                String in2 = str;
                char[] chars;
                int length2 = (chars = in2 .toCharArray()).length;
                for (int i = 0; i < length2; i ++) {
                    int key = keyStart;
                    switch (i % 7) {
                        case 0:
                            key ^= "\037"
                                    .charAt(0);
                            break;
                        case 1:
                            key ^= "["
                                    .charAt(0);
                            break;
                        case 2:
                            key ^= ")"
                                    .charAt(0);
                            break;
                        case 3:
                            key ^= "\b"
                                    .charAt(0);
                            break;
                        case 4:
                            key ^= "\034"
                                    .charAt(0);
                            break;
                        case 5:
                            key ^= "\006"
                                    .charAt(0);
                            break;
                        default:
                            key ^= "F"
                                    .charAt(0);
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                String out = new String(chars).intern();
                switch (mode) {
                    // Mode 0 means the second source is being read: decoded segments are stored
                    // until index reaches that source's length, which ends both loops.
                    case 0:
                        outStrings[count++] = out;
                        if ((index += segmentLength) >= charLength)
                            break outer;
                        segmentLength = s.charAt(index);
                        break;
                    // Mode -1 means the first source. If chars remain, the next length is read and
                    // the outer loop restarts. Otherwise s, charLength and index switch to the
                    // second source, and its first segment length is set to 18.
                    default:
                        outStrings[count++] = out;
                        if ((index += segmentLength) < charLength) {
                            segmentLength = s.charAt(index);
                            continue outer;
                        }
                        s = ""
                                ;
                        charLength = ""
                                .length();
                        segmentLength = 18;
                        index = -1;
                        break;
                }
                keyStart = "*"
                        .charAt(0);
                // index moves from -1 to 0 here, so the second source's first segment starts at
                // its first char, with no length char before it.
                index++;
                str = s.substring(index, index + segmentLength);
                mode = 0;
            }
        }
        STRINGS = outStrings;
        // TAG_NAME takes entry 5, the same entry that encrypt writes as its last tag, so the two
        // always agree. Six entries are filled across the two sources.
        TAG_NAME = EncryptedData.STRINGS[5];
    }
    private static final String STRINGS[];


}
