/*
 * Abstract base for a crypto dialog built around a JTree. It holds the state its subclasses share:
 * key and certificate info, option flags, sizes, a SignatureController, and a data source kept as
 * TransportData. The constructor installs a window listener and a resize listener. The static
 * access methods let other package classes reach the private closeWindow and showRoot, both of
 * which report to the controller. runFile takes a name from buildFileName and writes the source
 * data into a directory read from a system property, then runs an external command on the written
 * file.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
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

import pl.com.galmelix.crypto.common.utils.FileNames;
import pl.com.galmelix.crypto.library.gui.output.SignatureController;
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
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
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

public abstract class TreeDialogBase extends JDialog implements CryptoDialog {
	
	private static final long serialVersionUID = -3978440681632819329L;
	/**
	 * Stays null until setController is called, and closeWindow, showRoot and setLocked
	 * dereference it, so it must be set before any of them run.
	 */
	protected SignatureController controller;
	
	public void setController(SignatureController controller) {
		this.controller = controller;
	}
	
	/**
	 * Runs initialize before any subclass constructor body, so tree and the listeners already
	 * exist when subclass code runs.
	 */
	public TreeDialogBase() {
		initialize();
	}
	
	/**
	 * Created in initialize; setTreeModel later replaces its model and renderer.
	 */
	protected JTree tree;

	private boolean locked = false;

	protected OperationPanel tabs;

	protected boolean primaryOption = false, secondaryOption = false;

	protected int firstWidth, secondWidth, thirdWidth, firstHeight, secondHeight, thirdHeight,
		fourthWidth, fourthHeight, extraSize;

	/**
     * This method initializes this window
     */
	private void initialize() {
		this.tree = new JTree();
		// A close request from the window frame leaves the dialog open unless a listener, such as
		// the one installed next, acts on it.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new DialogWindowListener(this));
		this.addComponentListener(new WindowResizeAdapter(this));
	}
	
	private void closeWindow(WindowEvent evt) {
		// Only notifies the controller; with DO_NOTHING_ON_CLOSE nothing here hides or disposes
		// the dialog.
		controller.dialogClosing();
	}
	
	private void showRoot(WindowEvent evt) {
		// Sends the current model's root, so setTreeModel must run before the window opens, or the
		// root of the model JTree creates by default is sent.
		controller.dialogOpened(tree.getModel().getRoot());
	}

	abstract void onResized(ComponentEvent e);

	protected KeyCertInfo keyCertInfo = null, otherKeyCertInfo = null;

	protected String description, firstParameter = null,
		secondParameter = null;

	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public void setOtherKeyCertInfo(KeyCertInfo otherKeyCertInfo) {
		this.otherKeyCertInfo = otherKeyCertInfo;
	}

	public void setPrimaryOption(boolean primaryOption) {
		this.primaryOption = primaryOption;
	}

	public void setSecondaryOption(boolean secondaryOption) {
		this.secondaryOption = secondaryOption;
	}

	public abstract void prepare();

	public abstract void start();

	public abstract void finish();

	/**
	 * Stores the flag and passes it to the controller as its busy state; isLocked returns only the
	 * local copy.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		controller.setBusy(locked);
	}

	public boolean isLocked() {
		return locked;
	}

	public static final int TYPE_PRIMARY = 0;

	public static final int TYPE_SECONDARY = 1;

	public static final int TYPE_TERTIARY = 2;

	public abstract void refresh();

	public abstract void selectType(int type);

	public abstract void deselectType(int type);

	protected SignatureWrapper signatureWrapper = null;

	/**
	 * Also makes the root visible, which is the node showRoot later hands to the controller.
	 */
	public void setTreeModel(ComponentTreeCellRenderer renderer, DefaultTreeModel model) {
		this.tree.setCellRenderer(renderer);
		this.tree.setRootVisible(true);
		this.tree.setModel(model);
	}

	/**
	 * Arguments arrive in the order second, third, first (each as width then height); the fourth
	 * pair and extraSize are left unchanged.
	 */
	public void setSizes(int secondWidth, int secondHeight, int thirdWidth, int thirdHeight,
			int firstWidth, int firstHeight) {
		this.firstWidth = firstWidth;
		this.secondWidth = secondWidth;
		this.thirdWidth = thirdWidth;
		this.firstHeight = firstHeight;
		this.secondHeight = secondHeight;
		this.thirdHeight = thirdHeight;
	}

	public abstract void setInputEnabled(boolean enable);

	public abstract void setMode(String mode);

	public abstract void setStatusVisible(boolean visible);

	public abstract void setDetailsVisible(boolean visible);

	public abstract void setOptionsVisible(boolean visible);

	public abstract void showInfo(String message);

	public abstract boolean isConfirmed();

	public abstract boolean isCancelled();

	public abstract void showMessage(String message, int type);

	public abstract void showWarning(String message);

	public abstract int getSelectedIndex();

	public abstract void setSelectedIndex(int index);

	public abstract void clearSelection();

	public abstract void refreshTree();

	public abstract void setContentPanel(JPanel p);

	public abstract void setPasswords(boolean b, String pass1, String pass2);

	public abstract void setPasswordOptions(boolean ce, String pass1, boolean cv,
			boolean cs, String password);

	public abstract void setModeData(String mode, String addData);

	public abstract void showError(String message);

	public abstract void showWaiting();

	public abstract void hideWaiting();

	public abstract void closeDialog();

	public abstract void expandNodes(TreeNode[] treeNodes);

	public abstract void selectNode(TreePath path, Object selected);

	public abstract void updateView();

	private JPanel panel = null;

	String fileName;

	/**
	 * Derives a suffix from the source format through FileNames.suffixFor. When controlFlag is 0
	 * and no name was set, the result is strings[3], then the current time in milliseconds, then
	 * the suffix; a prefix "p", time 12345 and suffix ".x" give "p12345.x". In every other case
	 * the result is fileName, which may be null.
	 */
	protected String buildFileName() {
		int flag = controlFlag;
		String result = ""; //$NON-NLS-1$
		try {
			// Any failure while reading the format, including a null source, is caught and leaves
			// result as the empty string.
			TransportData e = source;
			if(flag == 0) {
				if(e.isLocal()) {
					result = FileNames.suffixFor(DataReader.readFormat(source));
					if(flag != 0) {
						e = source;
						result = FileNames.suffixFor(DataReader.readFormat(e));
					}
				} else {
					e = source;
					result = FileNames.suffixFor(DataReader.readFormat(e));
				}
			} else {
				result = FileNames.suffixFor(DataReader.readFormat(e));
			}
		} catch (Exception e) {
			// ignore
		}
        // A name set through setFileName is returned as it stands, with no suffix added.
        String name = fileName;
        if(flag == 0) {
        	if(name == null) {
				name = new StringBuilder(strings[3]).append
        		(new GregorianCalendar().getTime().getTime()).toString();
        		if(flag != 0) {
        			return result;
        		}
        		// A null suffix leaves the name as prefix plus timestamp.
        		if(result != null) {
	    		name = new StringBuilder(name).append
	        		(""). //$NON-NLS-1$
	        	append(result).toString();
        		}
        	}
        }
        return name;
	}

	/**
	 * Replaced by each call to setEncodedData or setDataFile; it is null until one of them runs.
	 */
	TransportData source;

	/**
	 * Static, so shared by every instance; while it is 0 (the default), buildFileName builds
	 * default names, writeKeyFile writes local data once, and translateType maps types. Any other
	 * value changes each of these.
	 */
	public static int controlFlag;

	public void setEncodedData(byte[] encoded) {
		source = new TransportData(encoded);
	}

	public void setDataFile(File file) {
		// Keeps only the file's URI, not its contents; the file argument must not be null.
		source = new TransportData(file.toURI());
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Writes the held data to the given file.
	 * 
	 * @throws ProviderException 
	 * @throws IOException 
	 * @throws TransportException 
	 */
	protected void writeKeyFile(File file) throws TransportException, ProviderException, IOException {
		// A local source with controlFlag 0 writes its in-memory bytes and returns. A non-local
		// source writes only source.toFile(). A local source with a nonzero flag writes both, the
		// in-memory bytes first.
		if(source.isLocal()) {
			DataWriter.writeToFile(file, source.getData());
			if(controlFlag == 0) {
				return;
			}
		}
		DataWriter.writeToFile(file, source.toFile());
	}

	public void setSignatureWrapper(SignatureWrapper signatureWrapper) {
		this.signatureWrapper = signatureWrapper;
	}

	/**
	 * Translates a message type to the matching panel mode.
	 * 
	 * @param messageType The message type
	 * @return The panel mode, or -1 for an unknown type
	 */
	protected int translateType(int messageType) {
		// With a nonzero controlFlag the type passes through unchanged. With 0, types 0 to 4, 6
		// and 7 map to OperationPanel indexes, so 3 gives certIndex; any other value, including 5,
		// gives -1.
		int flag = controlFlag;
		if(flag != 0) {
			return messageType;
		}
		switch (messageType) {
		case 0:
			return OperationPanel.signIndex;
		case 1:
			return OperationPanel.verifyIndex;
		case 2:
			return OperationPanel.keyIndex;
		case 3:
			return OperationPanel.certIndex;
		case 4:
			return OperationPanel.optionalIndex;
		case 6:
			return OperationPanel.paramIndex;
		case 7:
			return OperationPanel.exportIndex;
		default:
			return -1;
		}
	}

	public void setFirstParameter(String firstParameter) {
		this.firstParameter = firstParameter;
	}

	public void setSecondParameter(String secondParameter) {
		this.secondParameter = secondParameter;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	protected void scheduleRefresh() {
		// Posts a RefreshTask to the Swing event queue, so the refresh runs later on the event
		// dispatch thread rather than inside this call.
		SwingUtilities.invokeLater(new RefreshTask(this, this));
	}

	/**
	 * Open a file in the host system
	 */
	protected void runFile() {
		// Any failure, whether a rejected name, a write error or a failed exec, is shown in a
		// message dialog titled from strings[0] and printed; nothing is rethrown.
		try {
			// A null name from buildFileName becomes the text "null" here.
			String name = String.valueOf(this.buildFileName());
			// Rejects a name containing either slash or the platform separator, and rejects "."
			// and "..". The written file therefore lands directly in the property directory; "a/b"
			// throws an IOException carrying the name.
			if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
					|| name.indexOf(File.separatorChar) >= 0
					|| name.equals(".") || name.equals("..")) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new IOException(name);
			}
			// The property value is joined to the name with no separator in between, so it must
			// end with one; a missing property yields the text "null".
			String fileName =
				new StringBuilder(String.valueOf(System.getProperties().getProperty
					(strings[1]))).append(name).toString();
			// The data is written before the command runs, so the command receives a finished
			// file.
			this.writeKeyFile(new File(fileName));
			// exec with an array starts no shell; buildCommand splits the prefix into separate
			// words.
			Runtime.getRuntime().exec(buildCommand(strings[2], fileName));
		} catch (Exception e) {
			DialogFactory.createMessageDialog(this,
				MessageManager.getMessage(strings[0]),
				e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}

	/**
	 * Splits prefix on whitespace. If prefix does not end in whitespace, argument is glued to the
	 * last word; otherwise it becomes a word of its own. "cmd " with "f" gives [cmd, f], "cmd -o="
	 * gives [cmd, -o=f], and an empty or blank prefix gives [f].
	 */
	private static String[] buildCommand(String prefix, String argument) {
		StringTokenizer st = new StringTokenizer(prefix);
		List<String> parts = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			parts.add(st.nextToken());
		}
		if (!parts.isEmpty()
				&& !Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
			int last = parts.size() - 1;
			parts.set(last, parts.get(last) + argument);
		} else {
			parts.add(argument);
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Package-level entry to the private closeWindow, usable by other classes in this package.
	 */
	static void accessCloseWindow(TreeDialogBase dialog, WindowEvent evt) {
		dialog.closeWindow(evt);
	}

	/**
	 * Package-level entry to the private showRoot, usable by other classes in this package.
	 */
	static void accessShowRoot(TreeDialogBase dialog, WindowEvent evt) {
		dialog.showRoot(evt);
	}
	
	/**
	 * Set once at class load. Slot 0 is the message key for the runFile error title, 1 the system
	 * property naming the output directory, 2 the command prefix, and 3 the default name prefix.
	 */
	private final static String[] strings;
	
	static {
		strings = new String[4];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
	}

	/**
	 * Reverses the character masking of an embedded string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Each char is XORed with one of five keys picked by index mod 5, so index 7 uses the
			// case 2 key; applying the routine twice restores the input.
			switch (i % 5) {
			case 0:
				key = 115;
				break;
			case 1:
				key = 5;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
