package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class XmlSettingElement extends AbstractEncryptor {
    // Decodes the packed constant table: each part is prefixed by its length and
    // XOR-masked with a per-part key combined with a seven-step mask.
    static {
        String[] decoded = new String[71];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0007';
        int position = -1;
        int key = 110;
        boolean secondPart = false;

        while (true) {
            ++position;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;

            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 14;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
            } else if (!secondPart) {
                packed = "";
                packedLength = packed.length();
                partLength = '\u0007';
                position = -1;
                key = 94;
                secondPart = true;
            } else {
                break;
            }
        }

        strings = decoded;
        nameH = decoded[56];
        nameI = decoded[61];
        nameJ = decoded[22];
        nameK = decoded[33];
        nameL = decoded[69];
        nameM = decoded[17];
        nameN = decoded[10];
        nameO = decoded[44];
        nameP = decoded[53];
        nameQ = decoded[15];
        nameR = decoded[37];
        nameS = decoded[65];
        nameT = decoded[68];
        nameU = decoded[24];
        nameV = decoded[58];
        nameW = decoded[30];
        nameX = decoded[34];
        nameY = decoded[60];
        nameZ = decoded[7];
        nameAa = decoded[19];
        nameBb = decoded[63];
        nameCc = decoded[11];
        nameDd = decoded[41];
        nameEe = decoded[25];
        nameFf = decoded[13];
        nameGg = decoded[51];
        nameHh = decoded[48];
        nameIi = decoded[54];
        nameJj = decoded[31];
        nameKk = decoded[28];
        nameLl = decoded[57];
        nameMm = decoded[26];
        nameNn = decoded[16];
        nameOo = decoded[3];
        namePp = decoded[43];
        nameQq = decoded[35];
        nameRr = decoded[0];
        nameSs = decoded[4];
        nameTt = decoded[52];
        nameUu = decoded[55];
    }

    public static final String nameH;
    public static final String nameI;
    public static final String nameJ;
    public static final String nameK;
    public static final String nameL;
    public static final String nameM;
    public static final String nameN;
    public static final String nameO;
    public static final String nameP;
    public static final String nameQ;
    public static final String nameR;
    public static final String nameS;
    public static final String nameT;
    public static final String nameU;
    public static final String nameV;
    public static final String nameW;
    public static final String nameX;
    public static final String nameY;
    public static final String nameZ;

    public static final String nameAa;
    public static final String nameBb;
    public static final String nameCc;
    public static final String nameDd;
    public static final String nameEe;
    public static final String nameFf;
    public static final String nameGg;
    public static final String nameHh;
    public static final String nameIi;
    public static final String nameJj;
    public static final String nameKk;
    public static final String nameLl;
    public static final String nameMm;
    public static final String nameNn;
    public static final String nameOo;
    public static final String namePp;
    public static final String nameQq;
    public static final String nameRr;
    public static final String nameSs;
    public static final String nameTt;
    public static final String nameUu;

    private static final String[] strings;

    public byte[] encodeToBytes(String first, String second) {
        return buildPayload(nameH, first, second);
    }

    public static XmlSettingElement fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(strings[12])) {
            XmlSettingElement xmlAsymSymEncodedMsgElement = new XmlSettingElement();
            xmlAsymSymEncodedMsgElement.setNode(node);
            Node node2 = node.getChildNodes().item(0);
            if (node2 != null) {
                xmlAsymSymEncodedMsgElement.setHeader(XmlSerializer.passThrough(node2.getNodeValue()));
            } else {
                xmlAsymSymEncodedMsgElement.setHeader("");
            }

            return xmlAsymSymEncodedMsgElement;
        } else {
            throw new XmlException(strings[46]);
        }
    }

    public static boolean isFirstKind(String value) {
        return value.equalsIgnoreCase(strings[62]) ||
                value.equalsIgnoreCase(strings[64]) ||
                value.equalsIgnoreCase(strings[18]) ||
                value.equalsIgnoreCase(strings[9]) ||
                value.equalsIgnoreCase(strings[39]) ||
                value.equalsIgnoreCase(strings[5]) ||
                value.equalsIgnoreCase(strings[50]) ||
                value.equalsIgnoreCase(strings[27]) ||
                value.equalsIgnoreCase(strings[32]) ||
                value.equalsIgnoreCase(strings[67]) ||
                value.equalsIgnoreCase(strings[47]) ||
                value.equalsIgnoreCase(strings[20]);
    }

    public static boolean isSecondKind(String value) {
        return value.equalsIgnoreCase(strings[21]) ||
                value.equalsIgnoreCase(strings[2]) ||
                value.equalsIgnoreCase(strings[14]) ||
                value.equalsIgnoreCase(strings[42]) ||
                value.equalsIgnoreCase(strings[70]) ||
                value.equalsIgnoreCase(strings[59]) ||
                value.equalsIgnoreCase(strings[36]) ||
                value.equalsIgnoreCase(strings[38]);
    }

    public static boolean isThirdKind(String value) {
        return value.equalsIgnoreCase(strings[29]) ||
                value.equalsIgnoreCase(strings[6]) ||
                value.equalsIgnoreCase(strings[1]) ||
                value.equalsIgnoreCase(strings[49]) ||
                value.equalsIgnoreCase(strings[40]);
    }

    public static boolean isFourthKind(String value) {
        return value.equalsIgnoreCase(strings[8]) ||
                value.equalsIgnoreCase(strings[66]) ||
                value.equalsIgnoreCase(strings[23]) ||
                value.equalsIgnoreCase(strings[45]);
    }
}
