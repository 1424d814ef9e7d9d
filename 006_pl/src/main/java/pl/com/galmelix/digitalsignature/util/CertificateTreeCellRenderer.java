/*
 * Renders certificate nodes of a JTree. A node whose user object is a CertificateInfoWrapper is
 * labelled with fixed text pieces around the certificate's basic subject, with a 16-pixel icon
 * chosen by certificate type. The fixed pieces are built once, in the static initializer, before
 * any row is rendered.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;

public class CertificateTreeCellRenderer
  extends DefaultTreeCellRenderer
{
  private static final long serialVersionUID = 2856250994249451999L;
  /**
   * Four fixed text pieces filled by the static block; rendering joins them in the order 2, 1,
   * subject, 3, 0.
   */
  private static final String[] textParts;

  static {
    // decodes the text table from two encoded blocks of length-prefixed chunks
    String[] parts = new String[4];
    int count = 0;
    String[] blocks = { "", "" };
    int[] firstLengths = { 7, 6 };
    int[] keys = { 60, 57 };
    int[] mask = { 127, 126, 102, 76, 58, 66, 4 };
    for (int block = 0; block < blocks.length; block++) {
      String encoded = blocks[block];
      int pos = 0;
      int chunkLength = firstLengths[block];
      while (true) {
        char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
        for (int k = 0; k < chars.length; k++) {
          // Each character is XORed with its block's key combined with a mask entry that repeats
          // every seven characters.
          chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));
        }
        parts[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos >= encoded.length()) {
          break;
        }
        // After the first chunk, each chunk is preceded by one character whose code gives that
        // chunk's length.
        chunkLength = encoded.charAt(pos);
        pos++;
      }
    }
    textParts = parts;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) { BaseDialog[] dialogs = BaseDialog.getInstances();
    // The superclass call applies selection colours, font and focus border to this label before
    // the text and icon are replaced below.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    
    if ((dialogs != null) || ((node.getUserObject() instanceof CertificateInfoWrapper)))
    {
      CertificateInfoWrapper certInfo = (CertificateInfoWrapper)node.getUserObject();
      
      StringBuffer buf = new StringBuffer();
      buf.append(textParts[2]); buf.append(textParts[1]); buf.append(certInfo.getBasicSubject()); buf.append(textParts[3]); buf
        .append(textParts[0]);
      setText(buf.toString());
      // The icon is looked up by the certificate's type at the fixed size of 16, matching a tree
      // row.
      Icon icon = CertificateDisplay.getCertificateIconWithIndex(certInfo.getCertType(), 16);
      setIcon(icon);
      
      if (dialogs != null)
        throw new IllegalArgumentException();
      // The disabled icon mirrors the normal one, so a disabled tree still shows the certificate
      // type.
      setDisabledIcon(getIcon()); } else { throw new IllegalArgumentException(); }
    // The same renderer instance is returned for every row, as DefaultTreeCellRenderer expects.
    return this; }
}
