package pl.com.galmelix.crypto.library.gui;

/**
 * The standard task-list window (the settings' default window mode): the task tree, the node's
 * details and the buttons, as ProcessWindow lays them out; the certificates are read before it
 * opens, so its certificate buttons show them.
 */
public class StandardWindow extends ProcessWindow
{
	/**
	 * It has no members of its own: ProcessWindow's layout is used unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
