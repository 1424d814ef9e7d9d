/*
 * Marks one step of a SignatureDialog2 as finished: it sets an icon loaded from a resource path,
 * returns the step's label to a plain font, repaints the helper and clears the pending message.
 * The resource path is rebuilt once, when the class loads.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;

class StepFinishTask implements Runnable
{
  final int stepIndex;
  final SignatureDialog2 dialog;
  
  StepFinishTask(SignatureDialog2 dialog, int stepIndex) {
    this.dialog = dialog;
    this.stepIndex = stepIndex;
  }
  /**
   * @see Runnable#run()
   */
  @Override
  public void run()
  {
    (this.dialog.dialogHelper.getButtons()[this.stepIndex]).getIconLabel().setIcon(new ImageIcon(ResourceLoader.readResourceBytes(iconPath)));
    // The step index must be within the helper's button array; revalidate lets the layout resize
    // the label after its font changes back to plain.
    JLabel j = (this.dialog.dialogHelper.getButtons()[this.stepIndex]).getTextLabel();
    j.setFont(j.getFont().deriveFont(Font.PLAIN));
    j.setText(j.getText()); 
    j.revalidate();
    this.dialog.dialogHelper.repaint();
    this.dialog.setPendingMessage("");
  }
  private static final String iconPath;
  
  static
  {
    // decodes the icon resource path
    char[] chars = "".toCharArray();
    int index = 0;
    do
    {
      int mask;
      // Each character is XORed with one of seven masks, chosen by its index modulo 7 and combined
      // with 43; at index 0 that gives 43 ^ 78 = 101.
      switch (index % 7)
      {
        case 0:
          mask = 78;
          break;
        case 1:
          mask = 61;
          break;
        case 2:
          mask = 29;
          break;
        case 3:
          mask = 25;
          break;
        case 4:
          mask = 16;
          break;
        case 5:
          mask = 48;
          break;
        default:
          mask = 120;
          break;
      }
      chars[index] = (char) (chars[index] ^ (43 ^ mask));
      index++;
    }
    while (index < chars.length);
    iconPath = new String(chars).intern();
  }
}
