/*
 * Walks a two-level tree of signature, cert-element, object-element, property, transform,
 * verification and time-stamp nodes in a Swing dialog, previewing each node and then signing,
 * verifying or time-stamping it. createWindow picks a dialog by DebugFlags, reads certificates and
 * works out operation counts. initialize builds the three adapters and starts the first
 * SigningThread. Each round, runSigning takes the first unmarked node from findNodeToProcess and
 * fills a preview panel through processNode. signNode (one node) or processAll (a batch) then
 * calls performSigning, which marks the node. finishProcessing and continueSigning pick the next
 * node or, once hasErrors is set, show the buildReport summary and dispose the dialog.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.ASN1Util;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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

import pl.com.galmelix.asn.ContentInfo;
import pl.com.galmelix.core.CoreException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.PdfSignatureExtractor;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.UtilsException;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.gui.BatchSigningDialog;
import pl.com.galmelix.crypto.library.gui.SigningDialog;
import pl.com.galmelix.crypto.library.gui.SilentSigningDialog;
import pl.com.galmelix.crypto.library.gui.StandardSigningDialog;
import pl.com.galmelix.crypto.library.gui.SummaryDialog;
import pl.com.galmelix.crypto.library.gui.images.ImageLoader;
import pl.com.galmelix.crypto.library.gui.listeners.SigningListener;
import pl.com.galmelix.crypto.library.model.ReferenceInfo;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.signature.ErrorCodeException;
import pl.com.galmelix.crypto.library.signature.SignatureTreeNode;
import pl.com.galmelix.crypto.library.signature.TreeHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;
import pl.com.galmelix.digitalsignature.gui.dialogs.CertificateSelectionDialog;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.gui.panels.HashPanel;
import pl.com.galmelix.digitalsignature.gui.panels.ReportPanel;
import pl.com.galmelix.digitalsignature.util.CertificateText;
import pl.com.galmelix.digitalsignature.util.preview.DataPreviewPanel;
import pl.com.galmelix.fetch.FetchException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.ui.tree.SignatureTreeCellRenderer;
import pl.com.galmelix.xml.XmlCleaner;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSignatureContent;
import pl.com.galmelix.xml.els.ElsDocument;
import pl.com.galmelix.xml.model.CoSigningObject;
import pl.com.galmelix.xml.model.DataElement;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.model.SignatureData;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.SigningElement;
import pl.com.galmelix.xml.model.SigningObject;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.model.TimeStampItem;
import pl.com.galmelix.xml.model.TimeStampRequest;
import pl.com.galmelix.xml.model.TransformValidation;
import pl.com.galmelix.xml.model.UriReference;
import pl.com.galmelix.xml.model.ValidationResult;
import pl.com.galmelix.xml.model.VerificationElement;
import pl.com.galmelix.xml.model.VerificationRequest;
import pl.com.galmelix.xml.model.XmlMessages;
import pl.com.galmelix.xml.model.binary.BinaryElement;
import pl.com.galmelix.xml.model.binary.ManifestElement;
import pl.com.galmelix.xml.model.document.DocumentElement;
import pl.com.galmelix.xml.model.document.SignatureGroup;
import pl.com.galmelix.xml.model.document.TransformElement;
import pl.com.galmelix.xml.model.document.TransformResult;
import pl.com.galmelix.xml.model.signed.SignedDocumentElement;
import pl.com.galmelix.xml.signature.XmlSignatureNode;
import pl.external.parser.ParserException;

/**
 * Implements SigningListener so the dialog can call back into it. The processing state lives in
 * plain instance fields that are read and written by the Swing thread and by the SigningThread,
 * NodeSigningThread and BatchSigningThread instances this class starts.
 */
public class SigningController extends TaskProcessor implements SigningListener {
	private Object lock = new Object();
	/**
	 * Set to true by hasUnprocessedNodes and signNode once no unmarked node is left, and by
	 * accessSetHasErrors. finishProcessing and continueSigning read it as the signal to show the
	 * summary and close the dialog instead of moving on.
	 */
	private boolean hasErrors = false;
	/**
	 * Polled every 200 ms by the wait loop in runSigning, and setCancelled(true) releases that
	 * loop. In the shown code only setCancelled changes it.
	 */
	private boolean cancelled = false;
	/**
	 * Status texts for a qualified or an unqualified certificate. The static block looks them up
	 * once through MessageManager.
	 */
	private static final String qualifiedLabel;
	private static final String unqualifiedLabel;
	/**
	 * Preview panel that initAdapters creates for every node that is neither an object-element
	 * node nor an object-type node. It stays null until the first such node, which is why some
	 * callers test it for null first.
	 */
	private DataPreviewPanel progressHandler = null;
	/**
	 * Hash panel that initAdapters creates for object-element nodes; processSignedDocument feeds
	 * it.
	 */
	private HashPanel hashProgress = null;
	/**
	 * Report panel that initAdapters creates for object-type nodes; collectReferences fills it.
	 */
	private ReportPanel reportSaver = null;
	/**
	 * Created by createWindow as one of three dialog kinds. Every other method assumes it is set.
	 */
	SigningDialog dialog = null;
	/**
	 * Makes processAll return before its next node. signNode clears it after showing a result.
	 */
	private boolean stopRequested = false;
	/**
	 * Built in initialize with the dialog as listener. performSigning uses signingAdapter directly
	 * and passes the other two adapters to verify and timeStamp.
	 */
	SigningAdapter signingAdapter;
	VerifyingAdapter verifyingAdapter;
	TimeStampingAdapter timeStampingAdapter;
	/**
	 * Root passed to initialize. Every search reads only its children (groups) and grandchildren.
	 */
	SignatureTreeNode tree;
	/**
	 * Holds the NodeSigningThread started by startWorker, and signNode clears it. confirmClose
	 * disposes the dialog at once only when this field and refreshThread are both null.
	 */
	private NodeSigningThread workerThread = null;
	/**
	 * BatchSigningThread started by finishProcessing for automatic batch runs. processAll clears
	 * it after its loop ends.
	 */
	BatchSigningThread refreshThread = null;
	/**
	 * Set by confirmClose after the user confirms. performSigning then aborts the remaining nodes
	 * and disposes the dialog, and signNode and processAll return right after the current node.
	 */
	private boolean closeRequested = false;
	/**
	 * View mode last shown in the preview. processNode seeds it from the dialog, and reportResult
	 * skips any report whose mode equals it.
	 */
	private int lastWindowMode;
	/**
	 * Set when runSigning completes a preview round. After that, automatic verbose runs start the
	 * worker without a preview, and finishProcessing stops starting its extra verbose
	 * SigningThread.
	 */
	private boolean finished = false;
	/**
	 * Result of isInteractive, taken in createWindow. In batch mode it decides whether
	 * certificates are read up front. In runSigning it keeps the sign button off when there is no
	 * signing certificate with a known qualified flag.
	 */
	private boolean ready = false;
	/**
	 * Node being previewed or signed. runSigning sets it; addNodeError, abortRemainingNodes,
	 * startWorker and continueSigning read it.
	 */
	private SignatureTreeNode currentNode = null;
	public static boolean tamperCheck;
	/**
	 * Text fragments and message keys. Each is built at class load by passing a literal through
	 * prepare and then decode. All other code reads them only by index.
	 */
	private static final String[] STRINGS = { decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), 
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")) };

	static {
		// Runs after STRINGS is filled, because static initializers run in text order. The two
		// labels are therefore resolved once per class load, before any instance exists.
		qualifiedLabel = MessageManager.getMessage(decode(prepare("")));
		unqualifiedLabel = MessageManager.getMessage(decode(prepare("")));
	}

	/**
	 * Both constructors pass their first argument to TaskProcessor and call setWindowDimension.
	 * createWindow later hands windowDimension to setDisplayParameters.
	 */
	public SigningController(String objectType, Dimension windowDimension) throws Exception {
		super(objectType);
		setWindowDimension(windowDimension);
	}

	public SigningController(Settings p_sett, Dimension windowDimension) throws Exception {
		super(p_sett);
		setWindowDimension(windowDimension);
	}

	/**
	 * Builds and fills the dialog for the given messages, or returns null when certificate reading
	 * fails. It chooses a silent, batch or standard dialog and reads certificates. It then builds
	 * the tree model, tallies node counts for the dialog and the operation total for
	 * NullPasswordHandler, and finally links the dialog to this controller.
	 */
	public SigningDialog createWindow(XmlMessages tt) throws Exception {
		// The version text goes into DebugFlags.text, which is appended to the dialog title at the
		// end of this method.
		String version = TreeHelper.getVersionInfo(SigningController.class);
		if (version != null && version.length() > 0)
			DebugFlags.text = "" + TreeHelper.getVersionInfo(SigningController.class);
		// With the old GUI set, verbose (batch) mode is switched off before the dialog kind is
		// chosen below.
		if (settings.isOldGUISet())
			DebugFlags.setVerboseEnabled(false);
		messages = tt;
		ready = isInteractive();
		// Debug mode gets a silent dialog and standard mode a standard one. Both must read
		// certificates now, and either NOT_READ or ERROR_OCCURED disposes the dialog and returns
		// null.
		if (DebugFlags.isDebugEnabled()) {
			dialog = new SilentSigningDialog();
			ReadState retVal = readCertificates(dialog, null, false);
			if (retVal == ReadState.NOT_READ || retVal == ReadState.ERROR_OCCURED) {
				dialog.dispose();
				return null;
			}
		} else if (DebugFlags.isVerboseEnabled()) {
			dialog = new BatchSigningDialog(getTaskInfo());
			dialog.setReady(ready);
			// Batch mode reads certificates only when interactive, with no parent dialog, and it
			// tolerates NOT_READ. Only ERROR_OCCURED aborts.
			if (ready) {
				ReadState retVal = readCertificates(null, null, true);
				if (retVal == ReadState.ERROR_OCCURED) {
					dialog.dispose();
					return null;
				}
			}
		} else {
			dialog = new StandardSigningDialog();
			ReadState retVal = readCertificates(dialog, null, false);
			if (retVal == ReadState.NOT_READ || retVal == ReadState.ERROR_OCCURED) {
				dialog.dispose();
				return null;
			}
		}

		// A certificate is shown in the dialog only when its qualified flag is known. A null flag
		// leaves the dialog without it.
		if (signingCertInfo != null && signingCertInfo.getQualified() != null)
			dialog.setSigningCertificate(signingCertInfo);
		if (timeStampCertInfo != null && timeStampCertInfo.getQualified() != null)
			dialog.setTimeStampCertificate(timeStampCertInfo);
		dialog.setDisplayParameters(windowDimension);

		SignatureTreeCellRenderer renderer = new SignatureTreeCellRenderer(false, false);

		DefaultTreeModel defaultTreeModel = TreeHelper.createTreeModel(tt, renderer.getBackgroundNonSelectionColor());

		// Three arrays from the messages drive the counts: signature groups, signing objects and
		// co-signing objects.
		SignatureGroup[] signatures = tt.getSignatureGroups();
		SigningObject[] objects = tt.getSigningObjects();
		CoSigningObject[] certificates = tt.getCoSigningObjects();

		int totalObjects = signatures.length;
		int totalProperties = objects.length;
		int totalCertificates = certificates.length;
		int totalXmls = 0;
		int totalGenerators = 0;
		int totalOperations = 0;
		int totalTransforms = 0;
		int totalBinary = 0;

		// Each signature group adds its documents plus its attachments. Generator counting then
		// starts from that total.
		for (int ix = 0; ix < totalObjects; ix++) {
			SignatureGroup signature = signatures[ix];
			totalXmls += signature.getDocuments().length + signature.getAttachments().length;
		}
		totalGenerators = totalXmls;

		// Worked example. Take an object with 2 documents, 1 co-signature and no attachments. Its
		// type has a time stamp but is not archival; its co-signature type has both. It adds 3 to
		// totalTransforms and 2 + 1 + 1 = 4 to totalGenerators.
		for (int ix = 0; ix < totalProperties; ix++) {
			SigningObject object = objects[ix];
			totalTransforms = totalTransforms + object.getDocuments().length + object.getCoSignatures().length
					+ object.getAttachments().length;

			SignatureType objectSignatureType = SignatureType.getFromName(object.getSignatureType().getName());

			if (objectSignatureType.hasTimestamp())
				totalGenerators += object.getDocuments().length;

			if (objectSignatureType.isArchivalForm())
				totalGenerators += object.getDocuments().length;

			for (int ijx = 0; ijx < object.getCoSignatures().length; ijx++) {
				SignatureType coSignatureType = SignatureType
						.getFromName(object.getCoSignatures()[ijx].getSignature().getSignatureType().getName());

				if (coSignatureType.hasTimestamp())
					totalGenerators++;

				if (coSignatureType.isArchivalForm())
					totalGenerators++;
			}
		}
		// totalOperations starts at zero, so after this line it equals totalTransforms.
		totalOperations += totalTransforms;

		// Each co-signing object adds its document count to totalBinary. It adds twice that count
		// to totalGenerators when either its content type or its own type has a time stamp. The
		// else-if caps this at twice, so 3 documents add 6, not 12.
		for (int ix = 0; ix < totalCertificates; ix++) {
			CoSigningObject objectCertificate = certificates[ix];
			totalBinary += objectCertificate.getDocuments().length;

			SignatureType contentSignatureType = SignatureType.getFromName(objectCertificate.getContentSignatureType().getName());
			SignatureType objectSignatureType = SignatureType.getFromName(objectCertificate.getSignatureType().getName());

			if (contentSignatureType.hasTimestamp())
				totalGenerators += 2 * objectCertificate.getDocuments().length;
			else if (objectSignatureType.hasTimestamp())
				totalGenerators += 2 * objectCertificate.getDocuments().length;
		}

		dialog.setTree(renderer, defaultTreeModel);
		dialog.setCounts(totalProperties, totalTransforms, totalCertificates, totalBinary, totalObjects, totalXmls);
		// The operation total is generators plus transforms, stored in NullPasswordHandler. For
		// example, totalGenerators 4 and totalTransforms 3 give 7.
		NullPasswordHandler.setOperationCount(totalGenerators + totalOperations);
		if (totalTransforms > 0)
			dialog.setExtendedMode(true);

		dialog.setController(this);
		dialog.setTitle(MessageManager.getMessage(STRINGS[95]) + DebugFlags.text);
		dialog.prepare();
		dialog.setStatusText("", 0);
		return dialog;
	}

