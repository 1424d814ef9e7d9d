/*
 * Drives a window that works through a task list of signing, parallel-signing, counter-signing,
 * verification, time-stamping and copy tasks, one tree node at a time. createWindow builds the
 * window and counts the expected operations, setRootNode wires the signing, verifying and copying
 * adapters and starts a WorkerThread, and processCurrent takes the first unselected node from
 * findNextNode, loads its input through processNode and normally waits until processing is paused.
 * signNode then performs the node's operation, verifyNode or signAllNodes show the outcome in the
 * tree, and continueProcessing or processNextStep either move to the next node or, once every node
 * is selected, show the report from buildReport and close the window. Per-node state lives on
 * TaskListTreeNode (selected flag, transports, wrapper), while window, panels, currentNode, the
 * thread fields and the aborted, paused and pendingStop flags are shared by the worker threads and
 * the Swing tasks.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.ASN1Util;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.InvalidBERException;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;
import org.apache.xml.security.c14n.CanonicalizationException;

import pl.com.galmelix.asn.BerInput;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.SignedPdfReader;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.adapters.CopyingAdapter;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.copy.CopyItem;
import pl.com.galmelix.crypto.library.gui.BasicWindow;
import pl.com.galmelix.crypto.library.gui.ExtendedWindow;
import pl.com.galmelix.crypto.library.gui.MessageDialog;
import pl.com.galmelix.crypto.library.gui.ProcessWindow;
import pl.com.galmelix.crypto.library.gui.StandardWindow;
import pl.com.galmelix.crypto.library.gui.listeners.TaskObserver;
import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.gui.dialogs.CertificateSelectionDialog;
import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.gui.panels.ResultPanel;
import pl.com.galmelix.digitalsignature.gui.panels.TreePanel;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.gui.StatusPanel;
import pl.com.galmelix.smime.MissingDataException;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlTransformer;
import pl.com.galmelix.xml.content.SignedContentExtractor;
import pl.com.galmelix.xml.els.ElsDocument;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.TimeStamp;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.binary.Payload;
import pl.com.galmelix.xml.tasks.binary.SignatureItem;
import pl.com.galmelix.xml.tasks.sign.SignTask;
import pl.com.galmelix.xml.tasks.sign.SignedDataObject;
import pl.com.galmelix.xml.tasks.sign.SigningItemElement;
import pl.com.galmelix.xml.tasks.embedded.Document2;
import pl.com.galmelix.xml.tasks.embedded.TaskBase;
import pl.com.galmelix.xml.tasks.embedded.SignatureTaskList;
import pl.com.galmelix.xml.tasks.embedded.SignatureResult;

/**
 * Besides working through the tree, createWindow hands this object to the window through
 * setObserver, and the public choose, show, confirm and step methods act on that same window.
 */
public class SignatureTaskProcessor extends TaskProcessor implements TaskObserver
{
	private Object lock = new Object();
	/**
	 * Set by isFinished once every work node is selected, and again by verifyNode after the last
	 * node; continueProcessing and processNextStep then show the report and close the window
	 * instead of moving on.
	 */
	private boolean hasErrors = false;
	/**
	 * Only setPaused changes this flag; processCurrent polls it every 200 ms after a node's input
	 * has been loaded.
	 */
	private boolean paused = false;

	/**
	 * Message shown at level 0 when the chosen signing or time-stamp certificate reports
	 * getQualified() as true; the field below is shown when it reports false. Both are fetched
	 * from MessageManager once, at class initialisation.
	 */
	private static final String qualifiedLabel = MessageManager.getMessage( decodeStrings( toXorChars("") ) );
	private static final String nonQualifiedLabel = MessageManager.getMessage( decodeStrings( toXorChars("") ) );

	/**
	 * initPanels replaces these for each new node. Nodes with a node key create only resultPanel,
	 * so statusPanel keeps whatever the previous node left in it.
	 */
	private StatusPanel statusPanel = null;
	private TreePanel verificationPanel = null;
	private ResultPanel resultPanel = null;

	/**
	 * Created in createWindow and used by nearly every method, so createWindow must run before
	 * setRootNode or any processing step.
	 */
	ProcessWindow window = null;

	/**
	 * Set through setPendingStop; signAllNodes returns as soon as it sees it, and verifyNode
	 * clears it after a node completes.
	 */
	private boolean pendingStop = false;

	/**
	 * Built in setRootNode: signing and verifying share one DialogPasswordHandler tied to the
	 * window, while the copying adapter gets a separate handler and the local store from settings.
	 */
	SigningAdapter signingAdapter;
	VerifyingAdapter verifyingAdapter;
	CopyingAdapter storeAdapter;

	/**
	 * Three-level task tree: the root, one child per task, then the items; verification items have
	 * one more level with a node per signature. A node's selected flag means it has been handled,
	 * successfully or not, and findNextNode skips it from then on.
	 */
	TaskListTreeNode rootNode;

	/**
	 * Non-null while a SigningThread or BatchThread runs; confirmAbort closes the window at once
	 * only when both are null and otherwise leaves the running thread to notice aborted.
	 */
	private SigningThread signingThread = null;
	BatchThread verificationThread = null;
	Thread workerThread = null; // the delayed start (035's StartWorkerRunnable)
	/**
	 * Set by confirmAbort. After signNode finishes a node it then cancels all remaining nodes and
	 * disposes the window, and verifyNode and signAllNodes return without updating the tree.
	 */
	private boolean aborted = false;

	/**
	 * Last percentage forwarded to the status panel; processNode reseeds it from the window's
	 * progress so that reportProgress drops repeated values.
	 */
	private int lastProgress;
	/**
	 * Sum of files to sign and time stamps expected, computed in createWindow and passed as the
	 * password handler's maximum count in setRootNode.
	 */
	private int operationCount;

	/**
	 * Set after processCurrent has handled a node; in verbose mode batch processing starts the
	 * signing thread directly only once it is true.
	 */
	private boolean finished = false;
	/**
	 * Copied from isInteractive() in createWindow; when true and no usable signing certificate
	 * exists, processCurrent leaves the actions disabled after loading a node.
	 */
	private boolean interactive = false;

	/**
	 * Node now shown and worked on. processCurrent, processNextStep and setCurrentNode write it;
	 * startSigningThread and cancelCurrentNode read it and need it non-null.
	 */
	private TaskListTreeNode currentNode = null;

	public static boolean enabled;

	private static final String[] labels = {
		decodeStrings( toXorChars("") ),	/* 00 */
		decodeStrings( toXorChars("") ),	/* 01 */
		decodeStrings( toXorChars("") ),	/* 02 */
		decodeStrings( toXorChars("") ),	/* 03 */
		decodeStrings( toXorChars("") ),	/* 04 */
		decodeStrings( toXorChars("") ),	/* 05 */
		decodeStrings( toXorChars("") ),	/* 06 */
		decodeStrings( toXorChars("") ),	/* 07 */
		decodeStrings( toXorChars("") ),	/* 08 */
		decodeStrings( toXorChars("") ),	/* 09 */
		decodeStrings( toXorChars("") ),	/* 10 */
		decodeStrings( toXorChars("") ),	/* 11 */
		decodeStrings( toXorChars("") ),	/* 12 */
		decodeStrings( toXorChars("") ),	/* 13 */
		decodeStrings( toXorChars("") ),	/* 14 */
		decodeStrings( toXorChars("") ),	/* 15 */
		decodeStrings( toXorChars("") ),	/* 16 */
		decodeStrings( toXorChars("") ),	/* 17 */
		decodeStrings( toXorChars("") ),	/* 18 */
		decodeStrings( toXorChars("") ),	/* 19 */
		decodeStrings( toXorChars("") ),	/* 20 */
		decodeStrings( toXorChars("") ),	/* 21 */
		decodeStrings( toXorChars("") ),	/* 22 */
		decodeStrings( toXorChars("") ),	/* 23 */
		decodeStrings( toXorChars("") ),	/* 24 */
		decodeStrings( toXorChars("") ),	/* 25 */
		decodeStrings( toXorChars("") ),	/* 26 */
		decodeStrings( toXorChars("") ),	/* 27 */
		decodeStrings( toXorChars("") ),	/* 28 */
		decodeStrings( toXorChars("") ),	/* 29 */
		decodeStrings( toXorChars("") ),	/* 30 */
		decodeStrings( toXorChars("") ),	/* 31 */
		decodeStrings( toXorChars("") ),	/* 32 */
		decodeStrings( toXorChars("") ),	/* 33 */
		decodeStrings( toXorChars("") ),	/* 34 */
		decodeStrings( toXorChars("") ),	/* 35 */
		decodeStrings( toXorChars("") ),	/* 36 */
		decodeStrings( toXorChars("") ),	/* 37 */
		decodeStrings( toXorChars("") ),	/* 38 */
		decodeStrings( toXorChars("") ),	/* 39 */
		decodeStrings( toXorChars("") ),	/* 40 */
		decodeStrings( toXorChars("") ),	/* 41 */
		decodeStrings( toXorChars("") ),	/* 42 */
		decodeStrings( toXorChars("") ),	/* 43 */
		decodeStrings( toXorChars("") ),	/* 44 */
		decodeStrings( toXorChars("") ),	/* 45 */
		decodeStrings( toXorChars("") ),	/* 46 */
		decodeStrings( toXorChars("") ),	/* 47 */
		decodeStrings( toXorChars("") ),	/* 48 */
		decodeStrings( toXorChars("") ),	/* 49 */
		decodeStrings( toXorChars("") ),	/* 50 */
		decodeStrings( toXorChars("") ),	/* 51 */
		decodeStrings( toXorChars("") ),	/* 52 */
		decodeStrings( toXorChars("") ),	/* 53 */
		decodeStrings( toXorChars("") ),	/* 54 */
		decodeStrings( toXorChars("") ),	/* 55 */
		decodeStrings( toXorChars("") ),	/* 56 */
		decodeStrings( toXorChars("") ),	/* 57 */
		decodeStrings( toXorChars("") ),	/* 58 */
		decodeStrings( toXorChars("") ),	/* 59 */
		decodeStrings( toXorChars("") ),	/* 60 */
		decodeStrings( toXorChars("") ),	/* 61 */
		decodeStrings( toXorChars("") ),	/* 62 */
		decodeStrings( toXorChars("") ),	/* 63 */
		decodeStrings( toXorChars("") ),	/* 64 */
		decodeStrings( toXorChars("") ),	/* 65 */
		decodeStrings( toXorChars("") ),	/* 66 */
		decodeStrings( toXorChars("") ),	/* 67 */
		decodeStrings( toXorChars("") ),	/* 68 */
		decodeStrings( toXorChars("") ),	/* 69 */
		decodeStrings( toXorChars("") ),	/* 70 */
		decodeStrings( toXorChars("") ),	/* 71 */
		decodeStrings( toXorChars("") ),	/* 72 */
		decodeStrings( toXorChars("") ),	/* 73 */
		decodeStrings( toXorChars("") ),	/* 74 */
		decodeStrings( toXorChars("") ),	/* 75 */
		decodeStrings( toXorChars("") ),	/* 76 */
		decodeStrings( toXorChars("") ),	/* 77 */
		decodeStrings( toXorChars("") ),	/* 78 */
		decodeStrings( toXorChars("") ),	/* 79 */
		decodeStrings( toXorChars("") ),	/* 80 */
		decodeStrings( toXorChars("") ),	/* 81 */
		decodeStrings( toXorChars("") ),	/* 82 */
		decodeStrings( toXorChars("") ),	/* 83 */
		decodeStrings( toXorChars("") ),	/* 84 */
		decodeStrings( toXorChars("") ),	/* 85 */
		decodeStrings( toXorChars("") ),	/* 86 */
		decodeStrings( toXorChars("") ),	/* 87 */
		decodeStrings( toXorChars("") ),	/* 88 */
		decodeStrings( toXorChars("") ),	/* 89 */
		decodeStrings( toXorChars("") ),	/* 90 */
		decodeStrings( toXorChars("") ),	/* 91 */
		decodeStrings( toXorChars("") ),	/* 92 */
		decodeStrings( toXorChars("") ),	/* 93 */
		decodeStrings( toXorChars("") ),	/* 94 */
		decodeStrings( toXorChars("") ),	/* 95 */
		decodeStrings( toXorChars("") ),	/* 96 */
		decodeStrings( toXorChars("") ),	/* 97 */
		decodeStrings( toXorChars("") ) };	/* 98 */

	/**
	 * Both constructors only configure the base class and record the window size; the window
	 * itself is built later by createWindow. This one passes a node name to TaskProcessor.
	 */
	public SignatureTaskProcessor( String nodeName, Dimension windowSize ) throws Exception
	{
		super( nodeName );
		setWindowDimension( windowSize );
	}

	/**
	 * Same as above, but TaskProcessor is configured from a Settings object.
	 */
	public SignatureTaskProcessor( Settings settings, Dimension windowSize )
		throws Exception
	{
		super( settings );

		setWindowDimension( windowSize );
	}

