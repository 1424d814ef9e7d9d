package pl.com.galmelix.xml.crypto;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.elements3.BaseCipher;

public class CryptoElement extends BaseCipher {

    private static final String[] namesTable = new String[71];

    static
    {
        // Decodes the XOR-masked string table: two packed blobs of
        // length-prefixed chunks, each blob with its own key.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        int key = 44;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            namesTable[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            key = 78;
            lastBlob = true;
        }
    }

    public static final String nameAttrA = namesTable[14];
    public static final String nameAttrB = namesTable[21];
    public static final String nameAttrC = namesTable[70];
    public static final String nameAttrD = namesTable[6];
    public static final String nameAttrE = namesTable[33];
    public static final String nameAttrF = namesTable[56];
    public static final String nameAttrG = namesTable[28];
    public static final String nameAttrH = namesTable[64];
    public static final String nameAttrI = namesTable[51];
    public static final String nameAttrJ = namesTable[43];
    public static final String nameAttrK = namesTable[0];
    public static final String nameAttrL = namesTable[49];
    public static final String nameAttrM = namesTable[37];
    public static final String nameAttrN = namesTable[1];
    public static final String nameAttrO = namesTable[45];
    public static final String nameAttrP = namesTable[31];
    public static final String nameAttrQ = namesTable[44];
    public static final String nameAttrR = namesTable[8];
    public static final String nameAttrS = namesTable[62];
    public static final String nameAttrT = namesTable[10];
    public static final String nameAttrU = namesTable[42];
    public static final String nameAttrV = namesTable[32];
    public static final String nameAttrW = namesTable[26];
    public static final String nameAttrX = namesTable[50];
    public static final String nameAttrY = namesTable[22];
    public static final String nameAttrZ = namesTable[9];
    public static final String nameAttrAa = namesTable[63];
    public static final String nameAttrAb = namesTable[17];
    public static final String nameAttrAc = namesTable[16];
    public static final String nameAttrAd = namesTable[40];
    public static final String nameAttrAe = namesTable[15];
    public static final String nameAttrAf = namesTable[57];
    public static final String nameAttrAg = namesTable[18];
    public static final String nameAttrAh = namesTable[36];
    public static final String nameAttrAi = namesTable[24];
    public static final String nameAttrAj = namesTable[41];
    public static final String nameAttrAk = namesTable[47];
    public static final String nameAttrAl = namesTable[67];
    public static final String nameAttrAm = namesTable[65];
    public static final String defaultAlgorithm = namesTable[48];

    public byte[] encrypt(String passwrd, String iv) {
        return encodeWith(defaultAlgorithm,passwrd,iv);
    }

    public static CryptoElement fromNode(Node node) throws XmlException{
        int flag = RuntimeFlags.primaryFlag();
        if(node.getLocalName().equals(
                namesTable[69])){
            CryptoElement cgData = new CryptoElement();
            cgData.setNode(node);
            //try to read header:
            node = node.getChildNodes().item(0);
            if(flag == 0 && node != null){
                cgData.setHeader(
                    DomSerializer.identity(node.getNodeValue()));
            }else{
                cgData.setHeader(""); //$NON-NLS-1$
            }
            return cgData;
        }
        throw new XmlException(namesTable[2]);
    }

    public static boolean isEnabledValue(String value){
        int flag = RuntimeFlags.secondaryFlag();
        boolean enabled = value.equalsIgnoreCase(namesTable[11]);
        if (flag == 0) {
            return enabled;
        }
        return enabled
            || value.equalsIgnoreCase(namesTable[7])
            || value.equalsIgnoreCase(namesTable[3])
            || value.equalsIgnoreCase(namesTable[27])
            || value.equalsIgnoreCase(namesTable[25])
            || value.equalsIgnoreCase(namesTable[38])
            || value.equalsIgnoreCase(namesTable[4])
            || value.equalsIgnoreCase(namesTable[66])
            || value.equalsIgnoreCase(namesTable[53])
            || value.equalsIgnoreCase(namesTable[61])
            || value.equalsIgnoreCase(namesTable[5])
            || value.equalsIgnoreCase(namesTable[23]);
    }

    public static boolean isDisabledValue(String value){
        int flag = RuntimeFlags.primaryFlag();
        boolean disabled = value.equalsIgnoreCase(namesTable[34]);
        if (flag != 0) {
            return disabled;
        }
        return disabled
            || value.equalsIgnoreCase(namesTable[58])
            || value.equalsIgnoreCase(namesTable[35])
            || value.equalsIgnoreCase(namesTable[29])
            || value.equalsIgnoreCase(namesTable[59])
            || value.equalsIgnoreCase(namesTable[54])
            || value.equalsIgnoreCase(namesTable[55])
            || value.equalsIgnoreCase(namesTable[46]);
    }

    public static boolean isFlagValue(String value){
        int flag = RuntimeFlags.primaryFlag();
        boolean matches = value.equalsIgnoreCase(namesTable[30]);
        if (flag != 0) {
            return matches;
        }
        return matches
            || value.equalsIgnoreCase(namesTable[39])
            || value.equalsIgnoreCase(namesTable[60])
            || value.equalsIgnoreCase(namesTable[20])
            || value.equalsIgnoreCase(namesTable[68]);
    }

    public static boolean isAltFlagValue(String value){
        int flag = RuntimeFlags.primaryFlag();
        boolean matches = value.equalsIgnoreCase(namesTable[12]);
        if (flag != 0) {
            return matches;
        }
        return matches
            || value.equalsIgnoreCase(namesTable[19])
            || value.equalsIgnoreCase(namesTable[13])
            || value.equalsIgnoreCase(namesTable[52]);
    }

}
