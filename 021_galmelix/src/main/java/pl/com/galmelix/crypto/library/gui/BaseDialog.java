/*
 * Abstract base for the library's Swing crypto dialogs: it holds the state subclasses share (data
 * buffer, certificates, qualification flags, config, presenter, tree) and leaves widget handling
 * to abstract methods. Window open and close events, log calls and modified notices go to the
 * SignatureController given to setCallbacks, so that controller must be set before the dialog is
 * shown or changed. A process-wide debug flag changes several methods: outside debug mode they
 * check for a missing presenter, config or certificate and map codes, while inside it they skip
 * those steps. The save path builds a file name from the buffer, writes the data and then runs an
 * external command on that file.
 */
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.FileNames;
import pl.com.galmelix.crypto.common.utils.ViewSettings;
import pl.com.galmelix.crypto.library.gui.output.PdfDocumentHandler;
import pl.com.galmelix.crypto.library.gui.output.ResultSink;
import pl.com.galmelix.crypto.library.gui.output.SignatureController;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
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

/**
 * Klasa bazowa dla okien dialogowych. Definiuje
 * tylko minimalny zestaw pól i metod. Specyficzne
 * elementy interfejsu zaimplementowane są w klasach dziedziczących.
 */
public abstract class BaseDialog extends JDialog implements CryptoDialog, ResultSink {
	
	/**
	 * Static, so one parent window is shared by every dialog in the process rather than kept per
	 * instance.
	 */
	private static Window parentWindow = null;

	/**
	 * Stays null until setPresenter is called; outside debug mode updateSigningCert then stores
	 * the certificate but tells no presenter.
	 */
	private PdfDocumentHandler presenter = null;

	protected SignatureStateListener delegate = null;

	/**
	 * Starts as OTHER until setMode assigns another operation type.
	 */
	private OperationType mode = OperationType.OTHER;

	/**
	 * A null config makes updateSigningCert report the key as qualified outside debug mode.
	 */
	private pl.com.galmelix.xml.config.SignatureConfig config = null;

	private static final long serialVersionUID = -3978440681632819329L;
	
	/**
	 * Local copy of the modified state; setModified also forwards each change to the callbacks.
	 */
	private boolean modified = false;
	
	/**
	 * Created in initTree by both constructors, so handleWindowOpened can read its model root once
	 * the window opens.
	 */
	protected JTree tree;
	
	protected OperationPanel dialogHelper;
	protected boolean readOnly = false;
	protected boolean signatureQualified = false;
	protected boolean encryptionQualified = false;
	
	// Pozycja okna i wielkość
	protected int boundsWidth = 0;
	protected int originX = 0;
	protected int originY = 0;
	protected int boundsHeight = 0;
	protected int boundsLeft = 0;
	protected int boundsTop = 0;
	protected int boundsRight = 0;

	protected int unusedD = 0;
	protected int unusedE = 0;
	protected int unusedF = 0;
	
	/**
	 * Target of the window events, log methods and setModified; it must be set before any of these
	 * run.
	 */
	protected SignatureController callbacks;
	
	// obiekty certyfikatów
	protected KeyCertInfo signingCert = null;
	protected KeyCertInfo encryptionCert = null;
	
	public static final int MODE_NEW = 0;
	
	public static final int MODE_EDIT = 1;

	public static final int MODE_VIEW = 2;
	
	protected String alias;
	
	protected SignatureWrapper signature = null;
	protected String filePath = null;
	protected String fileName = null;
	/**
	 * Used by buildFileName as the output name when the buffer path cannot be used.
	 */
	String fileBaseName;
	/**
	 * Source for buildFileName and writeDataToFile, replaced by setDataBytes or setDataBuffer.
	 */
	TransportData dataBuffer;
	TransportSource dataSource;
	
	ViewSettings keyHolder = null;

	/**
	 * Process-wide switch read through isDebugMode and isNotDebugMode by updateSigningCert, the
	 * qualification checks, buildFileName and mapKeyUsage.
	 */
	private static boolean debugMode;
	/**
	 * Five text constants filled once by the static initializer and read by index 0 to 4 in
	 * buildFileName and saveAndOpen.
	 */
	private static final String[] strings;
	
