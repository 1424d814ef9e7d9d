package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.listeners.TaskObserver;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * The task-list window that SignatureTaskProcessor drives (written from its calls, in no part; a
 * dialog, as the dialogs it opens over itself take a dialog for their parent):
 * the task tree, the current file, operation, destination and signer, the signing and
 * time-stamping certificates, a message line, a details panel the controller sets per node, a
 * progress bar the signing and verifying adapters advance, and the buttons that hand the user's
 * choice to the controller ({@link TaskObserver}). "Sign all" runs the rest of the list without
 * stopping at each node (batch mode, running); "Next" goes on after a node or skips it.
 * BasicWindow, StandardWindow and ExtendedWindow are its three sizes (the settings' window mode).
 */
public class ProcessWindow extends JDialog implements IProgressListener, ExportCallback
{
	private static final long serialVersionUID = 1L;

	/**
	 * The window starts with an empty root. setTreeModel replaces the model, and getTreeRoot reads
	 * whichever model is current.
	 */
	protected final JTree tree = new JTree( new DefaultMutableTreeNode() );
	protected final JLabel fileLabel = new JLabel();
	protected final JLabel operationLabel = new JLabel();
	protected final JLabel destinationLabel = new JLabel();
	protected final JLabel signerLabel = new JLabel();
	protected final JLabel signingCertLabel = new JLabel();
	protected final JLabel timeStampCertLabel = new JLabel();
	protected final JLabel countsLabel = new JLabel();
	protected final JLabel statusLabel = new JLabel();
	protected final JTextArea messageArea = new JTextArea( 3, 40 );
	protected final JTextArea descriptionArea = new JTextArea( 2, 40 );
	protected final JProgressBar progressBar = new JProgressBar();
	protected final JPanel detailsHolder = new JPanel( new BorderLayout() );

	protected final JButton signButton = new JButton( "Sign" );
	protected final JButton signAllButton = new JButton( "Sign all" );
	protected final JButton nextButton = new JButton( "Next" );
	protected final JButton cancelButton = new JButton( "Cancel" );
	protected final JButton signingCertButton = new JButton( "..." );
	protected final JButton timeStampCertButton = new JButton( "..." );
	protected final JCheckBox batchBox = new JCheckBox( "All at once" );

	private TaskObserver observer;
	private boolean interactive;
	private boolean signingEnabled;
	private boolean actionsEnabled;
	private boolean running;
	private int progress;

	public ProcessWindow()
	{
		// The title-bar close does nothing, so the user can leave only through Cancel, which asks
		// the controller to confirm the abort.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		messageArea.setEditable( false );
		descriptionArea.setEditable( false );
		tree.setRootVisible( true );

		// setObserver must be called before the user can press a button, because the listeners
		// call the observer without a null check.
		signButton.addActionListener( e -> observer.startSigningThread() );
		signAllButton.addActionListener( e -> {
			// running and the batch box are set before the thread starts, so the controller sees
			// batch mode from the first node.
			running = true;
			batchBox.setSelected( true );
			observer.startSigningThread();
		} );
		nextButton.addActionListener( e -> observer.processNextStep() );
		cancelButton.addActionListener( e -> observer.confirmAbort() );
		// The same button chooses the certificates in interactive mode and only shows the signing
		// certificate otherwise.
		signingCertButton.addActionListener( e -> {
			if( interactive )
				observer.chooseSigningCertificates();
			else
				observer.showSigningCertificate();
		} );
		timeStampCertButton.addActionListener( e -> observer.showTimestampCertificate() );
	}

	/** Lays the window out; the controller shows it once the tree's root node is set. */
	public void prepare()
	{
		JPanel info = new JPanel( new GridLayout( 0, 1 ) );
		info.add( countsLabel );
		info.add( fileLabel );
		info.add( operationLabel );
		info.add( destinationLabel );
		info.add( signerLabel );
		info.add( certificateRow( signingCertLabel, signingCertButton ) );
		info.add( certificateRow( timeStampCertLabel, timeStampCertButton ) );

		JPanel right = new JPanel( new BorderLayout() );
		right.add( info, BorderLayout.NORTH );
		right.add( detailsHolder, BorderLayout.CENTER );
		right.add( new JScrollPane( messageArea ), BorderLayout.SOUTH );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( batchBox );
		buttons.add( signButton );
		buttons.add( signAllButton );
		buttons.add( nextButton );
		buttons.add( cancelButton );

		JPanel bottom = new JPanel( new BorderLayout() );
		bottom.add( statusLabel, BorderLayout.NORTH );
		bottom.add( progressBar, BorderLayout.CENTER );
		bottom.add( buttons, BorderLayout.SOUTH );

		// removeAll lets prepare run again without doubling the components. Subclasses call super
		// first and then rearrange.
		getContentPane().removeAll();
		// ExtendedWindow expects the description area here, in the NORTH slot.
		getContentPane().add( descriptionArea, BorderLayout.NORTH );
		getContentPane().add( new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, new JScrollPane( tree ), right ), BorderLayout.CENTER );
		getContentPane().add( bottom, BorderLayout.SOUTH );
		// The button states are set before pack so the first display is already right.
		updateButtons();
		pack();
		setLocationRelativeTo( null );
	}

	private static JPanel certificateRow( JLabel label, JButton button )
	{
		JPanel row = new JPanel( new BorderLayout() );
		row.add( label, BorderLayout.CENTER );
		row.add( button, BorderLayout.EAST );
		return row;
	}

	public void setObserver( TaskObserver observer )
	{
		this.observer = observer;
	}

	/** Interactive: the user chooses the certificates in this window (the certificate buttons choose). */
	public void setInteractive( boolean interactive )
	{
		this.interactive = interactive;
	}

	/** The task tree's root node, which the engine hands to the controller to work through. */
	public Object getTreeRoot()
	{
		return tree.getModel().getRoot();
	}

	public void setTreeModel( ComponentTreeCellRenderer renderer, DefaultTreeModel model )
	{
		tree.setCellRenderer( renderer );
		tree.setModel( model );
	}

	/** The numbers of signing, verifying and time-stamping requests and of their files. */
	public void setCounts( int signRequests, int filesToSign, int verifyRequests, int signaturesToVerify, int timeStampRequests, int filesToTimeStamp )
	{
		// Pairs are separated by two spaces, e.g. 2 signing requests over 5 files, 1 over 3, none:
		// "2/5  1/3  0/0".
		countsLabel.setText( signRequests + "/" + filesToSign + "  " + verifyRequests + "/" + signaturesToVerify + "  " + timeStampRequests + "/" + filesToTimeStamp );
		progressBar.setMinimum( 0 );
		// The maximum is the number of files and signatures, e.g. 5+3+0 = 8; an empty list gives
		// 1, so the bar's range is never empty.
		progressBar.setMaximum( Math.max( 1, filesToSign + signaturesToVerify + filesToTimeStamp ) );
	}

	public void setSigningEnabled( boolean enabled )
	{
		signingEnabled = enabled;
		updateButtons();
	}

	public void setActionsEnabled( boolean enabled )
	{
		actionsEnabled = enabled;
		updateButtons();
	}

	public void setCancelEnabled( boolean enabled )
	{
		cancelButton.setEnabled( enabled );
	}

	/** The current node's data is loaded: it can be signed. */
	public void setCompleted( boolean completed )
	{
		// This ignores actionsEnabled and running; the next updateButtons call sets the button
		// from all the flags again.
		signButton.setEnabled( completed && signingEnabled );
	}

	public void disableControls()
	{
		// Cancel and the state flags are left as they are, so a later updateButtons restores these
		// buttons.
		signButton.setEnabled( false );
		signAllButton.setEnabled( false );
		nextButton.setEnabled( false );
		batchBox.setEnabled( false );
	}

	public void enableNext()
	{
		nextButton.setEnabled( true );
	}

	/** Ready for the next node: the per-node labels cleared, the buttons as the state allows. */
	public void prepareNext()
	{
		clearStatus();
		detailsHolder.removeAll();
		updateButtons();
	}

	public void updateButtons()
	{
		// Sign and Sign all need both flags and no run in progress; Next needs only actions
		// enabled and no run.
		boolean sign = actionsEnabled && signingEnabled && !running;
		signButton.setEnabled( sign );
		signAllButton.setEnabled( sign );
		batchBox.setEnabled( !running );
		nextButton.setEnabled( actionsEnabled && !running );
	}

	/** Ready false: the window waits (a node is being signed or verified). */
	public void setBusy( boolean ready )
	{
		// The parameter is true for the normal cursor and false for the wait cursor.
		setCursor( Cursor.getPredefinedCursor( ready ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR ) );
	}

	public boolean isBatchMode()
	{
		return batchBox.isSelected();
	}

	/** A "sign all" run is going on: each node is followed by the next without the user. */
	public boolean isRunning()
	{
		return running;
	}

	public void setDescription( String text )
	{
		descriptionArea.setText( text );
	}

	/** A message for the user: kind 0 the certificate's status, 2 a signature's description. */
	public void setMessage( String message, int kind )
	{
		messageArea.setText( message );
		// Kind 2 gets six rows; every other kind gets three.
		messageArea.setRows( kind == 2 ? 6 : 3 );
	}

	public void showMessage( String message )
	{
		JOptionPane.showMessageDialog( this, message );
	}

	public void clearStatus()
	{
		fileLabel.setText( "" );
		operationLabel.setText( "" );
		destinationLabel.setText( "" );
		signerLabel.setText( "" );
		statusLabel.setText( "" );
	}

	public void setStatusText( String text )
	{
		statusLabel.setText( text );
	}

	public void updateStatus()
	{
		statusLabel.repaint();
		messageArea.repaint();
	}

	public void setFileName( String name )
	{
		fileLabel.setText( name );
	}

	public void setOperationName( String name )
	{
		operationLabel.setText( name );
	}

	public void setDestination( String destination )
	{
		destinationLabel.setText( destination );
	}

	public void setSignerSubject( String subject )
	{
		signerLabel.setText( subject );
	}

	public void setSigningCertificate( KeyCertInfo cert )
	{
		// A null certificate clears the label.
		signingCertLabel.setText( cert == null ? "" : cert.getBasicSubject() );
	}

	public void setTimeStampCertificate( KeyCertInfo cert )
	{
		timeStampCertLabel.setText( cert == null ? "" : cert.getBasicSubject() );
	}

	/** What the node to sign is: its message and file, and whether the signature holds the data. */
	public void showSigningInfo( boolean enveloped, String message, String name )
	{
		setOperationName( message );
		setFileName( name );
		// The tooltip is set only for an enveloped signature and is removed otherwise.
		batchBox.setToolTipText( enveloped ? name : null );
	}

	public void showVerificationInfo( boolean qualified, String message, boolean archived, boolean timeStamped, String name )
	{
		setOperationName( message );
		setFileName( name );
		// The parts are joined as given, e.g. qualified and time-stamped without data gives
		// "qualified time-stamped"; all false gives an empty status.
		setStatusText( (qualified ? "qualified " : "") + (archived ? "with data " : "") + (timeStamped ? "time-stamped" : "") );
	}

	public void showTaskInfo( String message, String name )
	{
		setOperationName( message );
		setFileName( name );
	}

	/** The signature being verified: its signer. */
	public void showSignature( SignatureWrapper signature )
	{
		setSignerSubject( signature == null ? "" : signature.getCertificateSubject() );
	}

	public void setDetailsPanel( JPanel panel )
	{
		// The old panel is removed even when the new one is null, so null clears the details.
		// revalidate is needed after the children change.
		detailsHolder.removeAll();

		if( panel != null )
			detailsHolder.add( panel, BorderLayout.CENTER );

		detailsHolder.revalidate();
		detailsHolder.repaint();
	}

	public void expandPath( TreeNode[] path )
	{
		tree.expandPath( new TreePath( path ) );
	}

	public void selectPath( TreePath path, Object userObject )
	{
		// A null user object leaves the node's view as it was and only selects it.
		if( userObject != null )
			updateNode( path, userObject );

		tree.setSelectionPath( path );
	}

	/** Puts a new view (label) in the node at the path. */
	public void updateNode( TreePath path, Object userObject )
	{
		// The casts require the model to be a DefaultTreeModel of DefaultMutableTreeNode nodes.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		node.setUserObject( userObject );
		((DefaultTreeModel) tree.getModel()).nodeChanged( node );
	}

	public void refreshTree()
	{
		((DefaultTreeModel) tree.getModel()).reload();

		// reload collapses the tree. Each expansion adds rows and getRowCount is read again, so
		// nested rows get expanded too.
		for( int i = 0; i < tree.getRowCount(); i++ )
			tree.expandRow( i );
	}

	public void scrollToSelection()
	{
		if( tree.getSelectionPath() != null )
			tree.scrollPathToVisible( tree.getSelectionPath() );
	}

	public int getProgress()
	{
		return progress;
	}

	public void resetProgress()
	{
		progress = 0;
		updateProgress();
	}

	public void updateProgress()
	{
		progressBar.setValue( progress );
		tree.repaint();
	}

	@Override
	public void reportStart( int stage )
	{
		// The status line shows the stage number.
		setStatusText( String.valueOf( stage ) );
	}

	@Override
	public void reportEnd( int stage )
	{
		// Each finished stage advances the bar by one toward the maximum set in setCounts.
		progress++;
		progressBar.setValue( progress );
	}

	@Override
	public void onStart( int step )
	{
		// onStart and onEnd share the reportStart and reportEnd handling, so both callbacks
		// advance the same counter and bar.
		reportStart( step );
	}

	@Override
	public void onEnd( int step )
	{
		reportEnd( step );
	}
}
