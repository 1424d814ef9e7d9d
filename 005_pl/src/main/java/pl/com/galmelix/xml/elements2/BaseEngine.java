/*
 * Abstract base that keeps an optional key string and a single static mode, shared by every caller
 * of getMode, setMode and modeOffset, including the other engines in this package. Each byte
 * builder starts a fresh XmlWriter and always writes the prefixed tag. It adds the escaped key and
 * the open tag only while the mode is 0.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public abstract class BaseEngine extends XmlNodeBase
{

    protected String key;
    boolean padded;
    private static int mode = 0;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public BaseEngine()
    {
        key = null;
        padded = false;
    }

    protected byte[] signBytes(String tagName, String indentation, String encoding)
    {
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        int currentMode = getMode();
        xmlwriter.writePrefixed(tagName, valid);
        if(currentMode == 0)
        {
            if(key != null)
                xmlwriter.writeEscaped(key);
            xmlwriter.writeOpenTag(tagName);
        }
        return xmlwriter.getOutput();
    }

    protected byte[] signBytesDetached(String prefix, String localName, String indentation, String encoding)
    {
        // modeOffset is 71 for mode 0 and 0 otherwise, so this branch runs in exactly the same
        // case as the mode test in signBytes.
        int offset = modeOffset();
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        // The prefix is joined to localName with nothing between, so "ds:" and "Foo" give
        // "ds:Foo".
        xmlwriter.writePrefixed((new StringBuilder(String.valueOf(prefix))).append(localName).toString(), valid);
        if(offset != 0)
        {
            if(key != null)
                xmlwriter.writeEscaped(key);
            StringBuilder stringbuilder = new StringBuilder(String.valueOf(prefix));
            xmlwriter.writeOpenTag(stringbuilder.append(localName).toString());
        }
        return xmlwriter.getOutput();
    }

    public static String getNodeText(Node node)
    {
        if(getMode() == 0)
        {
            if(node == null)
                return "";
        }
        return node.getNodeValue();
    }

    public static void setMode(int mode)
    {
        BaseEngine.mode = mode;
    }

    public static int getMode()
    {
        return mode;
    }

    public static int modeOffset()
    {
        if(getMode() == 0)
            return 71;
        return 0;
    }

    static 
    {
        if(getMode() != 0)
            setMode(10);
    }
}
