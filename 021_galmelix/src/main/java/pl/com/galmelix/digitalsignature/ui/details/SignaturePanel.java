package pl.com.galmelix.digitalsignature.ui.details;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.ui.common.AppState;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.digitalsignature.util.FileLocation;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.view.ContentPanel;
import pl.com.galmelix.digitalsignature.util.view.ListViewer;
import pl.com.galmelix.transport.Attachment;

public class SignaturePanel extends JPanel
{
	private static final long serialVersionUID = -2100109365322731968L;

	private JScrollPane treeScroll;
	private JPanel treePanel;
	private JPanel infoPanel;
	private JPanel viewerPanel;
	private JTree signatureTree;
	private JTabbedPane tabs;
	private JLabel infoLabel;
	private JScrollPane infoScroll;
	private JPanel attachmentPanel;
	ContentPanel document = null;

	public SignaturePanel(BaseDialog parent)
	{
		super();

		String selectedCertificate = CertificateTablePanel.getSelectedId();

		initComponents();

		viewerPanel.setLayout(new GridLayout(1, 1));
		attachmentPanel.setLayout(new GridLayout(1, 1));

		DefaultTreeSelectionModel t = new DefaultTreeSelectionModel();
		t.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		signatureTree.setSelectionModel(t);
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
		
		tabs.setSelectedIndex(2);

		if (AppState.getMode() == 0)
		{
			CertificateTablePanel.setSelectedId("");
		}
	}

