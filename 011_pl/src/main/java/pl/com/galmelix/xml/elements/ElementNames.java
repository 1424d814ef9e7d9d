package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;
import pl.com.galmelix.xml.parts.Config;

public class ElementNames extends BaseXmlProcessor {

    static {
        String[] decoded = new String[69];
        int start = 0;
        String piece = "";
        int limit = piece.length();
        char size = '\b';
        int end = -1;
        int key = 127;
        boolean secondPiece = false;
        // entries follow each other, each one followed by the length of the next
        while (true) {
            end++;
            char[] chars = piece.substring(end, end + size).toCharArray();
            int base = 0;
            do {
                int mask;
                switch (base % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[base] = (char) (chars[base] ^ (key ^ mask));
                base++;
            } while (base < chars.length);
            decoded[start++] = new String(chars).intern();
            if ((end += size) < limit) {
                size = piece.charAt(end);
                continue;
            }
            if (secondPiece) {
                break;
            }
            // the remaining entries come from a second piece with another key
            piece = "";
            limit = "".length();
            size = '\u0003';
            end = -1;
            key = 89;
            secondPiece = true;
        }
        strings = decoded;
        String[] strings = ElementNames.strings;
        literalX = strings[0];
        literalAa = strings[1];
        literalV = strings[3];
        literalAl = strings[2];
        literalAs = strings[28];
        literalU = strings[50];
        literalW = strings[34];
        literalAb = strings[37];
        literalAc = strings[16];
        literalAd = strings[13];
        literalAe = strings[33];
        literalAf = strings[40];
        literalAg = strings[56];
        literalAh = strings[58];
        literalAi = strings[12];
        literalAj = strings[46];
        literalAk = strings[68];
        literalAn = strings[54];
        literalAm = strings[17];
        literalAp = strings[63];
        literalAo = strings[48];
        literalAq = strings[65];
        literalAr = strings[24];
        literalL = strings[62];
        literalM = strings[55];
        literalN = strings[59];
        literalO = strings[18];
        literalP = strings[21];
        literalQ = strings[47];
        literalR = strings[31];
        literalS = strings[43];
        literalT = strings[29];
        literalH = strings[14];
        literalI = strings[20];
        literalJ = strings[38];
        literalK = strings[57];
        literalY = strings[19];
        literalZ = strings[36];
    }

    public static final String literalW;
    public static final String literalX;
    public static final String literalY;
    public static final String literalZ;

    private static final String[] strings;

    public static final String literalM;
    public static final String literalN;
    public static final String literalO;
    public static final String literalP;
    public static final String literalK;
    public static final String literalQ;
    public static final String literalL;
    public static final String literalR;
    public static final String literalS;
    public static final String literalT;
    public static final String literalH;
    public static final String literalI;
    public static final String literalJ;
    public static final String literalU;
    public static final String literalV;

    /**
     * Builds the request bytes for this element from the two given values.
     *
     * @param channelId first value of the request
     * @param segmentId second value of the request
     * @return request bytes
     */
    public byte[] encodeBytes(final String channelId, final String segmentId) {
        return buildSignature(strings[22], channelId, segmentId);
    }

    public static final String literalAa;
    public static final String literalAb;
    public static final String literalAc;
    public static final String literalAd;
    public static final String literalAe;
    public static final String literalAf;
    public static final String literalAg;
    public static final String literalAh;

    /**
     * Reads a DOM node as an instance of {@link ElementNames}.
     *
     * @param node XML node providing {@link ElementNames} instance
     * @return created {@link ElementNames} object
     * @throws XmlException in case the local name of <tt>node</tt> does not match this element or its text cannot be read
     */
    public static ElementNames fromNode(Node node) throws XmlException {
        String[] flags = Config.getFlags();
        ElementNames elementNames = null;

        // validate the XML node is representing instance of ElementNames

        if (node.getLocalName().equals(strings[14]))
            try {
                elementNames = new ElementNames();

                // node instance
                elementNames.setNode(node);

                // text of the first child, empty when there is none
                Node childNode = node.getChildNodes().item(0);
                if (flags != null && childNode != null) try {
                    elementNames.setKeyName(DomSerializer.identity(childNode.getNodeValue()));
                } catch (XmlException e) {
                    throw rethrow(e);
                }
                else elementNames.setKeyName("");
            } catch (XmlException e) {
                throw rethrow(e);
            }
        else throw new XmlException(strings[5]);

        return elementNames;
    }

    public static final String literalAi;
    public static final String literalAj;
    public static final String literalAk;

    /**
     * Checks whether the given name belongs to group A, ignoring case.
     *
     * @param literal name to check
     * @return true if the name belongs to the group
     * @see ElementNames#isNameGroupB(String)
     */
    public static boolean isNameGroupA(String literal) {
        String[] flags = Config.getFlags();
        boolean result = literal.equalsIgnoreCase(strings[8]);
        // without flags only the first name is compared
        if (flags == null) {
            return result;
        }
        return result
                || literal.equalsIgnoreCase(strings[30])
                || literal.equalsIgnoreCase(strings[66])
                || literal.equalsIgnoreCase(strings[45])
                || literal.equalsIgnoreCase(strings[67])
                || literal.equalsIgnoreCase(strings[35])
                || literal.equalsIgnoreCase(strings[9])
                || literal.equalsIgnoreCase(strings[39])
                || literal.equalsIgnoreCase(strings[25])
                || literal.equalsIgnoreCase(strings[51])
                || literal.equalsIgnoreCase(strings[27])
                || literal.equalsIgnoreCase(strings[52]);
    }

    public static final String literalAl;
    public static final String literalAm;
    public static final String literalAn;
    public static final String literalAo;
    public static final String literalAp;
    public static final String literalAq;
    public static final String literalAr;
    public static final String literalAs;

    /**
     * Checks whether the given name belongs to group B, ignoring case.
     *
     * @param literal name to check
     * @return true if the name belongs to the group
     * @see ElementNames#isNameGroupC(String)
     */
    public static boolean isNameGroupB(String literal) {
        String[] flags = Config.getFlags();
        boolean result = literal.equalsIgnoreCase(strings[60]);
        // without flags only the first name is compared
        if (flags == null) {
            return result;
        }
        return result
                || literal.equalsIgnoreCase(strings[10])
                || literal.equalsIgnoreCase(strings[41])
                || literal.equalsIgnoreCase(strings[49])
                || literal.equalsIgnoreCase(strings[42])
                || literal.equalsIgnoreCase(strings[6])
                || literal.equalsIgnoreCase(strings[53])
                || literal.equalsIgnoreCase(strings[44]);
    }

    /**
     * Checks whether the given name belongs to group C, ignoring case.
     *
     * @param literal name to check
     * @return true if the name belongs to the group
     * @see ElementNames#isNameGroupD(String)
     */
    public static boolean isNameGroupC(String literal) {
        String[] flags = Config.getFlags();
        boolean result = literal.equalsIgnoreCase(strings[23]);
        // without flags only the first name is compared
        if (flags == null) {
            return result;
        }
        return result
                || literal.equalsIgnoreCase(strings[11])
                || literal.equalsIgnoreCase(strings[64])
                || literal.equalsIgnoreCase(strings[7])
                || literal.equalsIgnoreCase(strings[61]);
    }

    /**
     * Checks whether the given name belongs to group D, ignoring case.
     *
     * @param literal name to check
     * @return true if the name belongs to the group
     * @see ElementNames#isNameGroupA(String)
     */
    public static boolean isNameGroupD(String literal) {
        String[] flags = Config.getFlags();
        boolean result = literal.equalsIgnoreCase(strings[32]);
        // without flags only the first name is compared
        if (flags == null) {
            return result;
        }
        return result
                || literal.equalsIgnoreCase(strings[4])
                || literal.equalsIgnoreCase(strings[15])
                || literal.equalsIgnoreCase(strings[26]);
    }

    private static XmlException rethrow(XmlException xmlException) {
        return xmlException;
    }

}
