/*
 * Base for XML data elements that carry their content either as a URI or as inline Base64 binary.
 * encodeXML and toInputData both prefer the URI over the binary. A static flag shared by all
 * subclasses gates the URI branch of encodeXML and the content-reading paths of the decode
 * methods.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class DataObject extends XmlBase {

    protected URI uri = null;
    protected Base64Binary base64Binary = null;

    public Base64Binary getBase64Binary() {
        return base64Binary;
    }

    public void setBase64Binary(Base64Binary binaryValue) {
        this.base64Binary = binaryValue;
    }

    public URI getURI() {
        return uri;
    }

    public void setURI(URI uri) {
        this.uri = uri;
    }

    public byte[] encodeXML(String elementName, String nsName, String nsUri) {

        int mode = getFlag();
        XmlWriter writer = new XmlWriter(nsName, nsUri);
        writer.writeValue(elementName, dirty);
        // a URI takes precedence over inline binary content
        if (0 == mode && null != uri) {
            writer.writeRawBytes(uri.encodeXML(nsName, nsUri));
        } else if (null != base64Binary) {
            writer.writeRawBytes(base64Binary.encodeXML(nsName, nsUri));
        }

        writer.writeElement(elementName);

        return writer.toByteArray();
    }

    public InputData toInputData() throws ProviderException, URISyntaxException {

        // A set URI wins over binary, in the same order as encodeXML but without the flag check.
        if (null != this.getURI()) {
            return new InputData(this.getURI().toURI());
        }

        return new InputData(this.getBase64Binary().getBinValue());
    }

    /**
     * Static and shared by every subclass; a value of 0 enables content reading in decode.
     */
    private static int flag = 0;

    public static void setFlag(int flag) {
        DataObject.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Returns 59 when the flag is 0 and 0 otherwise, so probeFlag() != 0 means the same as
     * getFlag() == 0.
     */
    public static int probeFlag() {
        return getFlag() == 0 ? 59 : 0;
    }

    static {
        // flag is already 0 here, so probeFlag() returns 59 and the flag stays 0 after class
        // initialization.
        if (0 == probeFlag()) {
            setFlag(67);
        }
    }

}
