/*
 * Drives a batch of signing, verification, archive and time-stamp tasks held as a two-level tree
 * of TaskListTreeNode objects, and reports progress and results into a ProgressWindow.
 * createWindow builds the window, reads certificates and counts the expected work. startProcessing
 * then connects the signing, verifying and archiving adapters to that window and starts a
 * RefreshThread. Each step uses findNextNode to pick the first unprocessed task and runNextTask to
 * prepare it through processNode; signNode or processAll perform the work through signNodeWith,
 * and continueProcessing or cancelCurrent move on to the next task. Shared state includes
 * currentNode, the panels rebuilt for each node, the certificates held by TaskProcessor, and the
 * finished, closed, interrupted and stopRequested flags; once no work remains, buildReport feeds
 * the summary dialog.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.cert.Certificate;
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
import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.asn.codec.der.model.error.AsnException;
import pl.com.galmelix.asn.ASNSigElsSave;
import pl.com.galmelix.config.ConfigException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.UtilsCodedException;
import pl.com.galmelix.crypto.common.utils.XmlTransformer;
import pl.com.galmelix.crypto.library.adapters.ArchivingAdapter;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.gui.BasicProgressWindow;
import pl.com.galmelix.crypto.library.gui.ProgressWindow;
import pl.com.galmelix.crypto.library.gui.SigningProgressWindow;
import pl.com.galmelix.crypto.library.gui.SummaryDialog;
import pl.com.galmelix.crypto.library.gui.VerifyingProgressWindow;
import pl.com.galmelix.crypto.library.gui.events.ProcessListener;
import pl.com.galmelix.crypto.library.gui.resources.ImageLoader;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;
import pl.com.galmelix.crypto.library.helper.Utils;
import pl.com.galmelix.crypto.library.model.TimeStampEntry;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;
import pl.com.galmelix.digitalsignature.dialogs.ConfirmDialog;
import pl.com.galmelix.digitalsignature.gui.dialogs.KeySelectionDialog;
import pl.com.galmelix.digitalsignature.gui.panels.DetailsPanel;
import pl.com.galmelix.digitalsignature.gui.panels.SummaryPanel;
import pl.com.galmelix.digitalsignature.util.CertificateDescriber;
import pl.com.galmelix.digitalsignature.util.progress.ProgressPanel;
import pl.com.galmelix.signing.SignatureCodeException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.ui.tree.Theme;
import pl.com.galmelix.xml.SignatureExtractor;
import pl.com.galmelix.xml.XmlCodedException;
import pl.com.galmelix.xml.decoding.SignatureDecoder;
import pl.com.galmelix.xml.els.ElsDocument;
import pl.com.galmelix.xml.model.ContainerElement;
import pl.com.galmelix.xml.model.ContentReference;
import pl.com.galmelix.xml.model.DataReference;
import pl.com.galmelix.xml.model.DigestInfo;
import pl.com.galmelix.xml.model.DocumentContent;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.model.MessageElement;
import pl.com.galmelix.xml.model.NodeResult;
import pl.com.galmelix.xml.model.ParallelSignature;
import pl.com.galmelix.xml.model.ReferenceGroup;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReportElement;
import pl.com.galmelix.xml.model.SignDocument;
import pl.com.galmelix.xml.model.SignatureBlock;
import pl.com.galmelix.xml.model.SignatureMethodInfo;
import pl.com.galmelix.xml.model.TextElement;
import pl.com.galmelix.xml.model.UriValue;
import pl.com.galmelix.xml.model.archive.ArchiveInfo;
import pl.com.galmelix.xml.model.archive.SourceDataElement;
import pl.com.galmelix.xml.model.archive.SourceDescriptor;
import pl.com.galmelix.xml.model.document.DocumentInfo;
import pl.com.galmelix.xml.model.timestamp.ManifestInfo;
import pl.com.galmelix.xml.model.timestamp.ObjectInfo;
import pl.com.galmelix.xml.model.timestamp.QualifyingInfo;
import pl.com.galmelix.xml.model.timestamp.ReportItem;
import pl.com.galmelix.xml.signatures.SignatureItem;

public class SignatureProcessor extends TaskProcessor implements ProcessListener {

    private Object lock = new Object();
    /**
     * Set by hasPendingNodes when no task remains, by signNode after the last task, or through
     * accessSetFinished; continueProcessing and cancelCurrent then show the summary and dispose
     * the view instead of looking for more work.
     */
    private boolean finished = false;
    /**
     * Polled every 200 ms by the wait loop at the end of runNextTask; setting it through
     * setStopRequested is what lets a prepared task's runNextTask call return.
     */
    private boolean stopRequested = false;
    /**
     * Both labels are resolved once in the static initializer and shown through
     * view.setInfo(label, 0), chosen by getQualified() of the signing or time-stamping
     * certificate.
     */
    private static final String qualifiedLabel;
    private static final String unqualifiedLabel;
    /**
     * Rebuilt by createPanels for each node, but only the panel matching the node kind is
     * replaced; the others keep the previous node's instance or stay null, so code for one kind
     * must not rely on another kind's panel.
     */
    private ProgressPanel progressPanel = null;
    private SummaryPanel summaryPanel = null;
    private DetailsPanel detailsPanel = null;
    /**
     * Assigned only in createWindow; nearly every other method dereferences it, so createWindow
     * must have returned a non-null window before startProcessing or any task method runs.
     */
    ProgressWindow view = null;
    /**
     * Checked by processAll before each task so the continuous loop can stop; signNode clears it
     * after a task finishes.
     */
    private boolean interrupted = false;
    /**
     * The three adapters are created in startProcessing, each with its own ProgressCounter, and
     * report to the view; they are null before that call.
     */
    SigningAdapter signingAdapter;
    VerifyingAdapter verifyingAdapter;
    ArchivingAdapter archiveAdapter;
    /**
     * Root of the task tree: its children are groups, and a group's children are tasks or, for
     * verification, containers whose children are the actual verification tasks.
     */
    TaskListTreeNode rootNode;
    /**
     * Non-null while a ProcessThread started by startWorker is running; abort closes the window at
     * once only when both this and reloadWorker are null.
     */
    private ProcessThread worker = null;
    ReloadThread reloadWorker = null;
    /**
     * Set by abort; signNodeWith then cancels all remaining tasks and disposes the view after its
     * current task, and signNode and processAll return without touching the tree further.
     */
    private boolean closed = false;
    /**
     * Progress step recorded when processNode starts and updated by setResult, which ignores a
     * step equal to this value so the same data is not loaded twice.
     */
    private int lastProgress;
    /**
     * Becomes true after runNextTask finishes its first preparation; in verbose mode it lets
     * process-all start the worker directly and stops continueProcessing from starting an extra
     * RefreshThread.
     */
    private boolean finalized = false;
    /**
     * Taken from isInteractive() in createWindow; while true, runNextTask leaves the action
     * disabled until a signing certificate with a known qualification is chosen.
     */
    private boolean qualifiedOnly = false;
    /**
     * Node being prepared or worked on; set by runNextTask and cancelCurrent, and read by
     * startWorker, markCurrentFailed and cancelRemaining.
     */
    private TaskListTreeNode currentNode = null;
    /**
     * Constant strings resolved at class load through toChars and decode; the code uses entries
     * only by index, some directly and some as keys for MessageManager, so inserting or reordering
     * entries changes every use.
     */
    private static final String[] TEXTS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    static {
        // Running in the static initializer means MessageManager must be able to resolve messages
        // before the first SignatureProcessor is created.
        qualifiedLabel = MessageManager.getMessage(decode(toChars("")));
        unqualifiedLabel = MessageManager.getMessage(decode(toChars("")));
    }

    /**
     * Passes the configuration to TaskProcessor and stores the icon dimension through
     * setWindowDimension, so createWindow can later hand windowDimension to the view.
     */
    public SignatureProcessor(String config, Dimension iconImageDimension) throws Exception {
        super(config);
        setWindowDimension(iconImageDimension);
    }

    /**
     * Same as the string-based constructor, but takes already loaded Settings.
     */
    public SignatureProcessor(Settings config, Dimension iconImageDimension) throws Exception {
        super(config);
        setWindowDimension(iconImageDimension);
    }

    /**
     * Picks the window by flags: debug gives BasicProgressWindow, verbose gives
     * SigningProgressWindow, and anything else gives VerifyingProgressWindow. In debug and default
     * modes certificates must be read, and NOT_READ or ERROR_OCCURED disposes the window and
     * returns null; verbose mode reads certificates only when qualifiedOnly and aborts only on
     * ERROR_OCCURED. Callers must therefore handle a null result.
     */
    public ProgressWindow createWindow(TaskList msend) throws Exception {
        String version = Utils.getVersion(SignatureProcessor.class);
        if (version != null && version.length() > 0) {
            // The version text is appended to the window title at the end of this method.
            DebugFlags.text = "" + Utils.getVersion(SignatureProcessor.class);
        }
        // The old GUI setting turns verbose off, which steers the window choice below away from
        // SigningProgressWindow.
        if (settings.isOldGUISet()) {
            DebugFlags.setVerboseEnabled(false);
        }
        request = msend;
        qualifiedOnly = isInteractive();
        if (DebugFlags.isDebugEnabled()) {
            view = new BasicProgressWindow();
            ReadState si = readCertificates(view, null, false);
            if (si == ReadState.NOT_READ || si == ReadState.ERROR_OCCURED) {
                view.dispose();
                return null;
            }
        } else if (DebugFlags.isVerboseEnabled()) {
            view = new SigningProgressWindow(getTaskInfo());
            view.setQualifiedOnly(qualifiedOnly);
            if (qualifiedOnly) {
                ReadState si = readCertificates(null, null, true);
                if (si == ReadState.ERROR_OCCURED) {
                    view.dispose();
                    return null;
                }
            }
        } else {
            view = new VerifyingProgressWindow();
            ReadState si = readCertificates(view, null, false);
            if (si == ReadState.NOT_READ || si == ReadState.ERROR_OCCURED) {
                view.dispose();
                return null;
            }
        }
        // A certificate is pushed to the view only when its qualification is known; a certificate
        // whose getQualified() is null stays hidden from the window.
        if (signingCertInfo != null) {
            if (signingCertInfo.getQualified() != null) {
                view.setSigningKey(signingCertInfo);
            }
        }
        if (timeStampCertInfo != null) {
            if (timeStampCertInfo.getQualified() != null) {
                view.setTimeStampingKey(timeStampCertInfo);
            }
        }
        view.setWindowDimension(windowDimension);
        Theme theme = new Theme(false, false);
        DefaultTreeModel model = Utils.createTreeModel(msend, theme.getBackgroundNonSelectionColor());
        QualifyingInfo[] qualifyingInfos = msend.getQualifyingInfos();
        SignatureBlock[] signatureBlocks = msend.getSignatureBlocks();
        ParallelSignature[] parallelSignatures = msend.getParallelSignatures();
        // The counts below feed the view's summary counters and the ProgressCounter total;
        // referenceCount also seeds timeStampCount.
        int qualifyingCount = qualifyingInfos.length;
        int signatureBlockCount = signatureBlocks.length;
        int parallelCount = parallelSignatures.length;
        int referenceCount = 0;
        int timeStampCount = 0;
        int signatureTotal = 0;
        int signatureCount = 0;
        // Each qualifying info adds its references plus its signatures, e.g. 2 references and 1
        // signature give referenceCount 3 and start timeStampCount at 3.
        for (int i = 0; i < qualifyingCount; i++) {
            QualifyingInfo info = qualifyingInfos[i];
            referenceCount += info.getReferences().length + info.getSignatures().length;
        }
        timeStampCount = referenceCount;
        // Each block adds its documents, extensions and time stamps to signatureCount. A format
        // with a time stamp adds one unit per document to timeStampCount, and an archival form
        // adds one more: 3 documents in a format with both add 6.
        for (int i = 0; i < signatureBlockCount; i++) {
            SignatureBlock block = signatureBlocks[i];
            signatureCount = signatureCount + block.getDocuments().length + block.getExtensions().length
                    + block.getTimeStamps().length;
            SignatureType type = SignatureType.getFromName(block.getFormat().getValue());
            if (type.hasTimestamp()) {
                timeStampCount += block.getDocuments().length;
            }
            if (type.isArchivalForm()) {
                timeStampCount += block.getDocuments().length;
            }
            // Each extension adds one time-stamp unit when its target format has a time stamp, and
            // another when that format is archival.
            for (int j = 0; j < block.getExtensions().length; j++) {
                SignatureType extensionType = SignatureType
                        .getFromName(block.getExtensions()[j].getTarget().getFormat().getValue());
                if (extensionType.hasTimestamp()) {
                    timeStampCount++;
                }
                if (extensionType.isArchivalForm()) {
                    timeStampCount++;
                }
            }
        }
        // signatureTotal only ever receives signatureCount, so parallel signatures reach the
        // progress total only through their time-stamp units.
        signatureTotal += signatureCount;
        int parallelSignatureCount = 0;
        // Each parallel group adds its signature count to parallelSignatureCount; if either format
        // has a time stamp, twice that count is added to timeStampCount, once only even when both
        // do. A group of 4 signatures adds 8.
        for (int i = 0; i < parallelCount; i++) {
            ParallelSignature group = parallelSignatures[i];
            parallelSignatureCount += group.getSignatures().length;
            SignatureType firstType = SignatureType.getFromName(group.getFirstFormat().getValue());
            SignatureType secondType = SignatureType.getFromName(group.getSecondFormat().getValue());
            if (firstType.hasTimestamp()) {
                timeStampCount = timeStampCount + 2 * group.getSignatures().length;
            } else if (secondType.hasTimestamp()) {
                timeStampCount = timeStampCount + 2 * group.getSignatures().length;
            }
        }
        view.setTreeModel(theme, model);
        view.setCounts(signatureBlockCount, signatureCount, parallelCount, parallelSignatureCount, qualifyingCount,
                referenceCount);
        // Total progress units, e.g. 3 from references, 6 from block time stamps and 4 block
        // signatures give 13.
        ProgressCounter.setTotal(timeStampCount + signatureTotal);
        if (signatureCount > 0) {
            view.setSignaturesPresent(true);
        }
        view.setProcessListener(this);
        // The title is a localized message followed by the version text set above.
        view.setTitle(MessageManager.getMessage(TEXTS[56]) + DebugFlags.text);
        view.initialize();
        view.setInfo("", 0);
        return view;
    }

    /**
     * Must follow createWindow because the adapters register the view as their listener; root is
     * cast to TaskListTreeNode and kept as the tree that all traversal methods walk.
     */
    public void startProcessing(Object root) {
        rootNode = (TaskListTreeNode) root;
        signingAdapter = new SigningAdapter(new ProgressCounter());
        signingAdapter.addActionListener(view);
        verifyingAdapter = new VerifyingAdapter(new ProgressCounter());
        verifyingAdapter.addActionListener(view);
        archiveAdapter = new ArchivingAdapter(new ProgressCounter(), settings.getLocalStore());
        archiveAdapter.addProgressListener(view);
        // Processing itself begins in RefreshThread; this method returns at once.
        new RefreshThread(this).start();
    }

    /**
     * Walks root, then groups, then tasks. Signing tasks and plain tasks are returned while
     * unprocessed; verification nodes are treated as containers, and their first unprocessed child
     * is returned with its path expanded. Every group visited on the way is expanded in the view
     * as a side effect, and null means nothing is left.
     */
    private TaskListTreeNode findNextNode() {
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            TaskListTreeNode childNode = (TaskListTreeNode) rootNode.getChildAt(i);
            view.expandPath(childNode.getPath());
            for (int j = 0; j < childNode.getChildCount(); j++) {
                TaskListTreeNode nextNode = (TaskListTreeNode) childNode.getChildAt(j);
                if (nextNode.isDocumentSigning() || nextNode.isParallelSigning() || nextNode.isExtendedSigning()) {
                    if (!nextNode.isProcessed()) {
                        return nextNode;
                    }
                } else if (nextNode.isVerification()) {
                    for (int k = 0; k < nextNode.getChildCount(); k++) {
                        TaskListTreeNode verifyNode = (TaskListTreeNode) nextNode.getChildAt(k);
                        if (!verifyNode.isProcessed()) {
                            view.expandPath(verifyNode.getPath());
                            return verifyNode;
                        }
                    }
                } else if (!nextNode.isProcessed()) {
                    return nextNode;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same layout as findNextNode, but every non-signing node is judged only by its
     * children, so a non-signing task without children never counts as pending. When nothing is
     * pending it also sets finished, which later closes the window instead of advancing.
     */
    private boolean hasPendingNodes() {
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            TaskListTreeNode p = (TaskListTreeNode) rootNode.getChildAt(i);
            for (int j = 0; j < p.getChildCount(); j++) {
                TaskListTreeNode n = (TaskListTreeNode) p.getChildAt(j);
                if (n.isDocumentSigning() || n.isParallelSigning() || n.isExtendedSigning()) {
                    if (!n.isProcessed()) {
                        return true;
                    }
                } else {
                    for (int k = 0; k < n.getChildCount(); k++) {
                        TaskListTreeNode verifyNode = (TaskListTreeNode) n.getChildAt(k);
                        if (!verifyNode.isProcessed()) {
                            return true;
                        }
                    }
                }
            }
        }
        finished = true;
        return false;
    }

    /**
     * Prepares a task's input before the work runs: it loads the data into the node and the
     * progress panel and returns true when the task is ready. On any failure it reports the error,
     * adds a failure label, marks the node processed and returns false, so findNextNode will skip
     * it.
     */
    public boolean processNode(TaskListTreeNode node) {
        lastProgress = view.getProgressStep();
        if (progressPanel != null) {
            progressPanel.setStatusText(MessageManager.getMessage(TEXTS[19]));
        }
        view.setActionEnabled(false);
        view.setCloseEnabled(true);
        if (node.isDocumentSigning()) {
            SignDocument docInfo = node.getDocument();
            // Without a location the document is inline base64 and is decoded into an in-memory
            // resource; a decode failure is reported with code 2999.
            if (docInfo.getContent().getLocation() == null) {
                byte[] rawData;
                try {
                    rawData = new PublicProvider().b64ToBin(docInfo.getContent().getInline().getValue());
                } catch (Exception e) {
                    reportError(docInfo, e.getMessage(), 2999);
                    markFailed(node);
                    node.setProcessed(true);
                    return false;
                }
                node.setData(new TransportResource(rawData));
                progressPanel.load(node.getData(), view.getProgressStep());
                if (signingCertInfo != null) {
                    if (signingCertInfo.getQualified() != null) {
                        return true;
                    }
                }
                view.setActionEnabled(false);
                return true;
            }
            URI uri;
            try {
                uri = ByteUtils.toUri(docInfo.getContent().getLocation().getUri());
            } catch (Exception e) {
                reportError(docInfo, e.getMessage(), 2999);
                markFailed(node);
                node.setProcessed(true);
                return false;
            }
            TransportResource dataSource = new TransportResource(uri);
            // A missing file is an error (code 2020) only when ByteUtils does not treat the path
            // as virtual; virtual paths are loaded even though exists() is false.
            if (!dataSource.exists()) {
                if (!ByteUtils.isVirtualPath(uri.getPath())) {
                    String em = MessageFormat.format(MessageManager.getMessage(TEXTS[18]), uri.getPath());
                    reportError(docInfo, em, 2020);
                    markFailed(node);
                    node.setProcessed(true);
                    return false;
                }
            }
            node.setData(dataSource);
            progressPanel.load(node.getData(), view.getProgressStep());
            if (signingCertInfo != null) {
                if (signingCertInfo.getQualified() != null) {
                    return true;
                }
            }
            view.setActionEnabled(false);
            return true;
        }
        // Verification tasks with a context location are fully handled by loadContext, which
        // records its own failures, so this branch always returns true.
        if (node.isVerification()) {
            SignatureMethodInfo signInfo = node.getSignatureMethod();
            if (signInfo.getContent().getLocation() != null) {
                loadContext(node);
                return true;
            }
            try {
                byte[] rawData = new PublicProvider().b64ToBin(node.getSignatureMethod().getContent().getInline().getValue());
                SignatureWrapper[] sigs;
                // The first reference's mode chooses getSignature over parseSignatures to read the
                // signatures from the decoded inline bytes.
                if (node.getSignatureMethod().getReferences()[0].getMode().isEnabled()) {
                    sigs = SignatureHelper.getSignature(rawData);
                } else {
                    sigs = SignatureHelper.parseSignatures(rawData);
                }
                SignatureWrapper sig = null;
                // The digest info id is matched against each signature element ignoring case, and
                // the first match wins.
                for (int i = 0; i < sigs.length; i++) {
                    if (sigs[i].getSignatureElement().equalsIgnoreCase(node.getDigestInfo().getId().toASCIIString())) {
                        sig = sigs[i];
                        break;
                    }
                }
                // Example: id "2" with five parsed signatures selects sigs[2] only if it is PAdES;
                // a non-numeric id keeps the index at -1 and leaves sig null.
                if (sig == null) {
                    int sigAlternateIndex = -1;
                    try {
                        sigAlternateIndex = Integer.parseInt(node.getDigestInfo().getId().toASCIIString());
                    } catch (NumberFormatException e) {
                    }
                    // a numeric reference may address a PAdES signature by its position
                    if (sigAlternateIndex > -1 && sigs.length > sigAlternateIndex) {
                        if (sigs[sigAlternateIndex] != null && sigs[sigAlternateIndex].isPAdES()) {
                            sig = sigs[sigAlternateIndex];
                        }
                    }
                }
                // A signature that is still unmatched is reported with code 2021 and the id in the
                // message.
                if (sig == null) {
                    String msg = MessageFormat.format(MessageManager.getMessage(TEXTS[20]), node.getDigestInfo().getId());
                    reportError(node.getDigestInfo(), msg, 2021);
                    markFailed(node);
                    node.setProcessed(true);
                    return false;
                }
                node.setSignature(sig);
                // Embedded data is taken from the signature; ELS content is first decoded from
                // ASN.1 and rewritten as XML. Detached data comes from the digest info's inline or
                // located data, and without a data reference the node's data is left unchanged.
                if (sig.isDataInside()) {
                    rawData = SignatureHelper.getSignedContent(sig);
                    if (sig.isELS()) {
                        ASNSigElsSave sigElsSave = (ASNSigElsSave) ASN1Util.decode(ASNSigElsSave.getTemplate(), rawData);
                        rawData = ElsDocument.fromAsn(sigElsSave).toXml("", TEXTS[17]);
                    }
                    node.setData(new TransportResource(rawData));
                } else {
                    DataReference ref = node.getDigestInfo().getData();
                    if (ref != null) {
                        if (node.getDigestInfo().getData().getInline() != null) {
                            rawData = new PublicProvider().b64ToBin(node.getDigestInfo().getData().getInline().getValue());
                            node.setData(new TransportResource(rawData));
                        } else {
                            URI uri = new URI(node.getDigestInfo().getData().getLocation().getUri());
                            node.setData(new TransportResource(uri));
                        }
                    }
                }
            } catch (ProviderException e) {
                reportError(node.getDigestInfo(), e.getMessage(), e.getCode());
                markFailed(node);
                node.setProcessed(true);
                return false;
            } catch (Exception e) {
                reportError(node.getDigestInfo(), e.getMessage(), 2999);
                markFailed(node);
                node.setProcessed(true);
                return false;
            }
            progressPanel.load(node.getData(), view.getProgressStep());
            return true;
        }
        // Parallel, extended and manifest tasks go to the loadSource overload matching the
        // argument type, and time-stamp collections only fill the details panel.
        if (node.isParallelSigning()) {
            return loadSource(node, node.getParallelSigning());
        }
        if (node.isExtendedSigning()) {
            return loadSource(node, node.getExtendedSigning());
        }
        if (node.isManifestVerification()) {
            return loadSource(node, node.getManifest());
        }
        if (node.isTimeStampCollection()) {
            return collectDocumentEntries(node);
        }
        // Any other kind of task needs no preparation and counts as ready.
        return true;
    }

    /**
     * Takes the next task, builds its panels, marks it active and prepares it, returning false
     * when it failed before any work started. When no task remains it schedules the summary,
     * re-enables the controls and returns true.
     */
    public boolean runNextTask() {
        view.clearDetails();
        TaskListTreeNode node = findNextNode();
        if (node != null) {
            // Panels must exist before processNode and loadContext, which load data into
            // progressPanel, summaryPanel or detailsPanel.
            createPanels(node);
            currentNode = node;
            if (node.isSigning()) {
                // Signing without a signing certificate fails at once with code 2022, except in
                // verbose mode where a key can still be chosen from the window.
                if (signingCertInfo == null && !DebugFlags.isVerboseEnabled()) {
                    reportError(node.getResult(), MessageManager.getMessage(TEXTS[93]), 2022);
                    markFailed(node);
                    node.setProcessed(true);
                    view.setActionEnabled(true);
                    view.setCloseEnabled(true);
                    progressPanel.setStatusText("");
                    ByteUtils.cleanup();
                    return false;
                }
                Utils.markActive((JLabel) node.getUserObject());
                updateNodeStatus(node);
                view.setObjectName(node.getName());
                view.setCancelText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(TEXTS[92]));
            } else if (node.isVerification()) {
                // Verification also highlights the parent container. Resolving the signature and
                // certificate subject here means processNode and updateNodeStatus can read them;
                // any exception aborts with its own code, or 2999 for unknown types.
                Utils.markActive((JLabel) ((TaskListTreeNode) node.getParent()).getUserObject());
                Utils.markActive((JLabel) node.getUserObject());
                view.setCancelText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(TEXTS[95]));
                boolean abort = false;
                try {
                    SignatureWrapper signature = resolveSignature(node);
                    loadCertificateSubject(node.getDigestInfo(), signature);
                    node.setSignature(signature);
                } catch (TransportException e) {
                    abort = true;
                    reportError(node.getDigestInfo(), e.getMessage(), e.getCode());
                } catch (ProviderException e) {
                    abort = true;
                    reportError(node.getDigestInfo(), e.getMessage(), e.getCode());
                } catch (XmlCodedException ex) {
                    abort = true;
                    reportError(node.getDigestInfo(), ex.getMessage(), ex.getCode());
                } catch (SignatureCodeException sce) {
                    abort = true;
                    reportError(node.getDigestInfo(), sce.getMessage(), sce.getCode());
                } catch (UtilsCodedException uce) {
                    abort = true;
                    reportError(node.getDigestInfo(), uce.getMessage(), uce.getCode());
                } catch (LibraryException le) {
                    abort = true;
                    reportError(node.getDigestInfo(), le.getMessage(), le.getErrorCode());
                } catch (Exception e) {
                    abort = true;
                    reportError(node.getDigestInfo(), e.getMessage(), 2999);
                }
                if (abort) {
                    markFailed(node);
                    node.setProcessed(true);
                    view.setActionEnabled(true);
                    view.setCloseEnabled(true);
                    progressPanel.setStatusText("");
                    ByteUtils.cleanup();
                    return false;
                }
                updateNodeStatus(node);
            } else if (node.isTimeStamping()) {
                // Time-stamping needs the time-stamping certificate and fails with code 2023
                // without it.
                if (timeStampCertInfo == null) {
                    reportError(node.getTimeStampResult(), MessageManager.getMessage(TEXTS[94]), 2023);
                    markFailed(node);
                    node.setProcessed(true);
                    view.setActionEnabled(true);
                    view.setCloseEnabled(true);
                    progressPanel.setStatusText("");
                    ByteUtils.cleanup();
                    return false;
                }
                Utils.markActive((JLabel) node.getUserObject());
                updateNodeStatus(node);
                view.setCancelText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(TEXTS[92]));
            } else {
                Utils.markActive((JLabel) node.getUserObject());
                updateNodeStatus(node);
                view.setCancelText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(TEXTS[92]));
            }
            currentNode = node;
            TreePath treep = new TreePath(currentNode.getPath());
            view.selectPath(treep, null);
            view.refreshTree();
            view.scrollToSelection();
            // In process-all mode, outside verbose mode or after the first verbose pass, the
            // interactive preparation and processNode are skipped: the content panel is cleared
            // and the worker runs currentNode straight away.
            if (view.isProcessAll()) {
                if (!DebugFlags.isVerboseEnabled() || finalized) {
                    view.setContentPanel((JPanel) null);
                    startWorker();
                    view.setActionEnabled(true);
                    view.setCloseEnabled(true);
                    ByteUtils.cleanup();
                    return true;
                }
            }
            // The info line shows the signing certificate's qualification for signing, the signing
            // time in mode 2 for verification, and the time-stamping certificate's qualification
            // for the time-stamp kinds.
            if (currentNode.isSigning()) {
                if (signingCertInfo != null && signingCertInfo.getQualified() != null) {
                    if (signingCertInfo.getQualified()) {
                        view.setInfo(qualifiedLabel, 0);
                    } else {
                        view.setInfo(unqualifiedLabel, 0);
                    }
                }
            } else if (currentNode.isVerification()) {
                SignatureWrapper sw = currentNode.getSignature();
                view.setInfo(Utils.getSigningTime(sw), 2);
            } else if (currentNode.isTimeStamping()) {
                if (timeStampCertInfo != null) {
                    if (timeStampCertInfo.getQualified()) {
                        view.setInfo(qualifiedLabel, 0);
                    } else {
                        view.setInfo(unqualifiedLabel, 0);
                    }
                }
            } else if (currentNode.isTimeStampCollection()) {
                if (timeStampCertInfo != null) {
                    if (timeStampCertInfo.getQualified()) {
                        view.setInfo(qualifiedLabel, 0);
                    } else {
                        view.setInfo(unqualifiedLabel, 0);
                    }
                }
            }
            // Outside debug mode the calling thread stays blocked here until a stop is requested;
            // a failed preparation (false) ends the loop after one 200 ms pause.
            boolean result = processNode(currentNode);
            if (!DebugFlags.isDebugEnabled()) {
                // wait until a stop is requested while the task is still running
                do {
                    try {
                        Thread.currentThread().sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (result && !isStopRequested());
            }
            // With qualifiedOnly and no signing key of known qualification, the action stays
            // disabled so the user must pick a key first.
            if (qualifiedOnly && (signingCertInfo == null || signingCertInfo.getQualified() == null)) {
                view.setActionEnabled(false);
            } else {
                view.setActionEnabled(true);
                view.setCloseEnabled(true);
            }
            // Marks that the first interactive preparation is done, which changes later
            // process-all and refresh behaviour in verbose mode.
            finalized = true;
            return result;
        }
        scheduleSummary();
        view.setActionEnabled(true);
        view.setCloseEnabled(true);
        if (progressPanel != null) {
            progressPanel.setStatusText("");
        }
        ByteUtils.cleanup();
        return true;
    }

    /**
     * Performs one prepared task with the controls disabled, then marks the label done or failed
     * and shows the result. If abort set closed meanwhile it returns without touching the tree.
     * When hasPendingNodes finds nothing left it shows a final message and schedules the summary.
     */
    public void signNode(TaskListTreeNode node) {
        showPaths(node);
        view.resetProgress();
        ByteUtils.cleanup();
        view.setControlsEnabled(false);
        boolean ok = signNodeWith(signingAdapter, node);
        view.setControlsEnabled(true);
        if (closed) {
            return;
        }
        JLabel label = (JLabel) node.getUserObject();
        if (ok) {
            Utils.markDone(label);
        } else {
            markFailed(node);
        }
        showResult(node, ok);
        if (!hasPendingNodes()) {
            finished = true;
            view.showMessage(MessageManager.getMessage(TEXTS[59]));
            scheduleSummary();
        }
        // In continuous mode a CloseRunnable runs synchronously on the event thread and
        // view.finish is skipped.
        if (view.isContinuous() == true) {
            try {
                SwingUtilities.invokeAndWait(new CloseRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            worker = null;
            return;
        }
        view.finish();
        worker = null;
        if (interrupted == true) {
            interrupted = false;
            worker = null;
        }
    }

    /**
     * Returns true for URIs whose scheme matches either of two TEXTS entries, and for paths with
     * no existing file. An existing file needs confirmation in a modal dialog; declining stores a
     * cancelled container (status code 2, message code 2025) in result and returns false.
     */
    private boolean checkFileAvailable(NodeResult result, URI uri) {
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase(TEXTS[48])) {
                return true;
            }
            if (uri.getScheme().equalsIgnoreCase(TEXTS[51])) {
                return true;
            }
        }
        boolean exist = new File(uri.getPath()).exists();
        if (exist) {
            String msg = MessageFormat.format(MessageManager.getMessage(TEXTS[52]), uri.getPath());
            ConfirmDialog cdial = new ConfirmDialog(view, true, MessageManager.getMessage(TEXTS[53]), msg,
                    MessageManager.getMessage(TEXTS[49]), TEXTS[47], true);
            cdial.setVisible(true);
            cdial.dispose();
            if (!cdial.isConfirmed()) {
                ContainerElement cont = new ContainerElement();
                MessageElement m = new MessageElement(MessageManager.getMessage(TEXTS[46]), 2);
                TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[50]), 2025);
                cont.setStatus(m);
                cont.setMessage(tm);
                result.setContainer(cont);
                return false;
            }
        }
        return true;
    }

    /**
     * The labelled block lets every validation failure set result to false and jump to the shared
     * tail, which marks the node processed and handles a close requested meanwhile. The signature
     * type comes from the node kind: document blocks use their format, parallel tasks keep it in
     * the inline content value and must be PKCS7, and extended tasks must be XAdES and not
     * enveloped; an unknown type is reported with 2026.
     */
    private boolean signNodeWith(SigningAdapter adapter, TaskListTreeNode node) {
        boolean result = true;
        done: {
            if (node.isDocumentSigning() || node.isParallelSigning() || node.isExtendedSigning()) {
                try {
                    SigningProperties props = new SigningProperties();
                    SignatureType type = null;
                    if (node.isDocumentSigning()) {
                        type = SignatureType.getFromName(node.getSignatureBlock().getFormat().getValue());
                        if (type == null) {
                            reportError(node.getSignatureBlock(), MessageManager.getMessage(TEXTS[45]), 2026);
                            result = false;
                            break done;
                        }
                        // With a certificate known to be qualified, XMLDSIG formats are rejected
                        // with code 2033.
                        if (signingCertInfo != null && signingCertInfo.getQualified() != null && signingCertInfo.getQualified()) {
                            if (type.isXMLDSIG()) {
                                reportError(node.getSignatureBlock(), MessageManager.getMessage(TEXTS[44]), 2033);
                                result = false;
                                break done;
                            }
                        }
                    } else if (node.isParallelSigning()) {
                        type = SignatureType.getFromName(node.getParallelSigning().getContent().getInline().getValue());
                        if (type == null || !type.isPKCS7()) {
                            reportError(node.getResult(), MessageManager.getMessage(TEXTS[45]), 2026);
                            result = false;
                            break done;
                        }
                    } else if (node.isExtendedSigning()) {
                        type = SignatureType.getFromName(
                                node.getExtendedSigning().getContainer().getSignature().getFormat().getValue());
                        if (type == null || !type.isXAdES() || type.isEnveloped()) {
                            reportError(node.getResult(), MessageManager.getMessage(TEXTS[45]), 2026);
                            result = false;
                            break done;
                        }
                    }
                    props.setSignatureType(type);
                    TimeStampingProperties tsp = null;
                    // Time-stamped types need time-stamping settings, their properties and a
                    // time-stamping certificate; the first one missing stops signing. XAdES_T,
                    // XAdES_C and XAdES_A then turn off time-stamping of the input data.
                    if (type.hasTimestamp()) {
                        if (settings.getTimeStamping() == null) {
                            reportMissingTimeStamping(node.getResult());
                            result = false;
                            break done;
                        }
                        tsp = settings.getTimeStamping().getProperties();
                        if (tsp == null) {
                            reportMissingTimeStamping(node.getResult());
                            result = false;
                            break done;
                        }
                        if (timeStampCertInfo == null) {
                            reportMissingCertificate(node.getResult(), missingCertText);
                            result = false;
                            break done;
                        }
                        tsp.setKeyCertInfo(timeStampCertInfo);
                        tsp.setPublicProvider(publicProvider);
                        if (type == SignatureType.XAdES_T) {
                            props.setTimeStampInputData(false);
                        } else if (type == SignatureType.XAdES_C) {
                            props.setTimeStampInputData(false);
                        } else if (type == SignatureType.XAdES_A) {
                            props.setTimeStampInputData(false);
                        }
                    }
                    props.setTimeStampingProperties(tsp);
                    // PAdES always attaches the data and takes its PDF options from the document;
                    // other types follow the block's attach flag, and base64 output is set only
                    // when the block defines an encoding.
                    if (type.isPADES()) {
                        props.setDataAttach(true);
                        props.setPdfProperties(node.getDocument().getPdfProperties());
                    } else {
                        props.setDataAttach(node.getSignatureBlock().getAttach().isEnabled());
                    }
                    if (node.getSignatureBlock().getEncoding() != null) {
                        props.setEncodeToBase64(node.getSignatureBlock().getEncoding().isEnabled());
                    }
                    props.setLocalStore(settings.getLocalStore());
                    props.setPublicProvider(publicProvider);
                    props.setKeyCertInfo(signingCertInfo);
                    // A document with an output location is checked for overwrite outside verbose
                    // mode; without one the signature is produced with no output file check.
                    if (node.isDocumentSigning()) {
                        UriValue ctxref = node.getDocument().getOutput().getLocation();
                        if (ctxref == null) {
                            result = sign(node.getDocument(), node.getData(), props, adapter);
                        } else {
                            URI uri = ByteUtils.toUri(node.getDocument().getOutput().getLocation().getUri());
                            if (!DebugFlags.isVerboseEnabled()) {
                                if (!checkFileAvailable(node.getDocument(), uri)) {
                                    result = false;
                                    break done;
                                }
                            }
                            result = sign(node.getDocument(), node.getData(), props, adapter);
                        }
                    } else if (node.isParallelSigning()) {
                        // Signed data set by loadSource is preferred over the node's data, which
                        // holds the existing signature bytes.
                        props.setParallelSignature(true);
                        ContentReference ref = node.getParallelSigning().getContent();
                        if (ref.getLocation() != null) {
                            URI uri = ByteUtils.toUri(ref.getLocation().getUri());
                            if (!DebugFlags.isVerboseEnabled()) {
                                if (!checkFileAvailable(node.getParallelSigning(), uri)) {
                                    result = false;
                                    break done;
                                }
                            }
                        }
                        TransportResource source;
                        if (node.getSignedData() != null) {
                            source = node.getSignedData();
                        } else {
                            source = node.getData();
                        }
                        result = sign(node.getParallelSigning(), source, props, adapter);
                    } else if (node.isExtendedSigning()) {
                        // The overwrite check for an extended task records a refusal in the node's
                        // document result, not in the extended signing result.
                        if (node.getExtendedSigning().getContainer().getLocation() != null) {
                            URI uri = ByteUtils.toUri(node.getExtendedSigning().getContainer().getLocation().getUri());
                            if (!DebugFlags.isVerboseEnabled()) {
                                if (!checkFileAvailable(node.getDocument(), uri)) {
                                    result = false;
                                    break done;
                                }
                            }
                        }
                        result = sign(node.getExtendedSigning(), node.getData(), props, adapter);
                    }
                } catch (URISyntaxException e) {
                    reportError(node.getResult(), e.getMessage(), 2999);
                    result = false;
                }
            } else if (node.isVerification()) {
                try {
                    // Cleanup runs before and after verification; all errors become a false result
                    // with the exception's code, or 2999 for unknown types.
                    ByteUtils.cleanup();
                    result = verify(verifyingAdapter, node.getData(), node.getSignedData(), node.getSignatureFormat(),
                            node.getSignatureMethod(), node.getDigestInfo(), node.getSignature());
                    ByteUtils.cleanup();
                } catch (TransportException e) {
                    reportError(node.getDigestInfo(), e.getMessage(), e.getCode());
                    result = false;
                } catch (ProviderException e) {
                    reportError(node.getDigestInfo(), e.getMessage(), e.getCode());
                    result = false;
                } catch (LibraryException e) {
                    reportError(node.getDigestInfo(), e.getMessage(), e.getErrorCode());
                    result = false;
                } catch (Exception e) {
                    reportError(node.getDigestInfo(), e.getMessage(), 2999);
                    result = false;
                }
            } else if (node.isTimeStampCollection()) {
                // The return value of timeStamp, if any, is ignored, so result stays true for
                // time-stamp collections.
                timeStamp(archiveAdapter, node.getReferenceGroup());
            }
        }
        // Runs on every path, including breaks out of done; after abort the remaining tasks are
        // cancelled and the window disposed.
        node.setProcessed(true);
        if (closed) {
            cancelRemaining();
            view.setVisible(false);
            view.dispose();
        }
        return result;
    }

    /**
     * With a context location, the signature is searched in the located document by digest info
     * id, and a miss throws code 2024 naming both ids. For inline content the digest info mode
     * selects findSignature over findSignatureInDocument, and a miss throws code 2025.
     */
    private SignatureWrapper resolveSignature(TaskListTreeNode node)
            throws LibraryException, InvalidBERException, IOException, NoSuchFieldException
            , UtilsCodedException, SignatureCodeException, ProviderException
            , XmlCodedException, URISyntaxException, SAXException, ParseException
            , TransportException, DOMException, TransformerFactoryConfigurationError
            , TransformerException, AsnException, ConfigException {
        SignatureWrapper signature;
        if (node.getSignatureMethod().getContent().getLocation() != null) {    // use parent context data (key info)
            signature = SignatureHelper.findSignatureAt(
                    ByteUtils.toUri(node.getSignatureMethod().getContent().getLocation().getUri())
                    , node.getDigestInfo().getId().toASCIIString(), true, settings.getLocalStore());
            if (signature == null) {
                String nid = node.getSignatureMethod().getContent().getLocation().getName();
                String sid = node.getDigestInfo().getId().toString();
                String msg = MessageFormat.format(MessageManager.getMessage(TEXTS[97]), sid, nid);
                throw new LibraryException(msg, 2024);
            }
            return signature;
        }
        if (node.getDigestInfo().getMode().isEnabled()) {
            signature = SignatureHelper.findSignature(
                    publicProvider.b64ToBin(node.getSignatureMethod().getContent().getInline().getValue())
                    , node.getDigestInfo().getId().toASCIIString(), settings.getLocalStore());
        } else {
            signature = SignatureHelper.findSignatureInDocument(
                    publicProvider.b64ToBin(node.getSignatureMethod().getContent().getInline().getValue())
                    , node.getDigestInfo().getId().toASCIIString(), settings.getLocalStore());
        }
        if (signature == null) {
            String msg = MessageFormat.format(MessageManager.getMessage(TEXTS[98]), node.getDigestInfo().getId());
            throw new LibraryException(msg, 2025);
        }
        return signature;
    }

    /**
     * Converts every failure of resolveSignature into a LibraryException, keeping coded
     * exceptions' codes and using 2999 otherwise, so processAll needs only one catch.
     */
    private SignatureWrapper resolveSignatureOrFail(TaskListTreeNode node) throws LibraryException {
        try {
            return resolveSignature(node);
        } catch (SignatureCodeException sce) {
            throw new LibraryException(sce.getMessage(), sce.getCode());
        } catch (TransportException e) {
            throw new LibraryException(e.getMessage(), e.getCode());
        } catch (XmlCodedException ex) {
            throw new LibraryException(ex.getMessage(), ex.getCode());
        } catch (UtilsCodedException uce) {
            throw new LibraryException(uce.getMessage(), uce.getCode());
        } catch (Exception e) {
            throw new LibraryException(e.getMessage(), 2999);
        }
    }

    /**
     * Counts outcomes across the two tree levels by comparing status texts, ignoring case, against
     * localized messages, so changing those message texts changes the counts. Signing tasks are
     * valid, invalid or failed; time-stamp collections are stamped, failed or unstamped;
     * time-stamping tasks are skipped. Nodes without digest info are verification containers whose
     * children are counted as verified, failed or unverified.
     */
    private String buildReport() {
        int objectCount = 0;
        int processedCount = 0;
        int failedCount = 0;
        int invalidCount = 0;
        int validCount = 0;
        int unverifiedCount = 0;
        int verifiedCount = 0;
        int unstampedCount = 0;
        int stampedCount = 0;
        ArrayList<String> invalidObjects = new ArrayList<String>();
        ArrayList<String> unverifiedObjects = new ArrayList<String>();
        ArrayList<String> failedObjects = new ArrayList<String>();
        ArrayList<String> failedSignatures = new ArrayList<String>();
        ArrayList<String> failedStamps = new ArrayList<String>();
        ArrayList<String> stampedObjects = new ArrayList<String>();
        for (int f = 0; f < rootNode.getChildCount(); f++) {
            TaskListTreeNode tnode = (TaskListTreeNode) rootNode.getChildAt(f);
            for (int g = 0; g < tnode.getChildCount(); g++) {
                TaskListTreeNode snode = (TaskListTreeNode) tnode.getChildAt(g);
                // Each listed entry starts with the task name plus a separator, followed by the
                // status message.
                String objName = snode.getName() + TEXTS[62];
                if (snode.isDocumentSigning() || snode.isParallelSigning() || snode.isExtendedSigning()) {
                    if (snode.isProcessed()) {
                        processedCount++;
                    }
                    objectCount++;
                    NodeResult r = snode.getResult();
                    if (r.getContainer().getStatus().getText().equalsIgnoreCase(MessageManager.getMessage(TEXTS[71]))) {
                        validCount++;
                    } else if (r.getContainer().getStatus().getText()
                            .equalsIgnoreCase(MessageManager.getMessage(TEXTS[64]))) {
                        invalidCount++;
                        invalidObjects.add(objName + r.getContainer().getMessage().getText());
                    } else {
                        failedCount++;
                        failedObjects.add(objName + r.getContainer().getMessage().getText());
                    }
                } else if (snode.isTimeStamping()) {
                    continue;
                } else if (snode.isTimeStampCollection()) {
                    if (snode.isProcessed()) {
                        processedCount++;
                    }
                    if (snode.getReferenceGroup().getStatus().getText()
                            .equalsIgnoreCase(MessageManager.getMessage(TEXTS[61]))) {
                        stampedCount++;
                        stampedObjects.add(snode.getReferenceGroup().getName().getValue());
                    } else if (snode.getReferenceGroup().getStatus().getText()
                            .equalsIgnoreCase(MessageManager.getMessage(TEXTS[82]))) {
                        failedCount++;
                        failedStamps.add(snode.getReferenceGroup().getName().getValue());
                    } else {
                        unstampedCount++;
                    }
                } else if (snode.getDigestInfo() == null) {
                    for (int h = 0; h < snode.getChildCount(); h++) {
                        TaskListTreeNode verifyNode = (TaskListTreeNode) snode.getChildAt(h);
                        if (verifyNode.isProcessed()) {
                            processedCount++;
                        }
                        objectCount++;
                        DigestInfo digestInfo = verifyNode.getDigestInfo();
                        if (digestInfo.getContainer().getStatus().getText()
                                .equalsIgnoreCase(MessageManager.getMessage(TEXTS[81]))) {
                            verifiedCount++;
                        } else if (digestInfo.getContainer().getStatus().getText()
                                .equalsIgnoreCase(MessageManager.getMessage(TEXTS[68]))) {
                            failedCount++;
                            failedSignatures.add(objName + digestInfo.getContainer().getMessage().getText());
                        } else {
                            unverifiedCount++;
                            unverifiedObjects.add(objName + digestInfo.getContainer().getMessage().getText());
                        }
                    }
                }
            }
        }
        // The report is built from fixed TEXTS fragments in four sections: totals and failures,
        // signatures, verification and time stamps. Per-object lists are added only in verbose
        // mode.
        String report = TEXTS[8];
        report += MessageManager.getMessage(TEXTS[74]) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[69]), Integer.toString(objectCount)) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[76]), Integer.toString(failedCount)) + TEXTS[12];
        if (DebugFlags.isVerboseEnabled()) {
            if (failedObjects.size() > 0 || failedSignatures.size() > 0) {
                report += TEXTS[63];
                for (int v = 0; v < failedObjects.size(); v++) {
                    report += TEXTS[67] + failedObjects.get(v) + TEXTS[75];
                }
                for (int v = 0; v < failedSignatures.size(); v++) {
                    report += TEXTS[67] + failedSignatures.get(v) + TEXTS[75];
                }
                for (int v = 0; v < failedStamps.size(); v++) {
                    report += TEXTS[67] + failedStamps.get(v) + TEXTS[75];
                }
                report += TEXTS[73];
            }
        }
        report += MessageManager.getMessage(TEXTS[79]) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[65]), Integer.toString(validCount)) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[78]), Integer.toString(invalidCount)) + TEXTS[12];
        if (DebugFlags.isVerboseEnabled()) {
            if (invalidObjects.size() > 0) {
                report += TEXTS[63];
                for (int v = 0; v < invalidObjects.size(); v++) {
                    report += TEXTS[67] + invalidObjects.get(v) + TEXTS[75];
                }
                report += TEXTS[73];
            }
        }
        report += MessageManager.getMessage(TEXTS[77]) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[60]), Integer.toString(verifiedCount)) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[70]), Integer.toString(unverifiedCount)) + TEXTS[12];
        if (DebugFlags.isVerboseEnabled()) {
            if (unverifiedObjects.size() > 0) {
                report += TEXTS[63];
                for (int v = 0; v < unverifiedObjects.size(); v++) {
                    report += TEXTS[67] + unverifiedObjects.get(v) + TEXTS[75];
                }
                report += TEXTS[73];
            }
        }
        report += MessageManager.getMessage(TEXTS[72]) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[80]), Integer.toString(unstampedCount)) + TEXTS[12];
        report += MessageFormat.format(MessageManager.getMessage(TEXTS[66]), Integer.toString(stampedCount)) + TEXTS[12];
        if (DebugFlags.isVerboseEnabled()) {
            if (stampedObjects.size() > 0) {
                report += TEXTS[63];
                for (int v = 0; v < stampedObjects.size(); v++) {
                    report += TEXTS[67] + stampedObjects.get(v) + TEXTS[75];
                }
                report += TEXTS[73];
            }
        }
        report += TEXTS[10];
        return report;
    }

    /**
     * Posts the summary to the event queue and returns before it runs, so it may be called from
     * worker threads.
     */
    private void scheduleSummary() {
        SwingUtilities.invokeLater(new SummaryRunnable(this));
    }

    /**
     * Sends the view the information for the active task, using the method for its kind. For
     * document signing the flag is false exactly when the block format equals, ignoring case, one
     * of five TEXTS entries.
     */
    private void updateNodeStatus(TaskListTreeNode snode) {
        if (snode.isDocumentSigning()) {
            SignatureBlock block = snode.getSignatureBlock();
            boolean b_ = !(block.getFormat().getValue().equalsIgnoreCase(TEXTS[41])
                    || block.getFormat().getValue().equalsIgnoreCase(TEXTS[42])
                    || block.getFormat().getValue().equalsIgnoreCase(TEXTS[28])
                    || block.getFormat().getValue().equalsIgnoreCase(TEXTS[27])
                    || block.getFormat().getValue().equalsIgnoreCase(TEXTS[39]));
            String em = MessageFormat.format(MessageManager.getMessage(TEXTS[37]), ByteUtils.shortenName(snode.getName()));
            view.showSigningInfo(b_, em, snode.getName());
            return;
        }
        if (snode.isVerification()) {
            boolean cades_b = false;
            boolean smime_b = false;
            boolean data = false;
            SignatureWrapper signature = snode.getSignature();
            // cades_b becomes true for plain PKCS7 whose content type equals TEXTS[26], or for
            // XAdES_BES whose profile equals one of eight TEXTS entries.
            if (signature.getSignatureType().isPKCS7()) {
                if (signature.getSignatureType().equals(SignatureType.PKCS7)
                        && snode.getSignatureFormat().getContentType().getValue().equals(TEXTS[26])) {
                    cades_b = true;
                }
            } else if (signature.getSignatureType().isXAdES()) {
                if (signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
                    cades_b = snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[29])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[35])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[25])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[24])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[33])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[38])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[40])
                            || snode.getSignatureFormat().getProfile().getValue().equals(TEXTS[31]);
                }
            } else if (signature.getSignatureType().isSMIME()) {
                smime_b = true;
            }
            // smime_b is also set for embedded-data signatures whose digest info has an embedded
            // part, not only for S/MIME types.
            if (signature.isDataInside()) {
                if (snode.getDigestInfo().getEmbedded() != null) {
                    smime_b = true;
                }
            }
            // data is true when key validation has a location or the signature is XAdES_A.
            if (snode.getDigestInfo().getKeyInfo().getValidation().getLocation() != null
                    || signature.getSignatureType() == SignatureType.XAdES_A) {
                data = true;
            }
            String em = MessageFormat.format(MessageManager.getMessage(TEXTS[36]), ByteUtils.shortenName(snode.getName()));
            view.showVerificationInfo(cades_b, em, smime_b, data, snode.getName());
            return;
        }
        if (snode.isParallelSigning()) {
            // The flag is false only when the inline content value equals TEXTS[42], the same
            // entry used in the document signing check.
            boolean b_ = snode.getParallelSigning().getContent().getInline().getValue().equalsIgnoreCase(TEXTS[42]) ? false : true;
            String em = MessageFormat.format(MessageManager.getMessage(TEXTS[37]), ByteUtils.shortenName(snode.getName()));
            view.showSigningInfo(b_, em, snode.getName());
            return;
        }
        if (snode.isExtendedSigning()) {
            boolean b_ = snode.getExtendedSigning().getContainer().getSignature().getFormat().getValue()
                    .equalsIgnoreCase(TEXTS[41]) ? false : true;
            String em = MessageFormat.format(MessageManager.getMessage(TEXTS[23]), ByteUtils.shortenName(snode.getName()));
            view.showSigningInfo(b_, em, snode.getName());
            return;
        }
        // Time-stamp collections always pass false and fixed TEXTS strings rather than the node
        // name.
        if (snode.isTimeStampCollection()) {
            String em = MessageFormat.format(MessageManager.getMessage(TEXTS[37]), TEXTS[34]);
            view.showSigningInfo(false, em, TEXTS[30]);
            return;
        }
        // Any other kind gets a generic object info line.
        String em = MessageFormat.format(MessageManager.getMessage(TEXTS[32]), ByteUtils.shortenName(snode.getName()));
        view.showObjectInfo(em, snode.getName());
    }

    /**
     * Terminates because every node returned by findNextNode is marked processed before the next
     * search. The cancellation status written depends on the kind; the time-stamp branches write
     * into currentNode rather than the found node.
     */
    private void cancelRemaining() {
        TaskListTreeNode node;
        do {
            node = findNextNode();
            if (node != null) {
                if (node.isDocumentSigning() || node.isParallelSigning() || node.isExtendedSigning()) {
                    NodeResult result = node.getResult();
                    MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[46]), 2);
                    TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[46]), 2);
                    ContainerElement ce = new ContainerElement();
                    ce.setStatus(bm);
                    ce.setMessage(tm);
                    result.setContainer(ce);
                } else if (node.isTimeStamping()) {
                    ObjectInfo objectInfo = currentNode.getTimeStampResult();
                    MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[85]), 2);
                    TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[86]), 2029);
                    ReportItem ri = new ReportItem();
                    ri.setStatus(bm);
                    ri.setMessage(tm);
                    objectInfo.setReport(ri);
                } else if (currentNode.isTimeStampCollection()) {
                    ReferenceGroup referenceGroup = currentNode.getReferenceGroup();
                    MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[82]), 3);
                    ArrayList<ReferenceItem> referenceInfoList = referenceGroup.getItems();
                    for (int i = 0; i < referenceInfoList.size(); i++) {
                        referenceInfoList.get(i).setStatus(bm);
                    }
                    referenceGroup.setStatus(bm);
                    referenceGroup.setMessage(new TextElement(MessageManager.getMessage(TEXTS[82]), 3));
                } else {
                    MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[68]), 4);
                    TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[68]), 4);
                    ReportElement re = new ReportElement();
                    re.setStatus(bm);
                    re.setMessage(tm);
                    node.getDigestInfo().setReport(re);
                }
                node.setProcessed(true);
            }
        } while (node != null);
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Locks the view's actions before the ProcessThread starts on currentNode, so the user cannot
     * start a second task meanwhile.
     */
    public void startWorker() {
        view.lockActions();
        worker = new ProcessThread(this, currentNode);
        worker.start();
    }

    /**
     * Stops the panel and cleans up, then either closes (after the summary, except in debug mode)
     * when finished is set, or advances. A remaining task is handled by a ReloadThread in
     * continuous process-all mode and by a RefreshThread otherwise; with none left the summary is
     * scheduled.
     */
    public void continueProcessing() {
        if (progressPanel != null) {
            progressPanel.stop();
        }
        ByteUtils.cleanup();
        if (finished) {
            if (!DebugFlags.isDebugEnabled()) {
                showSummary();
            }
            view.setVisible(false);
            view.dispose();
            return;
        }
        TaskListTreeNode node = findNextNode();
        if (node != null) {
            if (view.isProcessAll()) {
                view.lockActions();
            } else {
                view.refresh();
            }
            // In verbose mode before the first pass completes, an additional RefreshThread is
            // started here as well as the one below.
            if (DebugFlags.isVerboseEnabled()) {
                if (!finalized) {
                    new RefreshThread(this).start();
                }
            }
            if (view.isContinuous() == true && view.isProcessAll() == true) {
                view.lockActions();
                reloadWorker = new ReloadThread(this);
                reloadWorker.start();
                return;
            }
            new RefreshThread(this).start();
            return;
        }
        scheduleSummary();
    }

    /**
     * Builds the status text from TEXTS fragments, with the colour fragment chosen by success, the
     * localized kind title, the status text and, when non-empty, the message. The final else
     * covers extended signing and any kind not matched earlier.
     */
    public void showResult(TaskListTreeNode node, boolean success) {
        String color4;
        if (!success) {
            color4 = TEXTS[4];
        } else {
            color4 = TEXTS[0];
        }
        String createdata = TEXTS[8];
        if (node.isDocumentSigning()) {
            ContainerElement md = node.getDocument().getContainer();
            createdata += MessageManager.getMessage(TEXTS[7]) + TEXTS[16];
            createdata += TEXTS[1] + color4 + TEXTS[5] + node.getDocument().getContainer().getStatus().getText() + TEXTS[11];
            if (md.getMessage() != null && md.getMessage().getText() != null && md.getMessage().getText().length() > 0) {
                createdata += TEXTS[12] + MessageManager.getMessage(TEXTS[3]) + TEXTS[16] + md.getMessage().getText();
            }
        } else if (node.isVerification()) {
            createdata += MessageManager.getMessage(TEXTS[14]) + TEXTS[16];
            createdata += TEXTS[1] + color4 + TEXTS[5] + node.getDigestInfo().getContainer().getStatus().getText() + TEXTS[11];
            if (node.getDigestInfo().getContainer().getMessage() != null) {
                String desc = node.getDigestInfo().getContainer().getMessage().getText();
                if (desc != null && desc.length() > 0) {
                    createdata += TEXTS[12] + MessageManager.getMessage(TEXTS[3]) + TEXTS[16]
                            + node.getDigestInfo().getContainer().getMessage().getText();
                }
            }
        } else if (node.isParallelSigning()) {
            ContainerElement md = node.getParallelSigning().getContainer();
            createdata += MessageManager.getMessage(TEXTS[9]) + TEXTS[16];
            createdata += TEXTS[1] + color4 + TEXTS[5] + md.getStatus().getText() + TEXTS[11];
            if (md.getMessage() != null && md.getMessage().getText() != null && md.getMessage().getText().length() > 0) {
                createdata += TEXTS[12] + MessageManager.getMessage(TEXTS[3]) + TEXTS[16] + md.getMessage().getText();
            }
        } else if (node.isTimeStampCollection()) {
            // Only references whose status code parses to a non-zero number are listed, with
            // document path, archive path and status text, e.g. codes 0 and 3 list just the
            // second. Parse failures are printed and skipped, and TEXTS[6] is added when nothing
            // was listed.
            ArrayList<ReferenceItem> references = node.getReferenceGroup().getItems();
            int modCount = 0;
            for (int i = 0; i < references.size(); i++) {
                ReferenceItem ref = references.get(i);
                MessageElement em = ref.getStatus();
                try {
                    int source = Integer.parseInt(em.getCode());
                    if (source == 0) {
                        continue;
                    }
                    modCount = 1;
                    createdata += TEXTS[13];
                    createdata += TEXTS[12];
                    createdata += ref.getDocument().getLocation().getUri().getPath();
                    createdata += TEXTS[12];
                    createdata += ref.getArchive().getLocation().getUri().getPath();
                    createdata += TEXTS[12];
                    createdata += TEXTS[2] + em.getText() + TEXTS[12];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (modCount == 0) {
                createdata += TEXTS[6];
            }
        } else {
            ContainerElement md = node.getExtendedSigning().getContainer();
            createdata += MessageManager.getMessage(TEXTS[15]) + TEXTS[16];
            createdata += TEXTS[1] + color4 + TEXTS[5] + md.getStatus().getText() + TEXTS[11];
            if (md.getMessage() != null) {
                String desc = md.getMessage().getText();
                if (desc != null && desc.length() > 0) {
                    createdata += TEXTS[12] + MessageManager.getMessage(TEXTS[3]) + TEXTS[16] + md.getMessage().getText();
                }
            }
        }
        view.setStatusText(createdata + TEXTS[10]);
    }

    /**
     * Debug mode and non-verbose mode simply fail the current task and continue. Verbose
     * continuous process-all fails every remaining task, which ends because markCurrentFailed
     * marks each one processed; otherwise only the current task fails and processing resumes
     * through a RefreshThread.
     */
    public void cancelCurrent() {
        if (DebugFlags.isDebugEnabled()) {
            markCurrentFailed();
            continueProcessing();
            return;
        }
        if (!DebugFlags.isVerboseEnabled()) {
            markCurrentFailed();
            continueProcessing();
            return;
        }
        if (view.isProcessAll() && view.isContinuous()) {
            markCurrentFailed();
            if (progressPanel != null) {
                progressPanel.stop();
            }
            ByteUtils.cleanup();
            currentNode = findNextNode();
            while (currentNode != null) {
                markCurrentFailed();
                currentNode = findNextNode();
            }
            if (currentNode != null) {
                return;
            }
            ByteUtils.cleanup();
            if (finished) {
                showSummary();
                view.setVisible(false);
                view.dispose();
                return;
            }
            scheduleSummary();
            return;
        }
        markCurrentFailed();
        if (progressPanel != null) {
            progressPanel.stop();
        }
        ByteUtils.cleanup();
        if (finished) {
            showSummary();
            view.setVisible(false);
            view.dispose();
            return;
        }
        TaskListTreeNode node = findNextNode();
        if (node == null) {
            scheduleSummary();
            return;
        }
        if (view.isProcessAll()) {
            view.lockActions();
        } else {
            view.refresh();
        }
        new RefreshThread(this).start();
    }

    /**
     * Requires a non-null currentNode. Writes a cancellation status suited to the kind (message
     * codes 2028 or 2029, or level 3 for collections), then shows the result, adds the failure
     * label and marks the task processed.
     */
    private void markCurrentFailed() {
        if (currentNode.isDocumentSigning() || currentNode.isParallelSigning() || currentNode.isExtendedSigning()) {
            NodeResult result = currentNode.getResult();
            MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[46]), 2);
            TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[84]), 2028);
            ContainerElement ce = new ContainerElement();
            ce.setStatus(bm);
            ce.setMessage(tm);
            result.setContainer(ce);
            showResult(currentNode, false);
            markFailed(currentNode);
            currentNode.setProcessed(true);
            return;
        }
        if (currentNode.isTimeStamping()) {
            ObjectInfo objectInfo = currentNode.getTimeStampResult();
            MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[85]), 2);
            TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[86]), 2029);
            ReportItem ri = new ReportItem();
            ri.setStatus(bm);
            ri.setMessage(tm);
            objectInfo.setReport(ri);
            showResult(currentNode, false);
            markFailed(currentNode);
            currentNode.setProcessed(true);
            return;
        }
        if (currentNode.isTimeStampCollection()) {
            ReferenceGroup referenceGroup = currentNode.getReferenceGroup();
            MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[82]), 3);
            ArrayList<ReferenceItem> referenceInfoList = referenceGroup.getItems();
            for (int i = 0; i < referenceInfoList.size(); i++) {
                referenceInfoList.get(i).setStatus(bm);
            }
            referenceGroup.setStatus(bm);
            referenceGroup.setMessage(new TextElement(MessageManager.getMessage(TEXTS[82]), 3));
            showResult(currentNode, false);
            markFailed(currentNode);
            currentNode.setProcessed(true);
            return;
        }
        DigestInfo digestInfo = currentNode.getDigestInfo();
        MessageElement bm = new MessageElement(MessageManager.getMessage(TEXTS[68]), 4);
        TextElement tm = new TextElement(MessageManager.getMessage(TEXTS[86]), 2029);
        ReportElement re = new ReportElement();
        re.setStatus(bm);
        re.setMessage(tm);
        digestInfo.setReport(re);
        showResult(currentNode, false);
        markFailed(currentNode);
        currentNode.setProcessed(true);
    }

    /**
     * Handles tasks itself only in continuous process-all mode; otherwise it returns control to
     * continueProcessing once. Verification signatures are resolved first, and a failure is
     * recorded and skipped; because the node is then processed, the next loop finds another task.
     */
    public void processAll() {
        TaskListTreeNode node;
        do {
            node = findNextNode();
            view.setControlsEnabled(false);
            if (node != null) {
                if (view.isContinuous() && view.isProcessAll()) {
                    if (interrupted) {
                        return;
                    }
                    if (node.isVerification()) {
                        try {
                            node.setSignature(resolveSignatureOrFail(node));
                        } catch (LibraryException e) {
                            reportError(node.getDigestInfo(), e.getMessage(), e.getErrorCode());
                            markFailed(node);
                            node.setProcessed(true);
                            continue;
                        }
                    }
                    Object lab = node.getUserObject();
                    TaskListTreeNode current = node;
                    TreePath treep = new TreePath(current.getPath());
                    try {
                        // The path is shown synchronously before work starts, while status and
                        // label updates after the work are queued with invokeLater and may run
                        // later.
                        SwingUtilities.invokeAndWait(new ShowPathRunnable(this, treep, lab, current));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SwingUtilities.invokeLater(new ClearRunnable(this));
                    showPaths(node);
                    view.setControlsEnabled(false);
                    boolean ok = signNodeWith(signingAdapter, node);
                    view.setControlsEnabled(true);
                    if (closed) {
                        return;
                    }
                    SwingUtilities.invokeLater(new UpdateStatusRunnable(this, node, ok));
                    JLabel userLabel = (JLabel) node.getUserObject();
                    if (ok) {
                        SwingUtilities.invokeLater(new ClearLabelRunnable(this, userLabel));
                    } else {
                        JLabel errorLabel;
                        if (node.isDocumentSigning() || node.isParallelSigning() || node.isExtendedSigning()) {
                            errorLabel = new JLabel(node.getResult().getContainer().getMessage().getText());
                        } else {
                            errorLabel = new JLabel(node.getDigestInfo().getContainer().getMessage().getText());
                        }
                        SwingUtilities.invokeLater(new ShowLabelRunnable(this, userLabel, errorLabel, node));
                    }
                    SwingUtilities.invokeLater(new ResetRunnable(this));
                    continue;
                }
                view.setControlsEnabled(true);
                continueProcessing();
                return;
            }
        } while (node != null);
        // Reached only when no task remains in continuous mode; clearing reloadWorker lets abort
        // close the window directly afterwards.
        view.setControlsEnabled(true);
        scheduleSummary();
        reloadWorker = null;
    }

    /**
     * Opens a modal dialog describing the time-stamping certificate.
     */
    public void showTimeStampingCertificate() {
        new CertificateDialog(view, true, CertificateDescriber.describe(timeStampCertInfo)).setVisible(true);
    }

    /**
     * Opens a modal dialog describing the signing certificate.
     */
    public void showSigningCertificate() {
        new CertificateDialog(view, true, CertificateDescriber.describe(signingCertInfo)).setVisible(true);
    }

    /**
     * Mode 2 of KeySelectionDialog is used for time-stamping keys here, 1 for signing keys and 0
     * for both in selectKeys. The chosen key replaces the current one even when null, and the
     * action is enabled only for a key with known qualification.
     */
    public void selectTimeStampingKey() {
        CertificateStore store = new CertificateStore(settings, request, this);
        KeySelectionDialog provideTSA = null;
        if (settings.getTimeStamping() != null) {
            if (settings.getTimeStamping().getTimeStampingCertificate() != null) {
                provideTSA = new KeySelectionDialog(view, true, 2, store, null);
            }
        }
        provideTSA.setVisible(true);
        provideTSA.dispose();
        timeStampCertInfo = provideTSA.getTimeStampingKey();
        if (timeStampCertInfo == null) {
            return;
        }
        if (timeStampCertInfo.getQualified() == null) {
            return;
        }
        view.setActionEnabled(true);
        view.setTimeStampingKey(timeStampCertInfo);
    }

    /**
     * Same flow as selectTimeStampingKey with mode 1; a key of known qualification also updates
     * the qualified label.
     */
    public void selectSigningKey() {
        CertificateStore store = new CertificateStore(settings, request, this);
        KeySelectionDialog regularSign = null;
        if (settings.getSigning() != null) {
            if (settings.getSigning().getSigningCertificate() != null) {
                regularSign = new KeySelectionDialog(view, true, 1, store, null);
            }
        }
        regularSign.setVisible(true);
        regularSign.dispose();
        signingCertInfo = regularSign.getSigningKey();
        if (signingCertInfo == null) {
            return;
        }
        if (signingCertInfo.getQualified() == null) {
            return;
        }
        view.setActionEnabled(true);
        view.setSigningKey(signingCertInfo);
        if (signingCertInfo.getQualified()) {
            view.setInfo(qualifiedLabel, 0);
        } else {
            view.setInfo(unqualifiedLabel, 0);
        }
    }

    /**
     * The dialog mode follows the configured certificates: both give 0, signing only gives 1,
     * time-stamping only gives 2. Both keys are overwritten with the dialog results, and the
     * action stays enabled only when the signing key has a known qualification.
     */
    public void selectKeys() {
        CertificateStore store = new CertificateStore(settings, request, this);
        KeySelectionDialog regularSign = null;
        if (settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null
                && settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null) {
            regularSign = new KeySelectionDialog(view, true, 0, store, null);
        } else if (settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null) {
            regularSign = new KeySelectionDialog(view, true, 1, store, null);
        } else if (settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null) {
            regularSign = new KeySelectionDialog(view, true, 2, store, null);
        }
        regularSign.setVisible(true);
        regularSign.dispose();
        if (regularSign.getSigningKey() == null) {
            if (regularSign.getTimeStampingKey() == null) {
                view.setActionEnabled(false);
            }
        }
        signingCertInfo = regularSign.getSigningKey();
        timeStampCertInfo = regularSign.getTimeStampingKey();
        if (signingCertInfo != null && signingCertInfo.getQualified() != null) {
            view.setSigningKey(signingCertInfo);
            view.setTimeStampingKey(timeStampCertInfo);
            view.setActionEnabled(true);
            if (signingCertInfo.getQualified()) {
                view.setInfo(qualifiedLabel, 0);
            } else {
                view.setInfo(unqualifiedLabel, 0);
            }
            return;
        }
        view.setActionEnabled(false);
    }

    /**
     * Marks the node's label failed and appends a child label carrying the error text and icon, so
     * each call adds one more child under the node.
     */
    public void markFailed(TaskListTreeNode node) {
        Utils.markFailed((JLabel) node.getUserObject());
        JLabel lab;
        if (node.isDocumentSigning() || node.isParallelSigning() || node.isExtendedSigning()) {
            NodeResult r = node.getResult();
            lab = new JLabel(r.getContainer().getMessage().getText());
        } else if (node.isTimeStamping()) {
            lab = new JLabel(node.getTimeStampResult().getContainer().getMessage().getText());
        } else if (node.isTimeStampCollection()) {
            lab = new JLabel(node.getReferenceGroup().getName().getValue());
        } else {
            lab = new JLabel(node.getDigestInfo().getContainer().getMessage().getText());
        }
        lab.setIcon(new ImageIcon(ImageLoader.getImage(TEXTS[87])));
        Utils.markActive(lab);
        Utils.markFailed(lab);
        node.add(new TaskListTreeNode(lab));
    }

    /**
     * After confirmation, with no worker thread running, the remaining tasks are cancelled and the
     * window closed at once. Otherwise only closed is set, and the running signNodeWith cancels
     * and closes after its current task.
     */
    public void abort() {
        ConfirmDialog abortDialog = new ConfirmDialog(view, true
                , MessageManager.getMessage(TEXTS[90])
                , MessageManager.getMessage(TEXTS[88])
                , MessageManager.getMessage(TEXTS[91]), MessageManager.getMessage(TEXTS[89]), true);
        abortDialog.setVisible(true);
        abortDialog.dispose();
        if (abortDialog.isConfirmed()) {
            if (worker == null && reloadWorker == null) {
                cancelRemaining();
                if (progressPanel != null) {
                    progressPanel.stop();
                }
                view.setVisible(false);
                view.dispose();
            }
            closed = true;
        }
    }

    /**
     * Uses the signature already set on the node by runNextTask. Detached signatures need a data
     * reference location, or the method fails with TEXTS[57]. Embedded data comes from exported
     * S/MIME data, a PAdES element extracted to a temp file (which becomes the context), or the
     * signed data with ELS converted to XML. For XAdES over local data, a matching PDF signature
     * covering the whole document supplies the signed data.
     */
    private void loadContext(TaskListTreeNode node) {
        TransportResource signatureDataSource = null;
        URI uri = null;
        try {
            URI contextUri = ByteUtils.toUri(node.getSignatureMethod().getContent().getLocation().getUri());
            TransportResource dataSource = new TransportResource(contextUri);
            node.setData(dataSource);
            SignatureWrapper signature = node.getSignature();
            if (!signature.isDataInside()) {
                DataReference ref = node.getDigestInfo().getData();
                if (ref != null) {
                    uri = ByteUtils.toUri(node.getDigestInfo().getData().getLocation().getUri());
                    signatureDataSource = new TransportResource(uri);
                    node.setSignedData(signatureDataSource);
                }
                if (signatureDataSource == null) {
                    throw new Exception(TEXTS[57]);
                }
                progressPanel.setFileName(ByteUtils.getFileName(uri));
            } else {
                if (signature.getSignatureType().equals(SignatureType.SMIME)
                        || signature.getSignatureType().equals(SignatureType.SMIME_T)) {
                    signatureDataSource = new TransportResource(signature.getExportedData());
                } else if (signature.isPAdES()) {
                    XmlTransformer transformer = new XmlTransformer(contextUri);
                    File newFile = ByteUtils.createTempFile();
                    DataWriter.writeToFile(newFile, transformer.extract(signature.getSignatureElement()));
                    signatureDataSource = new TransportResource(newFile.toURI());
                    contextUri = newFile.toURI();
                } else if (!DebugFlags.isDebugEnabled()) {
                    signatureDataSource = SignatureHelper.getSignedData(signature);
                    if (signature.isELS()) {
                        ElsDocument doc = ElsDocument.fromAsn(
                                (ASNSigElsSave) ASN1Util.decode(ASNSigElsSave.getTemplate(), signatureDataSource.getBytes()));
                        signatureDataSource = new TransportResource(doc.toXml("", TEXTS[17]));
                    }
                    if (signature.isXAdES() && !dataSource.isRemote()) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        boolean extracted = SignatureExtractor.extract(new ByteArrayInputStream(dataSource.getBytes()), bos);
                        SignatureItem[] pdfsigs = SignatureHelper.getPdfSignatures(bos.toByteArray(), extracted);
                        for (int k = 0; k < pdfsigs.length; k++) {
                            if (pdfsigs[k].getId().equals(node.getDigestInfo().getId().toASCIIString())
                                    && SignatureHelper.coversWholeDocument(pdfsigs[k])) {
                                byte[] docRaw = SignatureDecoder.decode(pdfsigs[k], null);
                                if (docRaw != null) {
                                    signatureDataSource = new TransportResource(docRaw);
                                    node.setSignedData(signatureDataSource);
                                }
                                break;
                            }
                        }
                    }
                }
                // In debug mode the context itself is loaded and its full path shown, replacing
                // any signed data chosen above.
                if (!DebugFlags.isDebugEnabled()) {
                    progressPanel.setFileName(ByteUtils.getFileName(contextUri));
                } else {
                    progressPanel.setFileName(contextUri.getPath());
                    signatureDataSource = dataSource;
                }
            }
        } catch (FileNotFoundException e) {
            reportError(node.getDigestInfo(), TEXTS[58] + e.getMessage(), 2999);
            markFailed(node);
            node.setProcessed(true);
            return;
        } catch (Exception e) {
            reportError(node.getDigestInfo(), e.getMessage(), 2999);
            markFailed(node);
            node.setProcessed(true);
            return;
        }
        progressPanel.load(signatureDataSource, view.getProgressStep());
    }

    /**
     * Reads the source signature, or the source data when there is no signature, from inline
     * base64 or its location, and keeps the first parsed signature. An embedded signature given as
     * source signature supplies its content directly; otherwise source data is required, and a
     * detached signature without it fails with code 2030. All errors are recorded on the node and
     * give false.
     */
    private boolean loadSource(TaskListTreeNode node, ArchiveInfo aprod) {
        TransportResource signedData;
        try {
            SourceDescriptor srcDescriptor = aprod.getSource();
            Object ref;
            if (srcDescriptor.getSignature() != null) {
                ref = aprod.getSource().getSignature();
            } else {
                ref = aprod.getSource().getData();
            }
            byte[] rawData;
            if (((ContentReference) ref).getLocation() == null) {
                rawData = new PublicProvider().b64ToBin(((ContentReference) ref).getInline().getValue());
            } else {
                rawData = DataReader.readData(ByteUtils.toUri(((ContentReference) ref).getLocation().getUri()));
            }
            SignatureWrapper signature = SignatureHelper.getSignature(rawData, null, false)[0];
            node.setData(new TransportResource(rawData));
            node.setSignature(signature);
            if (signature.isDataInside() && aprod.getSource().getSignature() != null) {
                signedData = new TransportResource(SignatureHelper.getSignedContent(signature));
            } else {
                SourceDataElement sourceData = aprod.getSource().getData();
                if (!signature.isDataInside() && sourceData == null) {
                    throw new LibraryException(MessageManager.getMessage(TEXTS[83]), 2030);
                }
                ContentReference content = sourceData.getContent();
                if (content.getLocation() == null) {
                    signedData = new TransportResource(new PublicProvider().b64ToBin(content.getInline().getValue()));
                } else {
                    signedData = new TransportResource(ByteUtils.toUri(content.getLocation().getUri()));
                }
                node.setSignedData(signedData);
            }
        } catch (LibraryException e) {
            reportError(node.getResult(), e.getMessage(), e.getErrorCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (ProviderException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (SignatureCodeException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (TransportException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (UtilsCodedException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (XmlCodedException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (Exception e) {
            reportError(node.getResult(), e.getMessage(), 2999);
            markFailed(node);
            node.setProcessed(true);
            return false;
        }
        progressPanel.load(signedData, view.getProgressStep());
        return true;
    }

    /**
     * Compares each signature value id to id with equals and descends into child signatures; null
     * is returned when the search finds no match.
     */
    private SignatureWrapper findSignatureById(SignatureWrapper[] signs, String id) {
        for (int i = 0; i < signs.length; i++) {
            SignatureWrapper sig = signs[i];
            if (sig.getSignatureValueId().equals(id)) {
                return sig;
            }
            if (sig.getChilds() != null) {
                return findSignatureById(sig.getChilds(), id);
            }
        }
        return null;
    }

    /**
     * The signature id comes from the inline element id or the URI fragment, e.g. a location
     * ending in "#S1" gives "S1". The matched signature's root supplies the data shown: embedded
     * content, an explicit data reference, or a file whose URI is the container's parent URI
     * joined with the root's data file name. Without any data reference, a message is shown
     * instead.
     */
    private boolean loadSource(TaskListTreeNode node, DocumentInfo doc) {
        try {
            URI uri = null;
            byte[] rawData = null;
            String signId;
            SignatureWrapper[] signatures;
            if (doc.getContent().getLocation() == null) {
                rawData = new PublicProvider().b64ToBin(doc.getContent().getInline().getValue());
                signId = doc.getContent().getInline().getId();
                signatures = SignatureHelper.getSignature(rawData);
            } else {
                uri = ByteUtils.toUri(doc.getContent().getLocation().getUri());
                signId = uri.getFragment();
                // Remote containers are read into memory and become the node's data; local ones
                // are passed by URI.
                if (!ByteUtils.isLocal(uri)) {
                    rawData = DataReader.readData(uri);
                }
                signatures = SignatureHelper.getSignature(uri, false);
            }
            if (uri != null && ByteUtils.isLocal(uri)) {
                node.setData(new TransportResource(uri));
            } else {
                node.setData(new TransportResource(rawData));
            }
            SignatureWrapper signature = findSignatureById(signatures, signId);
            if (signature == null) {
                String msg = MessageFormat.format(MessageManager.getMessage(TEXTS[22]), signId);
                throw new LibraryException(msg, 2031);
            }
            SignatureWrapper rootSignature = signature;
            while (rootSignature.getParent() != null) {
                rootSignature = rootSignature.getParent();
            }
            if (rootSignature.isDataInside()) {
                TransportResource content = SignatureHelper.getSignedData(rootSignature);
                summaryPanel.showData(content, view.getProgressStep(), view, rootSignature.getDataHash());
            } else {
                if (doc.getContent().getLocation() != null) {
                    if (doc.getData() != null) {
                        if (doc.getData().getLocation() != null) {
                            summaryPanel.showData(new TransportResource(doc.getData().getLocation().getUri()),
                                    view.getProgressStep(), view, rootSignature.getDataHash());
                        } else {
                            byte[] docData = new PublicProvider().b64ToBin(doc.getData().getInline().getValue());
                            summaryPanel.showData(new TransportResource(docData), view.getProgressStep(), view,
                                    rootSignature.getDataHash());
                        }
                    } else {
                        String dataFileURI = doc.getContent().getLocation().getUri().toASCIIString();
                        String dataExternalFileName = ByteUtils.getParentUri(dataFileURI)
                                + rootSignature.getDataFileName();
                        summaryPanel.showData(new TransportResource(new URI(dataExternalFileName)), view.getProgressStep(),
                                view, rootSignature.getDataHash());
                    }
                } else {
                    DataReference dataReference = doc.getData();
                    if (dataReference == null) {
                        summaryPanel.showMessage(MessageManager.getMessage(TEXTS[21]), view);
                    } else if (dataReference.getLocation() != null) {
                        summaryPanel.showData(new TransportResource(doc.getData().getLocation().getUri()),
                                view.getProgressStep(), view, rootSignature.getDataHash());
                    } else {
                        byte[] docData = new PublicProvider().b64ToBin(doc.getData().getInline().getValue());
                        summaryPanel.showData(new TransportResource(docData), view.getProgressStep(), view,
                                rootSignature.getDataHash());
                    }
                }
                // Only the detached path enables the action and close controls here.
                view.setActionEnabled(true);
                view.setCloseEnabled(true);
            }
            summaryPanel.showSignature(rootSignature);
            summaryPanel.showSignatureValue(signature.getSignatureValue());
            view.setDetailsAvailable(true);
            return true;
        } catch (LibraryException e) {
            reportError(node.getResult(), e.getMessage(), e.getErrorCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (ProviderException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (SignatureCodeException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (TransportException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (UtilsCodedException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (XmlCodedException e) {
            reportError(node.getResult(), e.getMessage(), e.getCode());
            markFailed(node);
            node.setProcessed(true);
            return false;
        } catch (Exception e) {
            reportError(node.getResult(), e.getMessage(), 2999);
            markFailed(node);
            node.setProcessed(true);
            return false;
        }
    }

    /**
     * Inline manifests are only loaded into the progress panel, without setting node data. Located
     * ones fail with code 2020 when the file is missing and the path is not virtual; otherwise
     * they are loaded and stored as node data.
     */
    public boolean loadSource(TaskListTreeNode node, ManifestInfo manifest) {
        UriValue ctxref = manifest.getContent().getLocation();
        if (ctxref == null) {
            byte[] rawData;
            try {
                rawData = new PublicProvider().b64ToBin(manifest.getContent().getInline().getValue());
            } catch (ProviderException e) {
                reportError(manifest, e.getMessage(), e.getCode());
                markFailed(node);
                node.setProcessed(true);
                return false;
            }
            progressPanel.load(rawData, view.getProgressStep());
            return true;
        }
        try {
            URI uri = ByteUtils.toUri(manifest.getContent().getLocation().getUri());
            TransportResource dataSource = new TransportResource(uri);
            if (!dataSource.exists()) {
                if (!ByteUtils.isVirtualPath(uri.getPath())) {
                    String em = MessageFormat.format(MessageManager.getMessage(TEXTS[18]), uri.getPath());
                    reportError(manifest, em, 2020);
                    markFailed(node);
                    node.setProcessed(true);
                    return false;
                }
            }
            progressPanel.load(dataSource, view.getProgressStep());
            node.setData(dataSource);
            return true;
        } catch (URISyntaxException e) {
            reportError(manifest, e.getMessage(), 2999);
            markFailed(node);
            node.setProcessed(true);
            return false;
        }
    }

    /**
     * Creates one entry per reference item from its archive, document and mode URIs; an item with
     * a bad URI is printed and skipped. Always returns true, since detailsPanel was created for
     * collection nodes by createPanels.
     */
    public boolean collectDocumentEntries(TaskListTreeNode node) {
        ArrayList<ReferenceItem> referenceInfoList = node.getReferenceGroup().getItems();
        ArrayList<TimeStampEntry> entries = new ArrayList<TimeStampEntry>();
        for (int i = 0; i < referenceInfoList.size(); i++) {
            ReferenceItem ri = referenceInfoList.get(i);
            try {
                URI arfuri = ri.getArchive().getLocation().getUri();
                URI docuri = ri.getDocument().getLocation().getUri();
                URI modeuri = ri.getMode().getReference().getUri();
                entries.add(new TimeStampEntry(arfuri, docuri, modeuri));
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
        }
        detailsPanel.setEntries(entries);
        view.setDetailsAvailable(true);
        return true;
    }

    /**
     * Acts only when the wrapper has no subject yet and the key info carries a certificate. The
     * certificate is read inline or from its location, decoded from DER, and its subject is
     * stored; a null decode result throws with TEXTS[43].
     */
    public void loadCertificateSubject(DigestInfo certificateInfo, SignatureWrapper signatureWrapper)
            throws ProviderException, TransportException, URISyntaxException, InvalidBERException {
        if (signatureWrapper.getCertificateSubject() == null
                && certificateInfo.getKeyInfo().getCertificate() != null) {
            UriValue ctxref = certificateInfo.getKeyInfo().getCertificate().getLocation();
            byte[] rawData;
            if (ctxref == null) {
                rawData = publicProvider.b64ToBin(certificateInfo.getKeyInfo().getCertificate().getInline().getValue());
            } else {
                rawData = DataReader.readData(certificateInfo.getKeyInfo().getCertificate().getLocation().getUri());
            }
            Certificate certificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), rawData);
            if (certificate == null) {
                throw new InvalidBERException(MessageManager.getMessage(TEXTS[43]));
            }
            signatureWrapper.setCertificateSubject(certificate.getInfo().getSubject().c());
        }
    }

    /**
     * Extended signing shows a summary panel that contains a new progress panel; collections show
     * only a details panel. All other kinds get a progress panel with a ResultListener tied to
     * this processor.
     */
    private void createPanels(TaskListTreeNode node) {
        if (node.isExtendedSigning()) {
            progressPanel = new ProgressPanel(true, true, view);
            summaryPanel = new SummaryPanel(view);
            summaryPanel.setProgressPanel(progressPanel);
            view.setContentPanel(summaryPanel);
            return;
        }
        if (node.isTimeStampCollection()) {
            detailsPanel = new DetailsPanel(view);
            view.setContentPanel(detailsPanel);
            return;
        }
        progressPanel = new ProgressPanel(true, true, view);
        progressPanel.setResultListener(new ResultListener(this));
        view.setContentPanel(progressPanel);
    }

    /**
     * Ignores a repeated progress step and treats step 0 as a status message only. Example: with
     * lastProgress 3, a call with 3 does nothing and a call with 4 loads the data at step 4.
     */
    public void setResult(String filename, TransportResource dataSource, int i) {
        if (i == lastProgress) {
            return;
        }
        lastProgress = i;
        if (i == 0) {
            progressPanel.setStatusText(pl.com.galmelix.crypto.library.gui.texts.MessageManager.getMessage(TEXTS[96]));
            return;
        }
        progressPanel.load(dataSource, i);
    }

    /**
     * Non-document tasks show their signature instead of paths, and inline documents show an empty
     * source path. A document without an output location shows TEXTS[54] as both output path and
     * object name; a failure while building paths shows TEXTS[55] as the source path.
     */
    public void showPaths(TaskListTreeNode node) {
        if (!node.isDocumentSigning()) {
            view.showSignature(node.getSignature());
            return;
        }
        DocumentContent content = node.getDocument().getContent();
        if (content.getInline() != null) {
            view.setSourcePath("");
            return;
        }
        try {
            content = node.getDocument().getContent();
            String s = ByteUtils.toDisplayPath(content.getLocation().getUri());
            if (s.startsWith("")) {
                s = s.substring(1, s.length());
            }
            view.setSourcePath(s);
            UriValue sref = node.getDocument().getOutput().getLocation();
            if (sref == null) {
                s = TEXTS[54];
                view.setOutputPath(s);
                view.setObjectName(s);
                return;
            }
            s = ByteUtils.toDisplayPath(node.getDocument().getOutput().getLocation().getUri());
            if (s.startsWith("")) {
                s = s.substring(1, s.length());
            }
            view.setOutputPath(s);
            view.setObjectName(s);
        } catch (Exception e2) {
            e2.printStackTrace();
            view.setSourcePath(TEXTS[55]);
        }
    }

    /**
     * The summary dialog is modal, so this call blocks until it closes unless the settings hide
     * it.
     */
    public void showSummary() {
        if (settings.isHideFinalSummaryWindow()) {
            return;
        }
        String summary = buildReport();
        SummaryDialog dialog = new SummaryDialog(view, true);
        dialog.getReportArea().setText(summary);
        dialog.setVisible(true);
    }

    /**
     * Does nothing; no state is refreshed here.
     */
    public void update() {}

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * These static accessors let other classes in the package read currentNode, set finished, and
     * call private methods without widening their access; accessSetFinished returns the value it
     * stored.
     */
    static TaskListTreeNode accessCurrentNode(SignatureProcessor processor) {
        return processor.currentNode;
    }

    static boolean accessSetFinished(SignatureProcessor processor, boolean finished) {
        processor.finished = finished;
        return finished;
    }

    static void accessUpdateNodeStatus(SignatureProcessor processor, TaskListTreeNode node) {
        processor.updateNodeStatus(node);
    }

    static boolean accessHasPendingNodes(SignatureProcessor processor) {
        return processor.hasPendingNodes();
    }

    static void accessScheduleSummary(SignatureProcessor processor) {
        processor.scheduleSummary();
    }

    /**
     * Input shorter than two characters has its first character XORed with an extra fixed mask
     * before decode applies the positional key.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // unmasks the string constants with a repeating five-value key
    private static String decode(char[] chars) {
        // XOR with the same key restores a character, and position i uses the key chosen by i % 5,
        // e.g. index 7 uses the third key. Interning makes equal results share one String
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
