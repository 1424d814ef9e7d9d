/*
 * A dialog that shows a block of read-only text in a scroll pane, with one close button beneath
 * it. The constructor builds and packs the components, binds Escape, centres the dialog on its
 * owner and only then sets the text. The close button's listener reaches onClose through the
 * static handleClose, and onClose disposes the dialog.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/**
 * Displays plain text information.
 */
public class InfoDialog extends BaseDialog {

	private static final long serialVersionUID = -8817593298873915269L;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	
	/**
	 * Creates new form InfoDialog
	 * @param owner parent dialog
	 * @param modal specifies if the dialog should be modal
	 * @param text text to be displayed
	 */
    public InfoDialog(javax.swing.JDialog owner, boolean modal, String text) {
        super(owner, modal);
        // Creates textArea, so it must run before setText.
        initComponents();
        bindEscapeKey();
        centerOn(owner);
        // The text is set after pack, so the window is not resized to fit it. Long text scrolls
        // inside the scroll pane instead.
        textArea.setText(text);
    }
    
	/**
	 * Scroll pane with component with controls is added to content pane.
	 */
	private void initComponents() {
	
	scrollPane = new JScrollPane();
	textArea = new JTextArea();
	buttonPanel = new JPanel();
	closeButton = new JButton();
	
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	// The title and the close label come from MessageManager, looked up with keys strings[0] and
	// strings[1].
	setTitle(MessageManager.getMessage(strings[0]));
	setResizable(false);
	// The user cannot edit the text.
	textArea.setEditable(false);
	scrollPane.setViewportView(textArea);
	closeButton.setText(MessageManager.getMessage(strings[1]));
	// The close button is fixed at a preferred size of 80 by 23.
	closeButton.setPreferredSize(new java.awt.Dimension(80, 23));
	closeButton.addActionListener(new CloseButtonListener(this));

	buttonPanel.add(closeButton);

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The scroll pane and the button panel share one column, each preferring 580 pixels and able
	// to stretch.
	layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
			add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().
					addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.
							GroupLayout.TRAILING).
							add(org.jdesktop.layout.GroupLayout.LEADING, scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									580, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, buttonPanel, org.jdesktop.layout.
											GroupLayout.DEFAULT_SIZE,580,Short.MAX_VALUE)).addContainerGap()));
	// The scroll pane prefers 339 pixels of height and takes any extra space. The button panel
	// stays at its preferred height.
	layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).
			add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().
					addContainerGap().
					add(scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 339, 
							Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).
							add(buttonPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,org.
									jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));
	pack();
	}
	
	/**
	 * Closes the dialog after pushing close button
	 */
	private void onClose(java.awt.event.ActionEvent evt) {
	dispose();
	}

	/**
	 * Gives CloseButtonListener access to the private onClose.
	 */
	static void handleClose(InfoDialog dialog, ActionEvent evt) {
		dialog.onClose(evt);
	}
	
	/**
	 * Resources.
	 */
	private static final String [] strings;
	static{
		// Decodes the encoded string block.
		final int num = 2;
		String [] s = new String[num];
		int i = 0;
		
		String s1 = "";
		final int size = s1.length();
		int pos = -1;
		int len = 6;
		final int initkey = 70;
		
		xorcycle:
		while(true)
		{
			String inpsub = s1.substring(++pos,pos + len);
			final char [] inparr = inpsub.toCharArray();
			int alen = inparr.length;
			int idx = 0;
			
			do {
				inparr[idx] ^= (char)(initkey ^ (idx % 7 != 0 ?
					idx % 7 != 1 
					? idx % 7 != 2 
					? idx % 7 != 3 
					? idx % 7 != 4 
					? idx % 7 != 5 
					? 9 
					: 2 
					: 119 
					: 124 
					: 85 
					: 78 
					: 33 
					));
			} while(++idx < alen);
			
			s[i++] = new String(inparr).intern();
			if((pos += len) < size)
			{
				len = s1.charAt(pos);
				continue xorcycle;
			}
			break xorcycle;
		}
		 
		// Assigned once, when the class is initialised. Only indices 0 and 1 are read, both as
		// MessageManager keys in initComponents.
		strings = s;
	}

}
