/*
 * When run, this sets the progress dialog given at construction visible; the task processor passed
 * in is kept in a field.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.gui.ProgressDialog;

class ShowDialogTaskC implements Runnable
{
	final TaskProcessor processor;

	private final ProgressDialog dialog;

	ShowDialogTaskC (final TaskProcessor processor, final ProgressDialog dialog)
	{
		this.processor  = processor;
		this.dialog     = dialog;
	}

	// Runnable overrides
	@Override
	public void run()
	{
		dialog.setVisible(true);
	}
}
