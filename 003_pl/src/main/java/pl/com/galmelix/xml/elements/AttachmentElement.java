/*
 * Maps an XML attachment element to a byte array and back, extending EncryptedValue. fromNode
 * checks the element's local name, then reads an optional URI attribute, an optional content type
 * and Base64 text from the first child into a new instance. encode writes the element back through
 * XmlWriter, emitting attributes and the Base64 of the bytes only when AbstractRequest.getFlag()
 * is non-zero and otherwise the stored header text. getData and getHeader convert between the raw
 * bytes and the inherited header text. Every conversion goes through PublicProvider's Base64
 * methods and decides its branch on the flag value.
 */
package pl.com.galmelix.xml.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttachmentElement extends EncryptedValue{
    /**
     * The field is cleared before the assignment, so afterwards only data is set and contentType
     * and uri stay null.
     */
    public AttachmentElement(byte[] data){
    	this.data = null;
    	contentType = null;
    	uri = null;
        this.data = data;
    }

    public AttachmentElement(){
    	data = null;
    	contentType = null;
    	uri = null;
    }

    /** {@inheritDoc} */
    @Override
    public String getHeader(){
        // Converts the bytes to Base64 text instead of returning the stored header; any exception
        // is printed and turns into an empty string.
        try{
            return (new PublicProvider()).binToB64(data);
        }catch(Exception x){
            x.printStackTrace();
        }
        return "";
    }


    public byte[] getData(){
        // The stored bytes are returned when the flag is non-zero or the field is already set;
        // only a zero flag with no bytes falls back to decoding the inherited header.
        int i = AbstractRequest.getFlag();
        if(i != 0 || data != null)
            return data;
        String base64 = super.getHeader();
        if(!StringUtil.isEmpty(base64))
            try{
                // A decode failure is printed and yields null, the same result as an empty header,
                // so callers cannot tell the two cases apart.
                return (new PublicProvider()).b64ToBin(base64);
            }catch(Exception x){
                x.printStackTrace();
                return null;
            }
        return null;
    }

    public void setData(byte data[]){
        this.data = data;
    }

    public static AttachmentElement fromNode(Node node) throws XmlException{
        int i = AbstractRequest.getFlag();
        try{
            // The local name must match table entry 2, otherwise entry 6 becomes the exception
            // message.
            if(!node.getLocalName().equals(strings2[2]))
                throw new XmlException(strings2[6]);
            AttachmentElement attachmentelement = new AttachmentElement();
            attachmentelement.setNode(node);
            NamedNodeMap namednodemap = node.getAttributes();
            Node namednode = namednodemap.getNamedItem(strings2[3]);
            try{
                // With a zero flag the URI is read only if attribute entry 3 exists, and its value
                // then comes from attribute entry 4; with a non-zero flag the lookup result of
                // entry 3 is used directly.
                if(i != 0 || namednode != null)
                {
                    if(i == 0)
                        namednode = namednodemap.getNamedItem(strings2[4]);
                    String uriValue = namednode.getNodeValue();
                    if(!StringUtil.isEmpty(uriValue))
                        attachmentelement.setUri(new URI(uriValue));
                }
            }catch(URISyntaxException x){
                // The outer catch wraps this exception again and keeps only its message, so
                // callers see a plain XmlException without this cause.
                throw new XmlException(x.getMessage(), x);
            }
            namednode = namednodemap.getNamedItem(strings2[1]);
            Node parent = namednode;
            // Only a zero flag reads the content type from entry 0, and only when entry 1 is
            // present; text is then read from the element itself instead of the attribute node.
            if(i == 0)
            {
                if(namednode != null)
                    attachmentelement.setContentType(namednodemap.getNamedItem(strings2[0]).getNodeValue());
                parent = node;
            }
            Node x = parent.getChildNodes().item(0);
            // A zero flag with a text child Base64-decodes that child into the bytes; in every
            // other case the header is set to an empty string.
            if(i == 0 && x != null)
                attachmentelement.setData((new PublicProvider()).b64ToBin(x.getNodeValue()));
            else
                attachmentelement.setHeader("");
            return attachmentelement;
        }catch(Exception x){
            throw new XmlException(x.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public byte[] encode(String prefix, String encoding){
        int i = AbstractRequest.getFlag();
        byte output[] = null;
        try{
            XmlWriter xmlwriter = new XmlWriter(prefix, encoding);
            xmlwriter.writeIndented(strings2[5]);
            // Attributes and the line from writeBlankLine are written only when the flag is
            // non-zero; the URI attribute holds just the file name, for example "/a/b/doc.pdf" is
            // written as "doc.pdf".
            if(i != 0)
            {
                if(contentType != null)
                    xmlwriter.writeAttribute(strings2[0], contentType);
                if(uri != null)
                    xmlwriter.writeAttribute(strings2[4], (new File(uri.getPath())).getName());
                xmlwriter.writeBlankLine(valid);
            }
            // Encoded bytes win only with a non-zero flag; otherwise the header text is written
            // unescaped, as bytes in the requested encoding.
            if(i != 0 && data != null)
                xmlwriter.writeEscaped((new PublicProvider()).binToB64(data));
            else
            if(header != null)
                xmlwriter.writeBytes(header.getBytes(encoding));
            xmlwriter.writeOpenTag(strings2[5]);
            output = xmlwriter.getOutput();
        }catch(Exception x){
            // Any writer or encoding failure is printed and returns an empty array rather than
            // null.
            x.printStackTrace();
            output = new byte[0];
        }
        return output;
    }

    public String getContentType(){
        return contentType;
    }

    public void setContentType(String newContentType){
        contentType = newContentType;
    }

    public URI getUri(){
        return uri;
    }

    public void setUri(URI uri1){
        uri = uri1;
    }

    private static final String strings2[];
    
    private byte data[];

    private String contentType;

    private URI uri;

    static{
        // decodes the obfuscated string table, stored in two blocks with their own keys
        String as[] = new String[7];
        // Fills the seven-entry table the class indexes for element names, attribute names and
        // messages. Each segment is copied out of the source string and every character is XORed
        // with l combined with a value chosen by its position modulo 7. The loop then repeats with
        // a second source string, segment length and key.
        int j = 0;
        String s = "";
        int i = "".length();
        char c = '\b';
        int k = -1;
        int l = 93;
        int i1 = -1;
        while(true){
            k++;
            char ac[] = s.substring(k, k + c).toCharArray();
            char ac1[] = ac;
            int l1 = 0;
            do
            {
                int flag1;
                switch(l1 % 7)
                {
                case 0: // '\0'
                    flag1 = 26;
                    break;

                case 1: // '\001'
                    flag1 = 88;
                    break;

                case 2: // '\002'
                    flag1 = 101;
                    break;

                case 3: // '\003'
                    flag1 = 66;
                    break;

                case 4: // '\004'
                    flag1 = 8;
                    break;

                case 5: // '\005'
                    flag1 = 39;
                    break;

                default:
                    flag1 = 6;
                    break;
                }
                ac1[l1] = (char)(ac1[l1] ^ (l ^ flag1));
                l1++;
            } while(l1 < ac1.length);
            as[j++] = (new String(ac1)).intern();
            if((k += c) < i){
                c = s.charAt(k);
                continue;
            }
            if(i1 == 0)
                break;
            s = "";
            i = "".length();
            c = '\f';
            k = -1;
            l = 6;
            i1 = 0;
        }

        strings2 = as;
    }
}
