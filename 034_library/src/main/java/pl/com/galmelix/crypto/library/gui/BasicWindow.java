package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The smallest task-list window (the settings' debug/silent window mode): the nodes run one
 * after another by themselves, so it shows only the description, the current file and operation,
 * the progress and the cancel button.
 */
public class BasicWindow extends ProcessWindow
{
	private static final long serialVersionUID = 1L;

	@Override
	public void prepare()
	{
		JPanel info = new JPanel( new BorderLayout() );
		info.add( fileLabel, BorderLayout.NORTH );
		info.add( operationLabel, BorderLayout.CENTER );
		info.add( statusLabel, BorderLayout.SOUTH );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( cancelButton );

		JPanel bottom = new JPanel( new BorderLayout() );
		bottom.add( progressBar, BorderLayout.CENTER );
		bottom.add( buttons, BorderLayout.SOUTH );

		// Clearing first keeps a repeated prepare() from adding the components twice.
		getContentPane().removeAll();
		getContentPane().add( descriptionArea, BorderLayout.NORTH );
		getContentPane().add( info, BorderLayout.CENTER );
		getContentPane().add( bottom, BorderLayout.SOUTH );
		// pack() must come before centring, because setLocationRelativeTo(null) centres on screen
		// using the current size.
		pack();
		setLocationRelativeTo( null );
	}
}
