package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * Ogólny mechanizm prezentacji informacji o archiwum. Przekazane mu
 * ścieżki (nazwy plików) powinny wskazywać odpowiednie pliki archiwów.
 * Panel ten zawiera komponenty Swing do prezentacji zawartości archiwum
 * w postaci drzewa.
 */
public abstract class ArchiveBrowser extends DigitalSignaturePanel {
	
	private static final long serialVersionUID = 1L;
	
	private static final String[] messageKeys;
	private static final HTMLTextAttributes infoAttributes =
			new HTMLTextAttributes(true);
	
	private static final Icon rootIcon;
	private static final Icon folderIcon;
	private static final Icon fileIcon;
	
    private JLabel infoLabel;
	private JScrollPane infoScroll;
	private JTree tree;
	private JLabel detailLabel;
	private JScrollPane detailScroll;
	private JSplitPane splitPane;
	private JScrollPane treeScroll;
	
    public ArchiveBrowser(boolean hasInfo){
    	super(hasInfo);
    	buildLayout();
        tree.setCellRenderer(new ComponentTreeCellRenderer(true));
    }
    
    // Inicjuje graficzny interfejs użytkownika
	private void buildLayout(){
		setLayout(new BorderLayout());
		treeScroll = new JScrollPane();
		tree = new JTree();
		tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		tree.addMouseListener(new TreeMouseListener(this));
		treeScroll.setViewportView(tree);
		if(hasInfo()){
			add(treeScroll, messageKeys[0]);
		}else{
			treeScroll.setPreferredSize(new Dimension(500, 100));
			splitPane = new JSplitPane();
			splitPane.setLeftComponent(treeScroll);
			infoScroll = new JScrollPane();
			infoScroll.setPreferredSize(new Dimension(200, 200));
			infoLabel = new JLabel();
			infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
			infoLabel.setText(messageKeys[3]);
			infoLabel.setVerticalAlignment(SwingConstants.TOP);
			infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			infoScroll.setViewportView(infoLabel);
			splitPane.setRightComponent(infoScroll);
			add(splitPane, messageKeys[5]);
		}
		detailScroll = new JScrollPane();
		detailLabel = new JLabel();
		detailLabel.setPreferredSize(new Dimension(100, 50));
		detailLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		detailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		detailScroll.setViewportView(detailLabel);
		add(detailScroll, messageKeys[11]);
	}
	
	// Przetwarza kliknięcie myszy w drzewie archiwum. Jeżeli zaznaczony
	// węzeł odpowiada elementowi archiwum, wyświetla jego nazwę, rozmiar
	// i datę ostatniej modyfikacji; w przeciwnym razie czyści opis.
	private void onTreeClick(java.awt.event.MouseEvent e){
		TreePath selPath = tree.getSelectionPath();
		if(selPath == null){
			return;
		}
		Object o = selPath.getLastPathComponent();
		o = ((DefaultMutableTreeNode)o).getUserObject();
		if(o instanceof EntryTreeNode){
			EntryTreeNode node = (EntryTreeNode)o;
			HTMLBuilder b = new HTMLBuilder();
			b.addText(MessageManager.getMessage(messageKeys[1]) + "", infoAttributes);
			b.addNBSP(3);
			b.addText(node.getText());
			b.addBR();
			b.addText(MessageManager.getMessage(messageKeys[10]) + "", infoAttributes);
			b.addNBSP(3);
			b.addText(node.getEntry().getSize() + "");
			b.addBR();
			b.addText(MessageManager.getMessage(messageKeys[8]) + "", infoAttributes);
			b.addNBSP(3);
			b.addText(DateTimeHelper.toString(node.getEntry().getModified(),
					messageKeys[4]));
			detailLabel.setText(b.toHTMLString());
		}else{
			detailLabel.setText(null);
		}
	}
	
	//--- Metody implementacyjne klasy abstrakcyjnej -----------------
	
	// Wczytuje informacje o archiwum (na podstawie nazwy pliku) i wypełnia
	// drzewo prezentujące strukturę jego elementów.
	@Override
	public void loadText(String text) throws Exception{
		EntryTree entryTree = new EntryTree(this, text);
		if(!hasInfo()){
			String info;
			try{
				info = readInfo(text);
			}catch(Exception e){
				info = null;
			}
			if(StringUtil.isEmpty(info)){
				infoScroll.setVisible(false);
			}else{
				infoLabel.setText(info);
			}
		}
		entryTree.addEntries(listEntries(text));
		ArchiveNode root = entryTree.getRoot();
		DefaultMutableTreeNode tnRoot =
				new DefaultMutableTreeNode(new JLabel(root.getText(),
						rootIcon, SwingConstants.LEFT));
		DefaultTreeModel treeModel = new DefaultTreeModel(tnRoot);
		addChildNodes(tnRoot, root);
		tree.setModel(treeModel);
		tree.updateUI();
	}
	
