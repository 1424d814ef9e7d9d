package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.gui.dialogs.TaskDialog;

class ShowDialogTaskB implements Runnable
{
	final TaskProcessor processor;

	private final TaskDialog dialog;

	ShowDialogTaskB (final TaskProcessor processor, final TaskDialog dialog)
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