	static {
		// rozpakowanie tekstów: pierwszy blok kluczem 66, drugi kluczem 118
		String[] decoded = new String[5];
		// Each loop pass decodes one chunk into the next slot; the character just after a chunk
		// gives the following chunk's length, and the loop ends once the index reaches the packed
		// length.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 14;
		int index = -1;
		// Class initialisation also resets the shared debug flag to false.
		setDebugMode(false);
		while (true) {
			decoded[count++] = decodeChunk(packed.substring(++index, index + chunkLength), 66);
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			break;
		}
		packed = "";
		packedLength = "".length();
		chunkLength = 7;
		index = -1;
		while (true) {
			decoded[count++] = decodeChunk(packed.substring(++index, index + chunkLength), 118);
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			break;
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with key ^ mask, where mask cycles through seven fixed values by
	 * position; with key 66 the first character is XORed with 66 ^ 18 = 80, and so is the eighth.
	 */
	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 18;
				break;
			case 1:
				mask = 16;
				break;
			case 2:
				mask = 16;
				break;
			case 3:
				mask = 71;
				break;
			case 4:
				mask = 15;
				break;
			case 5:
				mask = 106;
				break;
			default:
				mask = 111;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		} while (pos < chars.length);
		// Interning lets equal decoded texts share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Pobiera objekt opisujący okno rodzica.
	 * @return okno rodzica jako obiekt Window
	 */
	public static Window getParentWindow() {
		return parentWindow;
	}

	/**
	 * Ustawia bieżącego rodzica okien na podany.
	 * @param parentWindow okno rodzica
	 */
	public static void setParentWindow(Window parentWindow) {
		BaseDialog.parentWindow = parentWindow;
	}

	/**
	 * Pobiera prezenter obsługujący dokumenty PDF.
	 * @return prezenter obsługujący dokumenty PDF
	 */
	public PdfDocumentHandler getPresenter() {
		return presenter;
	}

	/**
	 * Ustawia prezenterem obsługującym dokument PDF.
	 * @param pres prezenter do obsługi dokument PDF
	 */
	public void setPresenter(PdfDocumentHandler pres) {
		presenter = pres;
	}

	/**
	 * These log methods only forward to the SignatureController, so they need setCallbacks to have
	 * run first.
	 */
	@Override
	public void logImage(String tag, BufferedImage image, Rectangle itemType, int totalCount, Integer delayMillis) {
		callbacks.logImage(tag, image, itemType, totalCount, delayMillis);	
	}
	
	@Override
	public void logWithLimit(String text, Rectangle itemType, int duration, Integer limit) {
		callbacks.logWithLimit(text, itemType, duration, limit);
	}

	@Override
	public void log(String text, Rectangle type, int timeout) {
		callbacks.log(text, type, timeout);
	}
	
	public OperationType getMode() {
		return mode;
	}

	public void setMode(OperationType mode) {
		this.mode = mode;
	}

	public pl.com.galmelix.xml.config.SignatureConfig getConfig() {
		return config;
	}
	
	public void setConfig(pl.com.galmelix.xml.config.SignatureConfig config) {
		this.config = config;
	}

	public KeyCertInfo getSigningCert() {
		return signingCert;
	}
	
	public ViewSettings getKeyHolder() {
		return keyHolder;
	}

	public void setKeyHolder(ViewSettings certificateHolder) {
		this.keyHolder = certificateHolder;
	}

	public TransportSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(TransportSource source) {
		dataSource = source;
	}
	
	/**
	 * Ustawia obiekt-delegata, do którego będą wysyłane zdarzenia postępu.
	 * @param listener obsługa z interfejsem postępu
	 */
	public void setCallbacks(SignatureController listener) {
		callbacks = listener;
	}
	
	/**
	 * Tworzy niemodalny dialog.
	 */
	public BaseDialog() {
		// Both constructors end in initTree, so the tree and listeners exist before any subclass
		// constructor body runs.
		initTree();
	}
	
	public BaseDialog(Frame owner) {
		super(owner);
		initTree();
	}

	private void initTree() {
		tree = new JTree();

		// Closing the window does nothing by itself; the reaction is left to the window listener
		// registered next.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		addWindowListener(
			new MainWindowListener(this)
		);
		
		addComponentListener(
			new ResizeListener(this)
		);
	}
	
