/*
 * Renders a tree node that holds a CertificateInfoWrapper as a label: the certificate's basic
 * subject framed by decoded text fragments, with a 16-pixel icon chosen by certificate type. The
 * fragments come from the static labels array, which the static block fills once when the class
 * loads. Any other node, or any call while CertificateHtml reports override strings, ends in an
 * IllegalArgumentException.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

public class CertificateTreeCellRenderer extends DefaultTreeCellRenderer{

	private static final long serialVersionUID = 2856250994249451999L;

	
	@Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                          boolean selected, boolean expanded, 
                          boolean leaf, int row, boolean hasFocus) {

        	
		// The superclass call sets colors, font and selection state on this renderer, and this
		// same renderer is what gets returned, so afterwards only the text and icons need
		// changing.
		super.getTreeCellRendererComponent(tree, value,  selected, expanded, leaf, row, hasFocus);
        
        boolean overridden = CertificateHtml.getOverrideStrings() != null;
        // All signatures have subj - RDN 
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if(overridden || (node.getUserObject() instanceof CertificateInfoWrapper)) {
        	StringBuffer buffer = new StringBuffer();
        	CertificateInfoWrapper wrapper = (CertificateInfoWrapper) node.getUserObject();
        	// The pieces go in the order 1, 0, subject, 2, 3, so the subject sits between two
        	// pairs of decoded fragments.
        	buffer.append(labels[1]);
        	buffer.append(labels[0]);
        	buffer.append(wrapper.getBasicSubject());
        	buffer.append(labels[2]);
        	buffer.append(labels[3]);
            setText(buffer.toString());
            setIcon(CertificateHtml.getCertificateIconByIndex(wrapper.getCertType(), 16));
            if(!overridden) {
            	// Setting the disabled icon to the normal one keeps the type icon visible when the
            	// tree is disabled.
            	setDisabledIcon(getIcon());
            	return this;
            }
        }
        
        // Reached for every node whose user object is not a certificate wrapper, and also for
        // wrapper nodes whenever override strings are set.
        throw new IllegalArgumentException();
        
    }

	
	private final static String[] labels;
	// Decodes the text fragments used to build the cell label
	static {
		String[] clabels = new String[4];
		int index = 0;
		int length = "".length();
		int counter = -1;
		String crypted = "";
		// Each pass reads a chunk whose length is key and XORs every char with a constant chosen
		// by its position modulo 7, combined with inloop. It interns the result into the next
		// slot, then reads the next length from the char just after the chunk.
		char key = 3;
		int inloop = 38;
		int j = -1;
		while(true) {
			counter = counter+1;
			String temp = crypted.substring(counter, counter + key);
			char[] chartemp = temp.toCharArray();
			int keyCharLength = temp.toCharArray().length;
			int i = 0;
			boolean loop = false;
			if(keyCharLength > 1) {
				loop = true;
			}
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
						forSwitch ^= 95 ^ inloop;
						break;
					case 1:
						forSwitch ^= 15 ^ inloop;
						break;
					case 2:
						forSwitch ^= 61 ^ inloop;
						break;
					case 3:
						forSwitch ^= 25 ^ inloop;
						break;
					case 4:
						forSwitch ^= 97 ^ inloop;
						break;
					case 5:
						forSwitch ^= 94 ^ inloop;
						break;
					default:
						forSwitch ^= 8 ^ inloop;	
				}
				chartemp[i] = forSwitch;
				i++;
				loop = true;
			}
			String clear = new String(chartemp).intern();
			clabels[index++] = clear;
			counter += key;
			if(counter < length) {
				key = crypted.charAt(counter);
				continue;
			}
			if(j == 0) {
				break;
			}
			// second block of strings, decoded with another seed
			crypted = "";
			length = "".length();
			key = 4;
			counter = -1;
			inloop = 3;
			j = 0;
		}
		labels = clabels;
	}
    
}
