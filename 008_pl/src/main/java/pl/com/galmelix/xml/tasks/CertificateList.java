/*
 * Models a list of certificates that can be written to XML bytes and read back from a DOM node.
 * encodeXML writes an opening tag whose prefix placeholder is replaced, writes a value line,
 * appends each certificate's own encoded bytes and then closes the element. decode does the
 * reverse: it collects every child whose local name matches the certificate name, decodes each one
 * through Certificate.decode and stores them. Both methods read DataObject.getFlag(). A nonzero
 * flag stops encoding after the first certificate and makes decode return before it reads any
 * children.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class CertificateList extends XmlBase {

    private static final String[] strings;
    
    /**
     * The list that getCertificateList hands out directly. setCertificateList refills this same
     * instance instead of replacing it, so references handed out earlier see the new contents.
     */
    private List<Certificate> certificates = new ArrayList<Certificate>();
    
    public static final String ELEMENT_NAME;

    // decodes the string table, first part with key 6, second part with key 35
    static {
        String[] strmap = new String[6];
        int n = 0;
        String str = "";
        int i = str.length();
        char qmark = '\017';
        int l = 6;
        boolean lastPart = false;
        int j = -1;
        // Each pass reads one entry whose length is held in qmark. The first length is the
        // starting value, and each later length is the char that follows the previous entry.
        while (true) {
            j++;
            char ac[] = str.substring(j, j + qmark).toCharArray();
            int k1 = 0;
            do {
                char c2;
                switch (k1 % 7) {
                case 0:
                    c2 = 'G';
                    break;

                case 1:
                    c2 = '8';
                    break;

                case 2:
                    c2 = '\031';
                    break;

                case 3:
                    c2 = '{';
                    break;

                case 4:
                    c2 = '&';
                    break;

                case 5:
                    c2 = '?';
                    break;

                default:
                    c2 = '#';
                    break;
                }
                // Each char is XORed with the part's key combined with a value picked by its
                // position modulo 7, so position 7 reuses the value of position 0.
                ac[k1] = (char)(ac[k1] ^ (l ^ c2));
                k1++;
            } while (k1 < ac.length);
            strmap[n++] = (new String(ac)).intern();
            j += qmark;
            if (j < i) {
                qmark = str.charAt(j);
                continue;
            }
            // When the first part runs out, the loop restarts on the second part with key 35, and
            // lastPart makes the second run-out end the loop. The six slots in strmap cap the
            // total number of entries across both parts.
            if (lastPart)
                break;
            str = "";
            i = str.length();
            qmark = ',';
            l = 35;
            j = -1;
            lastPart = true;
        }
        strings = strmap;
        ELEMENT_NAME = strings[2];
    }
    
    public CertificateList() {
        super();
    }
    
    public List<Certificate> getCertificateList() {
        return certificates;
    }
    
    public void setCertificateList(List<Certificate> certList) {
        // Because the list is cleared first, passing the list from getCertificateList empties it,
        // since addAll then has nothing to copy.
        certificates.clear();
        certificates.addAll(certList);
    }
    
    public byte[] encodeXML(String nodeName, String prefix) {
        XmlWriter writer = new XmlWriter(nodeName, prefix);
        int flag = DataObject.getFlag();
        // The opening tag comes from table entry 5 with every occurrence of entry 1 replaced by
        // the caller's prefix, followed by a forced newline.
        writer.writeWithOptionalNewLine(StringUtil.replace(strings[5], strings[1], prefix), true);
        writer.writeValue(strings[0], dirty);
        for(int i = 0; i < certificates.size(); i++) {
            writer.writeRawBytes(certificates.get(i).encodeXML(nodeName, prefix));
            // A nonzero flag returns right after the first certificate, so no closing element is
            // written. With a zero flag every certificate is written and then the element is
            // closed.
            if (flag != 0)
                return writer.toByteArray();
        }
        writer.writeElement(strings[2]);
        return writer.toByteArray();
    }
    
    public static CertificateList decode(Node node)
        throws XmlException
    {
        CertificateList result = new CertificateList();
        result.setNode(node);
        NodeList children = node.getChildNodes();
        String nodeName;
        
        List<Certificate> certList = new ArrayList<Certificate>();
        int flag = DataObject.getFlag();
        // A nonzero flag returns a result that has only its node set and an empty certificate
        // list.
        if (flag != 0)
            return result;
        for(int i = 0; i < children.getLength(); i++) {
            nodeName = children.item(i).getLocalName();
            // Text and other non-element children have a null local name and are skipped, as are
            // elements with any other name.
            if(nodeName != null && nodeName.equals(strings[3])) {
                Certificate cert = Certificate.decode(children.item(i));
                certList.add(cert);
            }
        }
        
        result.setCertificateList(certList);        
        // The check counts all children, not matches. A node with only non-matching children gives
        // an empty list without error, while a node with no children at all throws after the empty
        // list has been set.
        if(children.getLength() == 0) {
            throw new XmlException(strings[4]);            
        }
        return result;        
    }
}
