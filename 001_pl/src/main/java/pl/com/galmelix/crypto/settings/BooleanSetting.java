/*
 * Holds one boolean flag read from the text of an XML node's first child, and exposes a KEY string
 * that is XOR-decoded from a constant at class load.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;

/**
 * Ustawienie o wartosci logicznej.
 *
 */
public class BooleanSetting {

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean value) {
        this.enabled = value;
    }

    /**
     * Parsuje wezel XML zawierajacy wartosc logiczna.
     * @param node wezel
     * @return nowa instancja z odczytana wartoscia
     * @throws XmlEngineException
     */
    public static BooleanSetting parse(final Node node) throws XmlEngineException {
        final BooleanSetting res = new BooleanSetting();
        // Reads the first child's node value, so the node needs at least one child; the text
        // passes through XmlSerializer.passThrough before it is parsed.
        final String data = XmlSerializer.passThrough(node.getChildNodes().item(0).getNodeValue());
        // parseBoolean gives true only for "true" in any letter case; any other text, null
        // included, gives false.
        final boolean enable = Boolean.parseBoolean(data);
        res.setEnabled(enable);
        return res;
    }

    public static final String KEY = decode("");

    /**
     * Odkodowuje zaciemniony napis (XOR z maska zalezna od pozycji znaku).
     */
    private static String decode(final String data) {
        final char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 101;
                    break;
            }
            // Each char is XORed with 102 XOR a mask that cycles every 7 positions; position 0
            // uses 102^20 = 114 and position 1 uses 102^118 = 16.
            chars[i] = (char) (chars[i] ^ (102 ^ mask));
        }
        return new String(chars).intern();
    }

}
