/*
 * Mouse listener that opens a fixed address in the system's default browser whenever the component
 * it is attached to is clicked. The address is a static string built once at class load. The
 * listener keeps a reference to its AddProviderDialog, but the click handler does not read it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

class LinkOpener extends MouseAdapter {
    
    
    final AddProviderDialog owner;
    
    
    LinkOpener(AddProviderDialog apd) {
        this.owner = apd;
    }
    
    
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // Any click opens the address, whatever the button or click count. I/O and
        // malformed-address failures are only printed, so the user sees no message.
        try {
            Desktop desk = Desktop.getDesktop();
            desk.browse(new URI(url));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
    }
    private static final String url;

    // Decodes the packed link address.
    static {
        // The address characters are restored in place. The seven-way switch picks a per-position
        // value that is combined with the fixed base.
        char[] chars = "".toCharArray();
        int j = 0;
        do {
            int key;
            switch (j % 7) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 36;
                    break;
                case 4:
                    key = 127;
                    break;
                case 5:
                    key = 84;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (60 ^ key));
            j++;
        } while (j < chars.length);
        url = new String(chars).intern();
    }
}
