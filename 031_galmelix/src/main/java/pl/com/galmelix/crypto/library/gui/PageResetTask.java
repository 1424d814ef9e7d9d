/*
 * Returns one operation button, picked by index, to its unselected look: the button's icon is
 * reloaded from a resource, its text label goes back to plain font, and the dialog clears its
 * progress text. For the decrypt button with a delegate present, or in debug mode, it then calls
 * lockView on the dialog's delegate.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.operation.OperationPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class PageResetTask
  implements Runnable
{

  PageResetTask(CryptoDialog cryptodialog, int i)
  {
    panel = cryptodialog;
    index = i;
  }

  public void run()
  {
    boolean flag = !BaseDialog.isNotDebugMode();
    panel.dialogHelper.getButtons()[index].getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResource(iconPath)));
    JLabel jlabel = panel.dialogHelper.getButtons()[index].getTextLabel();
    jlabel.setFont(jlabel.getFont().deriveFont(Font.PLAIN));
    jlabel.setText(jlabel.getText());
    // revalidate makes the label recompute its layout for the narrower plain font.
    jlabel.revalidate();
    panel.dialogHelper.repaint();
    panel.setProgressText("");
    if(flag || index == OperationPanel.decryptIndex)
      if(flag || panel.delegate != null)
        panel.delegate.lockView();
  }

  final int index;
  final CryptoDialog panel;
  private static final String iconPath;
  // Decodes the xor-encoded icon path
  static
  {
    char ac[] = "".toCharArray();
    int i = 0;
    do
    {
      int key;
      // The key repeats every seven characters, and each one is xored with 94 ^ key.
      switch(i % 7)
      {
      case 0:
        key = 55;
        break;
      case 1:
        key = 106;
        break;
      case 2:
        key = 55;
        break;
      case 3:
        key = 83;
        break;
      case 4:
        key = 2;
        break;
      case 5:
        key = 95;
        break;
      default:
        key = 108;
        break;
      }
      ac[i] = (char)(ac[i] ^ (94 ^ key));
      i++;
    } while(i < ac.length);
    iconPath = (new String(ac)).intern();
  }

}