	/**
	 * Takes the tree root and creates each adapter with its own NullPasswordHandler and the dialog
	 * as listener. Only after that does it start the first SigningThread, so the adapters exist
	 * before that thread begins.
	 */
	public void initialize(Object pSnt) {
		tree = (SignatureTreeNode)pSnt;
		signingAdapter = new SigningAdapter(new NullPasswordHandler());
		signingAdapter.addActionListener(dialog);
		verifyingAdapter = new VerifyingAdapter(new NullPasswordHandler());
		verifyingAdapter.addActionListener(dialog);
		// Only the time-stamping adapter also receives the local store and the proxy settings.
		timeStampingAdapter = new TimeStampingAdapter(new NullPasswordHandler(), settings.getLocalStore(), settings.getProxyProperties());
		timeStampingAdapter.addListener(dialog);
		new SigningThread(this).start();
	}

	/**
	 * Scans groups and their nodes in order and returns the first unmarked unit of work, or null
	 * when everything is marked. A group is expanded in the dialog whenever it is scanned, even if
	 * nothing in it is returned. Marking a node is what moves processing forward; the failure
	 * paths in this class mark the node so the same one is not returned again.
	 */
	private SignatureTreeNode findNodeToProcess() {
		for (int ix = 0; ix < tree.getChildCount(); ix++) {
			SignatureTreeNode bNode = (SignatureTreeNode)tree.getChildAt(ix);
			dialog.expandPath(bNode.getPath());
			for (int ijx = 0; ijx < bNode.getChildCount(); ijx++) {
				SignatureTreeNode node = (SignatureTreeNode)bNode.getChildAt(ijx);
				// A verification container has none of the three signed elements but does have
				// signature content. A container whose children are all marked is skipped by the
				// continue below.
				if (!node.hasSignatureElement() && !node.hasCertElement() && !node.hasObjectElement()
						&& node.hasSignatureContent()) {
					// verification nodes are processed through their children
					for (int ijxx = 0; ijxx < node.getChildCount(); ijxx++) {
						SignatureTreeNode chNode = (SignatureTreeNode)node.getChildAt(ijxx);
						if (!chNode.isMarked()) {
							dialog.expandPath(chNode.getPath());
							return chNode;
						}
					}
					continue;
				}

				// Any other node, including transform and object-type nodes, is returned itself
				// when unmarked.
				if (!node.isMarked())
					return node;
			}
		}

		return null;
	}

	/**
	 * Reports whether any unit of work remains, with a slightly different test from
	 * findNodeToProcess. Nodes of the three signed kinds are judged by their own mark; every other
	 * node is judged only by its children's marks. When nothing remains it also sets hasErrors,
	 * which ends the session in finishProcessing.
	 */
	private boolean hasUnprocessedNodes() {
		for (int ix = 0; ix < tree.getChildCount(); ix++) {
			SignatureTreeNode bNode = (SignatureTreeNode)tree.getChildAt(ix);
			for (int ijx = 0; ijx < bNode.getChildCount(); ijx++) {
				SignatureTreeNode node = (SignatureTreeNode)bNode.getChildAt(ijx);
				if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement()) {
					if (!node.isMarked())
						return true;
					continue;
				}

				for (int ijxx = 0; ijxx < node.getChildCount(); ijxx++) {
					SignatureTreeNode chNode = (SignatureTreeNode)node.getChildAt(ijxx);
					if (!chNode.isMarked())
						return true;
				}
			}
		}

