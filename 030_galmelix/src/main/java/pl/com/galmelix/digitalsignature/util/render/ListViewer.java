package pl.com.galmelix.digitalsignature.util.render;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Describes class ListViewer. This class is used to display signatures list.
 * 
 */
public class ListViewer extends AbstractDataPanel {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Signatures list view
	 */
	private JList list;
	/**
	 * Signatures list model
	 */
	private SignatureListModel model = null;
	/**
	 * Signature view font
	 */
	private static final Font font;
	/**
	 * Header attributes for HTML
	 */
	private static final HTMLTextAttributes headerAttributes;
	/**
	 * Body attributes for HTML
	 */
	private static final HTMLTextAttributes bodyAttributes;
	/**
	 * Emphasize attributes for HTML
	 */
	private static final HTMLTextAttributes emphasisAttributes;
	
	/**
	 * Creates new instance of ListViewer
	 * @param editable <code>true</code> if titles might be modified
	 */
	public ListViewer(boolean editable) {
		super(editable);
		buildLayout();
	}

	/**
	 * Build layout for this viewer
	 */
	private void buildLayout() {
		setLayout(new GridLayout(1, 1));
		list = new JList();
		JScrollPane pane = new JScrollPane();
		pane.setViewportView(list);
		this.add(pane);
	}
	
	/**
	 * Sets items to this viewer.
	 * @param data data to set
	 * @throws Exception in case of bad data
	 * @comment this method doesn't check the correctness of XML data structure 
	 */
	public void setItems(byte[] data) throws Exception {
		if(model != null) {
			model.clear();
			System.gc();
		}
		XmlListParser parser = new XmlListParser();
		model = new SignatureListModel(this, parser.parse(data));
		list.setCellRenderer(new HtmlListCellRenderer(this));
		list.setModel(model);
		list.updateUI();
	}
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#refresh()
	 */
	@Override
	public void refresh() {
		//empty method
	}
	

	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#openFile(java.io.File)
	 */
	@Override
	public void openFile(File file) throws Exception {
		//empty method
	}

	public void refresh2() {
		//empty method
	}

	/**
	 * Closes this data provider.
	 * @comment empty method
	 */
	@Override
	public void close() {
		//empty method
	}
	
	/**
	 * Sets items to this viewer.
	 * @param data data to set
	 * @throws Exception in case of bad data, for example: bad XML or not properly formatter data
	 */
	public void setItemsValidated(byte[] data) throws Exception {
		ParameterValidator.assertNotNull(strings[4], data);
		if(model != null) {
			model.clear();
			System.gc();
		}
		XmlListParser parser = new XmlListParser();
		model = new SignatureListModel(this, parser.parse(data));
		list.setCellRenderer(new HtmlListCellRenderer(this));
		list.setModel(model);
		list.updateUI();
	}
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#open(java.lang.String)
	 */
	@Override
	public void open(String filePath) throws Exception {
		ParameterValidator.assertNotNull(strings[1], filePath);
		byte[] data = FileUtil.loadFile(filePath);
		setItems(data);
	}
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#openData(byte[], java.lang.String)
	 */
	@Override
	public void openData(byte[] data, String uri) throws Exception {
		setItems(data);
	}

	/**
	 * Retrieves font used by ListViewer.
	 * @return font
	 */
	static Font getListFont() {
		return font;
	}

	/**
	 * Retrieves HTML header attributes
	 * @return HTMLTextAttributes
	 */
	static HTMLTextAttributes getHeaderAttributes() {
		return headerAttributes;
	}

	/**
	 * Retrieves body attributes
	 * @return HTMLTextAttributes
	 */
	static HTMLTextAttributes getBodyAttributes() {
		return bodyAttributes;
	}

	/**
	 * Retrieves emphasize attributes
	 * @return HTMLTextAttributes
	 */
	static HTMLTextAttributes getBuffers() {
		return emphasisAttributes;
	}

	//strings
	/**
	 * Helper strings.
	 */
	private static final String strings[];

	static {
		String[] decoded = new String[6];
		int count = unpack("", 7, 57, decoded, 0);
		unpack("", 3, 74, decoded, count);
		strings = decoded;
		font = new Font(strings[5], Font.PLAIN, 12);
		headerAttributes = new HTMLTextAttributes(strings[3]);
		bodyAttributes = new HTMLTextAttributes(strings[0]);
		emphasisAttributes = new HTMLTextAttributes(strings[2], true, false);
	}

	/**
	 * Decodes packed strings into the given table, starting at the given index.
	 * Every string after the first one is preceded by its length.
	 * @return index after the last decoded string
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while(true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if(position >= packed.length()) {
				return index;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Retrieves the mask for the given character position.
	 */
	private static int mask(int position) {
		switch(position % 7) {
		case 0:
			return 91;
		case 1:
			return 111;
		case 2:
			return 109;
		case 3:
			return 127;
		case 4:
			return 39;
		case 5:
			return 11;
		default:
			return 7;
		}
	}
}
