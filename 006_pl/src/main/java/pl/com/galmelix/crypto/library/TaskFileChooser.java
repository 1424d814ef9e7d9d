package pl.com.galmelix.crypto.library;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * File chooser whose dialog has a fixed title, is centered on the screen and
 * stays on top.
 */
class TaskFileChooser extends JFileChooser{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Parent's TaskProcessor instance
	 */
	final TaskProcessor adapter;
	
	/**
	 * @param retainer parent TaskProcessor instance
	 */
	TaskFileChooser(TaskProcessor retainer) {
		super();
		this.adapter = retainer;
	}
	
	/**
	 * Creates the dialog with the fixed title, centered and always on top.
	 */
	@Override
	protected JDialog createDialog(Component parent) throws HeadlessException{
		JDialog dialog = super.createDialog(parent);
		dialog.setTitle(title);
		dialog.setLocationRelativeTo(null);
		dialog.setAlwaysOnTop(true);
		return dialog;
	}
	private static final String title;
    static {
        final char[] array = "".toCharArray();
        int i = 0;
        do {
            int n3;
            switch (i % 7) {
                case 0: n3 = 87;
                    break;
                case 1: n3 = 50;
                    break;
                case 2: n3 = 36;
                    break;
                case 3: n3 = 58;
                    break;
                case 4: n3 = 91;
                    break;
                case 5: n3 = 43;
                    break;
                default: n3 = 94;
                    break;
            }
            array[i] = (char) (array[i] ^ (115 ^ n3));
            i++;
        } while (i < array.length);
        title = new String(array).intern();
    }
}