		hasErrors = true;
		return false;
	}

	/**
	 * Loads the node's data into the preview before the operation runs, by node kind. On an error
	 * it reports it, labels and marks the node, and returns false. A node of none of the handled
	 * kinds returns true untouched.
	 */
	public boolean processNode(SignatureTreeNode node) {
		// Seeds lastWindowMode so that reportResult ignores a report for the view already on
		// screen.
		lastWindowMode = dialog.getViewMode();

		if (progressHandler != null)
			progressHandler.setStatus(MessageManager.getMessage(STRINGS[3]));
		dialog.setSignEnabled(false);

		dialog.setCancelEnabled(true);

		if (node.hasSignatureElement()) {
			SigningElement nodeSignature = node.getSignatureElement();

			// A null location means the signature is inline base64, decoded with PublicProvider.
			// Decode failures are reported with code 2999.
			UriReference xmlSignatureRefUri = nodeSignature.getSignatureData().getLocation();

			if (xmlSignatureRefUri == null) {
				byte[] signatureBytes;
				try {
					signatureBytes = new PublicProvider().b64ToBin(nodeSignature.getSignatureData().getContent().getValue());
				} catch (Exception e) {
					reportError(nodeSignature, e.getMessage(), 2999);
					addNodeLabel(node);
					node.setMarked(true);
					return false;
				}
				node.setDataSource(new TransportData(signatureBytes));
				// progressHandler is non-null here because runSigning calls initAdapters for this
				// node kind before calling processNode.
				progressHandler.showData(node.getDataSource(), dialog.getViewMode());

				// Signing stays disabled while no signing certificate with a known qualified flag
				// is selected.
				if (signingCertInfo == null || signingCertInfo.getQualified() == null)
					dialog.setSignEnabled(false);

				return true;
			}

			try {
				// Reads the same location again inside a try, so any runtime failure is reported
				// against the element.
				xmlSignatureRefUri = nodeSignature.getSignatureData().getLocation();
			} catch (Exception e) {
				reportError(nodeSignature, e.getMessage(), 2999);
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			}

			URI signatureLocation;

			try {
				signatureLocation = ByteUtils.resolveUri(xmlSignatureRefUri.getUri());
			} catch (Exception e) {
				reportError(nodeSignature, e.getMessage(), 2999);
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			}

			TransportData input = new TransportData(signatureLocation, settings.getProxyProperties());

			// A missing file is an error (code 2020) only for local paths. Remote locations pass
			// here even when exists() is false.
			if (!input.exists() && !ByteUtils.isRemote(signatureLocation.getPath())) {
				String errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[6]), signatureLocation.getPath());

				reportError(nodeSignature, errorMessage, 2020);
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			}

			node.setDataSource(input);
			progressHandler.showData(node.getDataSource(), dialog.getViewMode());

			if (signingCertInfo == null || signingCertInfo.getQualified() == null)
				dialog.setSignEnabled(false);

			return true;
		}

		if (node.hasSignatureContent()) {
			VerificationRequest sig = node.getSignatureMethod();

			// A signature held at a location is loaded by loadData, which reports its own errors.
			// This branch therefore returns true even when loading failed.
			if (sig.getData().getLocation() != null) {
				loadData(node);
				return true;
			}

			try {
				SignatureWrapper[] signatures;
				byte[] derSig = new PublicProvider().b64ToBin(node.getSignatureMethod().getData().getContent().getValue());

				// The first reference's format flag chooses binary parsing when true and XML
				// parsing when false. Only the first reference is consulted.
				if (node.getSignatureMethod().getReferences()[0].getFormat().getValue())
					signatures = SignatureHelper.getSignature(derSig);
				else
					signatures = SignatureHelper.getXmlSignatures(derSig);

				SignatureWrapper signature = null;

				// Takes the first signature whose element identifier equals the transform's
				// signature id, ignoring case. No match is error 2021.
				for (int ix = 0; ix < signatures.length; ix++) {
					if (signatures[ix].getSignatureElement().equalsIgnoreCase(node.getTransform().getSignatureId().toASCIIString())) {
						signature = signatures[ix];
						break;
					}
				}

				if (signature == null) {
					String errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[4]), node.getTransform().getSignatureId());
					reportError(node.getTransform(), errorMessage, 2021);
					addNodeLabel(node);
					node.setMarked(true);
					return false;
				}

				node.setSignatureWrapper(signature);

				// When the signed content is embedded, it becomes the preview data. An ELS
				// container is first decoded as an ASN.1 ContentInfo and rendered as XML.
				if (signature.isDataInside()) {
					byte[] certBytes = SignatureHelper.getSignedContent(signature);

					if (signature.isELS()) {
						certBytes = ElsDocument.fromContentInfo(
								(ContentInfo)(Object)ASN1Util.decode(ContentInfo.getTemplate(), certBytes))
								.toXml("", STRINGS[5]);
					}

					node.setDataSource(new TransportData(certBytes));
				} else {
					// Detached data comes from the transform's data reference, either inline
					// base64 or a URI fetched through the proxy. With no data reference, the
					// node's data source is left unchanged.
					DataReference usr = node.getTransform().getDataReference();

					if (usr != null) {
						if (usr.getContent() != null) {
							byte[] xmlb64 = new PublicProvider().b64ToBin(node.getTransform().getDataReference().getContent().getValue());
							node.setDataSource(new TransportData(xmlb64));
						} else {
							URI contentUri = new URI(node.getTransform().getDataReference().getLocation().getUri());
							node.setDataSource(new TransportData(contentUri, settings.getProxyProperties()));
						}
					}
				}
			} catch (ProviderException pex) {
				// Provider failures keep their own code; every other exception is reported with
				// 2999.
				reportError(node.getTransform(), pex.getMessage(), pex.getCode());
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			} catch (Exception e) {
				reportError(node.getTransform(), e.getMessage(), 2999);
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			}

			progressHandler.showData(node.getDataSource(), dialog.getViewMode());
			return true;
		}

		// Cert-element, object-element, property and object-type nodes each have their own loader.
		// Each loader returns false after reporting and marking on failure.
		if (node.hasCertElement())
			return processDocument(node, node.getCertElementValue());

		if (node.hasObjectElement())
			return processSignedDocument(node, node.getObjectElement());

		if (node.hasPropertyElement())
			return processBinaryData(node, node.getManifestElement());

		if (node.hasObjectTypeElement())
			return collectReferences(node);

		// Nodes of none of these kinds have nothing to preview.
		return true;
	}

	/**
	 * Runs one preview round. It picks the next unmarked node, checks the certificate that node
	 * needs and shows its status. It then loads the preview and, outside debug mode, blocks until
	 * the round is cancelled. It returns false when the node failed before or during preview, and
	 * true otherwise, including when nothing is left.
	 */
	public boolean runSigning() {
		dialog.resetProgress();
		SignatureTreeNode node = findNodeToProcess();

		if (node != null) {
			// initAdapters must run first so that processNode finds the panel for this node's
			// kind.
			initAdapters(node);
			currentNode = node;

			if (node.requiresSigningCertificate()) {
				// Outside batch mode, a node that needs a signing certificate fails with 2022 when
				// none is chosen. Batch mode skips this check.
				if (signingCertInfo == null && !DebugFlags.isVerboseEnabled()) {
					reportError(node.getSignature(), MessageManager.getMessage(STRINGS[63]), 2022);
					addNodeLabel(node);
					node.setMarked(true);
					dialog.setSignEnabled(true);
					dialog.setCancelEnabled(true);
					// The failure exits reset the preview status, re-enable both buttons and call
					// ByteUtils.cleanup before returning.
					progressHandler.setStatus("");
					ByteUtils.cleanup();
					return false;
				}
				TreeHelper.setActive((JLabel)node.getUserObject());
				showNodeStatus(node);
				dialog.setTargetName(node.getName());
				dialog.setDescription(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(STRINGS[65]));
			} else if (node.hasSignatureContent()) {
				TreeHelper.setActive((JLabel)((SignatureTreeNode)node.getParent()).getUserObject());
				TreeHelper.setActive((JLabel)node.getUserObject());
				dialog.setDescription(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(STRINGS[64]));
				boolean failed = false;
				try {
					// The wrapper and the certificate subject are fetched before showNodeStatus
					// below, which reads the node's wrapper.
					SignatureWrapper sw = fetchSignature(node, settings.getProxyProperties());
					loadCertificateSubject(node.getTransform(), sw);
					node.setSignatureWrapper(sw);
				} catch (TransportException tex) {
					failed = true;
					reportError(node.getTransform(), tex.getMessage(), tex.getCode());
				} catch (ProviderException pex) {
					failed = true;
					reportError(node.getTransform(), pex.getMessage(), pex.getCode());
				} catch (XmlException xex) {
					failed = true;
					reportError(node.getTransform(), xex.getMessage(), xex.getErrorCode());
				} catch (FetchException fex) {
					failed = true;
					reportError(node.getTransform(), fex.getMessage(), fex.getErrorCode());
				} catch (UtilsException uex) {
					failed = true;
					reportError(node.getTransform(), uex.getMessage(), uex.getErrorCode());
				} catch (ErrorCodeException ecex) {
					failed = true;
					reportError(node.getTransform(), ecex.getMessage(), ecex.getErrorCode());
				} catch (Exception e) {
					failed = true;
					reportError(node.getTransform(), e.getMessage(), 2999);
				}

				if (failed) {
					addNodeLabel(node);
					node.setMarked(true);
					dialog.setSignEnabled(true);
					dialog.setCancelEnabled(true);
					progressHandler.setStatus("");
					ByteUtils.cleanup();
					return false;
				}
				showNodeStatus(node);
			} else if (node.hasTransform()) {
				// A transform node needs a time-stamp certificate; without one it fails with 2023.
				if (timeStampCertInfo == null) {
					reportError(node.getTransformElement(), MessageManager.getMessage(STRINGS[66]), 2023);
					addNodeLabel(node);
					node.setMarked(true);
					dialog.setSignEnabled(true);
					dialog.setCancelEnabled(true);
					progressHandler.setStatus("");
					ByteUtils.cleanup();
					return false;
				}
				TreeHelper.setActive((JLabel)node.getUserObject());
				showNodeStatus(node);
				dialog.setDescription(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(STRINGS[65]));
			} else {
				TreeHelper.setActive((JLabel)node.getUserObject());
				showNodeStatus(node);
				dialog.setDescription(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(STRINGS[65]));
			}

			currentNode = node;

			TreePath treePath = new TreePath(currentNode.getPath());
			dialog.selectPath(treePath, null);
			dialog.refreshTree();
			dialog.repaintTree();

			// In automatic mode the preview is skipped and the worker is started directly. This
			// happens outside batch mode, or once a round has finished, and the round counts as
			// successful.
			if (dialog.isAutomatic()) {
				if (!DebugFlags.isVerboseEnabled() || finished) {
					dialog.setDetailsPanel((JPanel)null);
					startWorker();
					dialog.setSignEnabled(true);
					dialog.setCancelEnabled(true);
					ByteUtils.cleanup();
					return true;
				}
			}

			// The status line reflects the certificate this node will use. That is the signing
			// certificate's qualified flag, the signature description for verification, or the
			// time-stamp certificate's flag for transform and object-type nodes.
			if (currentNode.requiresSigningCertificate()) {
				if (signingCertInfo != null && signingCertInfo.getQualified() != null) {
					if (signingCertInfo.getQualified())
						dialog.setStatusText(qualifiedLabel, 0);
					else
						dialog.setStatusText(unqualifiedLabel, 0);
				}
			} else if (currentNode.hasSignatureContent()) {
				SignatureWrapper sw = currentNode.getSignatureWrapper();
				dialog.setStatusText(TreeHelper.getSignatureDescription(sw), 2);
			} else if (currentNode.hasTransform()) {
				if (timeStampCertInfo != null) {
					if (timeStampCertInfo.getQualified())
						dialog.setStatusText(qualifiedLabel, 0);
					else
						dialog.setStatusText(unqualifiedLabel, 0);
				}
			} else if (currentNode.hasObjectTypeElement()) {
				if (timeStampCertInfo != null) {
					if (timeStampCertInfo.getQualified())
						dialog.setStatusText(qualifiedLabel, 0);
					else
						dialog.setStatusText(unqualifiedLabel, 0);
				}
			}

			// processNode fills the preview panel chosen by initAdapters.
			boolean retVal = processNode(currentNode);

			// Outside debug mode the thread sleeps in 200 ms steps until setCancelled(true).
			// Because this is a do-while, a failed preview still sleeps once (200 ms) before
			// leaving.
			if (!DebugFlags.isDebugEnabled()) {
				// waits until the loaded node is cancelled
				do {
					try {
						Thread.currentThread();
						Thread.sleep(200L);
					} catch (Exception localException) {
						// An interruption is printed and the loop simply polls again.
						localException.printStackTrace();
					}
				} while (retVal && !isCancelled());
			}

			// After the wait, an interactive session without a usable signing certificate keeps
			// the sign button off. Otherwise both buttons are re-enabled.
			if (ready && (signingCertInfo == null || signingCertInfo.getQualified() == null)) {
				dialog.setSignEnabled(false);
			} else {
				dialog.setSignEnabled(true);
				dialog.setCancelEnabled(true);
			}

			// From now on the automatic path at the top of this method starts the worker at once,
			// even in verbose mode.
			finished = true;
			return retVal;
		}

		// With no node left, the tree is refreshed on the Swing thread and the round reports
		// success.
		refreshTreeLater();
		dialog.setSignEnabled(true);
		dialog.setCancelEnabled(true);

		if (progressHandler != null)
			progressHandler.setStatus("");

		ByteUtils.cleanup();
		return true;
	}

	/**
	 * Runs the operation for one node on the caller's thread, then updates its tree label and
	 * details. Controls are disabled only while performSigning runs. If a close was requested
	 * meanwhile, it returns at once, since performSigning has already disposed the dialog. In
	 * batch mode it hands over to BatchContinuation; otherwise it shows the result.
	 */
	public void signNode(SignatureTreeNode node) {
		showNodeError(node);
		dialog.clearDetails();
		ByteUtils.cleanup();
		dialog.setControlsEnabled(false);
		boolean processed = performSigning(signingAdapter, node);
		dialog.setControlsEnabled(true);
		if (closeRequested)
			return;

		JLabel label = (JLabel)node.getUserObject();

		if (processed)
			TreeHelper.setSucceeded(label);
		else
			addNodeLabel(node);

		showNodeDetails(node, processed);
		// When this was the last unit of work, a final message is set. hasUnprocessedNodes has
		// already set hasErrors as well.
		if (!hasUnprocessedNodes()) {
			hasErrors = true;
			dialog.setMessage(STRINGS[31]);
			refreshTreeLater();
		}

		if (dialog.isBatchMode()) {
			try {
				// invokeAndWait blocks until BatchContinuation has run, and it throws if called
				// from the Swing event thread. This path therefore needs a background caller.
				SwingUtilities.invokeAndWait(new BatchContinuation(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			workerThread = null;
			return;
		}

		dialog.showResult();
		workerThread = null;

		// A pending stop request is consumed here, so the next run starts clear.
		if (stopRequested) {
			stopRequested = false;
			workerThread = null;
		}
	}

	/**
	 * Decides whether signing may go ahead for the given URI. URIs whose scheme matches either of
	 * two configured schemes pass at once. Otherwise, if a file exists at the URI path, the user
	 * must confirm. Declining stores a failed validation with code 2025 on the element and returns
	 * false. A path with no file returns true.
	 */
	private boolean checkLocalFile(SignedElement signatureElement, URI dataUri) {
		if (dataUri.getScheme() != null) {
			if (dataUri.getScheme().equalsIgnoreCase(STRINGS[91]))
				return true;

			if (dataUri.getScheme().equalsIgnoreCase(STRINGS[89]))
				return true;
		}

		File localFile = new File(dataUri.getPath());

		if (localFile.exists()) {
			String errorMsg = MessageFormat.format(MessageManager.getMessage(STRINGS[90]), dataUri.getPath());

			ConfirmDialog okCancelDialog = new ConfirmDialog(dialog, true, MessageManager.getMessage(STRINGS[93]), errorMsg,
					MessageManager.getMessage(STRINGS[94]), STRINGS[92], true);

			okCancelDialog.setVisible(true);
			okCancelDialog.dispose();

			if (!okCancelDialog.isConfirmed()) {
				ValidationResult xmlValidation = new ValidationResult();
				Result certError = new Result(MessageManager.getMessage(STRINGS[52]), 2);
				Description certLoad = new Description(MessageManager.getMessage(STRINGS[88]), 2025);
				xmlValidation.setStatus(certError);
				xmlValidation.setError(certLoad);
				signatureElement.setValidation(xmlValidation);
				return false;
			}
		}

		return true;
	}

	/**
	 * For signed-element, cert-element and object-element nodes it builds SigningProperties and
	 * calls sign. It calls verify for verification nodes and timeStamp for object-type nodes.
	 * Validation failures break out of the labelled block with retVal false, so each break reaches
	 * the marking at the end. A node of none of these kinds returns true.
	 */
	private boolean performSigning(SigningAdapter p_asa, SignatureTreeNode node) {
		boolean retVal = true;

		processing: {
			if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement()) {
				try {
					SigningProperties props = new SigningProperties();
					SignatureType sType;

					if (node.hasSignatureElement()) {
						// The signature type comes from the signing object's type name. An unknown
						// name is error 2026.
						sType = SignatureType.getFromName(node.getSignatureRef().getSignatureType().getName());

						if (sType == null) {
							reportError(node.getSignatureRef(), MessageManager.getMessage(STRINGS[0]), 2026);
							retVal = false;
							break processing;
						}

						// A qualified signing certificate may not produce an XMLDSIG-type
						// signature (error 2033).
						if (signingCertInfo != null && signingCertInfo.getQualified() != null && signingCertInfo.getQualified()
								&& sType.isXMLDSIG()) {
							reportError(node.getSignatureRef(), MessageManager.getMessage(STRINGS[1]), 2033);
							retVal = false;
							break processing;
						}
					} else if (node.hasCertElement()) {
						// For cert-element nodes, the type name is read from the data content
						// value, and only PKCS7 types are allowed.
						sType = SignatureType.getFromName(node.getCertElementValue().getData().getContent().getValue());

						if (sType == null || !sType.isPKCS7()) {
							reportError(node.getSignature(), MessageManager.getMessage(STRINGS[0]), 2026);
							retVal = false;
							break processing;
						}
					} else {
						sType = SignatureType.getFromName(node.getObjectElement().getValidation().getSignatureType().getName());

						// Object-element nodes accept only XAdES types that are not enveloped.
						if (sType == null || !sType.isXAdES() || sType.isEnveloped()) {
							reportError(node.getSignature(), MessageManager.getMessage(STRINGS[0]), 2026);
							retVal = false;
							break processing;
						}
					}

					props.setSignatureType(sType);

					TimeStampingProperties tsp = null;

					// A time-stamped type needs time-stamping settings, their properties and a
					// chosen time-stamp certificate. Each missing piece stops signing with its own
					// report.
					if (sType.hasTimestamp()) {
						if (settings.getTimeStamping() == null) {
							reportMissingTimeStamping(node.getSignature());
							retVal = false;
							break processing;
						}

						tsp = settings.getTimeStamping().getProperties();

						if (tsp == null) {
							reportMissingTimeStamping(node.getSignature());
							retVal = false;
							break processing;
						}

						if (timeStampCertInfo == null) {
							reportMissingCertificate(node.getSignature(), missingCertText);
							retVal = false;
							break processing;
						}

						tsp.setKeyCertInfo(timeStampCertInfo);
						tsp.setPublicProvider(publicProvider);

						// For XAdES_T, XAdES_C and XAdES_A, setTimeStampInputData is turned off.
						if (sType == SignatureType.XAdES_T || sType == SignatureType.XAdES_C || sType == SignatureType.XAdES_A)
							props.setTimeStampInputData(false);
					}

					props.setTimeStampingProperties(tsp);

					// PAdES always attaches the data and takes PDF properties from the signature
					// element. Other types follow the attach flag of the signing object.
					if (sType.isPADES()) {
						props.setDataAttach(true);
						props.setPdfProperties(node.getSignatureElement().getPdfProperties());
					} else
						props.setDataAttach(node.getSignatureRef().getAttachData().getValue());

					if (node.getSignatureRef().getEncoding() != null)
						props.setEncodeToBase64(node.getSignatureRef().getEncoding().getValue());

					props.setLocalStore(settings.getLocalStore());
					props.setProxyProperties(settings.getProxyProperties());
					props.setPublicProvider(publicProvider);
					props.setKeyCertInfo(signingCertInfo);

					if (node.hasSignatureElement()) {
						UriReference signatureRefUri = node.getSignatureElement().getDataRef().getLocation();

						// Inline data is signed directly. Data at a URI first passes
						// checkLocalFile, which is skipped in batch mode.
						if (signatureRefUri == null) {
							retVal = sign(node.getSignatureElement(), node.getDataSource(), props, p_asa);
						} else {
							URI dataLocation = ByteUtils.resolveUri(signatureRefUri.getUri());

							if (!DebugFlags.isVerboseEnabled() && !checkLocalFile(node.getSignatureElement(), dataLocation))
								retVal = false;
							else
								retVal = sign(node.getSignatureElement(), node.getDataSource(), props, p_asa);
						}
					} else if (node.hasCertElement()) {
						// A cert-element node is signed as a parallel signature over the backup
						// source when loading set one, otherwise over the data source.
						props.setParallelSignature(true);
						DataElement sig = node.getCertElementValue().getData();

						if (sig.getLocation() != null) {
							URI certLocation = ByteUtils.resolveUri(sig.getLocation().getUri());

							if (!DebugFlags.isVerboseEnabled() && !checkLocalFile(node.getCertElementValue(), certLocation)) {
								retVal = false;
								break processing;
							}
						}

						TransportData backupSource;

						if (node.getBackupSource() != null)
							backupSource = node.getBackupSource();
						else
							backupSource = node.getDataSource();

						retVal = sign(node.getCertElementValue(), backupSource, props, p_asa);
					} else if (node.hasObjectElement()) {
						if (node.getObjectElement().getValidation().getLocation() != null) {
							URI originInfoLocation = ByteUtils.resolveUri(node.getObjectElement().getValidation().getLocation().getUri());

							if (!DebugFlags.isVerboseEnabled() && !checkLocalFile(node.getSignatureElement(), originInfoLocation)) {
								retVal = false;
								break processing;
							}
						}

						TransportData dataSource = node.getDataSource();
						retVal = sign(node.getObjectElement(), dataSource, props, p_asa);
					}
				} catch (URISyntaxException e) {
					reportError(node.getSignature(), e.getMessage(), 2999);
					retVal = false;
				}
			} else if (node.hasSignatureContent()) {
				try {
					// ByteUtils.cleanup runs before and after verification. If verify throws, the
					// second call is skipped.
					ByteUtils.cleanup();
					retVal = verify(verifyingAdapter, node.getDataSource(), node.getBackupSource(), node.getCanonicalization(),
							node.getSignatureMethod(), node.getTransform(), node.getSignatureWrapper());
					ByteUtils.cleanup();
				} catch (TransportException rex) {
					reportError(node.getTransform(), rex.getMessage(), rex.getCode());
					retVal = false;
				} catch (ProviderException pex) {
					reportError(node.getTransform(), pex.getMessage(), pex.getCode());
					retVal = false;
				} catch (ErrorCodeException ecex) {
					reportError(node.getTransform(), ecex.getMessage(), ecex.getErrorCode());
					retVal = false;
				} catch (Exception e) {
					reportError(node.getTransform(), e.getMessage(), 2999);
					retVal = false;
				}
			} else if (node.hasObjectTypeElement()) {
				// The time-stamp result is not checked, so retVal stays true for this kind.
				timeStamp(timeStampingAdapter, node.getObjectTypeElementValue());
			}
		}

		// Marking here, even after a failure, keeps findNodeToProcess from returning this node
		// again.
		node.setMarked(true);

		// A close confirmed while this ran is completed here. The remaining nodes get an aborted
		// status and the dialog is disposed.
		if (closeRequested) {
			abortRemainingNodes();
			dialog.setVisible(false);
			dialog.dispose();
		}
		return retVal;
	}

	/**
	 * Finds the signature a verification node refers to by the transform's signature id. It
	 * searches either the file at the signature's location, or the inline base64 bytes parsed as
	 * binary or XML according to the transform's format flag. A missing match throws
	 * ErrorCodeException with 2024 for located signatures and 2025 for inline ones.
	 */
	private SignatureWrapper fetchSignature(SignatureTreeNode node, Proxy pRp)
			throws ErrorCodeException, InvalidBERException, IOException, NoSuchFieldException, UtilsException, FetchException,
			ProviderException, XmlException, URISyntaxException, SAXException, ParseException, TransportException, DOMException,
			TransformerFactoryConfigurationError, TransformerException, ParserException, CoreException {
		SignatureWrapper sw;

		if (node.getSignatureMethod().getData().getLocation() != null) {
			sw = SignatureHelper.findSignature(ByteUtils.resolveUri(node.getSignatureMethod().getData().getLocation().getUri()),
					node.getTransform().getSignatureId().toASCIIString(), true, settings.getLocalStore());

			if (sw == null) {
				String errorLocation = node.getSignatureMethod().getData().getLocation().getText();
				String signatureId = node.getTransform().getSignatureId().toString();
				String errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[49]), signatureId, errorLocation);
				throw new ErrorCodeException(errorMessage, 2024);
			}
			return sw;
		}

		if (node.getTransform().getFormat().getValue()) {
			sw = SignatureHelper.findBinarySignature(publicProvider.b64ToBin(node.getSignatureMethod().getData().getContent().getValue()),
					node.getTransform().getSignatureId().toASCIIString(), settings.getLocalStore());
		} else
			sw = SignatureHelper.findXmlSignature(publicProvider.b64ToBin(node.getSignatureMethod().getData().getContent().getValue()),
					node.getTransform().getSignatureId().toASCIIString(), settings.getLocalStore());

		if (sw == null) {
			String errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[50]), node.getTransform().getSignatureId());
			throw new ErrorCodeException(errorMessage, 2025);
		}

		return sw;
	}

	/**
	 * Wraps fetchSignature for processAll with a null proxy. Every exception becomes an
	 * ErrorCodeException keeping its original code, or 2999 for types without one.
	 */
	private SignatureWrapper fetchSignatureOrThrow(SignatureTreeNode node) throws ErrorCodeException {
		try {
			return fetchSignature(node, (Proxy)null);
		} catch (FetchException e) {
			throw new ErrorCodeException(e.getMessage(), e.getErrorCode());
		} catch (TransportException e) {
			throw new ErrorCodeException(e.getMessage(), e.getCode());
		} catch (XmlException e) {
			throw new ErrorCodeException(e.getMessage(), e.getErrorCode());
		} catch (UtilsException e) {
			throw new ErrorCodeException(e.getMessage(), e.getErrorCode());
		} catch (Exception e) {
			throw new ErrorCodeException(e.getMessage(), 2999);
		}
	}

	/**
	 * Builds the end-of-session summary by walking the same two tree levels as findNodeToProcess.
	 * Signed nodes and verification children count as objects and are sorted by comparing their
	 * status text with localized messages. Object-type nodes add to the marked, aborted and
	 * time-stamp tallies but not to totalObjects, and transform nodes are ignored.
	 */
	private String buildReport() {
		int totalObjects = 0;
		int totalMarked = 0;
		int totalAborted = 0;
		int signingSecondary = 0;
		int signingPrimary = 0;
		int verifyingOther = 0;
		int verifyingPrimary = 0;
		int timeStampOther = 0;
		int timeStampPrimary = 0;

		ArrayList<String> signingSecondaryPaths = new ArrayList<String>();
		ArrayList<String> verifyingOtherPaths = new ArrayList<String>();
		ArrayList<String> signingAbortedPaths = new ArrayList<String>();
		ArrayList<String> verifyingAbortedPaths = new ArrayList<String>();
		ArrayList<String> timeStampAbortedPaths = new ArrayList<String>();
		ArrayList<String> timeStampPrimaryPaths = new ArrayList<String>();

		// Example: one signed node whose status matches the first message, plus a container with
		// two children, one verified and one aborted. This gives totalObjects 3, totalAborted 1,
		// signingPrimary 1 and verifyingPrimary 1.
		for (int ix = 0; ix < tree.getChildCount(); ix++) {
			SignatureTreeNode bNode = (SignatureTreeNode)tree.getChildAt(ix);
			for (int ijx = 0; ijx < bNode.getChildCount(); ijx++) {
				SignatureTreeNode node = (SignatureTreeNode)bNode.getChildAt(ijx);

				// Each listed entry is the node name, then a separator fragment, then the error
				// message.
				String bNodeName = node.getName() + STRINGS[82];

				if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement()) {
					if (node.isMarked())
						totalMarked++;
					totalObjects++;

					SignedElement sn = node.getSignature();
					if (sn.getValidation().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[72])))
						signingPrimary++;
					else if (sn.getValidation().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[75]))) {
						signingSecondary++;
						signingSecondaryPaths.add(bNodeName + sn.getValidation().getError().getMessage());
					} else {
						totalAborted++;
						signingAbortedPaths.add(bNodeName + sn.getValidation().getError().getMessage());
					}
				} else if (node.hasTransform()) {
					// time stamp transforms are not counted
				} else if (node.hasObjectTypeElement()) {
					if (node.isMarked())
						totalMarked++;

					if (node.getObjectTypeElementValue().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[85]))) {
						timeStampPrimary++;
						timeStampPrimaryPaths.add(node.getObjectTypeElementValue().getLabel().getText());
					} else if (node.getObjectTypeElementValue().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[51]))) {
						totalAborted++;
						timeStampAbortedPaths.add(node.getObjectTypeElementValue().getLabel().getText());
					} else
						timeStampOther++;
				} else if (node.getTransform() == null) {
					// Only nodes without a transform of their own are containers; each child
					// counts as one verification.
					for (int cNodeIx = 0; cNodeIx < node.getChildCount(); cNodeIx++) {
						SignatureTreeNode cNode = (SignatureTreeNode)node.getChildAt(cNodeIx);

						if (cNode.isMarked())
							totalMarked++;
						totalObjects++;

						VerificationElement cn = cNode.getTransform();

						if (cn.getValidation().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[70]))) {
							verifyingPrimary++;
						} else if (cn.getValidation().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(STRINGS[55]))) {
							totalAborted++;
							verifyingAbortedPaths.add(bNodeName + cn.getValidation().getError().getMessage());
						} else {
							verifyingOther++;
							verifyingOtherPaths.add(bNodeName + cn.getValidation().getError().getMessage());
						}
					}
				}
			}
		}

		// The report is concatenated from fragments in a fixed order: totals, signing,
		// verification, time stamps, then a closing fragment. The per-item lists appear only in
		// verbose mode.
		String formatstrings = STRINGS[48];
		formatstrings += MessageManager.getMessage(STRINGS[80]) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[87]), Integer.toString(totalObjects)) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[86]), Integer.toString(totalAborted)) + STRINGS[43];

		if (DebugFlags.isVerboseEnabled()) {
			// The aborted list is printed only when signing or verification aborts exist. When it
			// is printed, it also lists time-stamp aborts.
			if (signingAbortedPaths.size() > 0 || verifyingAbortedPaths.size() > 0) {
				formatstrings += STRINGS[73];
				for (int ix = 0; ix < signingAbortedPaths.size(); ix++) {
					formatstrings += STRINGS[69] + signingAbortedPaths.get(ix) + STRINGS[81];
				}
				for (int ix = 0; ix < verifyingAbortedPaths.size(); ix++) {
					formatstrings += STRINGS[69] + verifyingAbortedPaths.get(ix) + STRINGS[81];
				}
				for (int ix = 0; ix < timeStampAbortedPaths.size(); ix++) {
					formatstrings += STRINGS[69] + timeStampAbortedPaths.get(ix) + STRINGS[81];
				}
				formatstrings += STRINGS[68];
			}
		}

		formatstrings += MessageManager.getMessage(STRINGS[76]) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[78]), Integer.toString(signingPrimary)) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[84]), Integer.toString(signingSecondary)) + STRINGS[43];

		if (DebugFlags.isVerboseEnabled()) {
			if (signingSecondaryPaths.size() > 0) {
				formatstrings += STRINGS[73];
				for (int ix = 0; ix < signingSecondaryPaths.size(); ix++) {
					formatstrings += STRINGS[69] + signingSecondaryPaths.get(ix) + STRINGS[81];
				}
				formatstrings += STRINGS[68];
			}
		}

		formatstrings += MessageManager.getMessage(STRINGS[79]) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[71]), Integer.toString(verifyingPrimary)) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[67]), Integer.toString(verifyingOther)) + STRINGS[43];

		if (DebugFlags.isVerboseEnabled()) {
			if (verifyingOtherPaths.size() > 0) {
				formatstrings += STRINGS[73];
				for (int ix = 0; ix < verifyingOtherPaths.size(); ix++) {
					formatstrings += STRINGS[69] + verifyingOtherPaths.get(ix) + STRINGS[81];
				}
				formatstrings += STRINGS[68];
			}
		}

		formatstrings += MessageManager.getMessage(STRINGS[74]) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[77]), Integer.toString(timeStampOther)) + STRINGS[43];
		formatstrings += MessageFormat.format(MessageManager.getMessage(STRINGS[83]), Integer.toString(timeStampPrimary)) + STRINGS[43];

		if (DebugFlags.isVerboseEnabled()) {
			if (timeStampPrimaryPaths.size() > 0) {
				formatstrings += STRINGS[73];
				for (int ix = 0; ix < timeStampPrimaryPaths.size(); ix++) {
					formatstrings += STRINGS[69] + timeStampPrimaryPaths.get(ix) + STRINGS[81];
				}
				formatstrings += STRINGS[68];
			}
		}

		formatstrings += STRINGS[41];
		return formatstrings;
	}

	private void refreshTreeLater() {
		SwingUtilities.invokeLater(new TreeRefresher(this));
	}

	/**
	 * Fills the dialog's info area for the chosen node with a message naming it and flags derived
	 * from its type. Signed-element nodes get a flag that is false when the type name matches any
	 * of five configured names. Verification nodes get three flags from the wrapper's type, the
	 * canonicalization and the key info. Cert-element, object-element and object-type nodes get
	 * one flag each; any other node gets plain info.
	 */
	private void showNodeStatus(SignatureTreeNode node) {
		if (node.hasSignatureElement()) {
			SigningObject signatureElement = node.getSignatureRef();
			String typeName = signatureElement.getSignatureType().getName();

			boolean qualified = !(typeName.equalsIgnoreCase(STRINGS[22]) || signatureElement.getSignatureType().getName().equalsIgnoreCase(STRINGS[19])
					|| signatureElement.getSignatureType().getName().equalsIgnoreCase(STRINGS[23])
					|| signatureElement.getSignatureType().getName().equalsIgnoreCase(STRINGS[21])
					|| signatureElement.getSignatureType().getName().equalsIgnoreCase(STRINGS[25]));

			String signatureMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[24]), ByteUtils.escapeName(node.getName()));

			dialog.showSignatureInfo(qualified, signatureMessage, node.getName());
			return;
		}

		if (node.hasSignatureContent()) {
			// All three flags start false. The first is set for a plain PKCS7 wrapper with a
			// matching canonicalization algorithm, or for an XAdES_BES wrapper whose
			// canonicalization method is one of eight configured values.
			boolean rfc3161 = false;
			boolean xades = false;
			boolean binary = false;
			SignatureWrapper sWrapper = node.getSignatureWrapper();

			if (sWrapper.getSignatureType().isPKCS7()) {
				if (sWrapper.getSignatureType().equals(SignatureType.PKCS7)
						&& node.getCanonicalization().getAlgorithm().getValue().equals(STRINGS[20]))
					rfc3161 = true;
			} else if (sWrapper.getSignatureType().isXAdES()) {
				if (sWrapper.getSignatureType().equals(SignatureType.XAdES_BES)) {
					rfc3161 = node.getCanonicalization().getMethod().getValue().equals(STRINGS[26])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[18])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[9])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[7])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[17])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[16])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[15])
							|| node.getCanonicalization().getMethod().getValue().equals(STRINGS[10]);
				}
			} else if (sWrapper.getSignatureType().isSMIME())
				xades = true;

			// Embedded data with an embedded-data entry in the transform sets the second flag, as
			// does an S/MIME wrapper.
			if (sWrapper.isDataInside()) {
				if (node.getTransform().getEmbeddedData() != null)
					xades = true;
			}

			// The third flag is set when the key info reference has a location or the wrapper type
			// is XAdES_A.
			if (node.getTransform().getKeyInfo().getReference().getLocation() != null
					|| sWrapper.getSignatureType() == SignatureType.XAdES_A)
				binary = true;

			String rfcMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[14]), ByteUtils.escapeName(node.getName()));

			dialog.showVerificationInfo(rfc3161, rfcMessage, xades, binary, node.getName());
			return;
		}

		if (node.hasCertElement()) {
			// The flag for a cert-element node is false only when its content value equals one
			// configured name, ignoring case.
			boolean rSignature = !node.getCertElementValue().getData().getContent().getValue().equalsIgnoreCase(STRINGS[19]);

			String signatureMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[24]), ByteUtils.escapeName(node.getName()));

			dialog.showSignatureInfo(rSignature, signatureMessage, node.getName());
			return;
		}

		if (node.hasObjectElement()) {
			boolean xmlSignature = !node.getObjectElement().getValidation().getSignatureType().getName().equalsIgnoreCase(STRINGS[22]);

			String signatureMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[11]), ByteUtils.escapeName(node.getName()));

			dialog.showSignatureInfo(xmlSignature, signatureMessage, node.getName());
			return;
		}

		// Object-type nodes use fixed texts rather than the node name.
		if (node.hasObjectTypeElement()) {
			String bLabel = MessageFormat.format(MessageManager.getMessage(STRINGS[24]), STRINGS[13]);

			dialog.showSignatureInfo(false, bLabel, STRINGS[8]);
			return;
		}

		String signatureMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[12]), ByteUtils.escapeName(node.getName()));
		dialog.showInfo(signatureMessage, node.getName());
	}

	/**
	 * Gives each remaining unit of work a cancelled status and marks it, calling findNodeToProcess
	 * until it returns null. The loop ends because each returned node is marked and not returned
	 * again. Signed nodes get status code 2, time-stamp requests get 3 on the request and on every
	 * item, and other verifications get 4.
	 */
	private void abortRemainingNodes() {
		SignatureTreeNode node;
		do {
			node = findNodeToProcess();
			if (node != null) {
				if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement()) {
					SignedElement nodeSignature = node.getSignature();

					Result signVal = new Result(MessageManager.getMessage(STRINGS[52]), 2);
					Description signErr = new Description(MessageManager.getMessage(STRINGS[52]), 2);
					ValidationResult xmlValidation = new ValidationResult();
					xmlValidation.setStatus(signVal);
					xmlValidation.setError(signErr);
					nodeSignature.setValidation(xmlValidation);
				} else if (node.hasTransform()) {
					TransformElement canonicalization = currentNode.getTransformElement();
					Result signVal = new Result(MessageManager.getMessage(STRINGS[54]), 2);
					Description signErr = new Description(MessageManager.getMessage(STRINGS[56]), 2029);
					TransformResult canValidation = new TransformResult();
					canValidation.setStatus(signVal);
					canValidation.setError(signErr);
					canonicalization.setValidation(canValidation);
				} else if (currentNode.hasObjectTypeElement()) {
					TimeStampRequest xadesValue = currentNode.getObjectTypeElementValue();
					Result signVal = new Result(MessageManager.getMessage(STRINGS[51]), 3);
					ArrayList references = xadesValue.getItems();
					for (int ijx = 0; ijx < references.size(); ijx++) {
						((TimeStampItem)references.get(ijx)).setStatus(signVal);
					}
					xadesValue.setStatus(signVal);
					xadesValue.setError(new Description(MessageManager.getMessage(STRINGS[51]), 3));
				} else {
					Result signVal = new Result(MessageManager.getMessage(STRINGS[55]), 4);
					Description signErr = new Description(MessageManager.getMessage(STRINGS[55]), 4);
					TransformValidation transformValidation = new TransformValidation();
					transformValidation.setStatus(signVal);
					transformValidation.setError(signErr);
					node.getTransform().setValidation(transformValidation);
				}
				node.setMarked(true);
			}
		} while (node != null);
	}

	/**
	 * processAll checks this between nodes; signNode clears it.
	 */
	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}

	/**
	 * Starts a NodeSigningThread for currentNode and keeps it in workerThread, which confirmClose
	 * consults.
	 */
	public void startWorker() {
		dialog.startProcessing();
		workerThread = new NodeSigningThread(this, currentNode);
		workerThread.start();
	}

	/**
	 * Ends the session or continues it. With hasErrors set, it shows the summary (skipped in debug
	 * mode) and disposes the dialog. Otherwise, if a node remains, it prepares the dialog and
	 * starts either a BatchSigningThread (batch and automatic) or a new SigningThread. With
	 * nothing left it only refreshes the tree.
	 */
	public void finishProcessing() {
		if (progressHandler != null)
			progressHandler.close();

		ByteUtils.cleanup();
		if (hasErrors) {
			if (!DebugFlags.isDebugEnabled()) {
				String buildReport = buildReport();
				SummaryDialog details = new SummaryDialog(dialog, true);
				details.getTextArea().setText(buildReport);
				details.setVisible(true);
			}
			dialog.setVisible(false);
			dialog.dispose();
			return;
		}

		SignatureTreeNode node = findNodeToProcess();

		if (node != null) {
			if (dialog.isAutomatic())
				dialog.startProcessing();
			else
				dialog.enableNext();

			boolean batchMode;

			// In verbose mode an extra SigningThread is started here until a round has finished.
			if (DebugFlags.isVerboseEnabled()) {
				if (!finished)
					new SigningThread(this).start();
				batchMode = dialog.isBatchMode();
			} else {
				batchMode = dialog.isBatchMode();
			}

			if (batchMode && dialog.isAutomatic()) {
				dialog.startProcessing();
				refreshThread = new BatchSigningThread(this);
				refreshThread.start();
				return;
			}

			new SigningThread(this).start();
			return;
		}

		refreshTreeLater();
	}

	/**
	 * Builds the details text for one node from fixed fragments: a heading by kind, the marker
	 * chosen by isSigned, the validation status and, when present and non-empty, the error
	 * message. Object-type nodes instead list each item with a non-zero status code, giving both
	 * item paths and the status text. The last branch assumes an object-element node.
	 */
	public void showNodeDetails(SignatureTreeNode node, boolean isSigned) {
		String onOff = "";

		if (isSigned)
			onOff = STRINGS[32];
		else
			onOff = STRINGS[45];

		String errorsMessage = STRINGS[48];

		if (node.hasSignatureElement()) {
			ValidationResult xmlValidation = node.getSignatureElement().getValidation();
			errorsMessage += MessageManager.getMessage(STRINGS[33]) + STRINGS[35];
			errorsMessage += STRINGS[39] + onOff + STRINGS[40] + node.getSignatureElement().getValidation().getStatus().getText() + STRINGS[34];

			if (xmlValidation.getError() != null && xmlValidation.getError().getMessage() != null
					&& xmlValidation.getError().getMessage().length() > 0)
				errorsMessage += STRINGS[43] + MessageManager.getMessage(STRINGS[38]) + STRINGS[35] + xmlValidation.getError().getMessage();
		} else if (node.hasSignatureContent()) {
			errorsMessage += MessageManager.getMessage(STRINGS[37]) + STRINGS[35];
			errorsMessage += STRINGS[39] + onOff + STRINGS[40] + node.getTransform().getValidation().getStatus().getText() + STRINGS[34];

			if (node.getTransform().getValidation().getError() != null
					&& node.getTransform().getValidation().getError().getMessage() != null
					&& node.getTransform().getValidation().getError().getMessage().length() > 0)
				errorsMessage += STRINGS[43] + MessageManager.getMessage(STRINGS[38]) + STRINGS[35]
						+ node.getTransform().getValidation().getError().getMessage();
		} else if (node.hasCertElement()) {
			ValidationResult xmlValidation = node.getCertElementValue().getValidation();
			errorsMessage += MessageManager.getMessage(STRINGS[36]) + STRINGS[35];
			errorsMessage += STRINGS[39] + onOff + STRINGS[40] + xmlValidation.getStatus().getText() + STRINGS[34];

			if (xmlValidation.getError() != null && xmlValidation.getError().getMessage() != null
					&& xmlValidation.getError().getMessage().length() > 0)
				errorsMessage += STRINGS[43] + MessageManager.getMessage(STRINGS[38]) + STRINGS[35] + xmlValidation.getError().getMessage();
		} else if (node.hasObjectTypeElement()) {
			ArrayList ids = node.getObjectTypeElementValue().getItems();
			int failedFound = 0;
			for (int ix = 0; ix < ids.size(); ix++) {
				TimeStampItem refs = (TimeStampItem)ids.get(ix);
				Result sBytes = refs.getStatus();

				try {
					// A status code that is not a number throws NumberFormatException, which is
					// printed and the item skipped. failedFound therefore stays 0 unless a
					// parsable non-zero code appears.
					if (Integer.parseInt(sBytes.getCode()) != 0) {
						failedFound = 1;
						errorsMessage += STRINGS[44];
						errorsMessage += STRINGS[43];
						errorsMessage += refs.getTimeStamp().getLocation().getUri().getPath();
						errorsMessage += STRINGS[43];
						errorsMessage += refs.getDocument().getLocation().getUri().getPath();
						errorsMessage += STRINGS[43];
						errorsMessage += STRINGS[47] + sBytes.getText() + STRINGS[43];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When no item failed, a fixed fragment is appended instead.
			if (failedFound == 0)
				errorsMessage += STRINGS[42];
		} else {
			ValidationResult xmlValidation = node.getObjectElement().getValidation();
			errorsMessage += MessageManager.getMessage(STRINGS[46]) + STRINGS[35];
			errorsMessage += STRINGS[39] + onOff + STRINGS[40] + xmlValidation.getStatus().getText() + STRINGS[34];

			if (xmlValidation.getError() != null && xmlValidation.getError().getMessage() != null
					&& xmlValidation.getError().getMessage().length() > 0)
				errorsMessage += STRINGS[43] + MessageManager.getMessage(STRINGS[38]) + STRINGS[35] + xmlValidation.getError().getMessage();
		}

		errorsMessage += STRINGS[41];

		dialog.setDetailsText(errorsMessage);
	}

	/**
	 * Cancels the current node with addNodeError and moves on. Debug and non-verbose sessions
	 * defer to finishProcessing. Automatic batch sessions cancel every remaining node, then show
	 * the summary if hasErrors is set or else refresh the tree. Other verbose sessions either show
	 * the summary or start a SigningThread for the next node.
	 */
	public void continueSigning() {
		if (DebugFlags.isDebugEnabled()) {
			addNodeError();
			finishProcessing();
			return;
		}

		if (!DebugFlags.isVerboseEnabled()) {
			addNodeError();
			finishProcessing();
			return;
		}

		if (dialog.isAutomatic() && dialog.isBatchMode()) {
			addNodeError();

			if (progressHandler != null)
				progressHandler.close();

			ByteUtils.cleanup();
			currentNode = findNodeToProcess();
			// addNodeError works on currentNode, so currentNode is reassigned before each call.
			// The loop ends because addNodeError marks the node.
			while (currentNode != null) {
				addNodeError();
				currentNode = findNodeToProcess();
			}
			if (currentNode != null)
				return;

			ByteUtils.cleanup();
			if (hasErrors) {
				String buildReport = buildReport();
				SummaryDialog details = new SummaryDialog(dialog, true);
				details.getTextArea().setText(buildReport);
				details.setVisible(true);
				dialog.setVisible(false);
				dialog.dispose();
				return;
			}

			refreshTreeLater();
			return;
		}

		addNodeError();

		if (progressHandler != null)
			progressHandler.close();

		ByteUtils.cleanup();
		if (hasErrors) {
			String buildReport = buildReport();
			SummaryDialog details = new SummaryDialog(dialog, true);
			details.getTextArea().setText(buildReport);
			details.setVisible(true);
			dialog.setVisible(false);
			dialog.dispose();
			return;
		}

		SignatureTreeNode node = findNodeToProcess();

		if (node == null) {
			refreshTreeLater();
			return;
		}

		if (dialog.isAutomatic())
			dialog.startProcessing();
		else
			dialog.enableNext();

		new SigningThread(this).start();
	}

	/**
	 * Stores a cancelled validation on currentNode's element by kind, then shows details, adds the
	 * failure label and marks the node. Signed kinds get status 2 and error 2028; transforms get
	 * status 2 and error 2029; time-stamp requests get status 3 on the request and every item;
	 * other verifications get status 4 and error 2029. currentNode must be non-null.
	 */
	private void addNodeError() {
		if (currentNode.hasSignatureElement() || currentNode.hasCertElement() || currentNode.hasObjectElement()) {
			SignedElement nodeSignature = currentNode.getSignature();
			Result signVal = new Result(MessageManager.getMessage(STRINGS[52]), 2);
			Description signErr = new Description(MessageManager.getMessage(STRINGS[53]), 2028);
			ValidationResult xmlValidation = new ValidationResult();
			xmlValidation.setStatus(signVal);
			xmlValidation.setError(signErr);
			nodeSignature.setValidation(xmlValidation);
			showNodeDetails(currentNode, false);
			addNodeLabel(currentNode);
			currentNode.setMarked(true);
			return;
		}

		if (currentNode.hasTransform()) {
			TransformElement canonicalization = currentNode.getTransformElement();
			Result signVal = new Result(MessageManager.getMessage(STRINGS[54]), 2);
			Description signErr = new Description(MessageManager.getMessage(STRINGS[56]), 2029);
			TransformResult canValidation = new TransformResult();
			canValidation.setStatus(signVal);
			canValidation.setError(signErr);
			canonicalization.setValidation(canValidation);
			showNodeDetails(currentNode, false);
			addNodeLabel(currentNode);
			currentNode.setMarked(true);
			return;
		}

		if (currentNode.hasObjectTypeElement()) {
			TimeStampRequest xadesValue = currentNode.getObjectTypeElementValue();
			Result signVal = new Result(MessageManager.getMessage(STRINGS[51]), 3);
			ArrayList references = xadesValue.getItems();

			for (int ix = 0; ix < references.size(); ix++) {
				((TimeStampItem)references.get(ix)).setStatus(signVal);
			}
			xadesValue.setStatus(signVal);

			xadesValue.setError(new Description(MessageManager.getMessage(STRINGS[51]), 3));
			showNodeDetails(currentNode, false);
			addNodeLabel(currentNode);
			currentNode.setMarked(true);
			return;
		}

		VerificationElement transform = currentNode.getTransform();
		Result signVal = new Result(MessageManager.getMessage(STRINGS[55]), 4);
		Description signErr = new Description(MessageManager.getMessage(STRINGS[56]), 2029);
		TransformValidation transformValidation = new TransformValidation();
		transformValidation.setStatus(signVal);
		transformValidation.setError(signErr);
		transform.setValidation(transformValidation);
		showNodeDetails(currentNode, false);
		addNodeLabel(currentNode);
		currentNode.setMarked(true);
	}

	/**
	 * Batch loop. For each remaining node it selects the node on the Swing thread, resets
	 * progress, shows its locations, runs performSigning and queues label updates. It hands back
	 * to finishProcessing if batch or automatic mode is off, and returns at once on a stop or
	 * close request. At the end it re-enables controls, refreshes the tree and clears
	 * refreshThread.
	 */
	public void processAll() {
		SignatureTreeNode node;
		do {
			node = findNodeToProcess();
			dialog.setControlsEnabled(false);

			if (node != null) {
				if (!dialog.isBatchMode() || !dialog.isAutomatic()) {
					dialog.setControlsEnabled(true);
					finishProcessing();
					return;
				}

				if (stopRequested)
					return;

				if (node.hasSignatureContent()) {
					try {
						// Verification nodes need their wrapper before showNodeError and
						// performSigning use it. On failure the node is recorded and marked, and
						// continue jumps to the loop test, which passes because node is non-null.
						node.setSignatureWrapper(fetchSignatureOrThrow(node));
					} catch (ErrorCodeException e) {
						reportError(node.getTransform(), e.getMessage(), e.getErrorCode());
						addNodeLabel(node);
						node.setMarked(true);
						continue;
					}
				}

				Object currentLabel = node.getUserObject();
				SignatureTreeNode selectedNode = node;
				TreePath treePath = new TreePath(selectedNode.getPath());

				try {
					// invokeAndWait makes the selection finish before signing starts. It throws if
					// called on the Swing event thread, so this loop must run on another thread.
					SwingUtilities.invokeAndWait(new NodeSelector(this, treePath, currentLabel, selectedNode));
				} catch (Exception e) {
					e.printStackTrace();
				}

				SwingUtilities.invokeLater(new ProgressResetter(this));
				showNodeError(node);

				dialog.setControlsEnabled(false);
				boolean processed = performSigning(signingAdapter, node);
				dialog.setControlsEnabled(true);

				if (closeRequested)
					return;

				// These updates are queued with invokeLater and run in posting order after this
				// node's work.
				SwingUtilities.invokeLater(new ResultUpdater(this, node, processed));

				JLabel label = (JLabel)node.getUserObject();

				// The failure label reuses the validation error message from the signed element or
				// from the verification transform.
				if (!processed) {
					JLabel nLabel;
					if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement())
						nLabel = new JLabel(node.getSignature().getValidation().getError().getMessage());
					else
						nLabel = new JLabel(node.getTransform().getValidation().getError().getMessage());
					SwingUtilities.invokeLater(new ErrorLabelUpdater(this, label, nLabel, node));
				} else {
					SwingUtilities.invokeLater(new SuccessLabelUpdater(this, label));
				}
				SwingUtilities.invokeLater(new TreeRepainter(this));
			}
		} while (node != null);

		dialog.setControlsEnabled(true);
		refreshTreeLater();
		refreshThread = null;
	}

	/**
	 * Both viewers open a modal CertificateDialog describing the currently chosen certificate.
	 */
	public void showTimeStampCertificate() {
		new CertificateDialog(dialog, true, CertificateText.describe(timeStampCertInfo)).setVisible(true);
	}

	public void showSigningCertificate() {
		new CertificateDialog(dialog, true, CertificateText.describe(signingCertInfo)).setVisible(true);
	}

	/**
	 * Lets the user pick a time-stamp certificate (dialog mode 2) and keeps the second choice. The
	 * dialog is built only when the settings name a time-stamping certificate and is used below
	 * without a null check, so this method relies on that setting. A null choice or an unknown
	 * qualified flag leaves the sign button unchanged.
	 */
	public void selectTimeStampCertificate() {
		CertificateRegistry cRegistry = new CertificateRegistry(settings, messages, this);
		CertificateSelectionDialog certSelection = null;

		if (settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null)
			certSelection = new CertificateSelectionDialog(dialog, true, 2, cRegistry, null);

		certSelection.setVisible(true);
		certSelection.dispose();

		timeStampCertInfo = certSelection.getSecondChoice();
		if (timeStampCertInfo == null)
			return;
		if (timeStampCertInfo.getQualified() == null)
			return;

		dialog.setSignEnabled(true);
		dialog.setTimeStampCertificate(timeStampCertInfo);
	}

	/**
	 * Same flow for the signing certificate with dialog mode 1, keeping the first choice and also
	 * updating the status label by its qualified flag. It relies on the settings naming a signing
	 * certificate.
	 */
	public void selectSigningCertificate() {
		CertificateRegistry cRegistry = new CertificateRegistry(settings, messages, this);
		CertificateSelectionDialog certSelection = null;

		if (settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null)
			certSelection = new CertificateSelectionDialog(dialog, true, 1, cRegistry, null);

		certSelection.setVisible(true);
		certSelection.dispose();

		signingCertInfo = certSelection.getFirstChoice();
		if (signingCertInfo == null)
			return;
		if (signingCertInfo.getQualified() == null)
			return;

		dialog.setSignEnabled(true);
		dialog.setSigningCertificate(signingCertInfo);

		if (signingCertInfo.getQualified())
			dialog.setStatusText(qualifiedLabel, 0);
		else
			dialog.setStatusText(unqualifiedLabel, 0);
	}

	/**
	 * Picks the dialog mode by which certificates the settings name: 0 for both, 1 for signing
	 * only, 2 for time stamping only. The dialog is used below without a null check.
	 */
	public void selectCertificates() {
		CertificateRegistry cRegistry = new CertificateRegistry(settings, messages, this);

		CertificateSelectionDialog certSelection = null;
		if (settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null && settings.getTimeStamping() != null
				&& settings.getTimeStamping().getTimeStampingCertificate() != null)
			certSelection = new CertificateSelectionDialog(dialog, true, 0, cRegistry, null);
		else if (settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null)
			certSelection = new CertificateSelectionDialog(dialog, true, 1, cRegistry, null);
		else if (settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null)
			certSelection = new CertificateSelectionDialog(dialog, true, 2, cRegistry, null);

		certSelection.setVisible(true);
		certSelection.dispose();

		// When neither choice was made, the sign button is turned off. Both fields are then
		// overwritten from the dialog, even with null.
		KeyCertInfo selectedCertInfo = certSelection.getFirstChoice();
		if (selectedCertInfo == null) {
			selectedCertInfo = certSelection.getSecondChoice();
			if (selectedCertInfo == null)
				dialog.setSignEnabled(false);
		}

		signingCertInfo = certSelection.getFirstChoice();
		timeStampCertInfo = certSelection.getSecondChoice();

		// Signing is enabled only with a signing certificate whose qualified flag is known.
		if (signingCertInfo != null && signingCertInfo.getQualified() != null) {
			dialog.setSigningCertificate(signingCertInfo);
			dialog.setTimeStampCertificate(timeStampCertInfo);
			dialog.setSignEnabled(true);

			if (signingCertInfo.getQualified())
				dialog.setStatusText(qualifiedLabel, 0);
			else
				dialog.setStatusText(unqualifiedLabel, 0);

			return;
		}

		dialog.setSignEnabled(false);
	}

	/**
	 * Marks the node's label as failed and appends a child node showing the error text with an
	 * icon. The text comes from the signed element, the transform element, the time-stamp label or
	 * the verification transform, by kind. Each call appends another child, and the matching
	 * validation error must already be set.
	 */
	public void addNodeLabel(SignatureTreeNode node) {
		TreeHelper.setFailed((JLabel)node.getUserObject());

		JLabel sLabel;
		if (node.hasSignatureElement() || node.hasCertElement() || node.hasObjectElement())
			sLabel = new JLabel(node.getSignature().getValidation().getError().getMessage());
		else if (node.hasTransform())
			sLabel = new JLabel(node.getTransformElement().getValidation().getError().getMessage());
		else if (node.hasObjectTypeElement())
			sLabel = new JLabel(node.getObjectTypeElementValue().getLabel().getText());
		else
			sLabel = new JLabel(node.getTransform().getValidation().getError().getMessage());

		sLabel.setIcon(new ImageIcon(ImageLoader.load(STRINGS[62])));
		TreeHelper.setActive(sLabel);
		TreeHelper.setFailed(sLabel);
		node.add(new SignatureTreeNode(sLabel));
	}

	/**
	 * After confirmation, an idle session is aborted and disposed at once. With a worker or batch
	 * thread running, only closeRequested is set, and that thread completes the close after its
	 * current node.
	 */
	public void confirmClose() {
		ConfirmDialog closeDialog = new ConfirmDialog(dialog, true, MessageManager.getMessage(STRINGS[61]),
				MessageManager.getMessage(STRINGS[58]), MessageManager.getMessage(STRINGS[60]), MessageManager.getMessage(STRINGS[59]), true);
		closeDialog.setVisible(true);
		closeDialog.dispose();

		if (closeDialog.isConfirmed()) {
			if (workerThread == null && refreshThread == null) {
				abortRemainingNodes();
				if (progressHandler != null)
					progressHandler.close();
				dialog.setVisible(false);
				dialog.dispose();
			}
			closeRequested = true;
		}
	}

	/**
	 * Loads a verification node whose signature sits at a location: the signature file becomes the
	 * data source and the signed data goes to the preview. Detached data comes from the data
	 * reference and is kept as backup source. Embedded data is taken from an S/MIME export, a PDF
	 * extraction or the signature's signed data. Errors are reported, labelled and the node
	 * marked.
	 */
	private void loadData(SignatureTreeNode node) {
		TransportData tDataSource = null;
		URI uri = null;

		try {
			URI xmlUri = ByteUtils.resolveUri(node.getSignatureMethod().getData().getLocation().getUri());
			TransportData signatureSource = new TransportData(xmlUri);
			node.setDataSource(signatureSource);

			// The wrapper must already be set; runSigning stores it through fetchSignature before
			// processNode calls this method.
			SignatureWrapper sw = node.getSignatureWrapper();

			if (!sw.isDataInside()) {
				DataReference usr = node.getTransform().getDataReference();

				if (usr != null) {
					uri = ByteUtils.resolveUri(node.getTransform().getDataReference().getLocation().getUri());
					tDataSource = new TransportData(uri, settings.getProxyProperties());
					node.setBackupSource(tDataSource);
				}

				// Detached data without a data reference is an error with a fixed message.
				if (tDataSource == null)
					throw new Exception(STRINGS[29]);

				progressHandler.setSource(ByteUtils.getDisplayName(uri));
			} else {
				if (sw.getSignatureType().equals(SignatureType.SMIME) || sw.getSignatureType().equals(SignatureType.SMIME_T)) {
					tDataSource = new TransportData(sw.getExportedData());
				} else if (sw.isPAdES()) {
					PdfSignatureExtractor extractor = new PdfSignatureExtractor(xmlUri, settings.getProxyProperties());
					File tempFile = ByteUtils.createTempFile();
					DataWriter.writeToFile(tempFile, extractor.extract(sw.getSignatureElement()));
					tDataSource = new TransportData(tempFile.toURI());
					xmlUri = tempFile.toURI();
				} else if (!DebugFlags.isDebugEnabled()) {
					tDataSource = SignatureHelper.getSignedData(sw);

					if (sw.isELS()) {
						ElsDocument requestHolder = ElsDocument.fromContentInfo(
								(ContentInfo)(Object)ASN1Util.decode(ContentInfo.getTemplate(), tDataSource.getBytes()));
						tDataSource = new TransportData(requestHolder.toXml("", STRINGS[5]));
					}

					// For XAdES in a textual file, the XML is cleaned and reparsed to find the
					// signature with the transform's id. If that signature has embedded data, the
					// extracted content replaces the signed data and becomes the backup source.
					// Only the first matching id is used.
					if (sw.isXAdES() && !signatureSource.isBinary()) {
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						boolean byteOrdered = XmlCleaner.clean(new ByteArrayInputStream(signatureSource.getBytes()), outputStream);
						XmlSignatureNode[] signatures = SignatureHelper.parseXmlSignatures(outputStream.toByteArray(), byteOrdered);

						for (int ix = 0; ix < signatures.length; ix++) {
							if (signatures[ix].getId().equals(node.getTransform().getSignatureId().toASCIIString())
									&& SignatureHelper.hasEmbeddedData(signatures[ix])) {
								byte[] content = XmlSignatureContent.extract(signatures[ix], null);

								if (content != null) {
									tDataSource = new TransportData(content);
									node.setBackupSource(tDataSource);
								}
								break;
							}
						}
					}
				}

				// Debug mode shows the raw path and previews the signature file itself instead of
				// the signed data.
				if (!DebugFlags.isDebugEnabled()) {
					progressHandler.setSource(ByteUtils.getDisplayName(xmlUri));
				} else {
					progressHandler.setSource(xmlUri.getPath());
					tDataSource = signatureSource;
				}
			}
		} catch (FileNotFoundException fex) {
			// A missing file is reported with a fixed prefix before the exception message, still
			// with code 2999.
			reportError(node.getTransform(), STRINGS[30] + fex.getMessage(), 2999);
			addNodeLabel(node);
			node.setMarked(true);
			return;
		} catch (Exception e) {
			reportError(node.getTransform(), e.getMessage(), 2999);
			addNodeLabel(node);
			node.setMarked(true);
			return;
		}

		progressHandler.showData(tDataSource, dialog.getViewMode());
	}

	/**
	 * Loads a property node. It uses the signature DataElement when present, otherwise the
	 * manifest, read inline or by URI. Embedded content is previewed when a signature is present;
	 * otherwise the manifest data, inline or by URI, is previewed and kept as backup source.
	 * Detached data with no manifest is error 2030.
	 */
	private boolean processBinaryData(SignatureTreeNode node, BinaryElement ref) {
		TransportData tDataSource;

		try {
			Object value;

			if (ref.getContent().getSignature() != null)
				value = ref.getContent().getSignature();
			else
				value = ref.getContent().getManifest();

			UriReference xmlSignatureRefUri = ((DataElement)value).getLocation();

			byte[] xmlSignatureBytes;

			if (xmlSignatureRefUri == null) {
				xmlSignatureBytes = new PublicProvider().b64ToBin(((DataElement)value).getContent().getValue());
			} else {
				xmlSignatureRefUri = ((DataElement)value).getLocation();
				xmlSignatureBytes = DataReader.readData(ByteUtils.resolveUri(xmlSignatureRefUri.getUri()), settings.getProxyProperties());
			}

			// Only the first signature parsed from the bytes is used. Its bytes become the node's
			// data source.
			SignatureWrapper sw = SignatureHelper.getSignature(xmlSignatureBytes, null, false)[0];

			node.setDataSource(new TransportData(xmlSignatureBytes));
			node.setSignatureWrapper(sw);

			if (sw.isDataInside() && ref.getContent().getSignature() != null) {
				byte[] certBytes = SignatureHelper.getSignedContent(sw);
				tDataSource = new TransportData(certBytes);
			} else {
				ManifestElement manifestRefs = ref.getContent().getManifest();

				if (!sw.isDataInside() && manifestRefs == null) {
					throw new ErrorCodeException(MessageManager.getMessage(STRINGS[96]), 2030);
				}

				DataElement sig = manifestRefs.getData();
				UriReference dataRefUri = sig.getLocation();

				if (dataRefUri == null)
					tDataSource = new TransportData(new PublicProvider().b64ToBin(sig.getContent().getValue()));
				else {
					URI dataUri = ByteUtils.resolveUri(sig.getLocation().getUri());
					tDataSource = new TransportData(dataUri, settings.getProxyProperties());
				}

				node.setBackupSource(tDataSource);
			}
		} catch (ErrorCodeException ecex) {
			reportError(node.getSignature(), ecex.getMessage(), ecex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (ProviderException pex) {
			reportError(node.getSignature(), pex.getMessage(), pex.getCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (FetchException rex) {
			reportError(node.getSignature(), rex.getMessage(), rex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (TransportException tex) {
			reportError(node.getSignature(), tex.getMessage(), tex.getCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (UtilsException sex) {
			reportError(node.getSignature(), sex.getMessage(), sex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (XmlException se) {
			reportError(node.getSignature(), se.getMessage(), se.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (Exception e) {
			reportError(node.getSignature(), e.getMessage(), 2999);
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		}

		progressHandler.showData(tDataSource, dialog.getViewMode());
		return true;
	}

	/**
	 * Depth-first search by signature value id. It checks each signature before its children and
	 * returns the first match, or null.
	 */
	private SignatureWrapper findSignatureById(SignatureWrapper[] signatures, String id) {
		for (int ix = 0; ix < signatures.length; ix++) {
			SignatureWrapper signature = signatures[ix];

			if (signature.getSignatureValueId().equals(id))
				return signature;

			if (signature.getChilds() != null) {
				SignatureWrapper found = findSignatureById(signature.getChilds(), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Prepares an object-element node. It locates the signature by id, climbs to its outermost
	 * parent, starts hashing that parent's data in the hash panel, then gives the panel the outer
	 * signature and the target signature value. Failures are reported against the node's
	 * signature, labelled and marked.
	 */
	private boolean processSignedDocument(SignatureTreeNode node, SignedDocumentElement signedRef) {
		try {
			URI uri = null;
			byte[] xmlSignatureBytes = null;
			UriReference xmlSignatureRefUri = signedRef.getSignatureData().getLocation();
			String signatureId;
			SignatureWrapper[] signatures;

			// Inline signatures take the id from the content element. Located ones take it from
			// the URI fragment, so a URI ending in #sig1 looks for id sig1.
			if (xmlSignatureRefUri == null) {
				xmlSignatureBytes = new PublicProvider().b64ToBin(signedRef.getSignatureData().getContent().getValue());
				signatureId = signedRef.getSignatureData().getContent().getId();
				signatures = SignatureHelper.getSignature(xmlSignatureBytes);
			} else {
				xmlSignatureRefUri = signedRef.getSignatureData().getLocation();
				uri = ByteUtils.resolveUri(xmlSignatureRefUri.getUri());
				signatureId = uri.getFragment();

				// Remote signatures are downloaded for the data source; local files are used
				// through their URI instead.
				if (!ByteUtils.isLocalFile(uri)) {
					xmlSignatureBytes = DataReader.readData(uri, settings.getProxyProperties());
				}

				signatures = SignatureHelper.getSignature(uri, false);
			}

			if (uri != null && ByteUtils.isLocalFile(uri)) {
				node.setDataSource(new TransportData(uri));
			} else
				node.setDataSource(new TransportData(xmlSignatureBytes));

			SignatureWrapper signature = findSignatureById(signatures, signatureId);

			if (signature == null) {
				String errorMessage = MessageFormat.format(MessageManager.getMessage(STRINGS[98]), signatureId);
				throw new ErrorCodeException(errorMessage, 2031);
			}

			// the data hash is taken from the outermost signature
			SignatureWrapper origin = signature;

			while (origin.getParent() != null)
				origin = origin.getParent();

			// Embedded data is hashed from the outer signature's signed data. Otherwise the data
			// comes from the data reference. For a located signature without a data reference, it
			// comes from the outer signature's data file name joined to the signature's base URI.
			if (origin.isDataInside()) {
				TransportData tDataSource = SignatureHelper.getSignedData(origin);
				hashProgress.computeHash(tDataSource, dialog.getViewMode(), dialog, origin.getDataHash());
			} else {
				if (signedRef.getSignatureData().getLocation() != null) {
					if (signedRef.getDataReference() != null) {
						if (signedRef.getDataReference().getLocation() != null) {
							hashProgress.computeHash(new TransportData(signedRef.getDataReference().getLocation().getUri(), settings.getProxyProperties()),
									dialog.getViewMode(), dialog, origin.getDataHash());
						} else {
							byte[] dataBytes = new PublicProvider().b64ToBin(signedRef.getDataReference().getContent().getValue());
							hashProgress.computeHash(new TransportData(dataBytes), dialog.getViewMode(), dialog, origin.getDataHash());
						}
					} else {
						String uriData = signedRef.getSignatureData().getLocation().getUri().toASCIIString();
						String manifestUri = ByteUtils.getBaseUri(uriData) + origin.getDataFileName();
						hashProgress.computeHash(new TransportData(new URI(manifestUri), settings.getProxyProperties()), dialog.getViewMode(),
								dialog, origin.getDataHash());
					}
				} else if (signedRef.getDataReference() == null) {
					// An inline signature without a data reference has nothing to hash, so only a
					// message is shown.
					hashProgress.showMessage(MessageManager.getMessage(STRINGS[97]), dialog);
				} else if (signedRef.getDataReference().getLocation() != null) {
					hashProgress.computeHash(new TransportData(signedRef.getDataReference().getLocation().getUri(), settings.getProxyProperties()),
							dialog.getViewMode(), dialog, origin.getDataHash());
				} else {
					byte[] dataBytes = new PublicProvider().b64ToBin(signedRef.getDataReference().getContent().getValue());
					hashProgress.computeHash(new TransportData(dataBytes), dialog.getViewMode(), dialog, origin.getDataHash());
				}

				// The buttons are re-enabled only on the detached-data path.
				dialog.setSignEnabled(true);
				dialog.setCancelEnabled(true);
			}

			hashProgress.setSignature(origin);
			hashProgress.setSignatureValue(signature.getSignatureValue());

			dialog.setFinished(true);
			return true;

		} catch (ErrorCodeException ecex) {
			reportError(node.getSignature(), ecex.getMessage(), ecex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (ProviderException pex) {
			reportError(node.getSignature(), pex.getMessage(), pex.getCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (FetchException rex) {
			reportError(node.getSignature(), rex.getMessage(), rex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (TransportException tex) {
			reportError(node.getSignature(), tex.getMessage(), tex.getCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (UtilsException sex) {
			reportError(node.getSignature(), sex.getMessage(), sex.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (XmlException se) {
			reportError(node.getSignature(), se.getMessage(), se.getErrorCode());
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		} catch (Exception e) {
			reportError(node.getSignature(), e.getMessage(), 2999);
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		}
	}

	/**
	 * Previews a cert-element node's document. Inline base64 is shown as bytes without setting a
	 * data source. A located document is shown from its URI and stored as the data source. A
	 * missing local file is error 2020; remote ones are accepted.
	 */
	public boolean processDocument(SignatureTreeNode node, DocumentElement documentRef) {
		UriReference xmlSignatureRefUri = documentRef.getData().getLocation();

		if (xmlSignatureRefUri == null) {
			byte[] xmlSignatureBytes;
			try {
				xmlSignatureBytes = new PublicProvider().b64ToBin(documentRef.getData().getContent().getValue());
			} catch (ProviderException pex) {
				reportError(documentRef, pex.getMessage(), pex.getCode());
				addNodeLabel(node);
				node.setMarked(true);
				return false;
			}
			progressHandler.showBytes(xmlSignatureBytes, dialog.getViewMode());
			return true;
		}

		try {
			xmlSignatureRefUri = documentRef.getData().getLocation();
			URI uri = ByteUtils.resolveUri(xmlSignatureRefUri.getUri());

			TransportData tDataSource = new TransportData(uri, settings.getProxyProperties());

			if (!tDataSource.exists()) {
				String uriPath = uri.getPath();

				if (!ByteUtils.isRemote(uriPath)) {
					uriPath = MessageFormat.format(MessageManager.getMessage(STRINGS[6]), uri.getPath());

					reportError(documentRef, uriPath, 2020);
					addNodeLabel(node);
					node.setMarked(true);
					return false;
				}
			}
			progressHandler.showData(tDataSource, dialog.getViewMode());
			node.setDataSource(tDataSource);
		} catch (URISyntaxException ex) {
			reportError(documentRef, ex.getMessage(), 2999);
			addNodeLabel(node);
			node.setMarked(true);
			return false;
		}

		return true;
	}

	/**
	 * Turns each time-stamp item into a ReferenceInfo of document, time-stamp and target URIs for
	 * the report panel. Items whose URIs fail to parse are printed and left out. reportSaver was
	 * created by initAdapters for this node kind.
	 */
	public boolean collectReferences(SignatureTreeNode node) {
		ArrayList references = node.getObjectTypeElementValue().getItems();

		ArrayList<ReferenceInfo> prop = new ArrayList<ReferenceInfo>();

		for (int ix = 0; ix < references.size(); ix++) {
			TimeStampItem item = (TimeStampItem)references.get(ix);

			try {
				URI identifier = item.getDocument().getLocation().getUri();
				URI description = item.getTimeStamp().getLocation().getUri();
				URI location = item.getTarget().getReference().getUri();
				prop.add(new ReferenceInfo(identifier, description, location));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		reportSaver.setReferences(prop);

		dialog.setFinished(true);
		return true;
	}

	/**
	 * Fills a missing certificate subject on the wrapper from the key info certificate, read
	 * inline or through the proxy and decoded as a DER Certificate. A null decode raises
	 * InvalidBERException. Nothing happens when the subject is already set or no certificate is
	 * given.
	 */
	public void loadCertificateSubject(VerificationElement usf, SignatureWrapper usw) throws ProviderException, TransportException, URISyntaxException, InvalidBERException {
		if (usw.getCertificateSubject() == null && usf.getKeyInfo().getCertificate() != null) {
			UriReference xmlSignatureRefUri = usf.getKeyInfo().getCertificate().getLocation();
			byte[] xmlSignatureBytes;

			if (xmlSignatureRefUri == null) {
				xmlSignatureBytes = publicProvider.b64ToBin(usf.getKeyInfo().getCertificate().getContent().getValue());
			} else {
				xmlSignatureRefUri = usf.getKeyInfo().getCertificate().getLocation();
				xmlSignatureBytes = DataReader.readData(xmlSignatureRefUri.getUri(), settings.getProxyProperties());
			}

			Certificate certFetch = (Certificate)ASN1Util.decode(Certificate.getTemplate(), xmlSignatureBytes);

			if (certFetch == null)
				throw new InvalidBERException(MessageManager.getMessage(STRINGS[2]));

			usw.setCertificateSubject(certFetch.getInfo().getSubject().c());
		}
	}

	/**
	 * Creates a new panel for the node's kind and installs it in the dialog: a hash panel, a
	 * report panel, or a data preview with a PreviewListener. Only the matching field is replaced;
	 * the others keep panels from earlier nodes.
	 */
	private void initAdapters(SignatureTreeNode node) {
		if (node.hasObjectElement()) {
			hashProgress = new HashPanel(dialog);
			dialog.setHashPanel(hashProgress);
			return;
		}

		if (node.hasObjectTypeElement()) {
			reportSaver = new ReportPanel(dialog);
			dialog.setReportPanel(reportSaver);
			return;
		}

		progressHandler = new DataPreviewPanel(true, true, dialog);
		progressHandler.setListener(new PreviewListener(this));

		dialog.setPreviewPanel(progressHandler);
	}

	/**
	 * Handles a preview result, ignoring repeats of the mode already shown. Mode 0 shows a status
	 * message; any other mode shows the data. For example, with lastWindowMode 1, a report with
	 * mode 1 does nothing, while mode 2 shows the data and records 2.
	 */
	public void reportResult(String error, TransportData xmlResult, int docType) {
		if (docType == lastWindowMode)
			return;

		lastWindowMode = docType;

		if (docType == 0) {
			progressHandler.setStatus(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(STRINGS[57]));
			return;
		}

		progressHandler.showData(xmlResult, docType);
	}

	/**
	 * Shows where the node's signature and data live. Nodes other than signed-element nodes show
	 * their wrapper, and an inline signature shows an empty location. Otherwise both paths are
	 * set, with a fixed text when the data is inline. Any failure prints the trace and sets a
	 * fixed signature location.
	 */
	public void showNodeError(SignatureTreeNode node) {
		if (!node.hasSignatureElement()) {
			dialog.showSignature(node.getSignatureWrapper());
			return;
		}

		SignatureData signDate = node.getSignatureElement().getSignatureData();

		if (signDate.getContent() != null) {
			dialog.setSignatureLocation("");
			return;
		}

		try {
			signDate = node.getSignatureElement().getSignatureData();

			String signatureLocation = ByteUtils.getPath(signDate.getLocation().getUri());
			if (signatureLocation.startsWith("")) {
				signatureLocation = signatureLocation.substring(1, signatureLocation.length());
			}

			dialog.setSignatureLocation(signatureLocation);

			String dataLocation;

			UriReference xmlSignatureRefUri = node.getSignatureElement().getDataRef().getLocation();

			if (xmlSignatureRefUri == null) {
				dataLocation = STRINGS[28];
				dialog.setDataLocation(dataLocation);
				dialog.setTargetName(dataLocation);
				return;
			}

			xmlSignatureRefUri = node.getSignatureElement().getDataRef().getLocation();
			dataLocation = ByteUtils.getPath(xmlSignatureRefUri.getUri());

			if (dataLocation.startsWith("")) {
				dataLocation = dataLocation.substring(1, dataLocation.length());
			}

			dialog.setDataLocation(dataLocation);
			dialog.setTargetName(dataLocation);
		} catch (Exception ex) {
			ex.printStackTrace();
			dialog.setSignatureLocation(STRINGS[27]);
		}
	}

	public void processAllPlaceholder() {
	}

	/**
	 * Setting this true ends the wait loop in runSigning.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Package-private static accessors let other classes in this package read currentNode and
	 * reach private members of a given controller.
	 */
	static SignatureTreeNode accessCurrentNode(SigningController controller) {
		return controller.currentNode;
	}

	/**
	 * Sets hasErrors on the controller and returns the value passed in.
	 */
	static boolean accessSetHasErrors(SigningController controller, boolean hasErrors) {
		controller.hasErrors = hasErrors;
		return hasErrors;
	}

	static void accessShowNodeStatus(SigningController controller, SignatureTreeNode node) {
		controller.showNodeStatus(node);
	}

	static boolean accessHasUnprocessedNodes(SigningController controller) {
		return controller.hasUnprocessedNodes();
	}

	static void accessRefreshTreeLater(SigningController controller) {
		controller.refreshTreeLater();
	}

	/**
	 * Returns the array of the literal's characters, modified in place. An array of two or more
	 * characters comes back unchanged; a single character is XORed with 0x25 first.
	 */
	private static char[] prepare(String value) {
		char[] chars = value.toCharArray();
		char[] current = chars;
		int length;
		char[] result;
		do {
			length = current.length;
			result = chars;
			if (length >= 2) {
				return result;
			}
			chars = result;
			current = result;
		} while (length == 0);
		result = chars;
		current[0] ^= 0x25;
		return result;
	}

	/**
	 * XORs every character in place with one of five keys chosen by its index modulo 5, then
	 * returns the array as an interned String. For example, the character at index 7 uses the key
	 * for 7 % 5 = 2. The done flag makes the outer loop alternate between the end test and one
	 * character step.
	 */
	private static String decode(char[] chars) {
		int length = chars.length;
		int index = 0;
		int end = length;
		char[] source = chars;
		int done;
		if (length <= 1) {
			done = 0;
		} else {
			done = 1;
		}
		while (true) {
			if (done != 0) {
				if (end <= index) {
					return new String(source).intern();
				}
				done = 0;
				continue;
			}
			char[] target = source;
			int position = index;
			while (true) {
				char current = target[position];
				int key;
				switch (index % 5) {
					case 0:
						key = 114;
						break;
					case 1:
						key = 10;
						break;
					case 2:
						key = 32;
						break;
					case 3:
						key = 72;
						break;
					default:
						key = 37;
						break;
				}
				target[position] = (char) (current ^ key);
				index++;
				if (end != 0) {
					done = 1;
					break;
				}
				target = source;
				position = end;
			}
		}
	}
}
