/*
 * Shows text read-only in a scrolling text area. Text from a file path or from raw signature bytes
 * goes through showText. When getActive() is false, a font-size slider with a FontSizeListener is
 * added under the area; when it is true, the scroll pane loses its border and no slider is
 * created.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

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

public class TextViewPanel2 extends BasePanel {
   private static final long serialVersionUID = 7415385008754418707L;
   protected DataTableModel viewerState = null;
   /**
    * Stays null when the panel is active, because initLayout returns before creating it.
    */
   private JSlider fontSlider;
   private JTextArea textArea;
   private JScrollPane scrollPane;
   private static final String[] strings;

   // Decodes the obfuscated string table.
   static {
      // Fills a three-entry table from a single chunked source.
      String[] decoded = new String[3];
      int count = 0;
      String source = "";
      int limit = source.length();
      char chunkLength = 5;
      int pos = -1;
      while (true) {
         pos++;
         decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), 126);
         if ((pos += chunkLength) < limit) {
            chunkLength = source.charAt(pos);
            continue;
         }
         break;
      }
      strings = decoded;
   }

   /**
    * Same XOR scheme as the other panels, with its own masks.
    */
   private static String decodeChunk(String chunk, int key) {
      char[] chars = chunk.toCharArray();
      int j = 0;
      do {
         int mask;
         switch (j % 7) {
            case 0: mask = 127; break;
            case 1: mask = 81; break;
            case 2: mask = 87; break;
            case 3: mask = 8; break;
            case 4: mask = 34; break;
            case 5: mask = 103; break;
            default: mask = 119; break;
         }
         chars[j] = (char) (chars[j] ^ (key ^ mask));
         j++;
      } while (j < chars.length);
      return new String(chars).intern();
   }

   public TextViewPanel2(boolean loadMainzCertificate) {
      super(loadMainzCertificate);
      initLayout();
   }

   private void initLayout() {
      setLayout(new BorderLayout());
      textArea = new JTextArea();
      textArea.setEditable(false);
      textArea.setFont(new Font(strings[1], Font.PLAIN, 12));
      scrollPane = new JScrollPane();
      scrollPane.setViewportView(textArea);
      // The active state is read once here, so later changes to it do not add or remove the
      // slider.
      boolean main = getActive();
      if (main) {
         scrollPane.setBorder(null);
      }
      add(scrollPane, strings[2]);
      if (main) {
         return;
      }
      // The range is 8 to 32 and the start value is 12, matching the area's initial font; major
      // ticks every 4 give labels at 8, 12 and so on up to 32.
      fontSlider = new JSlider(8, 32, 12);
      fontSlider.setMajorTickSpacing(4);
      fontSlider.setMinorTickSpacing(1);
      fontSlider.setPaintTicks(true);
      fontSlider.setPaintLabels(true);
      fontSlider.addChangeListener(new FontSizeListener(this));
      fontSlider.setPreferredSize(new Dimension(200,44));
      JPanel npanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      npanel.add(fontSlider);
      add(npanel, strings[0]);
   }

   protected void showText(String text) throws Exception {
	   textArea.setText(text);
	   // updateUI re-applies the look and feel after the text is replaced.
	   textArea.updateUI();
   }

   @Override
   public void loadText(String path) throws Exception {
      showText(FileUtil.loadTextFile(path));
   }

   @Override
   public void loadSignature(byte[] data,String title) throws Exception {
      // Bytes become text through StringUtil before display.
      showText(StringUtil.toString(data));
   }
   
  @Override
  public void loadFile(File file) throws Exception{
	   FileUtil.loadTextFile(file.getName());
  }

	@Override
	public void clear() {
		
	}

	@Override
	public void refresh() {
		
	}

   /**
    * Returns null for an active panel.
    */
   static JSlider getFontSlider(TextViewPanel2 panel) {
      return panel.fontSlider;
   }

   static JTextArea getTextArea(TextViewPanel2 panel) {
      return panel.textArea;
   }
}
