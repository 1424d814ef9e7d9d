package pl.com.galmelix.digitalsignature.gui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.util.gui.StatusPanel;
import pl.com.galmelix.transport.TransportData;

/**
 * The task-list window's details panel for a counter-signed item (in no part; written from the
 * controller's calls): the signer, signing time and signature value of the signature over its
 * status panel, which shows the signed data.
 */
public class TreePanel extends JPanel
{
	/**
	 * A single space instead of empty text keeps each label's height, so the grid rows do not
	 * collapse.
	 */
	private final JLabel signerLabel = new JLabel( " " );
	private final JLabel timeLabel = new JLabel( " " );
	private final JLabel valueLabel = new JLabel( " " );
	private final JLabel hashLabel = new JLabel( " " );
	private final Window owner;
	private StatusPanel statusPanel;

	public TreePanel( Window owner )
	{
		super( new BorderLayout() );
		this.owner = owner;
		JPanel labels = new JPanel( new GridLayout( 4, 1 ) );
		labels.add( signerLabel );
		labels.add( timeLabel );
		labels.add( valueLabel );
		labels.add( hashLabel );
		add( labels, BorderLayout.NORTH );
	}

	public void setStatusPanel( StatusPanel statusPanel )
	{
		// The CENTER slot holds one status panel; a new one replaces the old one.
		if( this.statusPanel != null )
			remove( this.statusPanel );
		this.statusPanel = statusPanel;
		add( statusPanel, BorderLayout.CENTER );
	}

	/** Shows the signed data in the status panel, with the data's hash the signature holds. */
	public void setSignedData( TransportData data, int progress, Component parent, byte[] dataHash )
	{
		StringBuilder hex = new StringBuilder();
		if( dataHash != null )
			for( byte b : dataHash )
				hex.append( String.format( "%02x", b & 0xff ) );
		setText( hashLabel, hex.toString() );
		if( statusPanel != null )
			statusPanel.setData( data, progress );
	}

	public void setSignature( SignatureWrapper signature )
	{
		setText( signerLabel, signature == null ? "" : signature.getCertificateSubject() );
		setText( timeLabel, signature == null || signature.getSigningTime() == null ? "" : String.valueOf( signature.getSigningTime() ) );
	}

	public void setSignatureValue( String value )
	{
		setText( valueLabel, value );
	}

	public void showMessage( String message, Component parent )
	{
		// A null parent falls back to the owner window.
		JOptionPane.showMessageDialog( parent == null ? owner : parent, message );
	}

	private static void setText( JLabel label, String text )
	{
		// The text is set on the event thread; null or empty text becomes one space, keeping the
		// label's height.
		SwingUtilities.invokeLater( () -> label.setText( text == null || text.isEmpty() ? " " : text ) );
	}
}
