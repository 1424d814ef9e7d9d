package pl.com.galmelix.digitalsignature.util.render;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

public abstract class SignatureTreePanel extends AbstractDataPanel {

	private static final long serialVersionUID = 1L;

	private static final HTMLTextAttributes HTML_ATTRIBUTES = new HTMLTextAttributes(true);
	
	private static final Icon rootIcon;
	private static final Icon branchIcon;
	private static final Icon itemIcon;
	
	private JLabel descriptionLabel;
	private JScrollPane descriptionScroll;
	private JTree tree;
	private JLabel detailsLabel;
	private JScrollPane detailsScroll;
	private JSplitPane splitPane;
	private JScrollPane treeScroll;
	
	public SignatureTreePanel(boolean showControlPanel) {
		super(showControlPanel);
		
		buildLayout();
		
		tree.setCellRenderer(new ComponentTreeCellRenderer(true));
	}
	
	private void buildLayout() {
		setLayout(new BorderLayout());
		
		this.treeScroll = new JScrollPane();
		this.tree = new JTree();
		this.tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.tree.addMouseListener(new TreeMouseListener(this));
		
		treeScroll.setViewportView(tree);
		if (isCompact()) {
			this.add(treeScroll, texts[9]);
		} else {
			this.treeScroll.setPreferredSize(new Dimension(500, 100));
			
			this.splitPane = new JSplitPane();
			this.splitPane.setLeftComponent(treeScroll);
			
			this.descriptionScroll = new JScrollPane();
			this.descriptionScroll.setPreferredSize(new Dimension(200, 200));
			this.descriptionLabel = new JLabel();
			this.descriptionLabel.setHorizontalAlignment(JLabel.LEFT);
			this.descriptionLabel.setText(texts[10]);
			this.descriptionLabel.setVerticalAlignment(JLabel.TOP);
			this.descriptionLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			
			this.descriptionScroll.setViewportView(descriptionLabel);
			
			this.splitPane.setRightComponent(descriptionScroll);
			
			this.add(splitPane, texts[0]);
		}
		
		this.detailsScroll = new JScrollPane();
		this.detailsLabel = new JLabel();
		this.detailsLabel.setPreferredSize(new Dimension(100, 50));
		this.detailsLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.detailsLabel.setHorizontalAlignment(JLabel.LEFT);
		this.detailsLabel.setVerticalAlignment(JLabel.TOP);
		
		this.detailsScroll.setViewportView(detailsLabel);
		
		this.add(detailsScroll, texts[7]);
	}
	
	private void showSelectedDetails(MouseEvent event) {
		TreePath selPath = tree.getSelectionPath();
		if (selPath == null) return;
		Object comp = selPath.getLastPathComponent();
		comp = ((DefaultMutableTreeNode)comp).getUserObject();
		if (comp instanceof InfoLeaf) {
			final InfoLeaf leaf = (InfoLeaf)comp;

			HTMLBuilder b = new HTMLBuilder();
			b.addText(MessageManager.getMessage(texts[1])+"", HTML_ATTRIBUTES);
			b.addNBSP(3);
			b.addText(leaf.getText());
			b.addBR();
			b.addText(MessageManager.getMessage(texts[4])+"", HTML_ATTRIBUTES);
			b.addNBSP(3);
			b.addText(leaf.getInfo().getSize()+"");
			b.addBR();
			b.addText(MessageManager.getMessage(texts[5])+"", HTML_ATTRIBUTES);
			b.addNBSP(3);
			b.addText(DateTimeHelper.toString(leaf.getInfo().getModified(), texts[2]));
			detailsLabel.setText(b.toHTMLString());
		} else {
			detailsLabel.setText(null);
		}
	}

	protected abstract FileInfo[] readEntries(String filePath) throws Exception;
	protected abstract String readManifestHtml(String filePath) throws Exception;

	@Override
	public void open(String filePath) throws Exception {
		TreeBuilder root = new TreeBuilder(this, filePath);

		if (!isCompact()) {
			String descr = null;
			try {
				descr = readManifestHtml(filePath);
			} catch (Exception e) {
				// no description available
			}
			if (StringUtil.isEmpty(descr)) {
				descriptionScroll.setVisible(false);
			} else {
				descriptionLabel.setText(descr);
			}
		}
		root.addEntries(readEntries(filePath));

		SignatureNode rootNode = root.getRoot();

		DefaultMutableTreeNode top = new DefaultMutableTreeNode(new JLabel(rootNode.getLabel(), rootIcon, JLabel.LEFT));
		DefaultTreeModel treeModel = new DefaultTreeModel(top);

		populateNode(top, rootNode);

		tree.setModel(treeModel);
		tree.updateUI();
	}

	private void populateNode(DefaultMutableTreeNode top, SignatureNode treeNode) {
		//populate folders first
		for (Iterator it = treeNode.getChildren().keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			Object value = SignatureNode.childrenOf(treeNode).get(key);
			if (value instanceof SignatureNode) {
				SignatureNode smaller = (SignatureNode)value;
				DefaultMutableTreeNode childTop = new DefaultMutableTreeNode(new JLabel(smaller.getLabel(), branchIcon, JLabel.LEFT));
				populateNode(childTop, smaller);
				top.add(childTop);
			}
		}
		//then populate items
		for (Iterator it = treeNode.getChildren().keySet().iterator(); it.hasNext();) {
			String key = (String)it.next();
			Object value = SignatureNode.childrenOf(treeNode).get(key);
			if (!(value instanceof SignatureNode)) {
				FileInfo smaller = (FileInfo)value;
				DefaultMutableTreeNode childTop = new DefaultMutableTreeNode(new InfoLeaf(this, key, smaller));
				top.add(childTop);
			}
		}
	}

	@Override
	public void openData(byte[] data, String timestamp) throws Exception {
		throw new RuntimeException(texts[6]);
	}

	@Override
	public void refresh() {
	}

	
	static void handleMouse(SignatureTreePanel panel, MouseEvent event) {
		panel.showSelectedDetails(event);
	}
	
	@Override
	public void close() {
	}

	static Icon getItemIcon() {
		return itemIcon;
	}
	
	private static final String[] texts;
	static {
		// unpacks the encoded string table, stored in two parts
		String[] textsTmp = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		int mask = 100;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 8;
					break;
				case 4:
					key = 35;
					break;
				case 5:
					key = 115;
					break;
				default:
					key = 30;
					break;
				}
				chars[j] = (char) (chars[j] ^ (mask ^ key));
				j++;
			} while (j < chars.length);
			textsTmp[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			mask = 29;
			secondPart = true;
		}
		texts = textsTmp;
		rootIcon = new ImageIcon(SignatureTreePanel.class.getResource(texts[11]));
		branchIcon = new ImageIcon(SignatureTreePanel.class.getResource(texts[3]));
		itemIcon = new ImageIcon(SignatureTreePanel.class.getResource(texts[8]));
	}
}
