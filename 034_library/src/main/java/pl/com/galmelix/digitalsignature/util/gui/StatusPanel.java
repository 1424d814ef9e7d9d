package pl.com.galmelix.digitalsignature.util.gui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;

/**
 * The task-list window's details panel for one item (in no part; written from the controller's calls):
 * the item's source path, its data shown as text (the first {@link #PREVIEW_LIMIT} bytes), the window's
 * progress and a status line. Its listeners hear when data starts loading (0) and is shown (100).
 */
public class StatusPanel extends JPanel
{
	/**
	 * At most 65536 bytes are decoded. A cut inside a multi-byte UTF-8 character shows as a
	 * replacement character.
	 */
	public static final int PREVIEW_LIMIT = 64 * 1024;

	private final JLabel pathLabel = new JLabel( " " );
	private final JLabel statusLabel = new JLabel( " " );
	private final JTextArea dataArea = new JTextArea();
	private final JProgressBar progressBar = new JProgressBar( 0, 100 );
	private final List<StatusListener> listeners = new ArrayList<>();
	private final Window owner;

	/**
	 * This is compared by identity; stop() clears it so the same data is loaded again.
	 */
	private TransportData shown = null;

	public StatusPanel( boolean showPath, boolean showProgress, Window owner )
	{
		super( new BorderLayout() );
		this.owner = owner;
		dataArea.setEditable( false );
		if( showPath )
			add( pathLabel, BorderLayout.NORTH );
		add( new JScrollPane( dataArea ), BorderLayout.CENTER );
		JPanel bottom = new JPanel( new BorderLayout() );
		bottom.add( statusLabel, BorderLayout.CENTER );
		if( showProgress )
			bottom.add( progressBar, BorderLayout.SOUTH );
		add( bottom, BorderLayout.SOUTH );
	}

	public Window getOwner()
	{
		return owner;
	}

	public void addListener( StatusListener listener )
	{
		listeners.add( listener );
	}

	public void setStatus( String status )
	{
		SwingUtilities.invokeLater( () -> statusLabel.setText( status == null || status.isEmpty() ? " " : status ) );
	}

	public void setSourcePath( String path )
	{
		SwingUtilities.invokeLater( () -> pathLabel.setText( path == null ? " " : path ) );
	}

	public void setRawData( byte[] data, int progress )
	{
		setData( new TransportData( data ), progress );
	}

	/** Shows the data (read from its file when it holds none) and the window's progress. */
	public void setData( TransportData data, int progress )
	{
		// The progress updates even when the data is null or unchanged.
		SwingUtilities.invokeLater( () -> progressBar.setValue( progress ) );

		// Only the same object is skipped; an equal but new TransportData is loaded again.
		if( data == null || data == shown )
			return;

		shown = data;
		// Listeners run on the caller's thread. The 100 call comes before the queued text reaches
		// the area.
		notifyListeners( data, 0 );

		String text;
		try
		{
			byte[] bytes = data.getData();
			// Only local data without bytes is read from its file; other data without bytes shows
			// empty text.
			if( bytes == null && data.isLocal() )
				bytes = DataReader.readData( new File( data.getUri() ) );
			text = bytes == null ? "" : new String( bytes, 0, Math.min( bytes.length, PREVIEW_LIMIT ), StandardCharsets.UTF_8 );
		}
		catch( Exception ex )
		{
			// On failure the area shows the exception message, which may be null.
			text = ex.getMessage();
		}

		String preview = text;
		SwingUtilities.invokeLater( () -> {
			dataArea.setText( preview );
			dataArea.setCaretPosition( 0 );
		} );
		notifyListeners( data, 100 );
	}

	/** Ends the item: the data stays shown, the progress is cleared. */
	public void stop()
	{
		shown = null;
		SwingUtilities.invokeLater( () -> progressBar.setValue( 0 ) );
	}

	private void notifyListeners( TransportData data, int percentage )
	{
		for( StatusListener listener : listeners )
			listener.dataProgress( statusLabel.getText(), data, percentage );
	}
}
