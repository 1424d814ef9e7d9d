/*
 * Waiting dialog that shows a centred text label above an indeterminate progress bar and ignores
 * the window close button. The constructor builds the form, centres it on the parent, then
 * replaces the default label text with the given message. Closing the dialog is left to the code
 * that shows it.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Waiting progress dialog.
 * 
 */
public class ProgressDialog extends BaseDialog {

	private static final long serialVersionUID = 4347133963615482168L;

	/** Creates new form ProgressDialog */
	public ProgressDialog(JDialog parent, boolean modal, String title,
			String message) {
		super(parent,modal,title);
		initComponents();
		centerOn(parent);
		// Replaces the default text that initComponents set from the static message.
		messageLabel.setText(message);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        progressBar = new JProgressBar();
        messageLabel = new JLabel();

        // The close button does nothing, so the dialog stays until code hides or disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        // Indeterminate mode animates continuously without any progress value being set.
        progressBar.setIndeterminate(true);

        messageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        messageLabel.setText(message);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, progressBar, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Centres the window on screen here, and the constructor then calls centerOn with the
        // parent.
        Dimension screen = getToolkit().getScreenSize( );   
        Dimension frame  = getPreferredSize( );
        setLocation( ( int )( screen.getWidth( ) / 2 - frame.getSize( ).getWidth( ) / 2 ),( int )( screen.getHeight( ) / 2 - frame.getSize( ).getHeight( ) / 2 ));
        pack();
    }
    private JProgressBar progressBar;
    private JLabel messageLabel;
    
	/**
	 * Default label text, built once in the static initializer. Each character is XOR-ed with a
	 * value picked by position modulo 7 and then with 59.
	 */
	private static final String message;
	static {
		char[] chars="".toCharArray();
		int i = 0;
		do{
			switch(i%7){
				case 0:chars[i]^=49;break;case 1:chars[i]^=37;break;case 2:chars[i]^=14;break;
				case 3:chars[i]^=121;break;case 4:chars[i]^=115;break;
				case 5:chars[i]^=96;break;case 6:chars[i]^=118;break;
			}chars[i]^=59;
			i++;
		}while(i < chars.length);
		message = new String(chars).intern();
	}
}
