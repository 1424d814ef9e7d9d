/*
 * Runnable that updates one row of the owner's tree renderer. It loads the icon resource named by
 * iconPath into the row's icon label, switches the row's text label to a plain font, revalidates
 * it, repaints the renderer and clears the owner's progress text. The row is chosen by the index
 * given at construction, so that index must be a valid position in the renderer's button array.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.icons.ImageResources;

class IconRefresher implements Runnable {

    final SigningDialog2 owner;

    private final int index;

    IconRefresher(final SigningDialog2 parent, final int index) {
        super();
        this.owner = parent;
        this.index = index;
    }

    public void run() {
    	this.owner.treeRenderer.getButtons()[this.index].getIconLabel().setIcon(
        		new ImageIcon(ImageResources.readStream(iconPath))
        );
    	final JLabel label = this.owner.treeRenderer.getButtons()[this.index].getTextLabel();
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
        // The text is set again after the font change and before revalidate, so the label is laid
        // out with the plain font before the repaint.
        label.setText(label.getText());
        label.revalidate();
        this.owner.treeRenderer.repaint();
        this.owner.setProgressText("");
    }
    
    /**
     * Icon resource path, built once when the class loads and shared by all instances.
     */
    private static final String iconPath;
    
    static {
    	// Each char is XOR-ed with n, which starts at 76, combined with one of seven constants
    	// chosen by the char's position mod 7. When the last char is done, the result is interned
    	// into iconPath and the loop ends.
    	int k = 76, m = 0, n = 0;
    	{
    		char[] tmp = "".toCharArray();
    		l0: for (n = k, k = -1, m = tmp.length; ; ) {
    			k++;
    			switch (k % 7) {
        			case 0:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x3b));
        				break;
        			case 1:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x2a));
        				break;
        			case 2:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x0d));
        				break;
        			case 3:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x2b));
        				break;
        			case 4:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x78));
        				break;
        			case 5:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x48));
        				break;
        			default:
        				tmp[k] = (char)(tmp[k] ^ (n ^ 0x52));
        				break;
        		}
    			if (m - k <= 1) {
    		    	iconPath = new String(tmp).intern();
    		    	break l0;
    			}
    		}
    	}
    }

}
