package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/**
 * Makes notification in the form of a dialog box
 *
 */
public class TextDialog extends EscapableDialog {
	
	private static  final long serialVersionUID = -8817593298873915269L;
	
	private static final String[] texts;
	
	private JPanel buttonPanel;
	private JButton closeButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;

	public TextDialog(JDialog  parent, boolean modal, String text)
	{
		super(parent, modal);
		initComponents();
		bindEscapeKey();
		centerOn(parent);
		textArea.setText(text);
	}
	
	private void initComponents() {
        scrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(MessageManager.getMessage(texts[1]));
        setResizable(false);

        textArea.setEditable(false);

        scrollPane.setViewportView(textArea);

        closeButton.setText(MessageManager.getMessage(texts[0]));
        closeButton.setPreferredSize(new Dimension(80, 23));
        closeButton.addActionListener(new CloseButtonListener(this));

        buttonPanel.add(closeButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }


    private void onClose(java.awt.event.ActionEvent evt) {
		dispose();
	}
	
	static void dispatchOnClose(TextDialog dialog, java.awt.event.ActionEvent evt)
	{
		dialog.onClose(evt);
	}


	
	// Decodes the dialog's text table from a length-prefixed chunk string.
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 80;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 104;
					break;
				}
				chars[index] = (char) (chars[index] ^ (15 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		texts = decoded;
	}
}
