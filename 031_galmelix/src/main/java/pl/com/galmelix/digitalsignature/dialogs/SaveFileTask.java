/*
 * Runnable that shows a save-file chooser for an AddProviderDialog and writes the chosen path back
 * into that dialog. run sets localized button and title text and picks a file filter whose
 * extension depends on the operating system reported by OSHelper. It then preselects the dialog's
 * stored path and, on approval, stores the new path and fills the path and name fields through
 * AddProviderDialog's static accessors. Most steps only happen when KeyCertDialog.getHolder() is
 * non-null. Message keys, filter descriptions and extensions come from an eleven-entry table built
 * at class load.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.gui.dialogs.common.DialogFactory;
import pl.com.galmelix.util.OSHelper;

class SaveFileTask implements Runnable {
    
    
    /**
     * owner receives the chosen path and is repainted. parentFrame anchors the chooser and the
     * error dialog.
     */
    final AddProviderDialog owner;
    final AddProviderDialog parentFrame;
    private static final String[] strings;

    // Decodes two packed string tables: each chunk after the first is prefixed by its length.
    static {
        // Eleven slots are filled from two packed tables in turn. count keeps running across both,
        // so the second table's entries follow the first table's.
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 2;
        int pos = -1;
        int base = 17;
        boolean secondTable = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 20;
                        break;
                    case 4:
                        key = 33;
                        break;
                    case 5:
                        key = 90;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (base ^ key));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            // When the first table is used up, the state is reset for the second table, which has
            // its own base value and first chunk length. The loop stops after the second table.
            packed = "";
            packedLength = "".length();
            chunkLength = 5;
            pos = -1;
            base = 107;
            secondTable = true;
        }
        strings = decoded;
    }
    
    
    SaveFileTask(AddProviderDialog owner, AddProviderDialog parentFrame) {
        this.owner = owner;
        this.parentFrame = parentFrame;
    }
    
    
    
    
    
    
    @Override
    public void run() {
        // Read once, so every gated step in this run sees the same holder.
        Object[] holder = KeyCertDialog.getHolder();
        try {
            FileNameExtensionFilter cert;
            JFileChooser chooser = new JFileChooser();
            // The button and title texts are looked up as message keys, so they follow the current
            // localization.
            chooser.setApproveButtonText(MessageManager.getMessage(strings[1]));
            chooser.setDialogTitle(MessageManager.getMessage(strings[7]));
            
            String ext = null;
            
            if (OSHelper.getOS() == null) {
                // When no OS is detected, a single filter accepts three extensions.
                cert = new FileNameExtensionFilter(strings[4], strings[6], strings[0], strings[10]);
            } else {
                if (holder != null) {
                    if (OSHelper.isWindows()) {
                        ext = strings[3];
                    } else if (OSHelper.isUnix()) {
                        ext = strings[5];
                    } else if (OSHelper.isMac()) {
                        ext = strings[9];
                    }
                } else if (OSHelper.isWindows()) {
                    ext = strings[9];
                }
                
                // If no platform branch matched, ext is still null. FileNameExtensionFilter
                // rejects a null extension with IllegalArgumentException, which the catch below
                // reports as an error dialog.
                cert = new FileNameExtensionFilter(strings[8] + ext + "", ext);
            }
            
            
            if (holder != null) {
                chooser.setFileFilter(cert);
                // The stored path is preselected only when one exists, so the first save starts in
                // the chooser's default folder.
                if (AddProviderDialog.getSelectedPath(owner) != null) {
                    chooser.setSelectedFile(new File(AddProviderDialog.getSelectedPath(owner)));
                }
            }
            
            
            // Blocks until the user approves or cancels, because the chooser is modal to
            // parentFrame.
            int returnVal = chooser.showSaveDialog(parentFrame);
            
            
            
            if (holder != null) {
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // The stored path is absolute. The name field gets the name that fileNameOf
                    // derives from that same path.
                    AddProviderDialog.setSelectedPath(owner, chooser.getSelectedFile().getAbsolutePath());
                    AddProviderDialog.getPathField(owner).setText(AddProviderDialog.getSelectedPath(owner));
                    AddProviderDialog.getNameField(owner).setText(AddProviderDialog.fileNameOf(owner, AddProviderDialog.getSelectedPath(owner)));
                } else {
                    // Cancelling or a chooser error leaves the fields unchanged and skips the
                    // repaint.
                    return;
                }
            }
            
            
            owner.repaint();
            
        } catch (Exception e) {
            // Any exception, including a rejected filter, is shown in an error dialog with a
            // localized title and the exception's message, then printed.
            DialogFactory.createErrorDialog(parentFrame, MessageManager.getMessage(strings[2]), e.getMessage()).setVisible(true);
            e.printStackTrace();
        }
    }
}
