/*
 * Abstract Swing dialog base that holds the state of a signing session (primary and secondary
 * certificates, the data source, a payload name, settings, a signature) and leaves the visible
 * behavior (steps, results, enable flags, progress) to subclasses. Text drawing, closing, locking
 * and tree display are forwarded to the SignerHandler given through setViewHandler, so it must be
 * set before those calls. A static string table filled at class load supplies a system property
 * key, name parts, a command prefix and a message key. saveAndLaunch uses them to write the data
 * to a file and run an external command on it. Several methods branch on whether the shared static
 * guard-flag array is null.
 */
package pl.com.galmelix.crypto.library.gui;

import com.lowagie.text.Rectangle;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.CryptoUtils2;
import pl.com.galmelix.crypto.library.gui.pdf.DialogController;
import pl.com.galmelix.crypto.library.gui.pdf.DialogListener;
import pl.com.galmelix.crypto.library.gui.pdf.PdfTextWriter;
import pl.com.galmelix.crypto.library.gui.pdf.SignerHandler;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.SignatureListener;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.ui.swing.dialog.ErrorDialogs;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;
import pl.com.galmelix.xml.model.ContentSection;

public abstract class KeyCertDialog extends JDialog implements
		SignatureListener, PdfTextWriter {
	/**
	 * Static, so every dialog instance reads and writes the same window reference.
	 */
	private static Window activeWindow = null;
	private DialogListener listener = null;
	protected DialogController controller = null;
	private DialogMode mode = DialogMode.OTHER;
	private ContentSection settings = null;

	private static final long serialVersionUID = -3978440681632819329L;
	private boolean locked = false;
	protected JTree tree;
	protected OperationPanel messageIds;
	protected boolean primary = false;
	protected boolean qualified = false;
	protected int paddingLeft = 0;
	protected int marginLeft = 0;
	protected int marginRight = 0;
	protected int paddingTop = 0;
	protected int marginTop = 0;
	protected int marginBottom = 0;
	protected int paddingRight = 0;
	protected int paddingBottom = 0;
	protected int horizontalGap = 0;
	protected int verticalGap = 0;
	protected SignerHandler viewHandler;
	protected KeyCertInfo primaryCert = null;
	protected boolean secondary = false;
	protected KeyCertInfo secondaryCert = null;

	public static Window getActiveWindow() {
		return activeWindow;
	}

	public static void setActiveWindow(Window activeWindow) {
		KeyCertDialog.activeWindow = activeWindow;
	}

	public DialogListener getListener() {
		return listener;
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeText(String text, Rectangle rect, int alignment,
			Integer options) {
		// Both writeText overloads delegate directly, so viewHandler must already be set.
		viewHandler.writeText(text, rect, alignment, options);
	}

	@Override
	public void writeText(String text, Rectangle rect, int alignment) {
		viewHandler.writeText(text, rect, alignment);
	}

	public DialogMode getMode() {
		return mode;
	}

	public void setMode(DialogMode mode) {
		this.mode = mode;
	}

	public ContentSection getSettings() {
		return settings;
	}

	public void setSettings(ContentSection settings) {
		this.settings = settings;
	}

	public KeyCertInfo getPrimaryCert() {
		return primaryCert;
	}

	public ResourceBuffer getTransport() {
		return transport;
	}

	public void setTransport(ResourceBuffer transport) {
		this.transport = transport;
	}

	public void setViewHandler(SignerHandler viewHandler) {
		this.viewHandler = viewHandler;
	}

	/**
	 * Filled once in the static initializer; buildFileName reads indices 1 and 2, and
	 * saveAndLaunch reads indices 0, 3 and 4.
	 */
	private static final String[] strings;
	/**
	 * Set to a three-element array during class initialization; the methods here only test it for
	 * null and choose a branch from that.
	 */
	private static int[] guardFlags;

	public KeyCertDialog() {
		initComponents();
	}

	public KeyCertDialog(Frame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {
		tree = new JTree();
		// The window's close button does nothing by itself, so closing depends on the window
		// listener registered below.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowCloseListener(this));
		addComponentListener(new ComponentResizeListener(this));
	}

	private void onWindowClosed(WindowEvent evt) {
		viewHandler.handleClose();
	}

	private void onWindowActivated(WindowEvent evt) {
		// The model root is passed on each activation, so the handler always receives the tree's
		// current model.
		viewHandler.showTree(tree.getModel().getRoot());
	}

	abstract void onComponentEvent(ComponentEvent evt);

	public void updatePrimaryCert(KeyCertInfo primaryCert) {
		this.primaryCert = primaryCert;

		// With guard flags present and no listener, only the certificate is stored and no
		// notification is sent.
		int[] flags = getGuardFlags();
		{
			final DialogListener listener = this.listener;
			if (flags != null) {
				if (listener == null)
					return;
			}
		}
		{
			final DialogListener listener = this.listener;
			final ContentSection settings = getSettings();
			// without settings the certificate counts as enabled
			listener.certificateSelected(primaryCert, flags != null
					&& settings == null ? true : settings.isEnabled());
		}
	}

	public void setSecondaryCert(KeyCertInfo secondaryCert) {
		this.secondaryCert = secondaryCert;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}

	public boolean isQualified() {
		return this.qualified;
	}

	/**
	 * Without guard flags the result is true only when qualified is set and the primary
	 * certificate reports a non-null qualified value. With guard flags, an unqualified dialog
	 * yields true and a missing certificate yields false.
	 */
	public boolean isPrimaryQualified() {
		int[] flags = getGuardFlags();
		{
			final boolean qualified = this.qualified;
			if (flags != null) {
				if (!qualified)
					return true;
			}
		}
		{
			final boolean qualified = this.qualified;
			if (!qualified)
				return false;
		}
		{
			KeyCertInfo koModel = this.primaryCert;
			if (flags != null)
				return (koModel == null) ? false : koModel.getQualified() != null;
			return koModel.getQualified() != null;
		}
	}

	/**
	 * Same pattern as isPrimaryQualified, but it is driven by the secondary flag and secondaryCert
	 * instead of qualified and primaryCert.
	 */
	public boolean isSecondaryQualified() {
		int[] flags = getGuardFlags();
		{
			final boolean qualified = this.secondary;
			if (flags != null) {
				if (!qualified)
					return true;
			}
		}
		{
			final boolean qualified = this.secondary;
			if (!qualified)
				return false;
		}
		{
			KeyCertInfo koModel = this.secondaryCert;
			if (flags != null)
				return (koModel == null) ? false : koModel.getQualified() != null;
			return koModel.getQualified() != null;
		}
	}

	public boolean isSecondary() {
		return this.secondary;
	}

	public void setSecondary(boolean secondary) {
		this.secondary = secondary;
	}

	public abstract void onOpen();

	public abstract void onReset();

	public abstract void onClose();

	public void setLocked(boolean locked) {
		this.locked = locked;

		// The handler receives the same lock state, keeping the dialog and its view in step.
		viewHandler.setLocked(locked);
	}

	public boolean isLocked() {
		return this.locked;
	}

	public abstract void onAccept();

	@Override
	public abstract void setCurrentStep(int stepNo);

	@Override
	public abstract void setTotalSteps(int totalSteps);

	public void configureTree(ComponentTreeCellRenderer treeRenderer,
			DefaultTreeModel treeModel) {
		tree.setCellRenderer(treeRenderer);
		tree.setRootVisible(true);
		tree.setModel(treeModel);
	}

	/**
	 * Sets only seven of the spacing fields; paddingBottom, horizontalGap and verticalGap keep
	 * their current values.
	 */
	public void setLayoutBounds(int marginLeft, int marginTop, int marginRight,
			int marginBottom, int paddingLeft, int paddingTop, int paddingRight) {
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
	}

	public abstract void setBusy(boolean busy);

	public abstract void showMessage(String message);

	public abstract void setSaveEnabled(boolean enable);

	public abstract void setPrintEnabled(boolean enable);

	public abstract void setExportEnabled(boolean enable);

	public abstract void setVerifyEnabled(boolean enable);

	public abstract void showError(String message);

	public abstract boolean isInputValid();

	public abstract boolean isReady();

	public abstract void showProgress(String message, int percent);

	public abstract void setStatus(String status);

	public abstract int getCurrentIndex();

	public abstract void selectIndex(int idx);

	public abstract void setCancelEnabled(boolean enable);

	public abstract void refreshView();

	public abstract void showPanel(JPanel panel);

	public abstract void clearSelection();

	public abstract void showSignResult(boolean showErrors, boolean warning,
			String sectionName, String bodyLine);

	public abstract void showVerifyResult(boolean showErrors, boolean warning,
			String sectionName, boolean valid, boolean trusted, String bodyLine);

	public abstract void showListing(String sectionName,
			List<String> leftColumn, String bodyLine);

	public abstract void showChoices(String sectionName,
			List<String> statusColumn, String authorCN);

	public abstract void showDetails(boolean warning, String sectionName,
			String bodyLine);

	/**
	 * Empty hook; subclasses override it when they need to react to visibility changes.
	 */
	public void onVisibilityChanged(boolean visible) {
	}

	public abstract void showHint(String labelText);

	public abstract void prepareStep();

	public abstract void finishStep();

	public abstract void cancelStep();

	public abstract void setSelectedNodes(TreeNode[] selectedNodes);

	public abstract void selectPath(TreePath path, Object lastSelectedNode);

	public abstract void validateInput();

	/**
	 * With guard flags and a named source, the suffix strings[2] is added to the source name.
	 * Otherwise the name is the payload if one is set, or else a generated name with a suffix
	 * derived from the content.
	 */
	protected String buildFileName() {
		String baseName = source.getName();
		int[] flags = getGuardFlags();
		if (flags != null && baseName != null) {
			String nameSuffix = strings[2];
			int insertAt = baseName.lastIndexOf("");
			if (insertAt >= 0) {
				return baseName.substring(0, insertAt) + nameSuffix
						+ baseName.substring(insertAt);
			}
			return baseName + nameSuffix;
		}

		String extension = "";

		// The suffix comes from the first chunk of the source content; if that read throws, the
		// empty default stays.
		try {
			extension = CryptoUtils2.toFileSuffix(DataReader.readFirstChunk(source));
		} catch (Exception e) {
			// the previous suffix is kept when the content cannot be read
		}
		// Any payload set through setPayload wins over a generated name; without guard flags the
		// payload is returned even when it is null.
		if (flags == null || payload != null) {
			return payload;
		}
		// Appends the current time in milliseconds, so names generated in different milliseconds
		// differ.
		String fileName = strings[1]
				+ (new GregorianCalendar()).getTime().getTime();
		if (extension != null) {
			fileName = fileName + "" + extension;
		}
		return fileName;
	}

	String payload;
	ResourceSource source;
	ResourceBuffer transport;

	/**
	 * Wraps the bytes in a new ResourceSource, replacing any source set earlier by either setter.
	 */
	public void setDataBytes(byte[] data) {
		this.source = new ResourceSource(data);
	}

	public void setDataBuffer(ResourceSource source) {
		this.source = source;
	}

	public void setPayload(String dataStream) {
		this.payload = dataStream;
	}

	/**
	 * Copies the full content stream of the current source into outputFile; the stream is closed
	 * whether or not the write succeeds.
	 */
	protected void writeDataToFile(File outputFile)
			throws TransportException, ProviderException, IOException {
		InputStream stream = null;

		try {
			stream = DataReader.openContentStream(source);
			DataWriter.writeToFile(outputFile, stream);
		} finally {
			if (stream != null) {
				// Errors from close are swallowed so that they cannot replace an exception thrown
				// by the write.
				try {
					stream.close();
				} catch (Exception e) {
					// closing failures are ignored
				}
			}
		}
	}

	public void setSignature(SignatureWrapper signature) {
		this.signature = signature;
	}

	/**
	 * Without guard flags the operation id is returned unchanged; with them it is translated to
	 * the matching OperationPanel index.
	 */
	protected int toMessageId(int opId) {
		int[] flags = getGuardFlags();
		if (flags == null) {
			return opId;
		}
		int messageId;
		switch (opId) {
		case 0:
			messageId = OperationPanel.defaultIndex;
			break;
		case 1:
			messageId = OperationPanel.signIndex;
			break;
		case 2:
			messageId = OperationPanel.checkIndex;
			break;
		case 3:
			messageId = OperationPanel.extraIndex;
			break;
		case 4:
			messageId = OperationPanel.boolOptionIndex;
			break;
		case 6:
			messageId = OperationPanel.noOptionIndex;
			break;
		case 7:
			messageId = OperationPanel.hashIndex;
			break;
		case 9:
			messageId = OperationPanel.encryptIndex;
			break;
		case 10:
			messageId = OperationPanel.decryptIndex;
			break;
		// Ids 5 and 8, and any id outside 0 to 10, have no index and give -1.
		default:
			messageId = -1;
		}
		return messageId;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	/**
	 * Queued on the Swing event thread, so it runs after the events already waiting there.
	 */
	protected void refreshLater() {
		SwingUtilities.invokeLater(new SaveFileAction(this, this));
	}

	/**
	 * Output path is the value of the system property named by strings[0] followed by
	 * buildFileName(). The data is written there and then passed to the command built from
	 * strings[3].
	 */
	protected void saveAndLaunch() {
		try {
			StringBuilder outputPath = new StringBuilder();
			outputPath.append(System.getProperties().getProperty(strings[0]));
			outputPath.append(buildFileName());
			File textFile = new File(outputPath.toString());
			writeDataToFile(textFile);
			String[] command = buildCommand(strings[3], outputPath.toString());
			// exec with an array passes each element as a separate argument without shell parsing,
			// and the launched process is not waited for.
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			// Any failure while building the path, writing or launching is shown in an error
			// dialog titled from the message key strings[4], then printed.
			ErrorDialogs.createDialog(this,
					MessageManager.getMessage(strings[4]), e.getMessage())
					.setVisible(true);
			e.printStackTrace();
		}

	}

	/**
	 * Splits prefix on whitespace and attaches the argument. Example: prefix "a b" and argument
	 * "c" give ["a", "bc"]; prefix "a b " gives ["a", "b", "c"]; an empty prefix gives ["c"].
	 */
	private static String[] buildCommand(String prefix, String argument) {
		List<String> parts = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(prefix);
		while (tokens.hasMoreTokens()) {
			parts.add(tokens.nextToken());
		}
		// A prefix ending in a non-whitespace character glues the argument onto its last token
		// instead of adding a new element.
		if (!parts.isEmpty() && prefix.length() > 0
				&& !Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
			int last = parts.size() - 1;
			parts.set(last, parts.get(last) + argument);
		} else {
			parts.add(argument);
		}
		return parts.toArray(new String[parts.size()]);
	}

	public DialogController getController() {
		return controller;
	}

	public void setController(DialogController controller) {
		this.controller = controller;
	}

	protected SignatureWrapper signature = null;
	protected String targetPath = null;
	protected String sourcePath = null;
	/**
	 * Step-state constants, in increasing order from initial through pending to done.
	 */
	public static final int STATE_INITIAL = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_DONE = 2;
	protected String heading;

	/**
	 * Package-level static bridges that let helper classes in this package reach the private
	 * window handlers.
	 */
	static void dispatchWindowClosed(KeyCertDialog dialog, WindowEvent evt) {
		dialog.onWindowClosed(evt);
	}

	static void dispatchWindowActivated(KeyCertDialog dialog, WindowEvent evt) {
		dialog.onWindowActivated(evt);
	}

	// decodes the string table from its two encoded parts
	static {
		// Fills the string table at class load. Each chunk is XOR-decoded and interned, and a
		// character that follows a chunk gives the next chunk's length. A second part is then
		// decoded with its own key and first length.
		String[] decoded = new String[5];
		int[] guardFlags = new int[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 14;
		int key = 66;
		int position = -1;
		boolean lastPart = false;
		// The flags are installed before decoding starts, so guardFlags is non-null once class
		// loading completes, unless replaced later.
		setGuardFlags(guardFlags);

		while (true) {
			String chunk = data.substring(++position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 26;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 107;
					break;
				default:
					mask = 10;
					break;
				}
				// Each character is XORed with the key combined with one of seven masks, selected
				// by its position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			// If data remains, the character at the new position is read as the length of the next
			// chunk, and decoding continues.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first part ends, the state is reset with a new key and length, and
			// lastPart ensures the loop stops after the second part.
			data = "";
			dataLength = data.length();
			chunkLength = 35;
			key = 21;
			position = -1;
			lastPart = true;
		}

		strings = decoded;
		activeWindow = null;
	}

	/**
	 * Public, so any caller can replace the shared flags; setting null moves every guarded method
	 * onto its other branch.
	 */
	public static void setGuardFlags(int[] guardFlags) {
		KeyCertDialog.guardFlags = guardFlags;
	}

	public static int[] getGuardFlags() {
		return guardFlags;
	}
}
