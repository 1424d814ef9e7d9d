/*
 * Lists items parsed from XML in a scrollable JList. Each load parses the bytes with
 * XmlListParser, replaces the model and renderer, and refreshes the list. A font and three text
 * attribute sets are built once for the class and handed out through static getters.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;

import pl.com.galmelix.digitalsignature.util.archive.XmlListParser;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class ListViewPanel
  extends BasePanel
{
  private static final long serialVersionUID = 1;

  /**
   * Static, so every panel instance shares one font and one set of text attributes.
   */
  private static final Font font;

  private static final HTMLTextAttributes titleAttributes;

  private static final HTMLTextAttributes textAttributes;

  private static final HTMLTextAttributes emphasisAttributes;

  /**
   * Null until the first load; each load replaces it after clearing the old one.
   */
  private ItemListModel model = null;

  private JList list;

  private static final String[] strings;

  // Decodes the obfuscated string table, then builds the shared fonts and text attributes.
  static {
    // Fills a six-entry table with the same chunk scheme, then builds the plain 12-point font and
    // the attribute sets; the emphasis set gets the extra flags true and false.
    String[] decoded = new String[6];
    int count = 0;
    String source = "";
    int limit = source.length();
    char chunkLength = 7;
    int pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), 34);
      if ((pos += chunkLength) < limit) {
        chunkLength = source.charAt(pos);
        continue;
      }
      break;
    }
    source = "";
    limit = source.length();
    chunkLength = 4;
    pos = -1;
    while (true) {
      pos++;
      decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), 93);
      if ((pos += chunkLength) < limit) {
        chunkLength = source.charAt(pos);
        continue;
      }
      break;
    }
    strings = decoded;
    font = new Font(strings[2], Font.PLAIN, 12);
    titleAttributes = new HTMLTextAttributes(strings[3]);
    textAttributes = new HTMLTextAttributes(strings[0]);
    emphasisAttributes = new HTMLTextAttributes(strings[1], true, false);
  }

  /**
   * Same position-modulo-7 XOR as in the other panels, with its own mask values.
   */
  private static String decodeChunk(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int j = 0;
    do {
      int mask;
      switch (j % 7) {
        case 0: mask = 60; break;
        case 1: mask = 89; break;
        case 2: mask = 19; break;
        case 3: mask = 21; break;
        case 4: mask = 95; break;
        case 5: mask = 87; break;
        default: mask = 49; break;
      }
      chars[j] = (char) (chars[j] ^ (key ^ mask));
      j++;
    } while (j < chars.length);
    return new String(chars).intern();
  }

  public ListViewPanel(boolean loadMainzCertificate){
    super(loadMainzCertificate);
    initLayout();
  }

  private void initLayout(){
    // A 1x1 grid makes the single scroll pane fill the whole panel.
    setLayout(new GridLayout(1, 1));
    list = new JList();
    JScrollPane spane = new JScrollPane();
    spane.setViewportView(list);
    add(spane);
  }

  public void loadItems(byte[] data) throws Exception{
    // The old model is cleared before it is dropped, and a garbage collection is requested.
    if(model != null){
      model.clear();
      System.gc();
    }
    XmlListParser xparser = new XmlListParser();
    model = new ItemListModel(this, xparser.parse(data));
    // A new renderer is set on every load, and updateUI makes the list redraw with the new model.
    list.setCellRenderer(new HtmlListCellRenderer(this));
    list.setModel(model);
    list.updateUI();
  }
  
  public void reset(){
      
  }
  
  @Override
  public void refresh(){
	  
  }
  
  public void setItems(byte[] data) throws Exception{
	    // Rejects null data before parsing; otherwise identical to loadItems.
	    ParameterValidator.assertNotNull(strings[5], data);
	    if(model != null){
	      model.clear();
	      System.gc();
	    }
	    XmlListParser xparser = new XmlListParser();
	    model = new ItemListModel(this, xparser.parse(data));
	    list.setCellRenderer(new HtmlListCellRenderer(this));
	    list.setModel(model);
	    list.updateUI();
	  }

  @Override
  public void loadText(String path) throws Exception{
    ParameterValidator.assertNotNull(strings[4], path);
	// The path is checked first, then the file's bytes go through loadItems.
	loadItems(FileUtil.loadFile(path));   
  }
  
  
 @Override
  public void loadSignature(byte[] data,String title) throws Exception {
  	loadItems(data);
 }
 @Override
 public void clear() {
	
 }
 @Override
 public void loadFile(File file) throws Exception{}

  /**
   * Static getters give other classes in this package the shared styling.
   */
  static Font getListFont(
       ){
    return font;
  }

  static HTMLTextAttributes getTitleAttributes(
      ){
    return titleAttributes;
  }

  static HTMLTextAttributes getTextAttributes(
      ){
    return textAttributes;
  }

  static HTMLTextAttributes getEmphasisAttributes(
      ){
    return emphasisAttributes;
  }
}
