package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * The listening PIN window of the library's password handlers (037 PasswordPromptHandler, 036
 * PinPasswordHandler; in no part): it stays open beside the signing, the handler opens it when a
 * key needs its PIN and waits until the user confirms (the listeners hear it) or cancels.
 */
public class PinDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final JPasswordField pinField = new JPasswordField( 12 );
	private final List<ActionListener> listeners = new ArrayList<>();
	/**
	 * volatile because the handler's thread reads these while the event thread writes them.
	 */
	private volatile boolean cancelled = false;
	private volatile char[] pin = null;

	public PinDialog( Window owner )
	{
		super( owner );
		// The title-bar close does nothing, so the window is left only through OK or Cancel.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

		JButton ok = new JButton( "OK" );
		ok.addActionListener( this::confirm );
		// Enter in the field confirms just as OK does.
		pinField.addActionListener( this::confirm );

		JButton cancel = new JButton( "Cancel" );
		cancel.addActionListener( e -> {
			cancelled = true;
			// Cancel clears the PIN, so getPin returns null after a cancel.
			pin = null;
			setOpen( false );
		} );

		JPanel fields = new JPanel( new BorderLayout() );
		fields.add( new JLabel( "PIN" ), BorderLayout.WEST );
		fields.add( pinField, BorderLayout.CENTER );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( ok );
		buttons.add( cancel );

		getContentPane().add( fields, BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		pack();
		setLocationRelativeTo( owner );
	}

	private void confirm( ActionEvent e )
	{
		// The PIN is stored before listeners are told, so a listener calling getPin receives it.
		pin = pinField.getPassword();
		setOpen( false );

		// Iterating over a copy lets a listener add listeners during the notification.
		for( ActionListener listener : new ArrayList<>( listeners ) )
			listener.actionPerformed( e );
	}

	/** Asks for the PIN: the field cleared, the window shown when the handler may show it. */
	public void open( boolean show )
	{
		// The earlier answer is reset before asking, so it is never read as this one.
		cancelled = false;
		pin = null;
		SwingUtilities.invokeLater( () -> pinField.setText( "" ) );
		setOpen( show );
	}

	public void addListener( ActionListener listener )
	{
		// A listener added twice is notified only once.
		if( !listeners.contains( listener ) )
			listeners.add( listener );
	}

	public void setOpen( boolean open )
	{
		// Visibility changes later on the event thread, so isClosed can still report the old state
		// right after this call.
		SwingUtilities.invokeLater( () -> setVisible( open ) );
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public boolean isClosed()
	{
		// A window opened with show false counts as closed.
		return !isVisible();
	}

	/** The PIN the user confirmed, or null. */
	public char[] getPin()
	{
		return pin;
	}
}
