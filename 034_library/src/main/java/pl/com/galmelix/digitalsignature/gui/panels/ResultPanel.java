package pl.com.galmelix.digitalsignature.gui.panels;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** The task-list window's details panel for a copying task (in no part; written from the controller's calls): its items, one a line. */
public class ResultPanel extends JPanel
{
	private final DefaultListModel<Object> items = new DefaultListModel<>();
	private final Window owner;

	public ResultPanel( Window owner )
	{
		super( new BorderLayout() );
		this.owner = owner;
		add( new JScrollPane( new JList<>( items ) ), BorderLayout.CENTER );
	}

	public Window getOwner()
	{
		return owner;
	}

	public void setItems( List<?> list )
	{
		// The list is read later on the event thread, so later changes to it show up, and callers
		// on other threads may call this.
		SwingUtilities.invokeLater( () -> {
			// Clearing first means each call replaces the items and never adds to them.
			items.clear();
			for( Object item : list )
				items.addElement( item );
		} );
	}
}
