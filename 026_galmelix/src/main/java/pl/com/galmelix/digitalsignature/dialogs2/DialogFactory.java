package pl.com.galmelix.digitalsignature.dialogs2;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.digitalsignature.dialogs.ProgressDialog;
import pl.com.galmelix.swing.Resources;

public class DialogFactory {

	private DialogFactory() {
	}
	
	public static ProgressDialog createDialog(String sTitle, String sMessage) {
        return new ProgressDialog(null, true, sTitle, sMessage);
    }

	public static ProgressDialog createDialog(JDialog parent, String sTitle, String sMessage) {
		return new ProgressDialog(parent, true, sTitle, sMessage);
	}

	public static ProgressDialog createResourceDialog(JDialog parent) {
		String sTitle = Resources.getString(DialogFactory.class, strings[0]);
		String sMessage = Resources.getString(DialogFactory.class, strings[1]);
		return new ProgressDialog(parent, true, sTitle, sMessage);
	}
	
	public static MessageDialog createMessageDialog(JDialog parent, String sTitle, String sMessage) {
		return new MessageDialog(parent, true, sTitle, sMessage);
	}
	
	public static MessageDialog createMessageDialog(JFrame parent, String sTitle, String sMessage) {
		return new MessageDialog(parent, true, sTitle, sMessage);
	}
	
	private static final String[] strings = {
		"\u00d1#E\u00d9`\u00e0x*\"\u008e\u0094*', \u0006\u0000\u008a\u00c1\u00a2\u0088\u008f\u00b7\u00cd\u00def\u0016\u0082\u00a0\u0085\u00cf\u00bb\u00eb\u00f0\u0001\u00f8",
		"\u00d2y\u0092\u00e7\u009e\u000f%\u0099\u008c\u0002\u0084_5R\u0093\u0089\u00987\u00bd\u00a0T5e\u007f"
	};
}