	private void handleWindowClosing(WindowEvent e) {
		callbacks.dialogClosing();
	}
	
	private void handleWindowOpened(WindowEvent e) {
		// Hands the controller the root of whatever model setTreeModel installed, or of the
		// default JTree model if none was set.
		callbacks.dialogOpened(tree.getModel().getRoot());
	}
	
	abstract void handleComponentEvent(ComponentEvent ev);
	
	/**
	 * The certificate is stored first, so getSigningCert reflects it even when no presenter is
	 * told.
	 */
	public void updateSigningCert(KeyCertInfo kci) {
		boolean qualified = false;
		boolean op = isNotDebugMode();
		signingCert = kci;
		
		PdfDocumentHandler pres = presenter;
		// Outside debug mode a missing presenter ends the call here.
		if (op) {
			if (pres == null) {
				return;
			}
			else pres = presenter;
		}
			
		pl.com.galmelix.xml.config.SignatureConfig config1 = getConfig();
		// With no config outside debug mode the key is reported as qualified.
		if (op) {
			if (config1 == null) {
				qualified = true;
				pres.setKeyInfo(kci, qualified);
				return;
			}
			config1 = getConfig();
		}
		// Otherwise the presenter is told the key is qualified exactly when the config says so.
		qualified = config1.isQualified();
		if (op) {
			if (!qualified) {
				qualified = false;
			}
			else qualified = true;
		}
		pres.setKeyInfo(kci, qualified);
	}
	
	public void setEncryptionCert(KeyCertInfo encryptionCert) {
		this.encryptionCert = encryptionCert;
	}
	
	public void setReadOnly(boolean isReadonly) {
		readOnly = isReadonly;
	}
	
	public void setSignatureQualified(boolean isSignatureQ) {
		signatureQualified = isSignatureQ;
	}
	
	public boolean isSignatureQualified() {
		return signatureQualified;
	}
	
	/**
	 * Outside debug mode, a dialog that does not require a qualified signature passes at once;
	 * otherwise the signing certificate must be set and its getQualified value must be non-null.
	 * In debug mode the result is false when no qualified signature is required.
	 */
	public boolean isSigningCertQualified() {
		boolean op = isDebugMode();
		boolean signatureQualifiedIn = signatureQualified;
		if (!op)
			if (!signatureQualifiedIn)
				return true;
		if (!signatureQualifiedIn)
			return false;
		if (!op)
			if (signingCert == null)
				return false;
		return !(signingCert.getQualified() == null);		
	}
	
	/**
	 * Same rules as isSigningCertQualified, applied to encryptionQualified and encryptionCert.
	 */
	public boolean isEncryptionCertQualified() {
		boolean op = isNotDebugMode();
		boolean pres = encryptionQualified;
		if (op)
			if (!pres)
				return true;
		if (!pres)
			return false;
		if (op)
			if (encryptionCert == null)
				return false;
		return !(encryptionCert.getQualified() == null);		
	}

	public boolean isEncryptionQualified() {
		return encryptionQualified;
	}

	public void setEncryptionQualified(boolean encryptionQualified) {
		this.encryptionQualified = encryptionQualified;
	}
	
	public abstract void refresh();

	public abstract void close();
	
	public abstract void reset();
	
	/**
	 * The local flag is set before the controller is notified, so isModified already returns the
	 * new value during that call.
	 */
	public void setModified(boolean m) {
		modified = m;
		callbacks.setModified(m);
	}
	
	public boolean isModified() {
		return modified;
	}
	
	public abstract void prepare();
	
	public abstract void selectPage(int index);
	
	public abstract void selectTab(int component);
	
	// Ustawia renderer i model drzewa dialogu
	public void setTreeModel(ComponentTreeCellRenderer renderer, DefaultTreeModel model) {
		// ustawia renderer komórek dla tego modelu
		tree.setCellRenderer(renderer);
		
		// pokazuje korzeń drzewa
		tree.setRootVisible(true);
		
		// ustawia model drzewa
		tree.setModel(model);
	}
	
