/*
 * Holds one boolean flag, false by default, and builds an instance from a DOM node by parsing the
 * text of the node's first child. At class load a name string is recovered by XOR-ing each stored
 * char with 22 combined with a repeating seven-entry key.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;

public class BooleanSetting
{
    private boolean value = false;
    public static final String SETTING_NAME;

    static
    {
        // unscramble the stored name
        final int[] key =
            {
                21, 75, 108, 28, 15, 32, 56
            };
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            chars[index] = (char) (chars[index] ^ (22 ^ key[index % 7]));
            index++;
        }
        while (index < chars.length);
        SETTING_NAME = new String(chars).intern();
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(final boolean value)
    {
        this.value = value;
    }

    public static BooleanSetting fromXml(final Node node) throws XmlException
    {
        BooleanSetting setting = new BooleanSetting();
        // The node needs at least one child, or item(0) yields null and this chain throws;
        // parseBoolean gives true only for "true" in any case, and false otherwise.
        setting.setValue(Boolean.parseBoolean(DomSerializer.identity(node.getChildNodes().item(0).getNodeValue())));
        return setting;
    }
}
