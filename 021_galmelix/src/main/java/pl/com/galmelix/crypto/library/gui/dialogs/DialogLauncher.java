package pl.com.galmelix.crypto.library.gui.dialogs;

import java.awt.Image;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.settings.ProviderSettings;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.SigningLibraryConfig;
import pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.settings.SigningType;
import pl.com.galmelix.transport.TransportException;

/**
 * <p>Entry point for the crypto-engine library dialogs.
 *
 * <p>An object of this class cannot be constructed. Choose the
 * static method that does the action you need and invoke it.
 * <p>{@link #showFileList()} shows the registered libraries; when none are registered,
 * the settings dialog is shown instead.
 * <p>{@link #showSettings()} shows the library settings dialog.
 */
public class DialogLauncher {

  private static final Image icon;  /* dialog window icon */

  static {
    // the icon resource path is stored XOR-encoded
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 91;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 81;
          break;
        case 4:
          key = 46;
          break;
        case 5:
          key = 88;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ (64 ^ key));
      i++;
    } while (i < chars.length);
    String path = new String(chars).intern();
    icon = new ImageIcon(Objects.requireNonNull(DialogLauncher.class.getResource(path))).getImage();
  }

  private DialogLauncher() {}

  /**
   * <p>Shows configured crypto-engines list. Blocks the main program flow until user closes it.
   *
   * @return result of the user interaction
   */
  public static DialogResult showFileList() {
    return showFileList(null);
  }

  /**
   * <p>Shows configured crypto-engines list. Blocks the main program flow until user closes it.
   *
   * @param parent parent dialog
   * @return result of the user interaction
   */
  public static DialogResult showFileList(JDialog parent) {
    int[] state = FileListDialog.getState();
    List entries;
    try {
      entries = ProviderSettings.loadProviders();
    } catch (Exception exc) {
      entries = Collections.emptyList();
    }
    if (entries.isEmpty()) {
      return showSettings(parent);
    }

    FileListDialog dialog;
    JFrame parentFrame = null;

    if (parent == null) {
      parentFrame = createFrame();

      dialog = new FileListDialog(parentFrame, true, entries);

      dialog.setLocationRelativeTo(null);
    } else {
      dialog = new FileListDialog(parent, true, entries);
    }
    dialog.setAlwaysOnTop(true);

    dialog.setIconImage(icon);
    dialog.setVisible(true);

    if (state == null) {
      dialog.dispose();

      if (parentFrame != null) {
        parentFrame.dispose();
      }
    }

    return dialog.getResult();
  }

  /**
   * <p>Shows registered crypto-engine configuration dialog. Blocks the main program flow until user closes it.
   *
   * @return result of the user interaction
   */
  public static DialogResult showSettings() {
    return showSettings((JDialog) null);
  }

  /**
   * <p>Shows registered crypto-engine configuration dialog. Blocks the main program flow until user closes it.
   *
   * @param parent parent dialog
   * @return result of the user interaction
   */
  public static DialogResult showSettings(JDialog parent) {
    int[] state = FileListDialog.getState();
    SigningLibraryConfig config = null;
    Settings settings = Settings.getInstance();

    if (state != null || settings != null) {
      SigningType signing = settings.getSigning();

      if (state != null) {
        config = signing.getLibraryConfig();
      } else if (signing != null) {
        config = settings.getSigning().getLibraryConfig();
      }
    }

    AddLibraryDialog dialog;
    JFrame parentFrame = null;

    if (parent == null) {
      parentFrame = createFrame();

      dialog = new AddLibraryDialog(parentFrame, true, config);
      dialog.setLocationRelativeTo(null);
    } else {
      dialog = new AddLibraryDialog(parent, true, config);
    }
    dialog.setAlwaysOnTop(true);

    dialog.setIconImage(icon);
    dialog.setVisible(true);

    if (state == null) {
      dialog.dispose();

      if (parentFrame != null) {
        parentFrame.dispose();
      }
    }

    DialogResult result = dialog.getResult();

    if (state != null) {
      FileListDialog.setState(new int[1]);
    }

    return result;
  }

  private static JFrame createFrame() {
    JFrame frame = new JFrame();

    frame.setSize(0, 0);
    frame.setUndecorated(true);
    frame.setIconImage(DialogLauncher.icon);
    frame.setVisible(true);

    return frame;
  }
}
