package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The detailed task-list window (the settings' verbose window mode): the standard window with the
 * task list's own information above it; when interactive, the user chooses the certificates in it.
 */
public class ExtendedWindow extends ProcessWindow
{
	private static final long serialVersionUID = 1L;

	private final String taskInfo;

	public ExtendedWindow( String taskInfo )
	{
		this.taskInfo = taskInfo;
	}

	@Override
	public void prepare()
	{
		super.prepare();

		// Only a non-empty task info changes the layout; otherwise the window keeps
		// ProcessWindow's layout.
		if( taskInfo != null && taskInfo.length() > 0 )
		{
			// The description area moves under the task info, and the new panel takes the NORTH
			// slot it held.
			getContentPane().remove( descriptionArea );

			javax.swing.JPanel top = new javax.swing.JPanel( new BorderLayout() );
			top.add( new JLabel( taskInfo ), BorderLayout.NORTH );
			top.add( descriptionArea, BorderLayout.CENTER );
			getContentPane().add( top, BorderLayout.NORTH );
			pack();
		}
	}
}
