package pl.com.galmelix.crypto.library.gui;

import com.lowagie.text.Rectangle;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.FileNames;
import pl.com.galmelix.crypto.common.utils.ViewSettings;
import pl.com.galmelix.crypto.library.gui.output.PdfDocumentHandler;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;
import pl.com.galmelix.crypto.library.gui.output.SignatureController;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.panels.ModePanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.CryptoDialog;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialogs2.DialogFactory;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;
import pl.com.galmelix.xml.config.SignatureConfig;

/**
 * Abstract crypto dialog base.
 */
public abstract class AbstractCertificateDialog
extends JDialog
implements ResultSink, CryptoDialog {



	/**
	 * Current window for crypto dialogs.
	 */
	private static Window currentWindow;

	private PdfDocumentHandler keyHandler = null;
	protected SignatureStateListener panelHandler = null;
	private DialogMode mode = DialogMode.OTHER;

	private SignatureConfig settings = null;


	private static final long serialVersionUID = -3978440681632819329L;

	private boolean suspended = false;


	protected JTree tree;

	protected ModePanel treeHelper;

	protected boolean pendingFlag = false;

	protected boolean firstChecked = false;

	protected boolean secondChecked = false;

	protected int gapWidth = 0;

	protected int marginLeft = 0, marginRight = 0;

	protected int gapHeight = 0;

	protected int marginTop = 0, marginBottom = 0;

	protected int gapDepth = 0;

	protected int extraWidth = 0;

	protected int extraHeight = 0;

	protected int extraDepth = 0;


	protected SignatureController viewCallbacks;

	protected KeyCertInfo firstKeyInfo = null;

	protected KeyCertInfo secondKeyInfo = null;

	public static final int KIND_FIRST = 0;
	public static final int KIND_SECOND = 1;
	public static final int KIND_THIRD = 2;

	/** Crypto panel label. */
	protected String label;


	protected SignatureWrapper signature = null;


	protected String outputPath = null;


	protected String pathHint = null;

	/**
	 * File name string.
	 */
	String dataName;

	TransportData signatureFile;

	TransportSource transport;

	ViewSettings cryptoContext = null;

	private static int[] keyFlags;

	private static final String[] stringTable;

	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0007';
		int position = -1;
		int key = 48;
		boolean lastBlock = false;
		setKeyFlags((int[]) null);

		// Strings are kept in two XOR-encoded blocks of length-prefixed parts
		while (true) {
			position++;
			decoded[count++] = decodeString(packed.substring(position, position + partLength), key);

			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}

			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = "".length();
			partLength = '\b';
			position = -1;
			key = 71;
			lastBlock = true;
		}

		stringTable = decoded;
		currentWindow = null;
	}

	private static String decodeString(String part, int key) {
		char[] chars = part.toCharArray();
		int i = 0;

		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 19;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 26;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 79;
				break;
			case 5:
				mask = 9;
				break;
			default:
				mask = 61;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	/**
	 * Retrieves the current crypto dialog.
	 * 
	 * @return crypto dialog
	 */
	public static Window getCurrentWindow() {
		return currentWindow;
	}

	/**
	 * Configures the current window for crypto dialogs.
	 * 
	 * @param window
	 *          crypto dialog
	 */
	public static void setCurrentWindow(Window window) {
		currentWindow = window;
	}

	/**
	 * Retrieves the key handler.
	 * 
	 * @return key handler
	 */
	public PdfDocumentHandler getKeyHandler() {
		return this.keyHandler;
	}

	/**
	 * Sets the key handler.
	 * 
	 * @param keyHandler
	 *          key handler
	 */
	public void setKeyHandler(PdfDocumentHandler keyHandler) {
		this.keyHandler = keyHandler;
	}


	@Override
	public void logImage(String message, BufferedImage image, Rectangle rectangle, int i, Integer integer) {

		viewCallbacks.logImage(message, image, rectangle, i, integer);

	}

	@Override
	public void logWithLimit(String message, Rectangle rectangle, int i, Integer integer) {

		viewCallbacks.logWithLimit(message, rectangle, i, integer);

	}


	@Override
	public void log(String message, Rectangle rectangle, int integer) {

		viewCallbacks.log(message, rectangle, integer);

	}

	public DialogMode getMode() {
		return mode;
	}


	public void setMode(DialogMode mode) {
		this.mode = mode;
	}

	public SignatureConfig getSettings() {
		return settings;
	}

	public void setSettings(SignatureConfig settings) {
		this.settings = settings;
	}

	public KeyCertInfo getFirstKeyInfo() {
		return firstKeyInfo;
	}

	public ViewSettings getCryptoContext() {
		return cryptoContext;
	}

	public void setCryptoContext(ViewSettings cryptoContext) {
		this.cryptoContext = cryptoContext;
	}

	public TransportSource getTransport() {
		return transport;
	}


	public void setTransport(TransportSource transport) {
		this.transport = transport;
	}


	public void setViewCallbacks(SignatureController callbacks) {

		this.viewCallbacks = callbacks;

	}

	public AbstractCertificateDialog() {
		super();

		initialize();
	}


	public AbstractCertificateDialog(Frame owner) {
		super(owner);

		initialize();

	}


	/**
	 * This method initializes this.
	 */
	private void initialize() {

		tree = new JTree();


		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);


		this.addWindowListener(new WindowListenerAdapter(this));


		this.addComponentListener(new ComponentEventHandler(this));

	}

	private void onWindowClosing(WindowEvent e) {

		this.viewCallbacks.dialogClosing();

	}

	private void onWindowOpened(WindowEvent e) {

		this.viewCallbacks.dialogOpened(this.tree.getModel().getRoot());

	}

	abstract void onComponentChanged(ComponentEvent e);

	public void applyFirstKeyInfo(KeyCertInfo keyInfo) {

		PdfDocumentHandler keyHandler;

		firstKeyInfo = keyInfo;

		if (getKeyFlags() == null && this.keyHandler == null)
			return;

		keyHandler = this.keyHandler;

		SignatureConfig settings = getSettings();

		keyHandler.setKeyInfo(keyInfo, getKeyFlags() == null //
				? settings == null
						? true
						: getSettings().isQualified()
				: getSettings().isQualified() || getKeyFlags() == null);

	}

	public void setSecondKeyInfo(KeyCertInfo keyInfo) {

		this.secondKeyInfo = keyInfo;
	}


	public void setPendingFlag(boolean pending) {

		this.pendingFlag = pending;
	}


	public void setFirstChecked(boolean b) {

		this.firstChecked = b;

	}

	public boolean isFirstChecked() {

		return this.firstChecked;
	}

	public boolean isFirstQualified() {



		return getKeyFlags() == null //
				? !firstChecked || firstKeyInfo != null && firstKeyInfo.getQualified() != null //
				: firstChecked && firstKeyInfo.getQualified() != null;
	}

	public boolean isSecondQualified() {


		return getKeyFlags() == null //
				? !secondChecked || secondKeyInfo != null && secondKeyInfo.getQualified() != null //
				: secondChecked && secondKeyInfo.getQualified() != null;
	}

	public boolean isSecondChecked() {
		return this.secondChecked;
	}

	public void setSecondChecked(boolean b) {

		this.secondChecked = b;

	}


	public abstract void clearState();


	public abstract void closeDialog();


	public abstract void refreshView();

	public void setSuspended(boolean suspended) {

		this.suspended = suspended;
		this.viewCallbacks.setBusy(suspended);
	}

	public boolean isSuspended() {

		return suspended;
	}

	public abstract void reset();

	public abstract void setPageIndex(int index);


	public abstract void setViewMode(int viewMode);

	/**
	 * Configure tree UI elements.
	 * 
	 * @param renderer
	 *          custom renderer
	 * @param model
	 *          model instance
	 */
	public void configureTree(ComponentTreeCellRenderer renderer, DefaultTreeModel model) {

		tree.setCellRenderer(renderer);
		tree.setRootVisible(true);
		tree.setModel(model);

	}


	public void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom, int gapWidth, int gapHeight, int gapDepth) {


		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;

		this.gapWidth = gapWidth;
		this.gapHeight = gapHeight;

		this.gapDepth = gapDepth;

	}


	public abstract void setButtonsEnabled(boolean enabledFlag);


	public abstract void showMessage(String message);


	public abstract void setBusy(boolean flag);


	public abstract void setSaveEnabled(boolean viewMode);


	public abstract void setCancelEnabled(boolean viewMode);


	public abstract void setNextEnabled(boolean viewMode);


	public abstract void setDialogTitle(String title);


	public abstract boolean isReady();


	public abstract boolean canProceed();

	public abstract void showError(String message, int errorCode);


	public abstract void setFilePath(String outputPath);


	public abstract int getSelectedIndex();


	public abstract void selectIndex(int index);

	public abstract void setProgressVisible(boolean visible);


	public abstract void showSummary();


	public abstract void showPanel(JPanel panel);

	public abstract void finish();


	public abstract void showConfirmation(boolean flag, boolean otherFlag, String title, String message);

	public abstract void showDetails(boolean cancelButton, boolean blockButton, String title, boolean checkbox, boolean state, String message);

	public abstract void showList(String title, List<String> objects, String message);

	public abstract void showListChoice(String title, List<String> allChoices, String message);

	public abstract void showStatus(boolean success, String success1, String failure);

	public abstract void showText(String text);

	public abstract void loadData();


	public abstract void saveData();


	public abstract void validateInput();


	public abstract void setSelectedNodes(TreeNode[] nodes);


	public abstract void selectTreePath(TreePath path, Object object);


	public abstract void updateTree();

	/**
	 * Forms a base name for exported data.
	 * 
	 * @return a file name string
	 */
	protected String buildOutputName() {

		String path = signatureFile.getPath();

		if (path != null && getKeyFlags() == null) {
			return path.lastIndexOf("") >= 0 //
					? path.substring(0, path.lastIndexOf("")) + stringTable[3] + path.substring(path.lastIndexOf("")) //
					: path + stringTable[3];
		}

		String signaturePart = "";

		try {

			signaturePart = FileNames.suffixFor(DataReader.readFormat(signatureFile));

		} catch (Exception e) {
			// Skip the exception quietly
		}

		String outPath = dataName == null && getKeyFlags() == null //
				? new StringBuilder(stringTable[0]) //
						.append(new GregorianCalendar().getTime().getTime()) //
						.append(signaturePart != null ? "" + signaturePart : "") //
						.toString() //
				: dataName;

		return outPath;
	}

	public void setDataBytes(byte[] bytes) {

		signatureFile = new TransportData(bytes);

	}

	/**
	 * Sets the signature file.
	 * 
	 * @param rawFile
	 *          signature buffer
	 */
	public void setDataBuffer(TransportData rawFile) {

		signatureFile = rawFile;

	}

	/**
	 * Sets the file name.
	 * 
	 * @param fileName
	 *          file name
	 */
	public void setDataName(String fileName) {

		dataName = fileName;

	}

	/**
	 * Writes the signature file data to a file.
	 * 
	 * @param outFile
	 *          output file
	 */
	protected void saveStreamToFile(File outFile) throws TransportException, ProviderException, IOException {

		try (InputStream dataStream = DataReader.openStream(signatureFile)) {
			DataWriter.writeToFile(outFile, dataStream);

		}

	}

	public void setSignature(SignatureWrapper signature) {

		this.signature = signature;
	}

	protected int mapKeyType(int keyType) {

		if (getKeyFlags() != null)
			return keyType;

		switch (keyType) {
		case 0:
			return ModePanel.encryptIndex;

		case 1:
			return ModePanel.decryptIndex;

		case 2:
			return ModePanel.signIndex;

		case 3:
			return ModePanel.verifyIndex;

		case 4:
			return ModePanel.keyIndex;

		case 6:
			return ModePanel.hashIndex;

		case 7:
			return ModePanel.checkIndex;

		case 9:
			return ModePanel.extraIndex;

		case 10:
			return ModePanel.noneIndex;

		default:
			return -1;

		}


	}

	/**
	 * Configures the output path.
	 * 
	 * @param outputPath
	 *          output path
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setPathHint(String pathHint) {

		this.pathHint = pathHint;

	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected void scheduleUpdate() {

		SwingUtilities.invokeLater(new SaveFileAction(this, this));

	}

	/**
	 * Saves the data on disk and opens it externally.
	 */
	protected void saveAndOpen() {
		try {
			Properties props = System.getProperties();

			String outPath = new StringBuilder() //
					.append(props.getProperty(stringTable[1])) //
					.append(buildOutputName()) //
					.toString();

			saveStreamToFile(new File(outPath));

			// Opens the saved file with an external command
			Runtime.getRuntime().exec(buildCommand(stringTable[4], outPath + ""));

		} catch (Exception e) {

			DialogFactory //
					.createMessageDialog( //
							this, //
							MessageManager.getMessage(stringTable[2]), //
							e.getMessage()) //
					.setVisible(true);

			e.printStackTrace();
		}
	}

	private static String[] buildCommand(String prefix, String argument) {
		List<String> parts = new ArrayList<>();
		StringTokenizer tokens = new StringTokenizer(prefix);
		while (tokens.hasMoreTokens()) {
			parts.add(tokens.nextToken());
		}
		if (!parts.isEmpty() && !Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
			parts.set(parts.size() - 1, parts.get(parts.size() - 1) + argument);
		} else {
			parts.add(argument);
		}
		return parts.toArray(new String[0]);
	}

	public SignatureStateListener getPanelHandler() {
		return this.panelHandler;
	}

	public void setPanelHandler(SignatureStateListener panelHandler) {
		this.panelHandler = panelHandler;
	}

	public void setDebugMode(boolean inProcess) {}

	static void dispatchClosing(AbstractCertificateDialog dialog, WindowEvent event) {
		dialog.onWindowClosing(event);
	}

	static void dispatchOpened(AbstractCertificateDialog dialog, WindowEvent event) {
		dialog.onWindowOpened(event);
	}

	public static void setKeyFlags(int[] arr) {
		AbstractCertificateDialog.keyFlags = arr;
	}

	public static int[] getKeyFlags() {
		return AbstractCertificateDialog.keyFlags;
	}
}
