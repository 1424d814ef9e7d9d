package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Element zawierający listę wpisów certyfikatów.
 */
public class EntryList extends XmlElement {

    private List<CertificateElement> entries = new ArrayList<CertificateElement>();

    /**
     * Zwraca listę elementów wpisu certyfikatu.
     *
     * @return listę elementów wpisu certyfikatu.
     */
    public List<CertificateElement> getEntries() {
        return entries;
    }

    /**
     * Zastępuje zawartość listy elementów wpisu certyfikatu kopią podanej listy.
     *
     * @param entries
     *         nowe elementy wpisu certyfikatu.
     */
    public void setEntries(List<CertificateElement> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
    }

    public byte[] serialize(String sourceCharset, String targetCharset) {
        XmlWriter w = new XmlWriter(sourceCharset, targetCharset);
        String filterString = StringUtil.replace(STRINGS[3], STRINGS[2], targetCharset);
        w.writeText(filterString, true);
        w.writePrefixed(STRINGS[1], dirty);
        for (int i = 0; i < entries.size(); i++) {
            w.writeRawBytes(entries.get(i).serialize(sourceCharset, targetCharset));
        }
        w.writeOpenTag(TAG_NAME);
        return w.getOutput();
    }

    public static EntryList parse(Node node) throws XmlException {
        EntryList catalog = new EntryList();
        catalog.setNode(node);
        NodeList nodes = node.getChildNodes();
        List<CertificateElement> parsedEntries = new ArrayList<CertificateElement>();
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = nodes.item(i).getLocalName();
            if (name != null) {
                if (name.equals(STRINGS[0])) {
                    parsedEntries.add(CertificateElement.fromNode(nodes.item(i)));
                }
            }
        }
        catalog.setEntries(parsedEntries);
        if (nodes.getLength() == 0) {
            throw new XmlException(STRINGS[5]);
        }
        return catalog;
    }

    public static final String TAG_NAME;

    private static final String[] STRINGS;

    static {
        // Decodes the string table: every chunk is XOR-ed with the current key and a 7-entry mask.
        String[] tmp = new String[6];
        int i = 0;
        String str = "";
        int len = str.length();
        char forMax = '\u000b';
        int pos = -1;
        outer:
        while (true) {
            int coeff = 20;
            pos++;
            String subStr = str.substring(pos, pos + forMax);
            int stage = -1;
            while (true) {
                char[] arr = subStr.toCharArray();
                int ik = 0;
                do {
                    int coeffmod;
                    switch (ik % 7) {
                        case 0:
                            coeffmod = 29;
                            break;
                        case 1:
                            coeffmod = 83;
                            break;
                        case 2:
                            coeffmod = 3;
                            break;
                        case 3:
                            coeffmod = 75;
                            break;
                        case 4:
                            coeffmod = 9;
                            break;
                        case 5:
                            coeffmod = 58;
                            break;
                        default:
                            coeffmod = 124;
                            break;
                    }
                    arr[ik] = (char) (arr[ik] ^ (coeff ^ coeffmod));
                    ik++;
                } while (ik < arr.length);
                String intStr = (new String(arr)).intern();
                switch (stage) {
                    case 0:
                        tmp[i++] = intStr;
                        pos += forMax;
                        if (pos < len) {
                            forMax = str.charAt(pos);
                            break;
                        }
                        STRINGS = tmp;
                        TAG_NAME = STRINGS[4];
                        break outer;
                    default:
                        tmp[i++] = intStr;
                        pos += forMax;
                        if (pos < len) {
                            forMax = str.charAt(pos);
                            continue outer;
                        }
                        str = "";
                        len = str.length();
                        forMax = '\u000f';
                        pos = -1;
                        break;
                }
                coeff = 103;
                pos++;
                subStr = str.substring(pos, pos + forMax);
                stage = 0;
            }
        }
    }
}