	private void initComponents()
	{
		tabs = new JTabbedPane();
		
		treePanel = new JPanel();
		treeScroll = new JScrollPane();
		signatureTree = new JTree();
		
		infoPanel = new JPanel();
		infoScroll = new JScrollPane();
		infoLabel = new JLabel();
		
		viewerPanel = new JPanel();
		attachmentPanel = new JPanel();

		tabs.setFont(new java.awt.Font(strings[0], 0, 11));

		treePanel.setLayout(new GridLayout(2, 1));

		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.setFont(new java.awt.Font(strings[1], 0, 11));
		signatureTree.addTreeSelectionListener(new SignatureTreeSelectionListener(SignaturePanel.this));
		treeScroll.setViewportView(signatureTree);

		treePanel.add(treeScroll);

		infoPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(strings[4]), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font(strings[1], 0, 11)));
		infoPanel.addComponentListener(new InfoPanelResizeListener(SignaturePanel.this));

		infoScroll.setBorder(null);

		infoLabel.setFont(new java.awt.Font(strings[1], 0, 11));
		infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		infoLabel.setVerticalAlignment(SwingConstants.TOP);
		infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

		infoScroll.setViewportView(infoLabel);

		GroupLayout jPanel3Layout = new GroupLayout(infoPanel);
		infoPanel.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(infoScroll, GroupLayout.DEFAULT_SIZE,
				401, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				infoScroll,
				GroupLayout.DEFAULT_SIZE,
				59, Short.MAX_VALUE));

		treePanel.add(infoPanel);

		tabs.addTab(MessageManager.getMessage(strings[2]), treePanel);

		GroupLayout viewerPanelLayout = new GroupLayout(viewerPanel);
		viewerPanel.setLayout(viewerPanelLayout);
		viewerPanelLayout.setHorizontalGroup(viewerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 417, Short.MAX_VALUE));
		viewerPanelLayout.setVerticalGroup(viewerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 179, Short.MAX_VALUE));

		tabs.addTab(strings[6], viewerPanel);

		GroupLayout attachmentPanelLayout = new GroupLayout(attachmentPanel);
		attachmentPanel.setLayout(attachmentPanelLayout);
		attachmentPanelLayout.setHorizontalGroup(attachmentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 417, Short.MAX_VALUE));
		attachmentPanelLayout.setVerticalGroup(attachmentPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 179, Short.MAX_VALUE));

		tabs.addTab(MessageManager.getMessage(strings[5]), attachmentPanel);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(tabs,
				GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE).addContainerGap())
			);
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(tabs,
				GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE).addContainerGap())
			);
	}

	private void onResized(ComponentEvent evt)
	{
		updateInfoLabel(null);
	}

	private void updateInfoLabel(TreeSelectionEvent evt)
	{
		TreePath path = signatureTree.getSelectionPath();
		
		String selectedCertificate = CertificateTablePanel.getSelectedId();

		DefaultMutableTreeNode node;
		
		if (selectedCertificate == null)
		{
			if (path == null)
			{
				infoLabel.setText(null);
				return;
			}
			else
			{
				node = (DefaultMutableTreeNode) path.getLastPathComponent();
			}
		}
		else
		{
			node = (DefaultMutableTreeNode) (Object) path;
		}

		Object o = node.getUserObject();

		if(selectedCertificate == null)
		{
			if (!(o instanceof SignatureWrapper))
			{
				infoLabel.setText(null);
				return;
			}
			else
			{
				o = node.getUserObject();
			}
		}

		SignatureWrapper sw = (SignatureWrapper) o;

		infoLabel.setText(CertificateDisplay.getSignatureHtml(sw, infoPanel.getWidth() - 44));
		
		if(selectedCertificate != null)
		{
			infoLabel.setText(null);
		}
	}

	public void showContent(String selMode)
	{
		try
		{
			ListViewer viewer = new ListViewer(true);

			viewer.loadData(selMode.getBytes());

			viewerPanel.removeAll();
			viewerPanel.add(viewer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showSignature(SignatureWrapper signature)
	{
		String selectedCertificate = CertificateTablePanel.getSelectedId();
		
		DefaultMutableTreeNode signatureNode;
		
		URI loc = signature.getSignatureFile();
		
		if ((selectedCertificate == null && loc != null)
				|| selectedCertificate != null)
		{
			if(selectedCertificate == null)
			{
				loc = signature.getSignatureFile();
			}
			
			FileLocation fileLoc = FileLocation.fromUri(loc);
			
			signatureNode = new DefaultMutableTreeNode(fileLoc.toFile());
			
			if (selectedCertificate != null)
			{
				signatureNode = new DefaultMutableTreeNode(strings[3]);
			}
		}
		else
		{
			signatureNode = new DefaultMutableTreeNode(strings[3]);
		}

		addSignatureNode(signatureNode, signature);

		DefaultTreeModel treeModel = new DefaultTreeModel(signatureNode);
		signatureTree.setModel(treeModel);

		int i = 0;
		while (i < signatureTree.getRowCount())
		{
			signatureTree.expandRow(i++);

			if (selectedCertificate != null)
			{
				return;
			}
		}

		signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
	}

	public void setDocument(ContentPanel document)
	{
		this.document = document;
	}

	public void showAttachment(Attachment attach, int index, BaseDialog dialog)
	{
		document.loadContent(attach, index);
		attachmentPanel.removeAll();
		attachmentPanel.add(document);
	}

	public void showDocument(String path, BaseDialog dialog)
	{
		document.showText(path);
		attachmentPanel.removeAll();
		attachmentPanel.add(document);
	}

	private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode rootNode, SignatureWrapper sig)
	{
		DefaultMutableTreeNode node = rootNode;

		if (sig.isCounterSignature())
		{
			node = addSignatureNode(rootNode, sig.getParent());
		}

		DefaultMutableTreeNode sigNode = new DefaultMutableTreeNode(sig);
		node.add(sigNode);

		return sigNode;
	}

	static void handleTreeSelection(SignaturePanel panel, TreeSelectionEvent evt)
	{
		panel.updateInfoLabel(evt);
	}

	static void handleComponentEvent(SignaturePanel panel, ComponentEvent evt)
	{
		panel.onResized(evt);
	}
	
	private static final String[] strings;

	// Decodes the string table
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0005';
		int offset = -1;
		parts: while (true)
		{
			int seed = 87;
			offset++;
			String part = data.substring(offset, offset + partLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int position = 0;
				int currentSeed = seed;
				int checkEnd;
				if (charCount <= 1)
				{
					checkEnd = 0;
				}
				else
				{
					checkEnd = 1;
				}
				while (true)
				{
					if (checkEnd != 0)
					{
						if (charCount <= position)
						{
							String value = new String(chars).intern();
							switch (currentStage)
							{
								case 0:
									decoded[count++] = value;
									if ((offset += partLength) < dataLength)
									{
										partLength = data.charAt(offset);
										break;
									}
									strings = decoded;
									break parts;
								default:
									decoded[count++] = value;
									if ((offset += partLength) < dataLength)
									{
										partLength = data.charAt(offset);
										continue parts;
									}
									data = "";
									dataLength = "".length();
									partLength = '\u000b';
									offset = -1;
									break;
							}
							seed = 45;
							offset++;
							part = data.substring(offset, offset + partLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int charSeed = currentSeed;
					int charIndex = position;
					while (true)
					{
						int key;
						switch (position % 7)
						{
							case 0:
								key = 88;
								break;
							case 1:
								key = 25;
								break;
							case 2:
								key = 111;
								break;
							case 3:
								key = 118;
								break;
							case 4:
								key = 109;
								break;
							case 5:
								key = 81;
								break;
							default:
								key = 101;
								break;
						}
						chars[charIndex] = (char) (chars[charIndex] ^ (charSeed ^ key));
						position++;
						if (currentSeed != 0)
						{
							checkEnd = 1;
							break;
						}
						charSeed = currentSeed;
						charIndex = currentSeed;
					}
				}
			}
		}
	}
}
