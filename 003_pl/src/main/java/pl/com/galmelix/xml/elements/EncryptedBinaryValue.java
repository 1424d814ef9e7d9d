/*
 * Represents an encrypted binary value element, building its XML through the inherited
 * buildPayload and rebuilding an instance from a DOM node. A static block fills a three-entry
 * string table once, and TAG is copied from its last entry, so TAG equals the local name that
 * fromNode requires. fromNode copies the first child's text into the header only under a non-zero
 * AbstractRequest.getFlag() value; otherwise it leaves the header empty.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class EncryptedBinaryValue extends AbstractEncryptor{
    private static final String strings[];
    
    static{
        // decodes the obfuscated string table
        String as[] = new String[3];
        // Builds the table by XORing each segment's characters with l combined with a value picked
        // by position modulo 7; entry 2 becomes TAG and the element name, entry 0 the error
        // message, entry 1 the payload name used by encode.
        int j = 0;
        String s = "";
        int i = "".length();
        char c = ')';
        int k = -1;
        while(true){
            k++;
            int l = 49;
            char ac[] = s.substring(k, k + c).toCharArray();
            int i1 = ac.length;
            char ac1[] = ac;
            int j1 = 0;
            do
            {
                char c2;
                switch(j1 % 7)
                {
                default:
                    c2 = '\'';
                    break;

                case 0: // '\0'
                    c2 = '#';
                    break;

                case 1: // '\001'
                    c2 = '(';
                    break;

                case 2: // '\002'
                    c2 = 'x';
                    break;

                case 3: // '\003'
                    c2 = 'L';
                    break;

                case 4: // '\004'
                    c2 = 'b';
                    break;

                case 5: // '\005'
                    c2 = 'd';
                    break;
                }
                ac1[j1] = (char)(ac1[j1] ^ (l ^ c2));
                j1++;
            } while(j1 < i1);
            String s1 = (new String(ac1)).intern();
            as[j++] = s1;
            if((k += c) >= i)
                break;
            c = s.charAt(k);
        }

        strings = as;
        TAG = strings[2];
    }

    public byte[] encode(String prefix, String encoding){
        // Delegates all writing to buildPayload, passing table entry 1 together with the caller's
        // prefix and encoding.
        return buildPayload(strings[1], prefix, encoding);
    }

    public static EncryptedBinaryValue fromNode(Node node) throws Exception{
        int i = AbstractRequest.getFlag();
        // Rejects any node whose local name differs from TAG, using table entry 0 as the message.
        if(!node.getLocalName().equals(strings[2]))
            throw new Exception(strings[0]);
        EncryptedBinaryValue encryptedbinaryvalue = new EncryptedBinaryValue();
        encryptedbinaryvalue.setNode(node);
        Node x = node.getChildNodes().item(0);
        // This test is the reverse of the text variant's: the header is filled only when the flag
        // is non-zero and a child exists, so with a zero flag it is always empty.
        if(i == 0 || x == null)
            encryptedbinaryvalue.setHeader("");
        else
            encryptedbinaryvalue.setHeader(XmlSerializer.passThrough(x.getNodeValue()));
        return encryptedbinaryvalue;
    }

    public static final String TAG;
}
