package pl.com.galmelix.digitalsignature.view;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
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
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractCryptoDialog;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;
import pl.com.galmelix.digitalsignature.util.CertificateHtml;
import pl.com.galmelix.digitalsignature.util.FilePath;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.render.ListViewer;
import pl.com.galmelix.digitalsignature.util.render.ResultPanel;
import pl.com.galmelix.transport.DataBlock;

public class SignatureTreePanel extends JPanel {

	private static final long serialVersionUID = -2100109365322731968L;

	private static final String[] labels;

	// string table in two encoded blocks, decoded when the class is loaded
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000b';
		int offset = -1;
		int mask = 124;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 112;
					break;
				case 4:
					key = 63;
					break;
				case 5:
					key = 63;
					break;
				default:
					key = 12;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (mask ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			offset = -1;
			mask = 64;
			secondPart = true;
		}
		labels = decoded;
	}

	ResultPanel currentView = null;
	private JLabel detailLabel;
	private JPanel detailsPanel;
	private JScrollPane detailScroll;
	private JPanel sessionPanel;
	private JPanel textPanel;
	private JTabbedPane tabbedPane;
	private JPanel treePanel;
	private JTree signatureTree;
	private JScrollPane treeScroll;

	public SignatureTreePanel(AbstractCryptoDialog dialog) {
		initComponents();
		textPanel.setLayout(new GridLayout(1,1));
		int c = ViewState.getState();
		sessionPanel.setLayout(new GridLayout(1,1));
		DefaultTreeSelectionModel expander = new DefaultTreeSelectionModel();
		expander.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(expander);
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
		tabbedPane.setSelectedIndex(2);

		if (EscapableDialog.getExitCode() == 0) {
			c++;
			ViewState.setState(c);
		}

	}

	private void initComponents() {
		tabbedPane = new JTabbedPane();
		treePanel = new JPanel();
		treeScroll = new JScrollPane();
		signatureTree = new JTree();
		detailsPanel = new JPanel();
		detailScroll = new JScrollPane();
		detailLabel = new JLabel();
		textPanel = new JPanel();
		sessionPanel = new JPanel();

		tabbedPane.setFont(new java.awt.Font(labels[1], 0, 11));

		treePanel.setLayout(new GridLayout(2,1));

		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.setFont(new java.awt.Font(labels[5], 0, 11));
		signatureTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				updateDetail(evt);
			}
		});

		treeScroll.setViewportView(signatureTree);

		treePanel.add(treeScroll);

		detailsPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage(labels[4]), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(labels[5], 0, 11)));
		detailsPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				onDetailsResized(evt);
			}
		});

		detailScroll.setBorder(null);

		detailLabel.setFont(new java.awt.Font(labels[5], 0, 11));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		detailScroll.setViewportView(detailLabel);

		GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
		detailsPanel.setLayout(detailsPanelLayout);

		detailsPanelLayout.setHorizontalGroup(
				detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(detailScroll, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
				);

		detailsPanelLayout.setVerticalGroup(
				detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, detailScroll, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
				);

		treePanel.add(detailsPanel);

		tabbedPane.addTab(MessageManager.getMessage(labels[6]), treePanel);

		GroupLayout textPanelLayout = new GroupLayout(textPanel);
		textPanel.setLayout(textPanelLayout);
		
		textPanelLayout.setHorizontalGroup(
				textPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 417, Short.MAX_VALUE)
				);
		
		textPanelLayout.setVerticalGroup(
				textPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 179, Short.MAX_VALUE)
				);

		tabbedPane.addTab(labels[3], textPanel);

		GroupLayout sessionPanelLayout = new GroupLayout(sessionPanel);
		sessionPanel.setLayout(sessionPanelLayout);
		
		sessionPanelLayout.setHorizontalGroup(
				sessionPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 417, Short.MAX_VALUE)
				);
		
		sessionPanelLayout.setVerticalGroup(
				sessionPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 179, Short.MAX_VALUE)
				);

		tabbedPane.addTab(MessageManager.getMessage(labels[0]), sessionPanel);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(tabbedPane, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
						.addContainerGap())
				);
		
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(tabbedPane, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
						.addContainerGap())
				);
	}

	private void onDetailsResized(ComponentEvent evt) {
		updateDetail((TreeSelectionEvent)null);
	}

	private void updateDetail(TreeSelectionEvent tse) {
		int c = ViewState.getState();
		TreePath treePath = signatureTree.getSelectionPath();
		Object userObject = treePath;
		if (c != 0) {
			if (treePath == null) {
				detailLabel.setText(null);
				return;
			}
			userObject = treePath.getLastPathComponent();
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)userObject;   	
		userObject = node.getUserObject();
		if (c != 0) {
			if (!(userObject instanceof SignatureWrapper)) {
				detailLabel.setText(null);
				return;
			}
			userObject = node.getUserObject();
		}
		SignatureWrapper sig = (SignatureWrapper)userObject;
		detailLabel.setText(CertificateHtml.buildSignatureTable(sig, (detailsPanel.getWidth() - 44)));
		if (c == 0) {
			detailLabel.setText(null);
		}
		if (c != 0) {
			return;
		}
		detailLabel.setText(null);
	}   

	public void showText(String data)
	{
		try
		{
			ListViewer viewer = new ListViewer(true);
			viewer.setItemsValidated(data.getBytes());
			textPanel.removeAll();
			textPanel.add(viewer);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	public void showSignature(SignatureWrapper sig)
	{   		
		int c = ViewState.getState();
		URI signatureFile = sig.getSignatureFile();
		DefaultMutableTreeNode root = null;
		DefaultTreeModel signatureTreeModel = null;
		if (c != 0 && signatureFile == null) {
			root = new DefaultMutableTreeNode(labels[2]);
		} else {
			if (c != 0) {
				signatureFile = sig.getSignatureFile();
			}
			FilePath file = FilePath.fromUri(signatureFile);
			root = new DefaultMutableTreeNode(file.toFile());
			if (c == 0) {
				root = new DefaultMutableTreeNode(labels[2]);
			}
		}
		addSignatureNode(root, sig);
		signatureTreeModel = new DefaultTreeModel(root);
		signatureTree.setModel(signatureTreeModel);
		for (int i = 0 ; i < signatureTree.getRowCount() ; i++) {
			signatureTree.expandRow(i);
			if (c == 0) {
				return;
			}
		}
		signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
	} 

	public void setCurrentView(ResultPanel panel) {
		currentView = panel;
	} 

	public void showTransport(DataBlock block, int index, AbstractCryptoDialog parent)
	{
		currentView.loadContent(block, index);
		sessionPanel.removeAll();
		sessionPanel.add(currentView);	
	}

	public void showContent(String message, AbstractCryptoDialog parent)
	{
		currentView.showStatus(message);
		sessionPanel.removeAll();
		sessionPanel.add(currentView);	
	}
	
	private DefaultMutableTreeNode addSignatureNode( DefaultMutableTreeNode parent, SignatureWrapper sig ) {
	  
	  if (sig.isCounterSignature()) {
	    parent = addSignatureNode(parent, sig.getParent());
	  }
	  DefaultMutableTreeNode node = new DefaultMutableTreeNode(sig);
	  parent.add(node);
	  return node;
	}
	
}