	/**
	 * Picks the window by mode: BasicWindow when debug is enabled, StandardWindow when verbose is
	 * off, ExtendedWindow otherwise. The first two read certificates at once and return null,
	 * after disposing the window, when nothing was read or reading failed; the extended window
	 * reads them only when interactive and gives up only on an error. It then counts the work for
	 * the progress display and the password limit and returns the prepared window.
	 */
	public ProcessWindow createWindow( TaskList docInfo )
		throws Exception
	{
		// The manifest value, when non-empty, is kept in DebugFlags.text and appended to the
		// window title further down.
		String version = Utils.getManifestValue( SignatureTaskProcessor.class );

		if( version != null && version.length() > 0 )
			DebugFlags.text = "" + Utils.getManifestValue( SignatureTaskProcessor.class );

		// The old GUI setting turns verbose off, so only the basic or the standard window can be
		// chosen below.
		if( settings.isOldGUISet() )
			DebugFlags.setVerboseEnabled( false );

		documentInfo = docInfo;

		// Read once here; processCurrent later relies on this copy.
		interactive = isInteractive();

		if( DebugFlags.isDebugEnabled() )
		{
			window = new BasicWindow();

			ReadState state = readCertificates( window, null, false );

			if( state == ReadState.NOT_READ || state == ReadState.ERROR_OCCURED )
			{
				window.dispose();

				return null;
			}
		}
		else if( !DebugFlags.isVerboseEnabled() )
		{
			window = new StandardWindow();

			ReadState state = readCertificates( window, null, false );

			if( state == ReadState.NOT_READ || state == ReadState.ERROR_OCCURED )
			{
				window.dispose();

				return null;
			}
		}
		else
		{
			window = new ExtendedWindow( getTaskInfo() );
			window.setInteractive( interactive );

			if( interactive )
			{
				// Reading here passes no window and true as the third argument, and a NOT_READ
				// result is accepted, unlike in the two branches above.
				if( readCertificates( null, null, true ) == ReadState.ERROR_OCCURED )
				{
					window.dispose();

					return null;
				}
			}
		}

		// getQualified() returns a Boolean, and throughout this class a null value is treated as
		// no usable certificate, so only certificates with a non-null value are shown.
		if( (signingCertInfo != null) && (signingCertInfo.getQualified() != null) )
			window.setSigningCertificate( signingCertInfo );

		if( (timeStampCertInfo != null) && (timeStampCertInfo.getQualified() != null) )
			window.setTimeStampCertificate( timeStampCertInfo );

		window.setDescription( statusText );

		// The tree model is built with this renderer's non-selection background colour and
		// installed together with the renderer further down.
		ComponentTreeCellRenderer renderer = new ComponentTreeCellRenderer( false, false );

		DefaultTreeModel model = Utils.buildSignatureTree( docInfo, renderer.getBackgroundNonSelectionColor() );

		SignatureTaskList[] timeStampRequests = docInfo.getTimeStampingTasks();
		SigningTask[] signRequests = docInfo.getSigningTasks();
		VerifyingTask[] signingInfos = docInfo.getVerifyingTasks();

		// These counts feed setCounts and operationCount: time-stamp files start from the
		// time-stamping tasks' parts and signatures, then grow with every signing or verification
		// that will also need a time stamp.
		int numOfTimeStampFiles = 0, numOfFilesToSign = 0, signInfoSize = 0;

		for( int j = 0; j < timeStampRequests.length; j++ )
		{
			SignatureTaskList request = timeStampRequests[j];

			numOfTimeStampFiles += request.getPartArray().length + request.getSignatureArray().length;
		}

		int numOfFilesToTimeStamp = numOfTimeStampFiles;

		for( int j = 0; j < signRequests.length; j++ )
		{
			SigningTask signRequest = signRequests[j];

			// Worked example: a signing task with 3 signing items, 1 XAdES counter-signing item
			// and no parallel items, whose format has both a time stamp and an archival form, adds
			// 4 to numOfFilesToSign and 3 + 3 for the signing items plus 1 + 1 for the counter
			// item, 8 in all, to numOfFilesToTimeStamp.
			numOfFilesToSign += signRequest.getSigningTaskItems().length + signRequest.getXAdESCounterSigningItems().length + signRequest.getPKCS7ParallelSigningItems().length;

			SignatureType type = SignatureType.getFromName( signRequest.getFormat().getValue() );

			if( type.hasTimestamp() )
			{
				numOfFilesToTimeStamp += signRequest.getSigningTaskItems().length;
			}

			if( type.isArchivalForm() )
			{
				numOfFilesToTimeStamp += signRequest.getSigningTaskItems().length;
			}

			// Each counter-signing item is weighed with the signing request's own format, adding
			// one for a time stamp and one more for an archival form.
			for( int l = 0; l < signRequest.getXAdESCounterSigningItems().length; l++ )
			{
				SignatureType counterType = SignatureType.getFromName( signRequest.getFormat().getValue() );

				if( counterType.hasTimestamp() )
				{
					numOfFilesToTimeStamp++;
				}

				if( counterType.isArchivalForm() )
				{
					numOfFilesToTimeStamp++;
				}
			}
		}

		for( int j = 0; j < signingInfos.length; j++ )
		{
			VerifyingTask signingInfo = signingInfos[j];

			// Each signature of each verification item is counted; when either requested form
			// carries a time stamp, two time stamps are reserved per signature, so items with 2
			// and 1 signatures add 3 to signInfoSize and 6 to numOfFilesToTimeStamp.
			int signatures = 0;

			for( VerifyingTaskItem item : signingInfo.getVerifyingTaskItems() )
				signatures += item.getSignatures().length;

			signInfoSize += signatures;

			// the forms the task extends its signatures to (XAdES, PKCS#7) are its requested and generated types
			SignatureType requestedType = signingInfo.getXAdESForm() == null ? null : SignatureType.getFromName( signingInfo.getXAdESForm().getValue() );
			SignatureType generatedType = signingInfo.getPKCS7Form() == null ? null : SignatureType.getFromName( signingInfo.getPKCS7Form().getValue() );

			if( (requestedType != null && requestedType.hasTimestamp()) || (generatedType != null && generatedType.hasTimestamp()) )
			{
				numOfFilesToTimeStamp += (signatures * 2);
			}
		}

		window.setTreeModel( renderer, model );
		window.setCounts( signRequests.length, numOfFilesToSign, signingInfos.length, signInfoSize, timeStampRequests.length, numOfTimeStampFiles );
		// setRootNode reads this value for the password handler, so createWindow must complete
		// first.
		operationCount = numOfFilesToTimeStamp + numOfFilesToSign;

		// Signing controls are switched on only when at least one item needs a signature.
		if( numOfFilesToSign > 0 )
		{
			window.setSigningEnabled( true );
		}

		window.setObserver( this );

		window.setTitle( MessageManager.getMessage( labels[54] ) + DebugFlags.text );

		window.prepare();

		window.setMessage( "", 0 );

		return window;
	}

	/**
	 * Must follow createWindow, since it uses window and operationCount. It registers the window
	 * as listener on all three adapters and then starts a WorkerThread given this processor.
	 */
	public void setRootNode( Object node )
	{
		rootNode = (TaskListTreeNode) node;

		// the window's password handler, asked at most once an operation
		DialogPasswordHandler handler = new DialogPasswordHandler();
		handler.setDialog( window );
		handler.setMaxPasswordCount( operationCount );

		signingAdapter = new SigningAdapter( new PasswordContainer( handler ) );
		signingAdapter.addActionListener( window );

		verifyingAdapter = new VerifyingAdapter( handler );
		verifyingAdapter.addActionListener( window );

		// The copying adapter gets its own DialogPasswordHandler, with neither a dialog nor a
		// maximum count set here.
		storeAdapter = new CopyingAdapter( new DialogPasswordHandler(), settings.getLocalStore() );
		storeAdapter.addActionListener( window );

		new WorkerThread( this ).start();
	}

