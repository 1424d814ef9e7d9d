/*
 * Renders tree nodes that hold files, signatures or plain strings, building a fresh JLabel on each
 * call instead of reusing the renderer itself. Files and strings get the default icon and
 * signatures the signature icon, both loaded once per renderer from resource keys decoded in the
 * static block. Selection changes just the label's foreground and background, taken from the
 * colours DefaultTreeCellRenderer supplies.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;

public class NodeTreeCellRenderer
  extends DefaultTreeCellRenderer
{
  private static final long serialVersionUID = -4985344769638620889L;
  private Icon defaultIcon;
  private Icon signatureIcon;
  /**
   * Two resource keys: index 0 names the default icon and index 1 the signature icon.
   */
  private static final String[] iconKeys;

  static {
    // decodes the icon resource keys from an encoded block of length-prefixed chunks
    String[] keys = new String[2];
    int count = 0;
    String encoded = "";
    int[] mask = { 76, 23, 28, 82, 19, 81, 19 };
    int pos = 0;
    int chunkLength = 15;
    while (true) {
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        // Each character is XORed with the fixed key 118 combined with a mask entry that repeats
        // every seven characters.
        chars[k] = (char) (chars[k] ^ (118 ^ mask[k % 7]));
      }
      keys[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= encoded.length()) {
        break;
      }
      // Chunks after the first are preceded by one character whose code is the chunk's length.
      chunkLength = encoded.charAt(pos);
      pos++;
    }
    iconKeys = keys;
  }

  public NodeTreeCellRenderer() {
    // Both icons are read here, so each renderer instance loads its resources once and reuses them
    // for every row.
    this.defaultIcon = new ImageIcon(ResourceLoader.readResource(iconKeys[0]));
    this.signatureIcon = new ImageIcon(ResourceLoader.readResource(iconKeys[1]));
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    BaseDialog[] dialogs = CertificateDisplay.getConfig();
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    JLabel renderer = null;

    if ((dialogs == null) && ((node.getUserObject() instanceof File)))
    {
      File file = (File)node.getUserObject();
      // The constant 2 is SwingConstants.LEFT, aligning text and icon to the left of the label.
      renderer = new JLabel(file.getName(), this.defaultIcon, 2);
    }
    else if ((dialogs == null) && ((node.getUserObject() instanceof SignatureWrapper)))
    {
      SignatureWrapper signature = (SignatureWrapper)node.getUserObject();
      // Signature nodes are labelled with the signing certificate's subject rather than with the
      // wrapper's toString().
      renderer = new JLabel(signature.getCertificateSubject(), this.signatureIcon, 2);
    }
    else if ((dialogs == null) && ((node.getUserObject() instanceof String)))
    {
      String str = (String)node.getUserObject();
      renderer = new JLabel(str, this.defaultIcon, 2);
    }
    else {
      String str = (String)node.getUserObject();
      renderer = new JLabel(str, 2);
    }

    // A new JLabel is transparent by default; making it opaque lets the background colours set
    // below actually paint.
    if (dialogs == null) renderer.setOpaque(true);

    if ((dialogs == null) && sel)
    {
      renderer.setForeground(dialogs == null ? getTextSelectionColor() : null);
      renderer.setBackground(getBackgroundSelectionColor());

      // Selected rows return here so the non-selection colours below do not overwrite the
      // selection colours.
      if (dialogs == null) return renderer;
    }

    renderer.setForeground(dialogs == null ? getTextNonSelectionColor() : null);
    renderer.setBackground(getBackgroundNonSelectionColor());
    return renderer;
  }
}