	public void setBounds(int left, int top, int width, int height, int realLeft, int realTop, int realWidth) {
		originX = left;
		boundsLeft = top;
		originY = width;
		boundsTop = height;
		boundsWidth = realLeft;
		boundsHeight = realTop;
		boundsRight = realWidth;
	}

	/**
	 * Widget-level hooks that each concrete dialog implements for its own controls.
	 */
	public abstract void setExtraButtonEnabled(boolean enabled);
	
	public abstract void setPrimaryButtonText(String text);
	
	public abstract void setSubmitEnabled(boolean ok);
	
	public abstract void setEmptyHook(boolean enabled);
	
	public abstract void setSecondaryButtonEnabled(boolean enabled);
	
	public abstract void setBusy(boolean busy);
	
	public abstract void setSecondaryButtonText(String text);
	
	public abstract boolean isOption1Selected();
	
	public abstract boolean isOption2Selected();
	
	public abstract void setMessage(String message, int options);
	
	public abstract void setResultText(String message);
	
	public abstract int getSelectedMode();
	
	public abstract void setSelectedMode(int mode);
	
	public abstract void setModeOneEnabled(boolean enabled);
	
	public abstract void resetView();
	
	public abstract void showPanel(JPanel newPanel);
	
	public abstract void clearStatus();
	
	public abstract void showSignPreview(boolean ok, boolean enabled, String param, String content);
	
	public abstract void showVerifyPreview(boolean enabled, boolean ok, String secParam1, boolean secParam2, boolean secParam3, String content);
	
	public abstract void showList(String content, List<String> explanation, String footer);
	
	public abstract void showListAlternate(String content, List<String> explanation, String footer);
	
	public abstract void showEmptyPreview(boolean ok, String caption, String content);
	
	public abstract void setDialogTitle(String title);
	
	public abstract void clearIcon();
	
	public abstract void boldSelectedLabel();
	
	public abstract void plainSelectedLabel();
	
	public abstract void selectNodes(TreeNode[] nodes);
	
	public abstract void selectPath(TreePath path, Object user);
	
	public abstract void refreshTree();

	/**
	 * Needs dataBuffer set. Outside debug mode a non-null buffer path wins: the suffix strings[4]
	 * is put in at the index returned by lastIndexOf, or appended when that index is negative.
	 */
	protected String buildFileName() {
		boolean op = isDebugMode();
		String resultFileBaseName = dataBuffer.getPath();
		if (!op && resultFileBaseName != null) {
			String ext = strings[4];
			int sepIndex = resultFileBaseName.lastIndexOf("");		
			if (sepIndex >= 0)
				resultFileBaseName = resultFileBaseName.substring(0, sepIndex) + ext + resultFileBaseName.substring(sepIndex);
			else
				resultFileBaseName += ext;
			return resultFileBaseName;
		}
		
		// Format lookup failures are swallowed, leaving this suffix as an empty string.
		String fileName = "";
		try {
			fileName = FileNames.suffixFor(DataReader.readFormat(dataBuffer));
		} catch (Exception ignored) {}
		
		// With no base name outside debug mode, a name is built from strings[3], the current time
		// in milliseconds and the format suffix; in debug mode fileBaseName is returned as it is.
		String timeName = fileBaseName;
		if (!op && timeName == null) {
			timeName = strings[3] + new GregorianCalendar().getTime().getTime();
			if (fileName != null)
				timeName += "" + fileName;
		}
		return timeName;
	}
	
	public void setDataBytes(byte[] thatData)
	{
		// Wraps the bytes in a new TransportData, replacing any buffer set earlier.
		dataBuffer = new TransportData(thatData);
	}
	
	public void setDataBuffer(TransportData thatBuffer) {
		dataBuffer = thatBuffer;
	}
	
	public void setFileBaseName(String thatName) {
		fileBaseName = thatName;
	}
	
