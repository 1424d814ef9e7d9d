/*
 * Represents an encrypted text value element, sharing the encryptor base with the binary variant
 * but using its own string table. encode passes table entry 0 to the inherited buildPayload, and
 * fromNode rebuilds an instance from a DOM node whose local name must equal TAG. The header holds
 * the text, set either by the string constructor or from the node's first child.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class EncryptedTextValue extends AbstractEncryptor
{
    public static final String TAG;

    private static final String strings[];

    static
    {
        // decodes the obfuscated string table
        String as[] = new String[3];
        // Builds the three-entry table the same way as the binary variant but with different keys;
        // entry 2 is copied into TAG, entry 1 is the rejection message, and entry 0 is passed to
        // buildPayload.
        int j = 0;
        String s = "";
        int i = "".length();
        char c = '\013';
        int k = -1;
        while(true)
        {
            k++;
            int l = 92;
            char ac[] = s.substring(k, k + c).toCharArray();
            char ac1[] = ac;
            int i1 = ac.length;
            int j1 = 0;
            do
            {
                char c2;
                switch(j1 % 7)
                {
                default:
                    c2 = '?';
                    break;

                case 0: // '\0'
                    c2 = '\032';
                    break;

                case 1: // '\001'
                    c2 = '?';
                    break;

                case 2: // '\002'
                    c2 = 'X';
                    break;

                case 3: // '\003'
                    c2 = '\031';
                    break;

                case 4: // '\004'
                    c2 = '.';
                    break;

                case 5: // '\005'
                    c2 = '\026';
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
        return buildPayload(strings[0], prefix, encoding);
    }

    public EncryptedTextValue(){
    }

    public EncryptedTextValue(String text){
        // Stores the text directly as the header, without going through setHeader.
        header = text;
    }

    public static EncryptedTextValue fromNode(Node node) throws Exception{
        int i = AbstractRequest.getFlag();
        // A node with any other local name is rejected with table entry 1 as the message.
        if(!node.getLocalName().equals(strings[2]))
            throw new Exception(strings[1]);
        EncryptedTextValue encryptedbinaryvalue = new EncryptedTextValue();
        encryptedbinaryvalue.setNode(node);
        Node x = node.getChildNodes().item(0);
        // The header is taken from the first child only when the flag is zero and that child
        // exists; an empty element or a non-zero flag leaves an empty header.
        if(i == 0 && x != null)
            encryptedbinaryvalue.setHeader(XmlSerializer.passThrough(x.getNodeValue()));
        else
            encryptedbinaryvalue.setHeader("");
        return encryptedbinaryvalue;
    }
}