	// Archiwa przekazane jako tablica bajtów nie są obsługiwane
	@Override
	public void loadBytes(byte[] bytes, String fileName) throws Exception{
		throw new RuntimeException(messageKeys[7]);
	}
	
	@Override
	public void reset(){
		
	}
	
	@Override
	public void refresh(){
		
	}
	
	/**
	 * Zwraca spis elementów podanego archiwum.
	 * @param zrodlemArchiwum nazwa pliku archiwum
	 * @return spis elementów zawartych w archiwum
	 */
	protected abstract ArchiveEntry[] listEntries(String zrodlemArchiwum)
			throws Exception;
	
	/**
	 * Zwraca informacje o archiwum wyświetlane obok drzewa.
	 * @param fileName nazwa pliku archiwum
	 */
	protected abstract String readInfo(String fileName) throws Exception;
	
	//--- Metody pomocnicze ------------------------------------------
	
	// Dołącza do węzła drzewa najpierw podkatalogi (rekurencyjnie),
	// a następnie pozostałe elementy podanego węzła archiwum.
	private void addChildNodes(DefaultMutableTreeNode node, ArchiveNode archiveNode){
		for(String name: archiveNode.getChildren().keySet()){
			Object o = ArchiveNode.childrenOf(archiveNode).get(name);
			if((o instanceof ArchiveNode)){
				ArchiveNode cld = (ArchiveNode)o;
				
				DefaultMutableTreeNode tnCld = new DefaultMutableTreeNode(
						new JLabel(cld.getText(), folderIcon, SwingConstants.LEFT));
				addChildNodes(tnCld, cld);
				node.add(tnCld);
			}
		}
		for(String name: archiveNode.getChildren().keySet()){
			Object o = ArchiveNode.childrenOf(archiveNode).get(name);
			if(!(o instanceof ArchiveNode)){
				ArchiveEntry cld = (ArchiveEntry)o;
				DefaultMutableTreeNode tnCld;
				EntryTreeNode en = new EntryTreeNode(this, name, cld);
				tnCld = new DefaultMutableTreeNode(en);
				node.add(tnCld);
			}
		}
	}
	
	// Odtwarza kolejne napisy zapisane w spakowanej postaci: pierwszy ma
	// podaną długość, długość każdego następnego zapisana jest w znaku,
	// który go poprzedza
	private static int unpackKeys(String packed, int firstLength, int key,
			String[] target, int count){
		int length = firstLength;
		int pos = -1;
		while(true){
			pos++;
			target[count++] = unmask(packed.substring(pos, pos + length).toCharArray(), key);
			pos += length;
			if(pos >= packed.length()){
				return count;
			}
			length = packed.charAt(pos);
		}
	}
	
	private static String unmask(char[] chars, int key){
		for(int k = 0; k < chars.length; k++){
			chars[k] = (char)(chars[k] ^ (key ^ maskAt(k)));
		}
		return new String(chars).intern();
	}
	
	private static int maskAt(int index){
		switch(index % 7){
		case 0:
			return 19;
		case 1:
			return 27;
		case 2:
			return 125;
		case 3:
			return 42;
		case 4:
			return 44;
		case 5:
			return 27;
		default:
			return 64;
		}
	}
	
	//--- Inicjacja statyczna ----------------------------------------

	static{
		String[] keys = new String[12];
		int count = unpackKeys("", '\u0006', 84, keys, 0);
		unpackKeys("", '\u0004', 3, keys, count);
		messageKeys = keys;
		rootIcon = new ImageIcon(ArchiveBrowser.class.getResource(messageKeys[6]));
		folderIcon = new ImageIcon(ArchiveBrowser.class.getResource(messageKeys[9]));
		fileIcon = new ImageIcon(ArchiveBrowser.class.getResource(messageKeys[2]));
	}
	
	//--- Obsluga zdarzen --------------------------------------------
	
	// Obsługuje kliknięcie w drzewie
	static void onTreeMouse(ArchiveBrowser b, MouseEvent e){
		b.onTreeClick(e);
	}

	//--- Metody dostepu ---------------------------------------------
	
	// Ikona elementu archiwum
	static Icon getFileIcon(){
		return fileIcon;
	}
	
	
	
}
