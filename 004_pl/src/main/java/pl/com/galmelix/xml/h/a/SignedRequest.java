package pl.com.galmelix.xml.h.a;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model3.BaseElement;
import pl.com.galmelix.xml.model3.Footer;
import pl.com.galmelix.xml.document.SignatureMethod;

public abstract class SignedRequest extends BaseElement
{
    private String token;
    private SignedHeader header2;
    private Footer parameters;
    private SignatureMethod data;
    private static int[] SK;
    
    private static final String[] NAMES;
    
    public SignedRequest() {
        this.token = null;
        this.header2 = null;
        this.parameters = null;
        this.data = null;
    }
    
    public SignatureMethod getData() {
        return this.data;
    }
    
    public void setData(final SignatureMethod data) {
        this.data = data;
    }
    
    public SignedHeader getHeader2() {
        return this.header2;
    }
    
    public void setHeader(final SignedHeader header2) {
        this.header2 = header2;
    }
    
    public String getToken() {
        return this.token;
    }
    
    public void setToken(final String token) {
        this.token = token;
    }
    
    public Footer getParameters() {
        return this.parameters;
    }
    
    public void setParameters(final Footer parameters) {
        this.parameters = parameters;
    }
    
    public byte[] encode(final String prefix, final String elementName, final String string, final String encoding) {
        final int[] sk = getSK();
        final XmlWriter xmlWriter = new XmlWriter(string, encoding);
        xmlWriter.writeIndented(prefix + elementName);
        if (sk == null) {
            if (this.token != null) {
                xmlWriter.writeAttribute(SignedRequest.NAMES[1], this.token);
            }
            xmlWriter.writeBlankLine(true);
        }
        if (sk == null) {
            if (this.header2 != null) {
                xmlWriter.writeRawBytes(this.header2.serialize(prefix, new StringBuilder().append(string).append("").toString(), encoding));
            }
        }
        if (sk == null) {
            if (this.data != null) {
                xmlWriter.writeRawBytes(this.data.render(prefix, new StringBuilder().append(string).append("").toString(), encoding));
            }
        }
        // The header, when present, takes the place of the parameters.
        writeBody: {
            if (this.header != null) {
                xmlWriter.writeRawBytes(this.header.serialize(prefix, new StringBuilder().append(string).append("").toString(), encoding));
                if (sk == null) {
                    break writeBody;
                }
            }
            xmlWriter.writeRawBytes(this.parameters.serialize(prefix, new StringBuilder().append(string).append("").toString(), encoding));
        }
        xmlWriter.writeOpenTag(prefix + elementName);
        return xmlWriter.getOutput();
    }
    
    public static void setKeys(final int[] sk) {
        SignedRequest.SK = sk;
    }
    
    public static int[] getSK() {
        return SignedRequest.SK;
    }
    
    // Decodes the string table.
    static {
        setKeys(null);
        final String[] array = new String[2];
        int n = 0;
        final String encoded = "";
        final int length = "".length();
        char c = '\u0005';
        int i = -1;
        while (true) {
            ++i;
            final char[] chars = encoded.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: {
                        mask = 26;
                        break;
                    }
                    case 1: {
                        mask = 22;
                        break;
                    }
                    case 2: {
                        mask = 98;
                        break;
                    }
                    case 3: {
                        mask = 50;
                        break;
                    }
                    case 4: {
                        mask = 31;
                        break;
                    }
                    case 5: {
                        mask = 112;
                        break;
                    }
                    default: {
                        mask = 47;
                        break;
                    }
                }
                chars[j] = (char)(chars[j] ^ (104 ^ mask));
                ++j;
            } while (chars.length > j);
            array[n++] = new String(chars).intern();
            if ((i += c) < length) {
                c = encoded.charAt(i);
                continue;
            }
            break;
        }
        NAMES = array;
    }
}
