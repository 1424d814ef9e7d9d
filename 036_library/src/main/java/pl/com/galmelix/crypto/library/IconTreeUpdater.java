/*
 * Runnable that styles two labels and adds one of them to a tree. The status label gets a red
 * foreground. The icon label gets an image loaded from a path decoded when the class loads, a
 * darker background and red text. It is then wrapped in a new TaskListTreeNode and appended under
 * the given node. The controller is stored but is not read by the code here.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;

class IconTreeUpdater
implements Runnable {

    final JLabel statusLabel;
    final JLabel iconLabel;
    final TaskListTreeNode treeNode;
    final SignatureTaskProcessor controller;

    IconTreeUpdater ( SignatureTaskProcessor controller,
                      JLabel statusLabel,
                      JLabel iconLabel,
                      TaskListTreeNode treeNode ) {
        this.controller = controller;
        this.statusLabel = statusLabel;
        this.iconLabel = iconLabel;
        this.treeNode = treeNode;
    }

    private static final String iconPath =
            decode( "" );

    // Decodes an obfuscated string constant.
    private static String decode ( String text ) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch ( index % 7 ) {
                case 0 :
                    mask = 29;
                    break;
                case 1 :
                    mask = 116;
                    break;
                case 2 :
                    mask = 70;
                    break;
                case 3 :
                    mask = 69;
                    break;
                case 4 :
                    mask = 121;
                    break;
                case 5 :
                    mask = 126;
                    break;
                default :
                    mask = 87;
                    break;
            }
            // XORs each character with 111 combined with a mask chosen by index modulo 7; running
            // the routine twice returns the original characters.
            chars[index] = (char) ( chars[index] ^ ( 111 ^ mask ) );
            index++;
        } while ( index < chars.length );
        return new String( chars ).intern();
    }

    @Override
	public void run () {
        Utils.setRedForeground( statusLabel );
        iconLabel.setIcon( new ImageIcon( ImageLoader.loadImage( iconPath ) ) );
        Utils.darkenBackground( iconLabel );
        Utils.setRedForeground( iconLabel );
        // A fresh child node is made on each run, so running this twice appends two children that
        // hold the same label.
        TaskListTreeNode iton = new TaskListTreeNode( iconLabel );
        treeNode.add( iton );
    }
}
