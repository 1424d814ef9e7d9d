/*
 * Holds an element's content as a URI or a Base64Binary child and serializes or converts it,
 * preferring the URI. A static enabled flag, also read by the decoders in this package, gates the
 * URI branch.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public abstract class DataObject extends NodeHolder
{

    protected URI uri;
    protected Base64Binary base64Binary;
    private static boolean enabled;

    public DataObject()
    {
        uri = null;
        base64Binary = null;
    }

    public Base64Binary getBase64Binary()
    {
        return base64Binary;
    }

    public void setBase64Binary(Base64Binary base64binary)
    {
        base64Binary = base64binary;
    }

    public URI getURI()
    {
        return uri;
    }

    public void setURI(URI uri1)
    {
        uri = uri1;
    }

    public byte[] encodeXML(String tagName, String prefix, String encoding)
    {
        boolean enabled = isEnabled();
        XmlWriter xmlwriter = new XmlWriter(prefix, encoding);
        xmlwriter.writePrefixed(tagName, modified);
        // With the flag on and a URI present, only the URI is written and the method returns, so a
        // Base64Binary set alongside it is left out; with the flag off the URI is skipped.
        if(enabled && uri != null)
        {
            xmlwriter.writeRawBytes(uri.encodeXML(prefix, encoding));
            if(enabled)
            {
                xmlwriter.writeOpenTag(tagName);
                return xmlwriter.getOutput();
            }
        }
        if(base64Binary != null)
            xmlwriter.writeRawBytes(base64Binary.encodeXML(prefix, encoding));
        xmlwriter.writeOpenTag(tagName);
        return xmlwriter.getOutput();
    }

    /**
     * Needs at least one of the two set: the URI wins, otherwise the Base64Binary's binary value
     * is used.
     */
    public InputData toInputData()
            throws ProviderException, URISyntaxException
    {
        if(getURI() != null)
            return new InputData(getURI().toURI());
        else
            return new InputData(getBase64Binary().getBinValue());
    }

    public static void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isDisabled()
    {
        return !isEnabled();
    }

    /**
     * enabled starts false, so isDisabled() is true and the flag ends up true after class loading;
     * later setEnabled calls change it for every class that reads it.
     */
    static 
    {
        enabled = false;
        if(isDisabled())
            setEnabled(true);
    }
}
