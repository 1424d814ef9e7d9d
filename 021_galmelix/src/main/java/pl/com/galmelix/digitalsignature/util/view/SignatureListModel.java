package pl.com.galmelix.digitalsignature.util.view;

import java.util.List;

import javax.swing.DefaultListModel;

/** The list viewer's model over the formatted lines of a document. */
class SignatureListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;

	final ListViewer owner;
	private final List lines;

	SignatureListModel(ListViewer owner, List lines) {
		this.owner = owner;
		this.lines = lines;
	}

	@Override
	public int getSize() {
		return lines.size();
	}

	@Override
	public Object getElementAt(int index) {
		return lines.get(index);
	}

	@Override
	public void clear() {
		lines.clear();
	}
}