	protected void writeDataToFile(File file) throws TransportException, ProviderException, IOException {
		InputStream stream = DataReader.openStream(dataBuffer);
		// The try-with-resources closes the input stream even when the write throws; errors reach
		// the caller.
		try (stream) {
			DataWriter.writeToFile(file, stream);
		}
	}
	
	public void setSignature(SignatureWrapper thatSignature) {
		signature = thatSignature;
	}

	/**
	 * Outside debug mode, codes 0 to 4, 6, 7, 9 and 10 map to OperationPanel index constants, so 9
	 * gives encryptFileIndex, while 5, 8 or any other code gives -1. In debug mode the code is
	 * returned unchanged.
	 */
	protected int mapKeyUsage(int flags) {
		boolean op = isNotDebugMode();
		int price = -1;
		if (op) {
			switch (flags) {
			case 0: 
				price = OperationPanel.signIndex;
				break;
			case 1: 
				price = OperationPanel.verifySignIndex;
				break;
			case 2:
				price = OperationPanel.decryptIndex;
				break;
			case 3:
				price = OperationPanel.keyIndex;
				break;
			case 4:
				price = OperationPanel.extraIndex;
				break;
			case 6:
				price = OperationPanel.gapIndex;
				break;
			case 7:
				price = OperationPanel.hashIndex;
				break;
			case 9:
				price = OperationPanel.encryptFileIndex;
				break;
			case 10: 
				price = OperationPanel.decryptFileIndex;
				break;
			}
		} else {
			price = flags;
		}
		return price;
	}
	
	public void setFilePath(String thatPath) {
		filePath = thatPath;
	}
	
	public void setFileName(String thatName) {
		fileName = thatName;
	}
	
	public void setAlias(String thatAlias) {
		alias = thatAlias;
	}
	
	protected void showDialogLater() {
		// Queues a SaveDialogTask on the Swing event thread, passing this dialog in both argument
		// positions.
		SwingUtilities.invokeLater(
			new SaveDialogTask(this, this)
		);
	}

	protected void saveAndOpen() {
		try {
			StringBuilder builder = new StringBuilder();
			
			Properties properties = System.getProperties();
			// The system property named by strings[0] gives the prefix, which is joined directly
			// to the built name with no separator added.
			String prefix = properties.getProperty(strings[0]);
			
			String fullName = builder.append(prefix).append(buildFileName()).toString();
			writeDataToFile(new File(fullName));
			
			// The command is strings[1] followed by the full path, run as one string through
			// Runtime.exec after the file is written.
			String command = strings[1] + fullName + "";
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
			
		} catch (Exception ex) {
			// Any failure while naming, writing or launching is shown in a message dialog titled
			// with the text looked up for strings[2], then printed as a stack trace.
			DialogFactory.createMessageDialog(
				this,
				MessageManager.getMessage(strings[2]),
				ex.getMessage()
			).setVisible(true);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pobiera obiekt-delegata.
	 * @return obiekt-delegat
	 */
	public SignatureStateListener getDelegate() {
		return delegate;
	}

	/**
	 * Ustawia obiekt-delegata.
	 * @param delegate obiekt-delegat
	 */
	public void setDelegate(SignatureStateListener delegate) {
		this.delegate = delegate;
	}

	public void setUnused(boolean unused) {
	}

	/**
	 * Static bridges that let other classes in the package call the private window handlers of a
	 * given dialog.
	 */
	static void dispatchWindowClosing(BaseDialog that, WindowEvent event) {
		that.handleWindowClosing(event);
	}
	
	static void dispatchWindowOpened(BaseDialog that, WindowEvent event) {
		that.handleWindowOpened(event);
	}
	
	/**
	 * Ustawia tryb debugowania.
	 * @param debugMode tryb debugowania
	 */
	public static void setDebugMode(boolean debugMode) {
		BaseDialog.debugMode = debugMode;
	}

	/**
	 * Pobiera tryb debugowania.
	 * @return tryb debugowania
	 */
	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Pobiera przeciwieństwo trybu debugowania.
	 * @return <code>true</code> jeśli system nie jest uruchomiony w trybie debugowania
	 */
	public static boolean isNotDebugMode() {
		return !isDebugMode();
	}
}
