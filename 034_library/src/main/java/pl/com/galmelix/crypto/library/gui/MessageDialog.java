package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The report window the controller shows when a task list ends with errors: a read-only text
 * area (the caller sets its text) and a button that closes it.
 */
public class MessageDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Twenty rows by sixty columns set the preferred size that pack() uses.
	 */
	private final JTextArea textArea = new JTextArea( 20, 60 );

	public MessageDialog( Dialog parent, boolean modal )
	{
		super( parent, modal );

		textArea.setEditable( false );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );

		JButton close = new JButton( "OK" );
		// OK disposes of the dialog rather than only hiding it.
		close.addActionListener( e -> dispose() );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( close );

		getContentPane().add( new JScrollPane( textArea ), BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		pack();
		// This comes after pack() so that the final size is used for centring over the parent.
		setLocationRelativeTo( parent );
	}

	public JTextArea getTextArea()
	{
		return textArea;
	}
}
