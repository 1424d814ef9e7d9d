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
import java.util.StringTokenizer;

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
import pl.com.galmelix.crypto.library.gui.panels.OperationPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.CryptoDialog;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.dialog.DialogFactory;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;
import pl.com.galmelix.xml.config.SignatureConfig;

public abstract class AbstractCryptoDialog extends JDialog implements
		CryptoDialog, ResultSink
{
	private static Window ownerWindow;
	private PdfDocumentHandler certPanel = null;
	protected SignatureStateListener controller = null;
	private DialogMode mode = DialogMode.OTHER;
	private SignatureConfig config = null;

	public static Window getOwnerWindow()
	{
		return ownerWindow;
	}

	public static void setOwnerWindow(Window owner)
	{
		ownerWindow = owner;
	}

	public PdfDocumentHandler getCertPanel()
	{
		return certPanel;
	}

	public void setCertPanel(PdfDocumentHandler certPanel)
	{
		this.certPanel = certPanel;
	}

	@Override
	public void logImage(String resource, BufferedImage imgsrc, Rectangle box,
			int angle, Integer align)
	{
		pdfWriter.logImage(resource, imgsrc, box, angle, align);
	}

	@Override
	public void logWithLimit(String text, Rectangle box, int align,
			Integer angle)
	{
		pdfWriter.logWithLimit(text, box, align, angle);
	}

	@Override
	public void log(String utext, Rectangle background, int align)
	{
		pdfWriter.log(utext, background, align);
	}

	public DialogMode getMode()
	{
		return mode;
	}

	public void setMode(DialogMode mode)
	{
		this.mode = mode;
	}

	public SignatureConfig getConfig()
	{
		return config;
	}

	public void setConfig(SignatureConfig config)
	{
		this.config = config;
	}

	public KeyCertInfo getCertInfo()
	{
		return certInfo;
	}

	public ViewSettings getKeyStore()
	{
		return keyStore;
	}

	public void setKeyStore(ViewSettings keyStore)
	{
		this.keyStore = keyStore;
	}

	public TransportSource getTransport()
	{
		return transport;
	}

	public void setTransport(TransportSource transport)
	{
		this.transport = transport;
	}

	public void setPdfWriter(SignatureController pdfWriterArg)
	{
		pdfWriter = pdfWriterArg;
	}

	public AbstractCryptoDialog()
	{
		super();
		initComponents();
	}

	public AbstractCryptoDialog(Frame owner)
	{
		super(owner);
		initComponents();
	}

	private void initComponents()
	{
		certTree = new JTree();
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Register event listeners.
		addWindowListener(new WindowEventListener(this));
		addComponentListener(new ComponentEventListener(this));
	}

	private void handleWindowEvent(WindowEvent e)
	{
		pdfWriter.dialogClosing();
	}

	private void handleWindowOpened(WindowEvent e)
	{
		pdfWriter.dialogOpened(certTree.getModel().getRoot());
	}

	abstract void onComponentEvent(ComponentEvent e);

	public void updateCertInfo(KeyCertInfo certInfo)
	{
		this.certInfo = certInfo;
		PdfDocumentHandler certPanel = this.certPanel;
		if (certPanel == null)
			return;
		SignatureConfig config = getConfig();
		boolean visible = (config == null) ? true : config.isQualified();
		certPanel.setKeyInfo(certInfo, visible);
	}

	protected KeyCertInfo certInfo = null;
	protected KeyCertInfo secondCertInfo = null;

	public void setSecondCertInfo(KeyCertInfo certInfo)
	{
		secondCertInfo = certInfo;
	}

	protected boolean qualifiedPrimary = false;
	protected boolean primaryEnabled = false;
	protected boolean secondaryEnabled = false;
	protected int width = 0;
	protected int left = 0;
	protected int top = 0;
	protected int height = 0;
	protected int right = 0;
	protected int bottom = 0;
	protected int depth = 0;
	protected int margin = 0;
	protected int spacing = 0;

	protected int padding = 0;

	public void setQualifiedPrimary(boolean qualifiedPrimary)
	{
		this.qualifiedPrimary = qualifiedPrimary;
	}

	public void setPrimaryEnabled(boolean primaryEnabled)
	{
		this.primaryEnabled = primaryEnabled;
	}

	public boolean isPrimaryEnabled()
	{
		return primaryEnabled;
	}

	public boolean isPrimaryQualified()
	{
		if (!primaryEnabled)
			return true;
		if (certInfo == null)
			return false;
		if (certInfo.getQualified() != null)
			return true;
		return false;
	}

	public boolean isSecondaryQualified()
	{
		if (!secondaryEnabled)
			return true;
		if (secondCertInfo == null)
			return false;
		if (secondCertInfo.getQualified() != null)
			return true;
		return false;
	}

	public boolean isSecondaryEnabled()
	{
		return secondaryEnabled;
	}

	public void setSecondaryEnabled(boolean secondaryEnabled)
	{
		this.secondaryEnabled = secondaryEnabled;
	}

	public abstract void onInit();

	public abstract void onClose();

	public abstract void onCancel();

	public void setLocked(boolean locked)
	{
		this.locked = locked;
		pdfWriter.setBusy(locked);
	}

	public boolean isLocked()
	{
		return locked;
	}

	public abstract void onRefresh();

	public abstract void setStep(int stepArg);

	public abstract void setPage(int pageArg);

	public void setTreeModel(ComponentTreeCellRenderer renderer,
			DefaultTreeModel treeModel)
	{
		certTree.setCellRenderer(renderer);
		certTree.setRootVisible(true);
		certTree.setModel(treeModel);
	}

	public void setBounds(int x, int y, int width, int height, int stepWidth,
			int pageHeight, int strokeWidth)
	{
		left = x;
		right = y;
		top = width;
		bottom = height;
		this.width = stepWidth;
		this.height = pageHeight;
		depth = strokeWidth;
	}

	public abstract void setOptionsVisible(boolean selected);

	public abstract void setMessage(String text);

	public abstract void setDetailsVisible(boolean selected);

	public abstract void setPrintEnabled(boolean selected);

	public abstract void setSaveEnabled(boolean selected);

	public abstract void setViewEnabled(boolean selected);

	public abstract void setDescription(String text);

	public abstract boolean isConfirmed();

	public abstract boolean isCancelled();

	public abstract void showMessage(String name, int flags);

	public abstract void setStatus(String text);

	public abstract int getSelectedIndex();

	public abstract void setSelectedIndex(int value);

	public abstract void setBusy(boolean selected);

	public abstract void updateButtons();

	public abstract void setPanel(JPanel content);

	public abstract void clearView();

	public abstract void showSignatureResult(boolean legacy, boolean qualified,
			String thumbprint, String certtype);

	public abstract void showVerificationResult(boolean legacy, boolean signed,
			String dname, boolean qualified, boolean verified, String certtype);

	public abstract void showFileList(String subject, List<String> left,
			String selected);

	public abstract void showRelativeFileList(String subject,
			List<String> relative, String selected);

	public abstract void showKeyInfo(boolean hasKey, String dname, String hash);

	public abstract void setInfoText(String text);

	public abstract void beginOperation();

	public abstract void endOperation();

	public abstract void resetView();

	public abstract void setTreeNodes(TreeNode[] path);

	public abstract void onTreeSelect(TreePath path, Object fragment);

	public abstract void updateView();

	private boolean locked = false;
	protected JTree certTree;
	protected SignatureController pdfWriter;
	protected OperationPanel typeConstants;
	protected SignatureWrapper signature = null;
	protected String outputPath = null;
	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	protected String title;
	ViewSettings keyStore = null;
	private static int displayMode;
	private static final String[] stringTable;

	static
	{
		String[] data = new String[5];
		int stored = 0;
		setDisplayMode(95);
		// Two packed tables: every entry is prefixed by its length and masked
		// with a per-table value combined with a position-dependent value.
		String[] packed = { "", "" };
		for (int table = 0; table < packed.length; table++)
		{
			String source = packed[table];
			int mask = (table == 0) ? 49 : 65;
			int length = (table == 0) ? 8 : 35;
			int index = 0;
			while (true)
			{
				char[] e = source.substring(index, index + length)
						.toCharArray();
				int k = 0;
				do
				{
					e[k] = (char) (e[k] ^ (mask ^ ((k % 7 == 0) ? 57 : (k % 7 == 1) ? 40 : (k % 7 == 2) ? 1 : (k % 7 == 3) ? 82 : (k % 7 == 4) ? 82 : (k % 7 == 5) ? 24 : 75)));
					k++;
				}
				while (k < e.length);
				data[stored++] = new String(e).intern();
				index += length;
				if (index >= source.length())
				{
					break;
				}
				length = source.charAt(index);
				index++;
			}
		}
		stringTable = data;
		AbstractCryptoDialog.ownerWindow = null;
	}

	public void setAdvancedVisible(boolean selected)
	{
	}

	private static final long serialVersionUID = -3978440681632819329L;
	String userName;
	TransportData dataBlock;
	TransportSource transport;

	/*
	 * Builds the file name used for the exported document
	 */
	protected String readSignatureData()
	{
		String result = dataBlock.getPath();
		// insert the postfix into the existing name
		if (result != null)
		{
			result = new File(result).getName();
			String postfix = stringTable[0];
			int actualLength = result.lastIndexOf("");
			if (actualLength >= 0)
			{
				String back = result.substring(0, actualLength);
				String front = result.substring(actualLength);
				return back + postfix + front;
			}
			return result + postfix;
		}

		String signature = "";
		try
		{
			signature = FileNames.suffixFor(DataReader.readFormat(dataBlock));
		}
		catch (Exception e)
		{
		}

		if (userName != null)
		{
			return userName;
		}
		// no name available: build one from the current time
		String generated = stringTable[1]
				+ new GregorianCalendar().getTime().getTime();
		if (signature != null)
		{
			generated = generated + "" + signature;
		}
		return generated;
	}

	public void setDataBytes(byte[] dataArg)
	{
		dataBlock = new TransportData(dataArg);
	}

	public void setDataBlock(TransportData data)
	{
		dataBlock = data;
	}

	public void setUserName(String username)
	{
		userName = username;
	}

	protected void writeToFile(File outFile) throws TransportException,
			ProviderException, IOException
	{
		try (InputStream in = DataReader.openStream(dataBlock))
		{
			DataWriter.writeToFile(outFile, in);
		}
	}

	public void setSignature(SignatureWrapper signature)
	{
		this.signature = signature;
	}

	protected int mapKeyType(int type)
	{
		switch (type)
		{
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
			case 9:
				return OperationPanel.encryptIndex;
			case 10:
				return OperationPanel.decryptIndex;
		}
		return -1;
	}

	public void setOutputPath(String outpath)
	{
		outputPath = outpath;
	}

	public void setKeyAlias(String keyAlias)
	{
		this.keyAlias = keyAlias;
	}

	protected String keyAlias = null;

	public void setTitleText(final String title)
	{
		this.title = title;
	}

	protected void launchDisplay()
	{
		SwingUtilities.invokeLater(new SaveFileAction(this, this));
	}

	protected void exportAndRun()
	{
		try
		{
			StringBuilder filePath = new StringBuilder();
			filePath.append(System.getProperties()
					.getProperty(stringTable[2]));
			String data = readSignatureData();
			filePath.append(data);
			File outFile = new File(filePath.toString());
			writeToFile(outFile);
			StringTokenizer tokens = new StringTokenizer(stringTable[3]);
			List<String> command = new ArrayList<String>();
			while (tokens.hasMoreTokens())
			{
				command.add(tokens.nextToken());
			}
			command.add(filePath.toString());
			Runtime.getRuntime().exec(command.toArray(new String[0]));
		}
		catch (Exception e)
		{
			DialogFactory.createMessageDialog(this,
					MessageManager.getMessage(stringTable[4]),
					e.getMessage()).setVisible(true);
			e.printStackTrace();
		}
	}

	public SignatureStateListener getController()
	{
		return controller;
	}

	public void setController(SignatureStateListener controller)
	{
		this.controller = controller;
	}

	static void forwardWindowEvent(AbstractCryptoDialog dialog, WindowEvent e)
	{
		dialog.handleWindowEvent(e);
	}

	static void forwardWindowOpened(AbstractCryptoDialog dialog, WindowEvent e)
	{
		dialog.handleWindowOpened(e);
	}

	public static void setDisplayMode(int value)
	{
		displayMode = value;
	}

	public static int getDisplayMode()
	{
		return displayMode;
	}

	public static int getDisplayFlag()
	{
		if (getDisplayMode() == 0)
		{
			return 48;
		}
		return 0;
	}
}