	/**
	 * Returns the first unselected work node in tree order, or null once all are selected. A
	 * second-level node is one unit of work when it carries signing, parallel-signing or
	 * counter-signing info, or has no context reference; otherwise it is a verification item and
	 * its signature children are checked one by one. It expands each task node, and the chosen
	 * signature's path, while scanning, so every call also changes the tree display.
	 */
	private TaskListTreeNode findNextNode()
	{
		for( int i = 0; i < rootNode.getChildCount(); i++ )
		{
			TaskListTreeNode node0 = (TaskListTreeNode) rootNode.getChildAt( i );

			window.expandPath( node0.getPath() );

			for( int j = 0; j < node0.getChildCount(); j++ )
			{
				TaskListTreeNode node1 = (TaskListTreeNode) node0.getChildAt( j );

				// Example: a verification item with signature A selected and signature B not
				// yields B, while a signing item is returned itself as long as it is unselected.
				if( node1.hasPrimaryInfo() || node1.hasSecondaryInfo() || node1.hasPageInfo() || !node1.hasContextRef() )
				{
					if( !node1.isSelected() )
						return node1;
				}
				else
				{
					// verification tasks are processed signature by signature
					for( int k = 0; k < node1.getChildCount(); k++ )
					{
						TaskListTreeNode node2 = (TaskListTreeNode) node1.getChildAt( k );

						if( !node2.isSelected() )
						{
							window.expandPath( node2.getPath() );

							return node2;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns true as soon as any work node is still unselected and false only when every one is
	 * selected; in that case it also sets hasErrors, which makes continueProcessing and
	 * processNextStep show the report and close the window. Here only signing, parallel and
	 * counter-signing items count as single units, and every other second-level node is judged by
	 * its children.
	 */
	boolean isFinished()
	{
		for( int i = 0; i < rootNode.getChildCount(); i++ )
		{
			TaskListTreeNode node0 = (TaskListTreeNode) rootNode.getChildAt( i );

			for( int j = 0; j < node0.getChildCount(); j++ )
			{
				TaskListTreeNode node1 = (TaskListTreeNode) node0.getChildAt( j );

				if( node1.hasPrimaryInfo() || node1.hasSecondaryInfo() || node1.hasPageInfo() )
				{
					if( !node1.isSelected() )
						return true;
				}
				else
				{
					for( int k = 0; k < node1.getChildCount(); k++ )
					{
						TaskListTreeNode node2 = (TaskListTreeNode) node1.getChildAt( k );

						if( !node2.isSelected() )
							return true;
					}
				}
			}
		}

		hasErrors = true;

		return false;
	}

	/**
	 * Loads the node's input into a TransportData and the status panel, returning true when the
	 * node can go on to signing or verification and false after recording an error. Every failure
	 * takes the same three steps: reportError stores the result on the task item, addNodeLabel
	 * paints the node red with the message, and setSelected(true) makes findNextNode skip it.
	 * Signing items and verification signatures are handled inline; the other kinds go to their
	 * own loaders at the end.
	 */
	public boolean processNode( TaskListTreeNode node )
	{
		// reportProgress compares against this, so a report equal to the window's current progress
		// is not passed on again.
		lastProgress = window.getProgress();

		if( statusPanel != null )
			statusPanel.setStatus( MessageManager.getMessage( labels[52] ) );

		// Actions stay disabled while the input loads; processCurrent enables them again after its
		// wait.
		window.setActionsEnabled( false );

		window.setCancelEnabled( true );

		if( node.hasPrimaryInfo() )
		{
			SigningTaskItem signingData = node.getPrimaryInfo();
			pl.com.galmelix.xml.tasks.URI signedDataUri = signingData.getDataToSign().getURI();

			// Without a URI the data to sign is inline Base64, decoded here; a decoding failure is
			// reported with 2999, the code used throughout for exceptions that carry no code of
			// their own.
			if( signedDataUri == null )
			{
				byte[] data = null;

				try
				{
					data = new PublicProvider().b64ToBin( signingData.getDataToSign().getBase64Binary().getValue() );
				}
				catch( Exception ex )
				{
					reportError( signingData, ex.getMessage(), 2999 );
					addNodeLabel( node );
					node.setSelected( true );

					return false;
				}

				node.setRequestTransport( new TransportData( data ) );

				statusPanel.setData( node.getRequestTransport(), window.getProgress() );

				if( signingCertInfo != null && signingCertInfo.getQualified() != null )
					return true;

				window.setActionsEnabled( false );

				return true;
			}

			try
			{
				signedDataUri = signingData.getDataToSign().getURI();
			}
			catch( Exception ex )
			{
				reportError( signingData, ex.getMessage(), 2999 );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			URI uri = null;

			try
			{
				uri = signedDataUri.toURI();
			}
			catch( Exception ex )
			{
				reportError( signingData, ex.getMessage(), 2999 );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			TransportData data = new TransportData( uri );

			// A missing local file is reported with code 2020 and its path inserted into the
			// labels[50] message; remote URIs are not checked for existence here.
			if( !data.exists() && !ByteUtils.isRemote( uri ) )
			{
				String message = MessageFormat.format( MessageManager.getMessage( labels[50] ), uri.getPath() );

				reportError( signingData, message, 2020 );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			node.setRequestTransport( data );

			statusPanel.setData( node.getRequestTransport(), window.getProgress() );

			if( signingCertInfo != null && signingCertInfo.getQualified() != null )
				return true;

			window.setActionsEnabled( false );

			return true;
		}

		if( node.hasContextRef() )
		{
			VerifyingTaskItem signatureBlock = node.getContextInfo();

			// A container given by URI goes to loadSignedData, which reads the wrapper that
			// processCurrent stored on the node beforehand and reports its own errors, so true is
			// returned either way.
			if( signatureBlock.getSignatureContainer().getURI() != null )
			{
				loadSignedData( node );

				return true;
			}

			try
			{
				// An inline container is decoded from Base64 and parsed with getSignature when the
				// item's first signature is qualified, with parseSignatures otherwise.
				byte[] signatureData = new PublicProvider().b64ToBin( node.getContextInfo().getSignatureContainer().getBase64Binary().getValue() );

				SignatureWrapper[] signature;

				if( node.getContextInfo().getSignatures()[0].isQualified() )
					signature = SignatureHelper.getSignature( signatureData );
				else
					signature = SignatureHelper.parseSignatures( signatureData );

				SignatureWrapper info = null;

				// The signature is matched by comparing its signature element, ignoring case, with
				// the ASCII form of the signature entry's URI; when nothing matches the node fails
				// with code 2021.
				for( int i = 0; i < signature.length; i++ )
				{
					if( signature[i].getSignatureElement().equalsIgnoreCase( node.getExtraInfo().getURI().toASCIIString() ) )
					{
						info = signature[i];

						break;
					}
				}

				if( info == null )
				{
					String message = MessageFormat.format( MessageManager.getMessage( labels[53] ), node.getExtraInfo().getURI() );

					reportError( node.getExtraInfo(), message, 2021 );
					addNodeLabel( node );
					node.setSelected( true );

					return false;
				}

				node.setWrapper( info );

				// An enveloping signature carries the data: its bytes are extracted and, for ELS,
				// the ASN.1 structure is decoded and turned into XML with labels[51] passed to
				// toXml. A detached one takes the data from the entry's signed data, inline Base64
				// or URI; with no signed data given, no request transport is set here.
				if( info.isDataInside() )
				{
					byte[] data = SignatureHelper.getSignatureBytes( info, null );

					if( info.isELS() )
					{
						BerInput element = (BerInput) ASN1Util.decode( BerInput.getTemplate(), data );

						data = ElsDocument.fromAsn( element ).toXml( "", labels[51] );
					}

					node.setRequestTransport( new TransportData( data ) );
				}
				else
				{
					DataObject extraInput = node.getExtraInfo().getSignedData();

					if( extraInput != null )
					{
						if( extraInput.getBase64Binary() != null )
						{
							byte[] binQualRef = new PublicProvider().b64ToBin( node.getExtraInfo().getSignedData().getBase64Binary().getValue() );
							node.setRequestTransport( new TransportData( binQualRef ) );
						}
						else
						{
							URI uri = new URI( node.getExtraInfo().getSignedData().getURI().getValue() );
							node.setRequestTransport( new TransportData( uri ) );
						}
					}
				}
			}
			catch( ProviderException ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}
			catch( Exception ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), 2999 );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			statusPanel.setData( node.getRequestTransport(), window.getProgress() );

			return true;
		}

		// The remaining kinds go to their loaders: parallel signing, counter-signing, time-stamp
		// input and copy lists, each returning its loader's result; a node of none of these kinds
		// returns true.
		if( node.hasSecondaryInfo() )
			return loadSignatureFromXml( node, node.getSecondaryInfo() );
		else if( node.hasPageInfo() )
			return loadCounterSignature( node, node.getPageInfo() );
		else if( node.hasFooterInfo() )
			return loadReferenceData( node, node.getFooterInfo() );
		else if( node.hasNodeKey() )
			return collectSigningItems( node );

		return true;
	}

	/**
	 * Prepares and shows the next unselected node and then loads its input. It builds the panels,
	 * checks that the needed certificate exists, marks the node bold, selects and scrolls to it,
	 * and then either starts the signing thread at once in batch mode or shows a certificate or
	 * signature message and calls processNode. Returns false when the node failed before loading,
	 * otherwise processNode's result; with no node left it schedules a refresh and returns true.
	 */
	public boolean processCurrent()
	{
		window.clearStatus();

		TaskListTreeNode node = findNextNode();

		if( node != null )
		{
			initPanels( node );

			currentNode = node;

			if( node.hasAnyInfo() )
			{
				// Nodes for which hasAnyInfo() is true need a signing certificate unless verbose
				// mode is on; without one the node fails with code 2022 and the controls are
				// handed back.
				if( signingCertInfo == null && !DebugFlags.isVerboseEnabled() )
				{
					reportError( node.resolveInfo(), MessageManager.getMessage( labels[92] ), 2022 );
					addNodeLabel( node );
					node.setSelected( true );

					window.setActionsEnabled( true );

					window.setCancelEnabled( true );

					statusPanel.setStatus( "" );
					ByteUtils.cleanup();

					return false;
				}

				Utils.makeBold( (JLabel) node.getUserObject() );
				updateNodeStatus( node );

				window.setFileName( node.getText() );

				window.setOperationName( pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage( labels[91] ) );
			}
			else if( node.hasContextRef() )
			{
				// A verification signature node bolds itself and its parent item. Its wrapper is
				// loaded now with loadSignature and the signer subject filled in by
				// loadCertificateSubject; each coded exception keeps its code, anything else is
				// 2999.
				Utils.makeBold( (JLabel) ((TaskListTreeNode) node.getParent()).getUserObject() );
				Utils.makeBold( (JLabel) node.getUserObject() );

				window.setOperationName( pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage( labels[90] ) );

				boolean error = false;

				try
				{
					SignatureWrapper info = loadSignature( node );

					loadCertificateSubject( node.getExtraInfo(), info );

					node.setWrapper( info );
				}
				catch( TransportException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				}
				catch( ProviderException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				}
				catch( XmlException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				}
				catch( ErrorCodeException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				}
				catch( CryptoException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );
				}
				catch( LibraryException ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), ex.getErrorCode() );
				}
				catch( Exception ex )
				{
					error = true;

					reportError( node.getExtraInfo(), ex.getMessage(), 2999 );
				}

				// Same failure steps as in processNode, and the controls are re-enabled and
				// temporary data cleared before returning false.
				if( error )
				{
					addNodeLabel( node );
					node.setSelected( true );

					window.setActionsEnabled( true );

					window.setCancelEnabled( true );

					statusPanel.setStatus( "" );
					ByteUtils.cleanup();

					return false;
				}
				else
					updateNodeStatus( node );
			}
			else if( node.hasAnyFooter() )
			{
				// Time-stamp nodes require a time-stamp certificate; without one the node fails
				// with code 2023.
				if( timeStampCertInfo == null )
				{
					reportError( node.resolveFooter(), MessageManager.getMessage( labels[89] ), 2023 );
					addNodeLabel( node );
					node.setSelected( true );

					window.setActionsEnabled( true );

					window.setCancelEnabled( true );

					statusPanel.setStatus( "" );
					ByteUtils.cleanup();

					return false;
				}

				Utils.makeBold( (JLabel) node.getUserObject() );
				updateNodeStatus( node );
				window.setOperationName( pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage( labels[91] ) );
			}
			else
			{
				Utils.makeBold( (JLabel) node.getUserObject() );

				updateNodeStatus( node );

				window.setOperationName( pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage( labels[91] ) );
			}

			currentNode = node;

			TreePath path = new TreePath( currentNode.getPath() );
			window.selectPath( path, null );

			window.refreshTree();

			window.scrollToSelection();

			// In batch mode, and in verbose mode only once a first node has finished, no details
			// panel is shown: the signing thread is started for currentNode at once and
			// processNode is not called here.
			if( window.isBatchMode() && (!DebugFlags.isVerboseEnabled() || finished) )
			{
				window.setDetailsPanel( (JPanel) null );
				startSigningThread();

				window.setActionsEnabled( true );

				window.setCancelEnabled( true );

				ByteUtils.cleanup();
				return true;
			}

			// Level-0 message with the qualified or non-qualified text for signing, time-stamp and
			// copy nodes, or a level-2 description of the loaded signature for verification nodes.
			if( currentNode.hasAnyInfo() )
			{
				if( (signingCertInfo != null) && (signingCertInfo.getQualified() != null) )
				{
					if( signingCertInfo.getQualified() )
						window.setMessage( qualifiedLabel, 0 );
					else
						window.setMessage( nonQualifiedLabel, 0 );
				}
			}
			else if( currentNode.hasContextRef() )
			{
				SignatureWrapper signature = currentNode.getWrapper();

				window.setMessage( Utils.describeSignature( signature ), 2 );
			}
			else if( currentNode.hasAnyFooter() )
			{
				if( timeStampCertInfo != null )
				{
					if( timeStampCertInfo.getQualified() )
						window.setMessage( qualifiedLabel, 0 );
					else
						window.setMessage( nonQualifiedLabel, 0 );
				}
			}
			else if( currentNode.hasNodeKey() )
			{
				if( timeStampCertInfo != null )
				{
					if( timeStampCertInfo.getQualified() )
						window.setMessage( qualifiedLabel, 0 );
					else
						window.setMessage( nonQualifiedLabel, 0 );
				}
			}

			// Loads the node's input; its result is what this method returns on every path below.
			boolean canSign = processNode( currentNode );

			// Skipped when debug is enabled. The loop exits at once when canSign is false;
			// otherwise only setPaused(true) ends it, checked every 200 ms, and an interrupted
			// sleep is printed without leaving the loop.
			if( !DebugFlags.isDebugEnabled() )
			{
				// waits until processing gets paused
				do
				{
					try
					{
						Thread.currentThread();
						Thread.sleep( 200L );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				while( canSign && !isPaused() );
			}

			// In interactive mode without a usable signing certificate the actions stay disabled
			// after loading, unlike the path below, which enables them.
			if( interactive )
			{
				if( !((signingCertInfo != null) && (signingCertInfo.getQualified() != null)) )
				{
					window.setActionsEnabled( false );

					finished = true;

					return canSign;
				}
			}

			window.setActionsEnabled( true );

			window.setCancelEnabled( true );

			finished = true;

			return canSign;
		}

		// No unselected node is left: the view is refreshed and the controls handed back.
		scheduleRefresh();

		window.setActionsEnabled( true );

		window.setCancelEnabled( true );

		if( statusPanel != null )
			statusPanel.setStatus( "" );

		ByteUtils.cleanup();

		return true;
	}

	/**
	 * Runs signNode for one node and shows its outcome: green text on success, a red result child
	 * on failure, and the result details in the description. When no unselected node remains it
	 * sets hasErrors, shows the labels[96] message and schedules a refresh. If the window is still
	 * running, VerificationFinishedTask runs on the Swing thread and this method waits for it;
	 * otherwise the next step is enabled.
	 */
	public void verifyNode( TaskListTreeNode node )
	{
		showNodeStatus( node );

		window.resetProgress();

		ByteUtils.cleanup();

		// setBusy(false) before signNode and setBusy(true) after it bracket the long operation; an
		// abort seen by signNode has already disposed the window, so the method stops before
		// touching the tree.
		window.setBusy( false );

		boolean canSign = signNode( signingAdapter, node );

		window.setBusy( true );

		if( aborted )
			return;

		JLabel userObject = (JLabel) node.getUserObject();

		if( canSign )
			Utils.setGreenForeground( userObject );
		else
			addNodeLabel( node );

		showNodeDetails( node, canSign );

		// isFinished returns false only when every node is selected, so this branch runs after the
		// last node.
		if( !isFinished() )
		{
			hasErrors = true;

			window.showMessage( MessageManager.getMessage( labels[96] ) );

			scheduleRefresh();
		}

		if( window.isRunning() )
		{
			try
			{
				SwingUtilities.invokeAndWait( new VerificationFinishedTask( this ) );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

			signingThread = null;

			return;
		}

		window.enableNext();

		signingThread = null;

		// A pending stop is consumed here: the flag is cleared once this node has completed.
		if( !pendingStop )
		{
			return;
		}

		pendingStop = false;
		signingThread = null;
	}

	/**
	 * Returns true when the target may be written: the two schemes in labels[44] and labels[45]
	 * pass without checks, as does any path with no existing file. For an existing file the user
	 * is asked; declining stores a result with code 2025 on desc and returns false, so no signing
	 * happens.
	 */
	private boolean checkSourceUri( AbstractSigningItem desc, URI uri )
	{
		if( uri.getScheme() != null )
		{
			if( uri.getScheme().equalsIgnoreCase( labels[44] ) )
				return true;

			if( uri.getScheme().equalsIgnoreCase( labels[45] ) )
				return true;
		}

		// an existing local file has to be confirmed before it gets overwritten
		if( new File( uri.getPath() ).exists() )
		{
			String text = MessageFormat.format( MessageManager.getMessage( labels[46] ), uri.getPath() );

			ConfirmDialog dialog = new ConfirmDialog( window, true, MessageManager.getMessage( labels[48] ), text, MessageManager.getMessage( labels[47] ), labels[42], true );

			dialog.setVisible( true );
			dialog.dispose();

			if( !dialog.isConfirmed() )
			{
				SigningResult result = new SigningResult();

				Result resultState = new Result( MessageManager.getMessage( labels[43] ), 2 );
				Description error = new Description( MessageManager.getMessage( labels[49] ), 2025 );

				result.setResult( resultState );
				result.setDescription( error );

				desc.setSigningResult( result );

				return false;
			}
		}

		return true;
	}

	/**
	 * Performs the node's operation and returns whether it succeeded. Signing kinds validate the
	 * format, fill SigningProperties including time-stamping, check the output target and call
	 * sign; verification nodes call verify with both transports and the loaded wrapper; copy nodes
	 * call copyFiles and keep canSign true. The node is always marked selected afterwards, and an
	 * abort seen at that point cancels all remaining nodes and closes the window.
	 */
	private boolean signNode( SigningAdapter adapter, TaskListTreeNode node )
	{
		boolean canSign = true;

		if( node.hasPrimaryInfo() || node.hasSecondaryInfo() || node.hasPageInfo() )
		{
			try
			{
				SigningProperties properties = new SigningProperties();

				SignatureType signatureType = null;

				if( node.hasPrimaryInfo() )
				{
					// For signing items an unknown format fails with 2026, and a qualified signing
					// certificate with an XMLDSIG format fails with 2033. Example: getQualified()
					// true with XMLDSIG gives 2033, while getQualified() null lets the same format
					// through.
					signatureType = SignatureType.getFromName( node.getInfoHolder().getFormat().getValue() );

					if( signatureType == null )
					{
						reportError( node.getInfoHolder(), MessageManager.getMessage( labels[1] ), 2026 );
						canSign = false;
					}
					else if( signingCertInfo != null && signingCertInfo.getQualified() != null && signingCertInfo.getQualified() && signatureType.isXMLDSIG() )
					{
						reportError( node.getInfoHolder(), MessageManager.getMessage( labels[0] ), 2033 );
						canSign = false;
					}
				}
				else if( node.hasSecondaryInfo() )
				{
					// Parallel-signing items must name a PKCS#7 type and counter-signing items a
					// XAdES type that is not enveloped; anything else fails with 2026.
					signatureType = SignatureType.getFromName( node.getSecondaryInfo().getTransform().getSignatureData().getValue() );

					if( signatureType == null || !signatureType.isPKCS7() )
					{
						reportError( node.resolveInfo(), MessageManager.getMessage( labels[1] ), 2026 );
						canSign = false;
					}
				}
				else if( node.hasPageInfo() )
				{
					signatureType = SignatureType.getFromName( node.getInfoHolder().getFormat().getValue() );

					if( signatureType == null || !signatureType.isXAdES() || signatureType.isEnveloped() )
					{
						reportError( node.resolveInfo(), MessageManager.getMessage( labels[1] ), 2026 );
						canSign = false;
					}
				}

				if( canSign )
				{
					properties.setSignatureType( signatureType );

					TimeStampingProperties timeStampingProperties = null;

					// A type with a time stamp needs time-stamping settings, their properties and
					// a chosen time-stamp certificate, and each missing piece fails the node. For
					// XAdES_T, XAdES_C and XAdES_A the time-stamp input-data option is switched
					// off.
					if( signatureType.hasTimestamp() )
					{
						if( settings.getTimeStamping() == null )
						{
							reportMissingTimeStamping( node.resolveInfo() );

							canSign = false;
						}
						else
						{
							timeStampingProperties = settings.getTimeStamping().getProperties();

							if( timeStampingProperties == null )
							{
								reportMissingTimeStamping( node.resolveInfo() );

								canSign = false;
							}
							else if( timeStampCertInfo == null )
							{
								reportMissingCertificate( node.resolveInfo(), missingCertText );

								canSign = false;
							}
							else
							{
								timeStampingProperties.setKeyCertInfo( timeStampCertInfo );
								timeStampingProperties.setPublicProvider( publicProvider );

								if( (signatureType == SignatureType.XAdES_T) || (signatureType == SignatureType.XAdES_C) || (signatureType == SignatureType.XAdES_A) )
									properties.setTimeStampInputData( false );
							}
						}
					}

					if( canSign )
					{
						properties.setTimeStampingProperties( timeStampingProperties );

						// PAdES always attaches the data and may take PDF properties from the
						// item; other types follow the task's data-embedding flag.
						if( signatureType.isPADES() )
						{
							properties.setDataAttach( true );
							// the item's PDF description is the signer's PDF properties element, read under the signer's names
							if( node.getPrimaryInfo().getPDFDescription() != null )
								properties.setPdfProperties( pl.com.galmelix.xml.section.Body.parse( node.getPrimaryInfo().getPDFDescription().getNode() ) );
						}
						else
							properties.setDataAttach( node.getInfoHolder().getDataEmbedding().isTrue() );

						// The Base64 option is set only when the task states it; otherwise
						// SigningProperties keeps its default.
						if( node.getInfoHolder().getEncodeToBase64() != null )
							properties.setEncodeToBase64( node.getInfoHolder().getEncodeToBase64().isTrue() );

						properties.setLocalStore( settings.getLocalStore() );
						properties.setPublicProvider( publicProvider );
						properties.setKeyCertInfo( signingCertInfo );

						if( node.hasPrimaryInfo() )
						{
							pl.com.galmelix.xml.tasks.URI signedUri = node.getPrimaryInfo().getSignatureToCreate().getURI();

							// Without an output URI no file check is needed. With one, verbose
							// mode signs directly, while the other modes first ask checkSourceUri.
							if( signedUri == null )
							{
								canSign = sign( node.getPrimaryInfo(), node.getRequestTransport(), properties, adapter );
							}
							else
							{
								URI uri = node.getPrimaryInfo().getSignatureToCreate().getURI().toURI();

								if( DebugFlags.isVerboseEnabled() )
									canSign = sign( node.getPrimaryInfo(), node.getRequestTransport(), properties, adapter );
								else
								{
									canSign = checkSourceUri( node.getPrimaryInfo(), uri );

									if( canSign )
										canSign = sign( node.getPrimaryInfo(), node.getRequestTransport(), properties, adapter );
								}
							}
						}
						else if( node.hasSecondaryInfo() )
						{
							// Parallel signing reads the response transport when
							// loadSignatureFromXml stored one, which holds the signed data, and
							// otherwise the request transport, which holds the existing signature.
							properties.setParallelSignature( true );

							DataObject parallelSignature = node.getSecondaryInfo().getTransform();

							if( parallelSignature.getURI() != null )
							{
								URI uri = parallelSignature.getURI().toURI();

								if( !DebugFlags.isVerboseEnabled() && !checkSourceUri( node.getSecondaryInfo(), uri ) )
									canSign = false;
							}

							if( canSign )
							{
								TransportData input = node.getResponseTransport();

								if( input == null )
								{
									input = node.getRequestTransport();
								}

								canSign = sign( node.getSecondaryInfo(), input, properties, adapter );
							}
						}
						else if( node.hasPageInfo() )
						{
							if( node.getPageInfo().getPayload().getURI() != null )
							{
								URI uri = node.getPageInfo().getPayload().getURI().toURI();

								// Counter-signing checks the payload URI first; the input is the
								// request transport set by loadCounterSignature.
								if( !DebugFlags.isVerboseEnabled() && !checkSourceUri( node.getPrimaryInfo(), uri ) )
									canSign = false;
							}

							if( canSign )
							{
								TransportData input = node.getRequestTransport();
								canSign = sign( node.getPageInfo(), input, properties, adapter );
							}
						}
					}
				}
			}
			catch( URISyntaxException | XmlException e )
			{
				reportError( node.resolveInfo(), e.getMessage(), 2999 );

				canSign = false;
			}
		}
		else if( node.hasContextRef() )
		{
			// Temporary data is cleared before and after verify; a failure keeps the exception's
			// code where it has one, else 2999.
			try
			{
				ByteUtils.cleanup();

				canSign = verify( verifyingAdapter, node.getRequestTransport(), node.getResponseTransport(), node.getContextRef(), node.getContextInfo(), node.getExtraInfo(), node.getWrapper() );

				ByteUtils.cleanup();
			}
			catch( TransportException ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );

				canSign = false;
			}
			catch( ProviderException ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), ex.getCode() );

				canSign = false;
			}
			catch( LibraryException ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), ex.getErrorCode() );

				canSign = false;
			}
			catch( Exception ex )
			{
				reportError( node.getExtraInfo(), ex.getMessage(), 2999 );

				canSign = false;
			}
		}
		else if( node.hasNodeKey() )
		{
			copyFiles( storeAdapter, node.getNodeKey() );
		}

		// Selected whatever the outcome, so findNextNode moves past this node.
		node.setSelected( true );

		if( aborted )
		{
			cancelRemainingNodes();

			window.setVisible( false );
			window.dispose();
		}

		return canSign;
	}

	/**
	 * Finds the entry's signature inside its container. By URI, findSignatureByUri searches the
	 * file, and a miss raises 2024 naming both the entry and the file. Inline, the Base64 is
	 * decoded and searched by index or element for qualified entries and by element otherwise,
	 * with a miss raised as 2025.
	 */
	private SignatureWrapper loadSignature( TaskListTreeNode node )
		throws LibraryException, InvalidBERException, IOException, NoSuchFieldException, CryptoException, ErrorCodeException, ProviderException, XmlException, URISyntaxException, SAXException, ParseException, TransportException, DOMException, TransformerFactoryConfigurationError, TransformerException, CanonicalizationException, MissingDataException
	{
		SignatureWrapper signature = null;

		if( node.getContextInfo().getSignatureContainer().getURI() != null )
		{
			signature = SignatureHelper.findSignatureByUri( node.getContextInfo().getSignatureContainer().getURI().toURI(), node.getExtraInfo().getURI().toASCIIString(), true, settings.getLocalStore() );

			if( signature == null )
			{
				String filePath = node.getContextInfo().getSignatureContainer().getURI().toPathString();
				String sourceName = node.getExtraInfo().getURI().toString();

				String text = MessageFormat.format( MessageManager.getMessage( labels[58] ), sourceName, filePath );

				throw new LibraryException( text, 2024 );
			}

			return signature;
		}

		if( node.getExtraInfo().isQualified() )
			signature = SignatureHelper.findSignatureByIndexOrElement( publicProvider.b64ToBin( node.getContextInfo().getSignatureContainer().getBase64Binary().getValue() ), node.getExtraInfo().getURI().toASCIIString(), settings.getLocalStore() );
		else
			signature = SignatureHelper.findSignatureByElement( publicProvider.b64ToBin( node.getContextInfo().getSignatureContainer().getBase64Binary().getValue() ), node.getExtraInfo().getURI().toASCIIString(), settings.getLocalStore() );

		if( signature == null )
		{
			String text = MessageFormat.format( MessageManager.getMessage( labels[57] ), node.getExtraInfo().getURI() );

			throw new LibraryException( text, 2025 );
		}

		return signature;
	}

	/**
	 * Same lookup with every failure turned into a LibraryException: coded exceptions keep their
	 * codes, the rest get 2999, so signAllNodes needs to catch only LibraryException.
	 */
	private SignatureWrapper loadSignatureChecked( TaskListTreeNode node )
		throws LibraryException
	{
		try
		{
			return loadSignature( node );
		}
		catch( ErrorCodeException ex )
		{
			throw new LibraryException( ex.getMessage(), ex.getCode() );
		}
		catch( TransportException ex )
		{
			throw new LibraryException( ex.getMessage(), ex.getCode() );
		}
		catch( XmlException ex )
		{
			throw new LibraryException( ex.getMessage(), ex.getCode() );
		}
		catch( CryptoException ex )
		{
			throw new LibraryException( ex.getMessage(), ex.getCode() );
		}
		catch( Exception ex )
		{
			throw new LibraryException( ex.getMessage(), 2999 );
		}
	}

	/**
	 * Builds the final report by walking the tree once and sorting each work node by the result
	 * value stored on it. Signing kinds compare their signing result with labels[67] and
	 * labels[78], copy tasks compare their mode with labels[76] and labels[70], and verification
	 * items compare each signature's result with labels[79] and labels[69]; time-stamp nodes are
	 * skipped. The text is wrapped in labels[28] and labels[25] with labels[35] after each line,
	 * and verbose mode adds item lists between labels[62] and labels[68].
	 */
	private String buildReport()
	{
		int numOfFilesToSign = 0, numOfProcessed = 0, numOfDetachedSignatures = 0, numOfEnveloping = 0;
		int numOfEncoded = 0, numOfFilesToVerify = 0, numOfFilesToCopy = 0, numOfEnveloped = 0;
		int numOfCounterSignatures = 0;

		ArrayList enveloping = new ArrayList<>();
		ArrayList filesToVerify = new ArrayList<>();
		ArrayList detachedSignatures = new ArrayList<>();
		ArrayList filesToSign = new ArrayList<>();
		ArrayList filesToCreate = new ArrayList<>();
		ArrayList counterSigned = new ArrayList<>();

		for( int i = 0; i < rootNode.getChildCount(); i++ )
		{
			TaskListTreeNode node0 = (TaskListTreeNode) rootNode.getChildAt( i );

			for( int j = 0; j < node0.getChildCount(); j++ )
			{
				TaskListTreeNode node1 = (TaskListTreeNode) node0.getChildAt( j );

				// Each listed entry is the node text, then labels[65], then the stored
				// description.
				String label = node1.getText() + labels[65];

				if( node1.hasPrimaryInfo() || node1.hasSecondaryInfo() || node1.hasPageInfo() )
				{
					if( node1.isSelected() )
						numOfProcessed++;

					numOfFilesToSign++;

					AbstractSigningItem desc = node1.resolveInfo();

					// Example: a signing item whose result equals the labels[67] message adds one
					// to numOfFilesToSign and numOfEncoded and appears in no list; one matching
					// labels[78] is counted in numOfEnveloping and listed in verbose mode.
					if( desc.getSigningResult().getResult().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[67] ) ) )
						numOfEncoded++;
					else if( desc.getSigningResult().getResult().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[78] ) ) )
					{
						numOfEnveloping++;
						enveloping.add( label + desc.getSigningResult().getDescription().getValue() );
					}
					else
					{
						numOfDetachedSignatures++;
						detachedSignatures.add( label + desc.getSigningResult().getDescription().getValue() );
					}
				}
				else if( node1.hasAnyFooter() )
				{
					// time stamping tasks are not part of the report
				}
				else if( node1.hasNodeKey() )
				{
					if( node1.isSelected() )
						numOfProcessed++;

					if( node1.getNodeKey().getMode().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[76] ) ) )
					{
						numOfCounterSignatures++;
						counterSigned.add( node1.getNodeKey().getName().getValue() );
					}
					else if( node1.getNodeKey().getMode().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[70] ) ) )
					{
						numOfDetachedSignatures++;
						filesToCreate.add( node1.getNodeKey().getName().getValue() );
					}
					else
						numOfEnveloped++;
				}
				else if( node1.getExtraInfo() == null )
				{
					// Second-level nodes without a signature entry of their own are verification
					// items, and each of their signature children is counted here.
					for( int k = 0; k < node1.getChildCount(); k++ )
					{
						TaskListTreeNode node2 = (TaskListTreeNode) node1.getChildAt( k );

						if( node2.isSelected() )
							numOfProcessed++;

						numOfFilesToSign++;

						Signature info = node2.getExtraInfo();

						if( info.getVerificationResult().getResult().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[79] ) ) )
							numOfFilesToCopy++;
						else if( info.getVerificationResult().getResult().getValue().equalsIgnoreCase( MessageManager.getMessage( labels[69] ) ) )
						{
							numOfDetachedSignatures++;

							filesToSign.add( label + info.getVerificationResult().getDescription().getValue() );
						}
						else
						{
							numOfFilesToVerify++;

							filesToVerify.add( label + info.getVerificationResult().getDescription().getValue() );
						}
					}
				}
			}
		}

		String report = labels[28];

		report += MessageManager.getMessage( labels[64] ) + labels[35];

		report += MessageFormat.format( MessageManager.getMessage( labels[72] ), Integer.toString( numOfFilesToSign ) ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[80] ), Integer.toString( numOfDetachedSignatures ) ) + labels[35];

		if( DebugFlags.isVerboseEnabled() )
		{
			if( detachedSignatures.size() > 0 || filesToSign.size() > 0 )
			{
				report += labels[62];

				for( int i = 0; i < detachedSignatures.size(); i++ )
					report += labels[71] + (String) detachedSignatures.get( i ) + labels[81];

				for( int i = 0; i < filesToSign.size(); i++ )
					report += labels[71] + (String) filesToSign.get( i ) + labels[81];

				for( int i = 0; i < filesToCreate.size(); i++ )
					report += labels[71] + (String) filesToCreate.get( i ) + labels[81];

				report += labels[68];
			}
		}

		report += MessageManager.getMessage( labels[77] ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[75] ), Integer.toString( numOfEncoded ) ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[60] ), Integer.toString( numOfEnveloping ) ) + labels[35];

		if( DebugFlags.isVerboseEnabled() )
		{
			if( enveloping.size() > 0 )
			{
				report += labels[62];

				for( int i = 0; i < enveloping.size(); i++ )
					report += labels[71] + (String) enveloping.get( i ) + labels[81];

				report += labels[68];
			}
		}

		report += MessageManager.getMessage( labels[74] ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[63] ), Integer.toString( numOfFilesToCopy ) ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[73] ), Integer.toString( numOfFilesToVerify ) ) + labels[35];

		if( DebugFlags.isVerboseEnabled() )
		{
			if( filesToVerify.size() > 0 )
			{
				report += labels[62];

				for( int i = 0; i < filesToVerify.size(); i++ )
					report += labels[71] + (String) filesToVerify.get( i ) + labels[81];

				report += labels[68];
			}
		}

		report += MessageManager.getMessage( labels[66] ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[59] ), Integer.toString( numOfEnveloped ) ) + labels[35];
		report += MessageFormat.format( MessageManager.getMessage( labels[61] ), Integer.toString( numOfCounterSignatures ) ) + labels[35];

		if( DebugFlags.isVerboseEnabled() )
		{
			if( counterSigned.size() > 0 )
			{
				report += labels[62];

				for( int i = 0; i < counterSigned.size(); i++ )
					report += labels[71] + (String) counterSigned.get( i ) + labels[81];

				report += labels[68];
			}
		}

		report += labels[25];

		return report;
	}

	/**
	 * Posts a ProcessRefreshTask to the Swing thread without waiting for it.
	 */
	private void scheduleRefresh()
	{
		SwingUtilities.invokeLater( new ProcessRefreshTask( this ) );
	}

	/**
	 * Fills the window's information area for a node about to be processed. Signing items show
	 * isEnveloped, which is false only for the five formats in labels[18], [4], [15], [8] and [6];
	 * verification signatures show qualified, archived and time-stamped flags. Parallel,
	 * counter-signing and copy nodes use showSigningInfo with their own texts, and any other node
	 * uses showTaskInfo.
	 */
	private void updateNodeStatus( TaskListTreeNode node )
	{
		if( node.hasPrimaryInfo() )
		{
			SigningTask info = node.getInfoHolder();

			boolean isEnveloped = !( info.getFormat().getValue().equalsIgnoreCase( labels[18] )
					|| info.getFormat().getValue().equalsIgnoreCase( labels[4] )
					|| info.getFormat().getValue().equalsIgnoreCase( labels[15] )
					|| info.getFormat().getValue().equalsIgnoreCase( labels[8] )
					|| info.getFormat().getValue().equalsIgnoreCase( labels[6] ) );

			String message = MessageFormat.format( MessageManager.getMessage( labels[3] ), ByteUtils.shortName( node.getText() ) );

			window.showSigningInfo( isEnveloped, message, node.getText() );

			return;
		}
		else if( node.hasContextRef() )
		{
			// qualified is set only for a plain PKCS7 signature whose requested PKCS#7 form equals
			// labels[17], or a XAdES_BES signature whose requested XAdES form is one of eight
			// labels. S/MIME signatures count as archived, as do enveloping ones whose entry has a
			// signed-data export.
			boolean qualified = false, archived = false, timeStamped = false;

			SignatureWrapper signature = node.getWrapper();

			if( signature.getSignatureType().isPKCS7() )
			{
				if( signature.getSignatureType().equals( SignatureType.PKCS7 ) && node.getContextRef().getPKCS7Form().getValue().equals( labels[17] ) )
					qualified = true;
			}
			else if( signature.getSignatureType().isXAdES() )
			{
				if( signature.getSignatureType().equals( SignatureType.XAdES_BES )
						&& ( (node.getContextRef().getXAdESForm().getValue().equals( labels[19] )) || (node.getContextRef().getXAdESForm().getValue().equals( labels[9] ))
						|| (node.getContextRef().getXAdESForm().getValue().equals( labels[20] )) || (node.getContextRef().getXAdESForm().getValue().equals( labels[10] ))
						|| (node.getContextRef().getXAdESForm().getValue().equals( labels[7] )) || (node.getContextRef().getXAdESForm().getValue().equals( labels[21] ))
						|| (node.getContextRef().getXAdESForm().getValue().equals( labels[13] )) || (node.getContextRef().getXAdESForm().getValue().equals( labels[11] )) ) )
					qualified = true;
			}
			else if( signature.getSignatureType().isSMIME() )
				archived = true;

			if( signature.isDataInside() )
			{
				if( node.getExtraInfo().getSignedDataExport() != null )
					archived = true;
			}

			// A missing time-stamp list counts as empty; time-stamped means the first listed time
			// stamp has a URI or the signature is already XAdES_A.
			TimeStamp[] signerTimeStamps = node.getExtraInfo().getTimeStampList() == null ? new TimeStamp[0] : node.getExtraInfo().getTimeStampList().getTimeStamps();

			if( (signerTimeStamps.length > 0 && signerTimeStamps[0].getURI() != null) || signature.getSignatureType() == SignatureType.XAdES_A )
				timeStamped = true;

			String message = MessageFormat.format( MessageManager.getMessage( labels[5] ), ByteUtils.shortName( node.getText() ) );

			window.showVerificationInfo( qualified, message, archived, timeStamped, node.getText() );

			return;
		}
		else if( node.hasSecondaryInfo() )
		{
			// Parallel items are shown as enveloped unless their signature data type equals
			// labels[4]; counter-signing items unless the task format equals labels[18].
			boolean enveloped = node.getSecondaryInfo().getTransform().getSignatureData().getValue().equalsIgnoreCase( labels[4] ) ? false : true;

			String message = MessageFormat.format( MessageManager.getMessage( labels[3] ), ByteUtils.shortName( node.getText() ) );

			window.showSigningInfo( enveloped, message, node.getText() );

			return;
		}
		else if( node.hasPageInfo() )
		{
			boolean enveloped = node.getInfoHolder().getFormat().getValue().equalsIgnoreCase( labels[18] ) ? false : true;

			String message = MessageFormat.format( MessageManager.getMessage( labels[12] ), ByteUtils.shortName( node.getText() ) );

			window.showSigningInfo( enveloped, message, node.getText() );

			return;
		}
		else if( node.hasNodeKey() )
		{
			// Copy tasks put labels[14] into the labels[3] message, show labels[2] as name and are
			// never shown as enveloped.
			String message = MessageFormat.format( MessageManager.getMessage( labels[3] ), labels[14] );

			window.showSigningInfo( false, message, labels[2] );

			return;
		}

		String message = MessageFormat.format( MessageManager.getMessage( labels[16] ), ByteUtils.shortName( node.getText() ) );

		window.showTaskInfo( message, node.getText() );
	}

	/**
	 * Marks every unselected node as cancelled and selected, stopping when findNextNode returns
	 * null; each pass selects the node it just got, so the loop always advances. Signing kinds get
	 * labels[43] with code 2, time-stamp tasks labels[93] and labels[95] with 2029, copy tasks
	 * labels[70] with 3 on the task and each of its files, and verification signatures labels[69]
	 * with 4.
	 */
	private void cancelRemainingNodes()
	{
		TaskListTreeNode node;

		do
		{
			node = findNextNode();

			if( node != null )
			{
				if( node.hasPrimaryInfo() || node.hasSecondaryInfo() || node.hasPageInfo() )
				{
					AbstractSigningItem desc = node.resolveInfo();

					Result messageDetail = new Result( MessageManager.getMessage( labels[43] ), 2 );
					Description errorDetail = new Description( MessageManager.getMessage( labels[43] ), 2 );

					SigningResult taskResult = new SigningResult();

					taskResult.setResult( messageDetail );
					taskResult.setDescription( errorDetail );

					desc.setSigningResult( taskResult );
				}
				else if( node.hasAnyFooter() )
				{
					TaskBase desc = node.resolveFooter();

					Result messageDetail = new Result( MessageManager.getMessage( labels[93] ), 2 );
					Description errorDetail = new Description( MessageManager.getMessage( labels[95] ), 2029 );

					SignatureResult taskResult = new SignatureResult();

					taskResult.setResult( messageDetail );
					taskResult.setDescription( errorDetail );

					desc.setExtension( taskResult );
				}
				else if( node.hasNodeKey() )
				{
					EArchiwumTask desc = node.getNodeKey();

					Result messageDetail = new Result( MessageManager.getMessage( labels[70] ), 3 );

					ArrayList files = desc.geteArchiwumTaskItemList();

					for( int i = 0; i < files.size(); i++ )
						((EArchiwumTaskItem) files.get( i )).setResult( messageDetail );

					desc.setResult( messageDetail );

					Description errorDetail = new Description( MessageManager.getMessage( labels[70] ), 3 );

					desc.setDescription( errorDetail );
				}
				else
				{
					Result messageDetail = new Result( MessageManager.getMessage( labels[69] ), 4 );
					Description errorDetail = new Description( MessageManager.getMessage( labels[69] ), 4 );

					VerificationResult infoDetail = new VerificationResult();

					infoDetail.setResult( messageDetail );
					infoDetail.setDescription( errorDetail );

					node.getExtraInfo().setVerificationResult( infoDetail );
				}

				node.setSelected( true );
			}
		}
		while( node != null );
	}

	/** The node being worked on; the tree-selection task sets it when the tree shows a node. */
	public void setCurrentNode( TaskListTreeNode node )
	{
		this.currentNode = node;
	}

	/**
	 * Reads currentNode of the given processor; together with getStatusBar it gives code in this
	 * package access to these private fields.
	 */
	static TaskListTreeNode getCurrentNode( SignatureTaskProcessor processor )
	{
		return processor.currentNode;
	}

	static StatusPanel getStatusBar( SignatureTaskProcessor processor )
	{
		return processor.statusPanel;
	}

	public void setPendingStop( boolean stop )
	{
		this.pendingStop = stop;
	}

	/**
	 * Disables the controls and starts a SigningThread for currentNode, keeping it in
	 * signingThread so confirmAbort knows a thread is running; currentNode must already be set.
	 */
	public void startSigningThread()
	{
		window.disableControls();

		signingThread = new SigningThread( this, currentNode );
		signingThread.start();
	}

	/**
	 * Moves on after a node: stops the status panel and clears temporary data, then either shows
	 * the report and closes the window when hasErrors is set, skipping the report in debug mode,
	 * or starts work on the next node. While the window is running in batch mode the next nodes go
	 * to a BatchThread; otherwise a WorkerThread takes the next node. With no node left it only
	 * schedules a refresh.
	 */
	public void continueProcessing()
	{
		if( statusPanel != null )
			statusPanel.stop();

		ByteUtils.cleanup();

		if( hasErrors )
		{
			if( !DebugFlags.isDebugEnabled() )
			{
				String message = buildReport();

				MessageDialog report = new MessageDialog( window, true );
				report.getTextArea().setText( message );
				report.setVisible( true );
			}

			window.setVisible( false );
			window.dispose();

			return;
		}

		TaskListTreeNode node = findNextNode();

		if( node != null )
		{
			if( window.isBatchMode() )
				window.disableControls();
			else
				window.prepareNext();

			if( DebugFlags.isVerboseEnabled() && !finished )
				new WorkerThread( this ).start();

			if( window.isRunning() && window.isBatchMode() )
			{
				window.disableControls();

				verificationThread = new BatchThread( this );
				verificationThread.start();

				return;
			}

			new WorkerThread( this ).start();

			return;
		}

		scheduleRefresh();
	}

	/**
	 * Writes one node's outcome into the window's description: a heading for the node kind, then
	 * labels[33] when commitMode is true or labels[30] otherwise, followed by the stored result
	 * value, and a description line when a non-empty one exists. Copy tasks instead list the
	 * destination, source and result of each file with a non-zero result code, or labels[31] when
	 * there is none.
	 */
	public void showNodeDetails( TaskListTreeNode node, boolean commitMode )
	{
		String message = commitMode ? labels[33] : labels[30];
		String result = labels[28];

		if( node.hasPrimaryInfo() )
		{
			SigningResult entry = node.getPrimaryInfo().getSigningResult();

			result += MessageManager.getMessage( labels[29] ) + labels[38];
			result += labels[34] + message + labels[24] + node.getPrimaryInfo().getSigningResult().getResult().getValue() + labels[37];

			if( entry.getDescription() != null && entry.getDescription().getValue() != null && entry.getDescription().getValue().length() > 0 )
				result += labels[35] + MessageManager.getMessage( labels[26] ) + labels[38] + entry.getDescription().getValue();
		}
		else if( node.hasContextRef() )
		{
			result += MessageManager.getMessage( labels[36] ) + labels[38];
			result += labels[34] + message + labels[24] + node.getExtraInfo().getVerificationResult().getResult().getValue() + labels[37];

			if( node.getExtraInfo().getVerificationResult().getDescription() != null && node.getExtraInfo().getVerificationResult().getDescription().getValue() != null && node.getExtraInfo().getVerificationResult().getDescription().getValue().length() > 0 )
				result += labels[35] + MessageManager.getMessage( labels[26] ) + labels[38] + node.getExtraInfo().getVerificationResult().getDescription().getValue();
		}
		else if( node.hasSecondaryInfo() )
		{
			SigningResult entry = node.getSecondaryInfo().getSigningResult();

			result += MessageManager.getMessage( labels[23] ) + labels[38];
			result += labels[34] + message + labels[24] + entry.getResult().getValue() + labels[37];

			if( entry.getDescription() != null && entry.getDescription().getValue() != null && entry.getDescription().getValue().length() > 0 )
				result += labels[35] + MessageManager.getMessage( labels[26] ) + labels[38] + entry.getDescription().getValue();
		}
		else if( node.hasNodeKey() )
		{
			ArrayList files = node.getNodeKey().geteArchiwumTaskItemList();

			boolean tooManyFiles = false;

			for( int i = 0; i < files.size(); i++ )
			{
				EArchiwumTaskItem fileEntry = (EArchiwumTaskItem) files.get( i );
				Result stateMark = fileEntry.getResult();

				try
				{
					// A result code that does not parse as an integer is printed and that file is
					// left out of the list.
					if( Integer.parseInt( stateMark.getCode() ) != 0 )
					{
						tooManyFiles = true;

						result += labels[27];
						result += labels[35];

						result += fileEntry.getDestination().toURI().getPath();
						result += labels[35];

						result += fileEntry.getSource().toURI().getPath();
						result += labels[35];

						result += labels[32] + stateMark.getValue() + labels[35];
					}
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
			}

			if( !tooManyFiles )
				result += labels[31];
		}
		else
		{
			SigningResult entry = node.getPageInfo().getSigningResult();

			result += MessageManager.getMessage( labels[22] ) + labels[38];
			result += labels[34] + message + labels[24] + entry.getResult().getValue() + labels[37];

			if( entry.getDescription() != null && entry.getDescription().getValue() != null && entry.getDescription().getValue().length() > 0 )
				result += labels[35] + MessageManager.getMessage( labels[26] ) + labels[38] + entry.getDescription().getValue();
		}

		result += labels[25];

		window.setDescription( result );
	}

	/**
	 * Skips the current node, recording it as cancelled, and goes on. Debug and non-verbose modes
	 * go straight to continueProcessing. In verbose mode a running batch cancels every remaining
	 * node too, then shows the report when hasErrors is set or refreshes; otherwise only the
	 * current node is cancelled, and the next one is prepared and handed to a WorkerThread.
	 */
	public void processNextStep()
	{
		if( DebugFlags.isDebugEnabled() )
		{
			cancelCurrentNode();

			continueProcessing();

			return;
		}

		if( !DebugFlags.isVerboseEnabled() )
		{
			cancelCurrentNode();

			continueProcessing();

			return;
		}

		if( window.isBatchMode() && window.isRunning() )
		{
			cancelCurrentNode();

			if( statusPanel != null )
				statusPanel.stop();

			ByteUtils.cleanup();

			currentNode = findNextNode();

			while( currentNode != null )
			{
				cancelCurrentNode();

				currentNode = findNextNode();
			}

			ByteUtils.cleanup();

			if( hasErrors )
			{
				String message = buildReport();

				MessageDialog report = new MessageDialog( window, true );
				report.getTextArea().setText( message );
				report.setVisible( true );

				window.setVisible( false );
				window.dispose();

				return;
			}

			scheduleRefresh();

			return;
		}

		cancelCurrentNode();

		if( statusPanel != null )
			statusPanel.stop();

		ByteUtils.cleanup();

		if( hasErrors )
		{
			String message = buildReport();

			MessageDialog report = new MessageDialog( window, true );
			report.getTextArea().setText( message );
			report.setVisible( true );

			window.setVisible( false );
			window.dispose();

			return;
		}

		TaskListTreeNode node = findNextNode();

		if( node == null )
		{
			scheduleRefresh();

			return;
		}

		if( window.isBatchMode() )
			window.disableControls();
		else
			window.prepareNext();

		new WorkerThread( this ).start();
	}

	/**
	 * Stores a cancellation result on currentNode's task item, shows it, adds the red result child
	 * and marks the node selected; currentNode must be non-null. The codes differ from
	 * cancelRemainingNodes for signing kinds (labels[94] with 2028) and verification signatures
	 * (labels[95] with 2029).
	 */
	private void cancelCurrentNode()
	{
		if( currentNode.hasPrimaryInfo() || currentNode.hasSecondaryInfo() || currentNode.hasPageInfo() )
		{
			AbstractSigningItem desc = currentNode.resolveInfo();

			Result messageDetail = new Result( MessageManager.getMessage( labels[43] ), 2 );
			Description errorDetail = new Description( MessageManager.getMessage( labels[94] ), 2028 );

			SigningResult taskResult = new SigningResult();

			taskResult.setResult( messageDetail );
			taskResult.setDescription( errorDetail );

			desc.setSigningResult( taskResult );
		}
		else if( currentNode.hasAnyFooter() )
		{
			TaskBase desc = currentNode.resolveFooter();

			Result messageDetail = new Result( MessageManager.getMessage( labels[93] ), 2 );
			Description errorDetail = new Description( MessageManager.getMessage( labels[95] ), 2029 );

			SignatureResult timeStampResult = new SignatureResult();

			timeStampResult.setResult( messageDetail );
			timeStampResult.setDescription( errorDetail );

			desc.setExtension( timeStampResult );
		}
		else if( currentNode.hasNodeKey() )
		{
			EArchiwumTask desc = currentNode.getNodeKey();

			Result messageDetail = new Result( MessageManager.getMessage( labels[70] ), 3 );

			ArrayList files = desc.geteArchiwumTaskItemList();

			for( int i = 0; i < files.size(); i++ )
				((EArchiwumTaskItem) files.get( i )).setResult( messageDetail );

			desc.setResult( messageDetail );

			Description errorDetail = new Description( MessageManager.getMessage( labels[70] ), 3 );

			desc.setDescription( errorDetail );
		}
		else
		{
			Signature info = currentNode.getExtraInfo();

			Result messageDetail = new Result( MessageManager.getMessage( labels[69] ), 4 );
			Description errorDetail = new Description( MessageManager.getMessage( labels[95] ), 2029 );

			VerificationResult infoDetail = new VerificationResult();

			infoDetail.setResult( messageDetail );
			infoDetail.setDescription( errorDetail );

			info.setVerificationResult( infoDetail );
		}

		showNodeDetails( currentNode, false );
		addNodeLabel( currentNode );

		currentNode.setSelected( true );
	}

	/**
	 * Batch loop over all unselected nodes: it loads a verification signature's wrapper, updates
	 * the tree on the Swing thread, runs signNode and queues the display of the outcome. It hands
	 * over to continueProcessing when the window stops running or leaves batch mode, returns on
	 * pendingStop or abort, and after the last node refreshes the view and clears
	 * verificationThread.
	 */
	public void signAllNodes()
	{
		TaskListTreeNode node;

		do
		{
			node = findNextNode();

			window.setBusy( false );

			if( node != null )
			{
				if( !window.isRunning() || !window.isBatchMode() )
				{
					window.setBusy( true );

					continueProcessing();

					return;
				}

				if( pendingStop )
					return;

				// Verification signatures need their wrapper before signNode; a lookup failure
				// fails the node the usual way and the loop moves on.
				if( node.hasContextRef() )
				{
					try
					{
						node.setWrapper( loadSignatureChecked( node ) );
					}
					catch( LibraryException ex )
					{
						reportError( node.getExtraInfo(), ex.getMessage(), ex.getErrorCode() );
						addNodeLabel( node );
						node.setSelected( true );
						// continue in a do-while jumps to the condition; node is non-null and now
						// selected, so the next pass takes the following node.
						continue;
					}
				}

				Object viewObject = node.getUserObject();
				TreePath path = new TreePath( node.getPath() );

				try
				{
					// invokeAndWait makes the tree change complete before showNodeStatus and
					// signNode run; the later display updates are queued without waiting.
					SwingUtilities.invokeAndWait( new UpdateTreeNodeRunnable( this, path, viewObject, node ) );
				}
				catch( Exception e1 )
				{
					e1.printStackTrace();
				}

				SwingUtilities.invokeLater( new StatusRefreshTask( this ) );

				showNodeStatus( node );

				window.setBusy( false );
				boolean canSign = signNode( signingAdapter, node );
				window.setBusy( true );

				if( aborted )
					return;

				SwingUtilities.invokeLater( new NodeUpdateTask( this, node, canSign ) );

				JLabel userObject = (JLabel) node.getUserObject();

				if( !canSign )
				{
					JLabel label;

					// The failure label text is the signing result's description for signing kinds
					// and the verification result's description for the rest.
					if( node.hasPrimaryInfo() || node.hasSecondaryInfo() || node.hasPageInfo() )
						label = new JLabel( node.resolveInfo().getSigningResult().getDescription().getValue() );
					else
						label = new JLabel( node.getExtraInfo().getVerificationResult().getDescription().getValue() );

					SwingUtilities.invokeLater( new IconLoadTask( this, userObject, label, node ) );
				}
				else
					SwingUtilities.invokeLater( new LabelHideTask( this, userObject ) );

				SwingUtilities.invokeLater( new ProcessRefreshTask( this ) );
			}
		}
		while( node != null );

		window.setBusy( true );

		scheduleRefresh();

		verificationThread = null;
	}

	/**
	 * Opens a modal dialog with details of the current time-stamp certificate; the method below
	 * does the same for the signing certificate.
	 */
	public void showTimestampCertificate()
	{
		new CertificateDialog( window, true, CertificateDisplay.toCertificateInfo( timeStampCertInfo ) ).setVisible( true );
	}

	public void showSigningCertificate()
	{
		new CertificateDialog( window, true, CertificateDisplay.toCertificateInfo( signingCertInfo ) ).setVisible( true );
	}

	/**
	 * Lets the user pick a time-stamp certificate, passing 2 to CertificateSelectionDialog and
	 * taking its second choice. timeStampCertInfo is replaced at once, but a null choice, or one
	 * whose getQualified() is null, leaves the actions and the displayed certificate as they were.
	 */
	public void chooseTimestampCertificate()
	{
		CertificateLoader certLoader = new CertificateLoader( settings, documentInfo, this );
		CertificateSelectionDialog dialog = null;

		if( settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null )
			dialog = new CertificateSelectionDialog( window, true, 2, certLoader, null );

		dialog.setVisible( true );
		dialog.dispose();

		timeStampCertInfo = dialog.getSecondChoice();

		if( timeStampCertInfo == null || timeStampCertInfo.getQualified() == null )
			return;

		window.setActionsEnabled( true );

		window.setTimeStampCertificate( timeStampCertInfo );
	}

	/**
	 * Signing counterpart of the method above: passes 1, takes the first choice, and also shows
	 * the qualified or non-qualified message.
	 */
	public void chooseSigningCertificate()
	{
		CertificateLoader certLoader = new CertificateLoader( settings, documentInfo, this );
		CertificateSelectionDialog dialog = null;

		if( settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null )
			dialog = new CertificateSelectionDialog( window, true, 1, certLoader, null );

		dialog.setVisible( true );
		dialog.dispose();

		signingCertInfo = dialog.getFirstChoice();

		if( signingCertInfo == null || signingCertInfo.getQualified() == null )
			return;

		window.setActionsEnabled( true );

		window.setSigningCertificate( signingCertInfo );

		if( signingCertInfo.getQualified() )
		{
			window.setMessage( qualifiedLabel, 0 );
		}
		else
			window.setMessage( nonQualifiedLabel, 0 );
	}

	/**
	 * Chooses both certificates in one dialog, passing 0 when settings name both a signing and a
	 * time-stamp certificate, otherwise 1 or 2 for the one named. Both fields are overwritten with
	 * the dialog's choices; the actions end up enabled only with a usable signing certificate, in
	 * which case both certificates and the qualified message are shown.
	 */
	public void chooseSigningCertificates()
	{
		CertificateLoader certLoader = new CertificateLoader( this.settings, documentInfo, this );
		CertificateSelectionDialog dialog = null;

		if( this.settings.getSigning() != null && this.settings.getSigning().getSigningCertificate() != null
			&& this.settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null )
			dialog = new CertificateSelectionDialog( window, true, 0, certLoader, null );
		else if( this.settings.getSigning() != null && this.settings.getSigning().getSigningCertificate() != null )
			dialog = new CertificateSelectionDialog( window, true, 1, certLoader, null );
		else if( this.settings.getTimeStamping() != null && this.settings.getTimeStamping().getTimeStampingCertificate() != null )
			dialog = new CertificateSelectionDialog( window, true, 2, certLoader, null );

		dialog.setVisible( true );
		dialog.dispose();

		// signerCert serves only to disable the actions when neither choice was made; the fields
		// are assigned from the dialog again below.
		KeyCertInfo signerCert = dialog.getFirstChoice();

		if( signerCert == null )
		{
			signerCert = dialog.getSecondChoice();

			if( signerCert == null )
				window.setActionsEnabled( false );
		}

		signingCertInfo = dialog.getFirstChoice();
		timeStampCertInfo = dialog.getSecondChoice();

		if( (signingCertInfo != null) && (signingCertInfo.getQualified() != null) )
		{
			window.setSigningCertificate( signingCertInfo );
			window.setTimeStampCertificate( timeStampCertInfo );

			window.setActionsEnabled( true );

			if( signingCertInfo.getQualified() )
			{
				window.setMessage( qualifiedLabel, 0 );
			}
			else
				window.setMessage( nonQualifiedLabel, 0 );

			return;
		}

		window.setActionsEnabled( false );
	}

	/**
	 * Paints the node red and appends a child with a bold red label and the icon loaded from
	 * labels[39]. The text is the stored signing, time-stamp or verification description, or the
	 * task name for copy tasks, so a result must already be recorded on the node's item. Each call
	 * adds one more child.
	 */
	public void addNodeLabel( TaskListTreeNode node )
	{
		JLabel resultLabel = null;

		Utils.setRedForeground( (JLabel) node.getUserObject() );

		if( node.hasPrimaryInfo() || node.hasSecondaryInfo() || node.hasPageInfo() )
		{
			AbstractSigningItem desc = node.resolveInfo();

			resultLabel = new JLabel( desc.getSigningResult().getDescription().getValue() );
		}
		else if( node.hasAnyFooter() )
		{
			resultLabel = new JLabel( node.resolveFooter().getExtension().getDescription().getValue() );
		}
		else if( node.hasNodeKey() )
		{
			resultLabel = new JLabel( node.getNodeKey().getName().getValue() );
		}
		else
		{
			resultLabel = new JLabel( node.getExtraInfo().getVerificationResult().getDescription().getValue() );
		}

		resultLabel.setIcon( new ImageIcon( ImageLoader.loadImage( labels[39] ) ) );
		Utils.makeBold( resultLabel );
		Utils.setRedForeground( resultLabel );

		node.add( new TaskListTreeNode( resultLabel ) );
	}

	/**
	 * Asks for confirmation and, when given, sets aborted. With no signing or batch thread running
	 * the remaining nodes are cancelled and the window closed at once; otherwise the running
	 * thread notices aborted once signNode finishes its current node.
	 */
	public void confirmAbort()
	{
		ConfirmDialog dialog = new ConfirmDialog( window, true, MessageManager.getMessage( labels[82] ), MessageManager.getMessage( labels[84] ), MessageManager.getMessage( labels[85] ), MessageManager.getMessage( labels[83] ), true );

		dialog.setVisible( true );
		dialog.dispose();

		if( dialog.isConfirmed() )
		{
			if( signingThread == null && verificationThread == null )
			{
				cancelRemainingNodes();

				if( statusPanel != null )
					statusPanel.stop();

				window.setVisible( false );

				window.dispose();
			}

			aborted = true;
		}
	}

	/**
	 * Hashes the node's input file with SHA1 through publicProvider: the data to sign for signing
	 * items, and for verification signatures the signed data file, or the signature container when
	 * the entry names no signed data. Returns without hashing when the chosen object has no URI or
	 * the node is of another kind; failures become LibraryException with the provider's code or
	 * 2999.
	 */
	private void hashInputFile( TaskListTreeNode node )
		throws LibraryException
	{
		try
		{
			URI uri = null;

			if( node.hasPrimaryInfo() )
			{
				pl.com.galmelix.xml.tasks.URI signedDataUri = node.getPrimaryInfo().getDataToSign().getURI();

				if( signedDataUri == null )
					return;

				uri = node.getPrimaryInfo().getDataToSign().getURI().toURI();
			}
			else if( node.hasContextRef() )
			{
				if( node.getExtraInfo().getSignedData() != null )
				{
					pl.com.galmelix.xml.tasks.URI refDataUri = node.getExtraInfo().getSignedData().getURI();

					if( refDataUri == null )
						return;

					uri = node.getExtraInfo().getSignedData().getURI().toURI();
				}
				else
				{
					pl.com.galmelix.xml.tasks.URI contentUri = node.getContextInfo().getSignatureContainer().getURI();

					if( contentUri == null )
						return;

					uri = node.getContextInfo().getSignatureContainer().getURI().toURI();
				}
			}
			else
				return;

			publicProvider.hashMessage( new FileInputStream( uri.getPath() ), SupportedDigestAlgorithm.SHA1 );
		}
		catch( URISyntaxException e )
		{
			throw new LibraryException( e.getMessage(), 2999 );
		}
		catch( ProviderException ex )
		{
			throw new LibraryException( ex.getMessage(), ex.getCode() );
		}
		catch( FileNotFoundException e )
		{
			throw new LibraryException( e.getMessage(), 2999 );
		}
	}

	/**
	 * Sets up the transports for a verification signature whose container is given by URI. The
	 * container becomes the request transport; the signed content shown in the status panel
	 * depends on the wrapper stored earlier by processCurrent: detached data from the entry's URI,
	 * exported data for S/MIME, a temporary file with the signed PDF revision, or the bytes
	 * embedded in the signature. Errors are recorded with 2999 and fail the node without telling
	 * the caller.
	 */
	private void loadSignedData( TaskListTreeNode node )
	{
		TransportData signedData = null;

		URI uri = null;

		try
		{
			URI sourceUri = node.getContextInfo().getSignatureContainer().getURI().toURI();

			TransportData source = new TransportData( sourceUri );

			node.setRequestTransport( source );

			SignatureWrapper signature = node.getWrapper();

			// A detached signature whose entry names no signed data fails with the labels[88]
			// text.
			if( !signature.isDataInside() )
			{
				DataObject extraInput = node.getExtraInfo().getSignedData();

				if( extraInput != null )
				{
					uri = node.getExtraInfo().getSignedData().getURI().toURI();
					signedData = new TransportData( uri );
					node.setResponseTransport( signedData );
				}

				if( signedData == null )
					throw new Exception( labels[88] );

				statusPanel.setSourcePath( ByteUtils.toDisplayString( uri ) );
			}
			else
			{
				if( signature.getSignatureType().equals( SignatureType.SMIME ) || signature.getSignatureType().equals( SignatureType.SMIME_T ) )
				{
					signedData = new TransportData( signature.getExportedData() );
				}
				else if( signature.isPAdES() )
				{
					// For PAdES the revision covered by the signature is written to a temporary
					// file, which also becomes the path shown in the status panel.
					SignedPdfReader loader = new SignedPdfReader( sourceUri );

					File dataFile = ByteUtils.createTempFile();

					DataWriter.writeToFile( dataFile, loader.getRevisionStream( signature.getSignatureElement() ) );

					signedData = new TransportData( dataFile.toURI() );
					sourceUri = dataFile.toURI();
				}
				else if( !DebugFlags.isDebugEnabled() )
				{
					signedData = new TransportData( SignatureHelper.getSignatureBytes( signature, null ) );

					if( signature.isELS() )
					{
						ElsDocument signedContent = ElsDocument.fromAsn( (BerInput) ASN1Util.decode( BerInput.getTemplate(), signedData.getData() ) );

						signedData = new TransportData( signedContent.toXml( "", labels[51] ) );
					}

					// When source.hasContent() is false for a XAdES signature, the container goes
					// through transformKeepingCopy and decodeXmlSignatures; the enveloped element
					// whose URI matches the entry supplies the extracted content as response
					// transport.
					if( signature.isXAdES() && !source.hasContent() )
					{
						ByteArrayOutputStream xadesFile = new ByteArrayOutputStream();

						boolean isDSig = XmlTransformer.transformKeepingCopy( new ByteArrayInputStream( source.getData() ), xadesFile );

						XadesSignature[] signatureElements = SignatureHelper.decodeXmlSignatures( xadesFile.toByteArray(), isDSig );

						for( int i = 0; i < signatureElements.length; i++ )
						{
							if( signatureElements[i].getUri().equals( node.getExtraInfo().getURI().toASCIIString() ) && SignatureHelper.isEnvelopedSignature( signatureElements[i] ) )
							{
								byte[] signedContent = SignedContentExtractor.extract( signatureElements[i], null );

								if( signedContent != null )
								{
									signedData = new TransportData( signedContent );
									node.setResponseTransport( signedData );
								}

								break;
							}
						}
					}
				}

				// Debug mode shows the plain path and uses the container itself as the signed
				// data.
				if( !DebugFlags.isDebugEnabled() )
				{
					statusPanel.setSourcePath( ByteUtils.toDisplayString( sourceUri ) );
				}
				else
				{
					statusPanel.setSourcePath( sourceUri.getPath() );
					signedData = source;
				}
			}
		}
		catch( FileNotFoundException ex )
		{
			reportError( node.getExtraInfo(), labels[87] + ex.getMessage(), 2999 );
			addNodeLabel( node );
			node.setSelected( true );

			return;
		}
		catch( Exception ex )
		{
			reportError( node.getExtraInfo(), ex.getMessage(), 2999 );
			addNodeLabel( node );
			node.setSelected( true );

			return;
		}

		statusPanel.setData( signedData, window.getProgress() );
	}

	/**
	 * Loads a parallel-signing item: the existing signature is read from the reference's primary
	 * object, or from its fallback when there is none, by URI or Base64, and the first parsed
	 * signature becomes the wrapper and the request transport. The signed data comes from inside
	 * that signature when it is enveloping and a primary object exists, else from the fallback
	 * object, which becomes the response transport; a detached signature with no fallback fails
	 * with 2030.
	 */
	private boolean loadSignatureFromXml( TaskListTreeNode node, SigningItemElement signature )
	{
		TransportData signatureToSet = null;

		try
		{
			SignTask signatureSource = signature.getReference();

			Object signatureContent;

			if( signatureSource.getPrimary() != null )
				signatureContent = signature.getReference().getPrimary();
			else
				signatureContent = signatureSource.getFallback();

			pl.com.galmelix.xml.tasks.URI signatureUri = ((DataObject) signatureContent).getURI();

			byte[] bin = null;

			if( signatureUri != null )
				bin = DataReader.readData( ((DataObject) signatureContent).getURI().toURI() );
			else
				bin = new PublicProvider().b64ToBin( ((DataObject) signatureContent).getBase64Binary().getValue() );

			// Only the first signature parsed from the bytes is used.
			SignatureWrapper wrapper = SignatureHelper.getSignature( bin, null, false )[0];
			node.setRequestTransport( new TransportData( bin ) );
			node.setWrapper( wrapper );

			if( wrapper.isDataInside() && signature.getReference().getPrimary() != null )
			{
				byte[] data = SignatureHelper.getSignatureBytes( wrapper, null );

				signatureToSet = new TransportData( data );
			}
			else
			{
				SignedDataObject signedContent = signature.getReference().getFallback();

				if( !wrapper.isDataInside() && signedContent == null )
					throw new LibraryException( MessageManager.getMessage( labels[86] ), 2030 );

				DataObject content = signedContent;
				pl.com.galmelix.xml.tasks.URI signedDataUri = content.getURI();

				if( signedDataUri == null )
				{
					signatureToSet = new TransportData( new PublicProvider().b64ToBin( content.getBase64Binary().getValue() ) );
				}
				else
				{
					URI uri = signedDataUri.toURI();

					signatureToSet = new TransportData( uri );
				}

				node.setResponseTransport( signatureToSet );
			}
		}
		catch( LibraryException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getErrorCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( ProviderException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( ErrorCodeException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( TransportException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( CryptoException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( XmlException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( Exception ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), 2999 );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}

		statusPanel.setData( signatureToSet, window.getProgress() );

		return true;
	}

	/**
	 * Walks the array in order and returns the first signature whose value id equals id; a
	 * signature with children hands the rest of the search to those children.
	 */
	private SignatureWrapper findSignatureById( SignatureWrapper[] signatures, String id )
	{
		for( int i = 0; i < signatures.length; i++ )
		{
			SignatureWrapper sig = signatures[i];

			if( sig.getSignatureValueId().equals( id ) )
				return sig;

			if( sig.getChilds() != null )
				return findSignatureById( sig.getChilds(), id );
		}

		return null;
	}

	/**
	 * Loads a counter-signing item into the tree panel. The target id is the URI fragment or the
	 * inline content's text; all signatures are parsed and the one with that value id is looked
	 * up, failing with 2031 when none matches. The top-most parent supplies the signed data:
	 * embedded when it holds its data, otherwise from the item's signed data, or for a URI key
	 * info a file named by the parent's data file name beside the signature file.
	 */
	private boolean loadCounterSignature( TaskListTreeNode node, SignatureItem signature )
	{
		try
		{
			URI uri = null;

			byte[] binData = null;

			SignatureWrapper[] wrappers = null;
			String id = null;

			Payload reference = signature.getKeyInfo();

			if( reference.getUri() != null )
			{
				uri = signature.getKeyInfo().getUri().toURI();

				id = uri.getFragment();

				// Remote sources are read into memory here, while local ones are given to the
				// request transport as a URI below.
				if( !ByteUtils.isLocal( uri ) )
					binData = DataReader.readData( uri );

				wrappers = SignatureHelper.getSignature( uri, false );
			}
			else
			{
				binData = new PublicProvider().b64ToBin( signature.getKeyInfo().getContent().getValue() );

				id = signature.getKeyInfo().getContent().getText();

				wrappers = SignatureHelper.getSignature( binData );
			}

			if( (uri != null) && ByteUtils.isLocal( uri ) )
				node.setRequestTransport( new TransportData( uri ) );
			else
				node.setRequestTransport( new TransportData( binData ) );

			SignatureWrapper wrapper = findSignatureById( wrappers, id );

			if( wrapper == null )
			{
				String text = MessageFormat.format( MessageManager.getMessage( labels[40] ), id );

				throw new LibraryException( text, 2031 );
			}

			// Follows getParent links to the outermost signature, whose data hash and content are
			// used for the signed data.
			SignatureWrapper topMostSignature = wrapper;

			while( topMostSignature.getParent() != null )
				topMostSignature = topMostSignature.getParent();

			if( topMostSignature.isDataInside() )
			{
				TransportData signedContent = new TransportData( SignatureHelper.getSignatureBytes( topMostSignature, null ) );

				verificationPanel.setSignedData( signedContent, window.getProgress(), window, topMostSignature.getDataHash() );

				verificationPanel.setSignature( topMostSignature );
				verificationPanel.setSignatureValue( wrapper.getSignatureValue() );

				window.setCompleted( true );

				return true;
			}

			if( signature.getKeyInfo().getUri() != null )
			{
				if( signature.getSignedData() != null )
				{
					if( signature.getSignedData().getURI() != null )
					{
						verificationPanel.setSignedData( new TransportData( signature.getSignedData().getURI().toURI() ),
								window.getProgress(), window, topMostSignature.getDataHash() );
					}
					else
					{
						byte[] contentData = new PublicProvider().b64ToBin( signature.getSignedData().getBase64Binary().getValue() );
						verificationPanel.setSignedData( new TransportData( contentData ),
								window.getProgress(), window, topMostSignature.getDataHash() );
					}
				}
				else
				{
					// The signed data file is looked for beside the signature: the parent path of
					// the key-info URI plus the top-most signature's data file name.
					String basePath = signature.getKeyInfo().getUri().toURI().toASCIIString();
					String contentPath = ByteUtils.getParentPath( basePath ) + topMostSignature.getDataFileName();

					verificationPanel.setSignedData( new TransportData( new URI( contentPath ) ),
							window.getProgress(), window, topMostSignature.getDataHash() );
				}
			}
			else
			{
				// With inline key info and no signed data, the panel shows the labels[41] message
				// instead of data.
				if( signature.getSignedData() == null )
				{
					verificationPanel.showMessage( MessageManager.getMessage( labels[41] ), window );
				}
				else if( signature.getSignedData().getURI() != null )
				{
					verificationPanel.setSignedData( new TransportData( signature.getSignedData().getURI().toURI() ),
							window.getProgress(), window, topMostSignature.getDataHash() );
				}
				else
				{
					byte[] contentData = new PublicProvider().b64ToBin( signature.getSignedData().getBase64Binary().getValue() );
					verificationPanel.setSignedData( new TransportData( contentData ),
							window.getProgress(), window, topMostSignature.getDataHash() );
				}
			}

			window.setActionsEnabled( true );

			window.setCancelEnabled( true );

			verificationPanel.setSignature( topMostSignature );
			verificationPanel.setSignatureValue( wrapper.getSignatureValue() );

			window.setCompleted( true );

			return true;
		}
		catch( LibraryException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getErrorCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( ProviderException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( ErrorCodeException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( TransportException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( CryptoException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( XmlException ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), ex.getCode() );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
		catch( Exception ex )
		{
			reportError( node.resolveInfo(), ex.getMessage(), 2999 );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
	}

	/**
	 * Loads a time-stamp task's input: inline Base64 is decoded and given to the status panel as
	 * raw bytes, with no request transport set; a URI becomes the request transport after the same
	 * missing-local-file check as signing items, failing with 2020.
	 */
	public boolean loadReferenceData( TaskListTreeNode node, Document2 info )
	{
		pl.com.galmelix.xml.tasks.URI qualReferenceUri = info.getInfo().getURI();

		if( qualReferenceUri == null )
		{
			byte[] binQualRef = null;

			try
			{
				binQualRef = new PublicProvider().b64ToBin( info.getInfo().getBase64Binary().getValue() );
			}
			catch( ProviderException ex )
			{
				reportError( info, ex.getMessage(), ex.getCode() );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			statusPanel.setRawData( binQualRef, window.getProgress() );

			return true;
		}

		try
		{
			qualReferenceUri = info.getInfo().getURI();

			URI uri = qualReferenceUri.toURI();
			TransportData data = new TransportData( uri );

			if( !data.exists() && !ByteUtils.isRemote( uri ) )
			{
				String message = MessageFormat.format( MessageManager.getMessage( labels[50] ), uri.getPath() );

				reportError( info, message, 2020 );
				addNodeLabel( node );
				node.setSelected( true );

				return false;
			}

			statusPanel.setData( data, window.getProgress() );
			node.setRequestTransport( data );

			return true;
		}
		catch( URISyntaxException e )
		{
			reportError( info, e.getMessage(), 2999 );
			addNodeLabel( node );
			node.setSelected( true );

			return false;
		}
	}

	/**
	 * Builds one CopyItem per file of a copy task from its source, destination and archive URIs
	 * and hands the list to the result panel. A file with a malformed URI is printed and left out,
	 * and the method always returns true.
	 */
	public boolean collectSigningItems( TaskListTreeNode node )
	{
		ArrayList files = node.getNodeKey().geteArchiwumTaskItemList();
		ArrayList copyList = new ArrayList<>();

		for( int i = 0; i < files.size(); i++ )
		{
			EArchiwumTaskItem fileEntry = (EArchiwumTaskItem) files.get( i );

			try
			{
				URI source = fileEntry.getSource().toURI();
				URI initialDestination = fileEntry.getDestination().toURI();
				URI archiveDestination = fileEntry.getArchive().toURI();

				copyList.add( new CopyItem( source, initialDestination, archiveDestination ) );
			}
			catch( URISyntaxException ex )
			{
				ex.printStackTrace();
			}
		}

		resultPanel.setItems( copyList );

		window.setCompleted( true );

		return true;
	}

	/**
	 * Fills a missing signer subject from the verification result's signing certificate: the
	 * Base64 is decoded, parsed as an X.509 certificate with JSS, and its subject stored in RFC
	 * 1485 form. A null decoding result raises InvalidBERException with the labels[55] message; an
	 * existing subject is kept.
	 */
	public void loadCertificateSubject( Signature info, SignatureWrapper wrapper )
		throws ProviderException, TransportException, URISyntaxException, InvalidBERException
	{
		// the signer's certificate is the verification result's (Base64 only in the task list)
		if( wrapper.getCertificateSubject() == null && info.getVerificationResult() != null && info.getVerificationResult().getSigningCertificate() != null )
		{
			byte[] certData = publicProvider.b64ToBin( info.getVerificationResult().getSigningCertificate().getBase64Binary().getValue() );

			Certificate signingCert = (Certificate) ASN1Util.decode( Certificate.getTemplate(), certData );

			if( signingCert == null )
				throw new InvalidBERException( MessageManager.getMessage( labels[55] ) );

			wrapper.setCertificateSubject( signingCert.getInfo().getSubject().getRFC1485() );
		}
	}

	/**
	 * Creates fresh panels for each node: counter-signing nodes get a status panel inside a
	 * TreePanel, copy tasks a ResultPanel, and all others a status panel with a
	 * StatusPanelListener. The new panel becomes the window's details panel, and fields left from
	 * earlier nodes are overwritten only by the kinds that create them.
	 */
	private void initPanels( TaskListTreeNode node )
	{
		if( node.hasPageInfo() )
		{
			statusPanel = new StatusPanel( true, true, window );
			verificationPanel = new TreePanel( window );
			verificationPanel.setStatusPanel( statusPanel );
			window.setDetailsPanel( verificationPanel );
		}
		else if( node.hasNodeKey() )
		{
			resultPanel = new ResultPanel( window );
			window.setDetailsPanel( resultPanel );
		}
		else
		{
			statusPanel = new StatusPanel( true, true, window );
			statusPanel.addListener( new StatusPanelListener( this ) );
			window.setDetailsPanel( statusPanel );
		}
	}

	/**
	 * Progress callback: a repeated percentage is dropped, 0 shows the labels[56] status text, and
	 * other values pass the data and percentage to the status panel. Example: 10, 10, 20 gives two
	 * updates, and since 0 is also stored, a second 0 in a row is dropped.
	 */
	public void reportProgress( String s, TransportData data, int percentage )
	{
		if( percentage == lastProgress )
			return;

		lastProgress = percentage;

		if( percentage == 0 )
		{
			statusPanel.setStatus( pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage( labels[56] ) );
			return;
		}

		statusPanel.setData( data, percentage );
	}

	/**
	 * Shows what a node concerns before its operation runs. Non-signing nodes show their wrapper.
	 * Signing items with inline data show an empty subject; otherwise the file names of the input
	 * and output URIs are shown, with labels[98] when there is no output URI and labels[97] as
	 * subject after any failure.
	 */
	public void showNodeStatus( TaskListTreeNode node )
	{
		if( !node.hasPrimaryInfo() )
		{
			window.showSignature( node.getWrapper() );
			return;
		}

		DataObject signerCertData = node.getPrimaryInfo().getDataToSign();

		if( signerCertData.getBase64Binary() != null )
		{
			window.setSignerSubject( "" );
			return;
		}

		try
		{
			signerCertData = node.getPrimaryInfo().getDataToSign();
			String signerSubject = ByteUtils.getFileName( signerCertData.getURI().toURI() );

			if( signerSubject.startsWith( "" ) )
				signerSubject = signerSubject.substring( 1, signerSubject.length() );

			window.setSignerSubject( signerSubject );

			pl.com.galmelix.xml.tasks.URI destinationUri = node.getPrimaryInfo().getSignatureToCreate().getURI();
			String destination;

			if( destinationUri == null )
			{
				destination = labels[98];
				window.setDestination( destination );
				window.setFileName( destination );
				return;
			}

			destination = ByteUtils.getFileName( node.getPrimaryInfo().getSignatureToCreate().getURI().toURI() );

			if( destination.startsWith( "" ) )
				destination = destination.substring( 1, destination.length() );

			window.setDestination( destination );
			window.setFileName( destination );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			window.setSignerSubject( labels[97] );
		}
	}

	public void refresh()
	{
	}

	/**
	 * Setting true ends processCurrent's wait; only this method changes the flag.
	 */
	public void setPaused( boolean paused )
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return paused;
	}

	// masks single-character strings before the positional decoding
	private static char[] toXorChars( String s )
	{
		char[] arr = s.toCharArray();

		// Only an array of exactly one char is changed: that char is XORed with 0x25 in place
		// before decodeStrings applies its own key; arrays of any other length pass through
		// unchanged.
		if( arr.length == 1 )
			arr[0] ^= 0x25;

		return arr;
	}

	/**
	 * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
	 * string, so equal labels share one instance. Example: the char at index 7 falls in case 2 and
	 * is XORed with 32, the one at index 9 falls in the default case and is XORed with 37.
	 */
	private static String decodeStrings( char[] t )
	{
		for( int i = 0; i < t.length; i++ )
		{
			switch( i % 5 )
			{
			case 0:
				t[i] ^= 103;
				break;
			case 1:
				t[i] ^= 89;
				break;
			case 2:
				t[i] ^= 32;
				break;
			case 3:
				t[i] ^= 13;
				break;
			default:
				t[i] ^= 37;
			}
		}

		return new String( t ).intern();
	}
}
