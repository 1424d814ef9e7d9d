/*
 * Builds a BaseXmlProcessor from one DOM element. After reading its own text, parse sets
 * ConfigParser's shared value to a non-null string whenever XmlNodeBase.getStrings() returns null.
 * It is the only code here that sets that value non-null. From then on, parse calls in
 * ConfigParser, HeaderParser, SegmentParser and this class leave the key name unset. The table
 * decoded at class load supplies the expected local name, the error message and the signature
 * prefix.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class RecordParser extends BaseXmlProcessor {

    /**
     * Index 1 is the expected local name and tagName, index 0 the exception message, and index 2
     * the signature prefix.
     */
    private static final String names[];

    // decodes the string table at class load
    static {
        String _s = "";
        String[] _buf = new String[3];
        int _ix = 0;
        {
            int _se = _s.length();
            int _si = -1;
            int _scount = 50;
            L1:
            while (true) {
                // The first chunk is 50 chars long; each later length comes from the char that
                // follows the previous chunk.
                String _sc = _s.substring(++_si, _si + _scount);
                {
                    char[] _sp = _sc.toCharArray();
                    int _ss = _sp.length;
                    int _si2 = 0;
                    // strings of at most one char are decoded before the length check
                    boolean _check = _ss > 1;
                    int _key = 8;
                    do {
                        if (_check && _ss <= _si2) {
                            _sc = new String(_sp).intern();
                            _buf[_ix++] = _sc;
                            break;
                        }
                        int _mask;
                        switch (_si2 % 7) {
                            case 0:
                                _mask = 94;
                                break;
                            case 1:
                                _mask = 5;
                                break;
                            case 2:
                                _mask = 39;
                                break;
                            case 3:
                                _mask = 35;
                                break;
                            case 4:
                                _mask = 52;
                                break;
                            case 5:
                                _mask = 41;
                                break;
                            default:
                                _mask = 68;
                                break;
                        }
                        // Each char is XORed in place in the array with _key ^ _mask; _sc only
                        // holds the result once the array is turned back into a string.
                        _sp[_si2++] ^= (char) (_key ^ _mask);
                        _check = true;
                    } while (true);
                    _si += _scount;
                    if (_si < _se) {
                        // The length char is read at the current index, and the next round's
                        // pre-increment skips it.
                        _scount = _s.charAt(_si);
                        continue L1;
                    } else {
                        break L1;
                    }
                }
            }
        }
        names = _buf;
    }

    public static final String tagName = names[1];

    public static RecordParser parse(Node node, int id) throws XmlException {
        // The value is captured before the getStrings check below, so a value set by this same
        // call does not stop this call from reading its own text.
        String registerTag = ConfigParser.getSharedValue();
        // Any other local name throws with the message at table index 0.
        if (!node.getLocalName().equals(names[1])) {
            throw new XmlException(names[0]);
        }
        RecordParser rec = new RecordParser();
        rec.setNode(node);
        rec.setPosition(id);
        Node node2 = node.getChildNodes().item(0);
        String name = "";
        // with the shared value set the element text is not read
        if (registerTag == null) {
            if (node2 != null) {
                String nodeValue = node2.getNodeValue();
                if (nodeValue != null) {
                    nodeValue = DomSerializer.identity(node2.getNodeValue());
                    name = nodeValue;
                }
            }
            rec.setKeyName(name);
        }
        // Because this runs after the text step, the record that sets the value still gets its key
        // name, and only later parse calls are affected. A non-null result leaves the shared value
        // as it was.
        if (XmlNodeBase.getStrings() == null) {
            ConfigParser.setSharedValue("");
        }
        return rec;
    }

    @Override
    public byte[] buildSignature(String requestId, String authId, String segmentId) {
        // Table entry 2, not the tagName entry, is the signature prefix.
        return buildSignatureWithPrefix(requestId, names[2], authId, segmentId);
    }
}
