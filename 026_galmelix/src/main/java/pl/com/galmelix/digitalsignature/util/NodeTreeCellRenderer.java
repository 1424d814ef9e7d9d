/*
 * Draws each node of the file tree as a new JLabel. File nodes show the file name with a file
 * icon, and SignatureWrapper nodes show the certificate subject with a signature icon. String
 * nodes show their text with the file icon, and any other node shows its text with no icon. Both
 * icons are loaded once per renderer from resource names in the static labels array, which the
 * static block decodes when the class loads. Selection changes only the colors, and when
 * overrideStrings is set the type checks and color handling take different branches.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * 
 * 
 * Klasa realizująca rysowanie "drzewka" z listą plików przeznaczonych dla tabeli
 *
 */
public class NodeTreeCellRenderer extends DefaultTreeCellRenderer{

	private static final long serialVersionUID = -4985344769638620889L;

	private static String[] overrideStrings;

	private Icon fileIcon;
	private Icon signatureIcon;
	
	public NodeTreeCellRenderer() {
        super();
        
        // The icons are built once here and shared by every label this renderer creates, so
        // resources are not reloaded for each cell.
        fileIcon = new ImageIcon(ResourceLoader.readResource(labels[1]));
        signatureIcon = new ImageIcon(ResourceLoader.readResource(labels[0]));
    }
	
	
	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                          boolean selected, boolean expanded, 
                          boolean leaf, int row, boolean hasFocus) {

		// A new label is returned for each cell instead of this renderer, so the superclass's
		// per-call state never reaches it.
		JLabel comp = null;
        Color foreground = null;
        boolean overridden = overrideStrings != null;
        
        // Files are recognized by a File user object
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // The File test is kept in a flag because the String branch reuses it when overrideStrings
        // is set.
        boolean file = node.getUserObject() instanceof File;
        if(!overridden && (file)) {
        	File sourceFile = (File) node.getUserObject();
            comp = new JLabel(sourceFile.getName(), this.fileIcon, SwingConstants.LEFT);
        }
        /* Branch signature files are those UserData of which is a SignatureWrapper object */
        else if(!overridden && (node.getUserObject() instanceof SignatureWrapper)) {
            SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
            comp = new JLabel(signature.getCertificateSubject(), this.signatureIcon, SwingConstants.LEFT);
        }
        /* And final all what rest is treat as empty leaf node */
        else if(overridden ? file : (node.getUserObject() instanceof String)) {
        	String notSigned = (String) node.getUserObject();
        	comp = new JLabel(notSigned, this.fileIcon, SwingConstants.LEFT);
        }
        else {
        	String empty = (String) node.getUserObject();
        	comp = new JLabel(empty, SwingConstants.LEFT);
        }
        
        // Opacity is needed for the background color to be painted at all. Selected cells get the
        // selection colors and return early.
        if(!overridden) {
        	comp.setOpaque(true);
		        if(selected) {
		        	if(!overridden)
		        		foreground = (foreground != null) ? foreground : getTextSelectionColor();
		        	comp.setForeground(foreground);
		        	comp.setBackground(getBackgroundSelectionColor());
		        	return comp;
		        }
	        
        }
        
        // For unselected cells the same fallback gives the non-selection text color. With
        // overrideStrings set, foreground stays null and the label is left non-opaque.
        if(!overridden)
        	foreground = (foreground != null) ? foreground : getTextNonSelectionColor();
        
        comp.setForeground(foreground);
        comp.setBackground(getBackgroundNonSelectionColor());
        
        return comp;
    }
	
	
	private final static String[] labels;
	// Decodes the icon resource names
	static {
		String[] clabels = new String[2];
		int index = 0;
		int length = "".length();
		int counter = -1;
		String crypted = "";
		char key = 21;
		while(true) {
			// inloop is re-declared on each pass with the same value, so every chunk uses one
			// seed. As elsewhere, key gives the chunk length and the char after the chunk gives
			// the next length.
			int inloop = 38;
			counter = counter+1;
			String temp = crypted.substring(counter, counter + key);
			char[] chartemp = temp.toCharArray();
			int keyCharLength = temp.toCharArray().length;
			int i = 0;
			boolean loop = false;
			if(keyCharLength > 1)
				loop = true;
			while(true) {
				if(loop) {
					if(keyCharLength <= i) {
						break;
					}
					else {
						loop = false;
					}
					
					continue;
				}
				
				char forSwitch = chartemp[i];
				switch((i % 7)) {
					case 0:
						forSwitch ^= 46 ^ inloop;
						break;
					case 1:
						forSwitch ^= 111 ^ inloop;
						break;
					case 2:
						forSwitch ^= 72 ^ inloop;
						break;
					case 3:
						forSwitch ^= 120 ^ inloop;
						break;
					case 4:
						forSwitch ^= 90 ^ inloop;
						break;
					case 5:
						forSwitch ^= 57 ^ inloop;
						break;
					default:
						forSwitch ^= 69 ^ inloop;	
				}
				chartemp[i] = forSwitch;
				i++;
				loop = true;
			}
			String clear = new String(chartemp).intern();
			clabels[index++] = clear;
			counter += key;
			// There is only one block: decoding stops once the read position reaches the end, and
			// the two slots are filled in order.
			if(counter >= length) {
				break;
			}
			else
				key = crypted.charAt(counter);
		}
		labels = clabels;
	}
	
}
