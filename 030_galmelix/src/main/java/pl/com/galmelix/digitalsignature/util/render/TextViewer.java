package pl.com.galmelix.digitalsignature.util.render;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Describes class TextViewer. This class is a container for signature file displaying in text format.
 * 
 */
public class TextViewer extends AbstractDataPanel {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7415385008754418707L;
	
	//helper common objects
	/**
	 * Hex table model
	 */
	protected HexTableModel settings = null;
	/**
	 * Font size slider GUI component
	 */
	private JSlider sizeSlider;
	/**
	 * Text field.
	 */
	private JTextArea textArea;
	/**
	 * Scrolling window for text field.
	 */
	private JScrollPane scrollPane;
	
	/**
	 * Creates an instance of TextVeiewer
	 * @param editable <code>true</code> if this signature is editable
	 */
	public TextViewer(boolean editable) {
		super(editable);
		buildLayout();
	}

	/**
	 * Builds main text view
	 */
	private void buildLayout() {
		setLayout(new BorderLayout());
		
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font(strings[1], Font.PLAIN, 12));
		
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(textArea);
		if(isCompact()) {
			scrollPane.setBorder(null);
		}
		this.add(scrollPane, strings[2]);
		
		if(!isCompact()) {
			sizeSlider = new JSlider(8, 32, 12);
			sizeSlider.setMajorTickSpacing(4);
			sizeSlider.setMinorTickSpacing(1);
			sizeSlider.setPaintTicks(true);
			sizeSlider.setPaintLabels(true);
			sizeSlider.addChangeListener(new SliderChangeListener(this));
			sizeSlider.setPreferredSize(new Dimension(200, 44));
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.add(sizeSlider);
			this.add(panel, strings[0]);
		}
	}

	/**
	 * Sets text to the text view
	 */
	protected void setText(String text) throws Exception {
		textArea.setText(text);
		textArea.updateUI();
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#open(java.lang.String)
	 */
	@Override
	public void open(String filePath) throws Exception {
		String text = FileUtil.loadTextFile(filePath);
		setText(text);
	}

	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#openData(byte[], java.lang.String)
	 */
	@Override
	public void openData(byte[] data, String uri) throws Exception {
		setText(StringUtil.toString(data));
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.AbstractDataPanel#openFile(java.io.File)
	 */
	@Override
	public void openFile(File file) throws Exception {
		String text = FileUtil.loadTextFile(file.getName());
		setText(text);
	}

	@Override
	public void close() {
		//empty method
	}

	/**
	 * Refresh the viewer
	 */
	@Override
	public void refresh() {
		//empty method
	}

	/**
	 * Retrieves text view slider component
	 * @param canvas this canvas
	 * @return text view slider component
	 */
	static JSlider getSlider(TextViewer canvas) {
		return canvas.sizeSlider;
	}

	/**
	 * Retrieves text are component
	 * @param canvas this canvas
	 * @return text area component
	 */
	static JTextArea getTextArea(TextViewer canvas) {
		return canvas.textArea;
	}
	
	//strings
	/**
	 * Helper strings.
	 */
	private static final String strings[];

	static {
		String[] decoded = new String[3];
		unpack("", 5, 59, decoded, 0);
		strings = decoded;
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
			return 21;
		case 1:
			return 68;
		case 2:
			return 44;
		case 3:
			return 93;
		case 4:
			return 57;
		case 5:
			return 66;
		default:
			return 126;
		}
	}
}
