package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.common.utils.FileNames;
import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.output.PdfDocumentHandler;
import pl.com.galmelix.crypto.library.gui.output.SignatureStateListener;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportData;

/**
 * Loads what a {@link ContentPanel} was given (a path, bytes or transport data) off the event
 * thread: hands the data to the panel's task window, picks a viewer by the document's kind from
 * {@link ExtensionRegistry} and shows the document in it (020's {@code ShowThread} is its twin).
 */
class ContentLoader extends Thread {

	/**
	 * The loader reads and writes the panel's state through ContentPanel's static accessors.
	 */
	final ContentPanel owner;
	private final JPanel target;
	/**
	 * Not final because render switches it to 2 when no viewer class is known for the document.
	 * Going by render: 0 hands the data to the dialog without showing it, 2 forces the primary
	 * viewer, and any other value picks a viewer by the document's kind.
	 */
	private int type;
	private final String title;

	ContentLoader(ContentPanel owner, JPanel target, int type, String title) {
		this.owner = owner;
		this.target = target;
		this.type = type;
		this.title = title;
	}

	@Override
	public void run() {
		// The busy flag covers clearing and loading; the finally below resets it even if render
		// throws.
		ContentPanel.getBusy(owner).set(true);
		// This blocks until the event thread has emptied the panel. A failure is only printed, and
		// loading goes on.
		try {
			// the panel is cleared on the event thread before the document loads
			SwingUtilities.invokeAndWait(new RemoveAllTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String error = render(ContentPanel.getSource(owner));
			ValueEditorPanel content = ContentPanel.getContent(owner);
			// An error message takes the place of any content; the content is added only when
			// render reports no error.
			if (error != null) {
				owner.showMessage(error);
			} else if (content != null) {
				target.removeAll();
				target.add(content);
				target.updateUI();
			}
		} finally {
			ContentPanel.getBusy(owner).set(false);
		}
	}

	/** Picks a viewer for the object and shows the object in it; an error message, or null. */
	private String render(Object source) {
		ExtensionRegistry registry = ExtensionRegistry.getInstance();
		BaseDialog dialog = ContentPanel.getOwner(owner);
		String className = null;
		Object shown = source;
		try {
			// A String is taken as a path, and its own name is used to look up the viewer.
			if (source instanceof String) {
				className = classFor(registry, (String) source);
			} else if (source instanceof byte[]) {
				// Raw bytes carry no name, so the lookup uses a name made from their leading
				// bytes.
				className = classFor(registry, kindName((byte[]) source));
				dialog.setDataBytes((byte[]) source);
			} else if (source instanceof TransportData) {
				TransportData data = (TransportData) source;
				dialog.setDataBuffer(data);
				// The whole stream is read into memory before the document is shown.
				byte[] bytes = DataReader.readData(DataReader.openStream(data));
				File file = data.toFile();
				// A regular file is shown from disk; anything else is shown from the bytes read.
				shown = file != null && file.isFile() ? file : bytes;
				className = classFor(registry, data.getPath() != null ? data.getPath() : kindName(bytes));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		dialog.setFileBaseName(title);
		// With type 0 the data only reaches the dialog and no viewer is built.
		if (type == 0) {
			return null;
		}
		boolean framed = ContentPanel.isFramed(owner);
		// An unknown kind falls back to the primary viewer, so className is never null once type
		// is not 2.
		if (className == null) {
			type = 2;
		}
		ValueEditorPanel current = ContentPanel.getContent(owner);
		// The current viewer is kept only when it has the same class as the one wanted and type is
		// not 2; otherwise it is reset and dropped. For example, two PDFs in a row reuse one
		// viewer.
		if (current != null && (type == 2 || !current.getClass().getName().equals(className))) {
			current.reset();
			ContentPanel.setContent(owner, null);
		}
		if (ContentPanel.getContent(owner) == null) {
			ValueEditorPanel viewer = null;
			if (type != 2) {
				try {
					// If the class cannot be loaded, the fallback viewer is used; if instantiate
					// returns null, the primary viewer below is used.
					viewer = registry.instantiate(Class.forName(className), framed);
				} catch (ClassNotFoundException e) {
					viewer = registry.createFallback(framed);
				}
			}
			ContentPanel.setContent(owner, viewer != null ? viewer : registry.createPrimary(framed));
		}
		ValueEditorPanel content = ContentPanel.getContent(owner);
		// A PDF viewer becomes the dialog's presenter, and its signing switch the dialog's
		// delegate. Then the current signing certificate is pushed to it, so the preview matches
		// the chosen key.
		if (content instanceof PdfDocumentHandler) {
			dialog.setPresenter((PdfDocumentHandler) content);
			if (content instanceof SignatureStateListener) {
				SignatureStateListener signing = (SignatureStateListener) content;
				dialog.setDelegate(signing);
				if (dialog.getMode() == OperationType.SIGN)
					signing.enableSigning();
				else
					signing.lockView();
			}
			dialog.updateSigningCert(dialog.getSigningCert());
		}
		try {
			display(content, shown);
		} catch (Exception | OutOfMemoryError e) {
			content.reset();
			ContentPanel.setContent(owner, registry.createPrimary(framed));
			try {
				display(ContentPanel.getContent(owner), shown);
			} catch (Exception ee) {
				ContentPanel.setContent(owner, null);
				owner.removeAll();
			}
		}
		return null;
	}

	private void display(ValueEditorPanel content, Object object) throws Exception {
		// Any other object type leaves the viewer untouched.
		if (object instanceof String) {
			content.setValue((String) object);
		} else if (object instanceof byte[]) {
			content.setBytes((byte[]) object, title);
		} else if (object instanceof File) {
			content.loadFile((File) object);
		}
	}

	private static String classFor(ExtensionRegistry registry, String name) {
		// A null name gives null, which sends render to the primary viewer.
		return name == null ? null : registry.getClassName(name);
	}

	/** A file name of the kind the leading bytes show, for the registry's lookup by extension. */
	private static String kindName(byte[] data) {
		// Null data or an unrecognised header gives null, so the primary viewer is used.
		if (data == null)
			return null;
		// Only up to 16 leading bytes are checked: a 5-byte array passes all 5, a 100-byte array
		// its first 16.
		byte[] head = java.util.Arrays.copyOf(data, Math.min(16, data.length));
		String suffix = FileNames.suffixFor(head);
		return suffix == null ? null : "document" + suffix;
	}
}
