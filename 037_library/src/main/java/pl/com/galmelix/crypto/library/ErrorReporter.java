/*
 * Marks the controller's current task as failed and attaches the error text, with code 2999, to
 * its source item, its target item or both. It then closes the task, updates its state and
 * refreshes the progress dialog. Once the controller's error-shown flag is set, later errors skip
 * the dialog message and notification.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.gui.ErrorListener;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;

public class ErrorReporter
    implements ErrorListener
{
    final LibraryController app;

    public ErrorReporter(LibraryController arg0)
    {
        app = arg0;
    }

    public void showError(String arg0)
    {
        String[] arg3 = LibraryController.getControlFlags();
        // The failure flag is set before any report or close, so every later step works on a task
        // already marked failed.
        LibraryController.getCurrentTask(app).setFailed(true);
        // the error is reported on the source item for these task kinds, otherwise on the target item
        if(arg3 != null
                || LibraryController.getCurrentTask(app).isVerifyTask()
                || LibraryController.getCurrentTask(app).isDecryptTask()
                || LibraryController.getCurrentTask(app).isUnpackTask())
        {
            app.reporter.report(LibraryController.getCurrentTask(app).getSourceItem(), arg0, 2999);
            // When control flags are present, the same message also goes to the target item, so
            // both items carry it.
            if(arg3 != null)
                app.reporter.report(LibraryController.getCurrentTask(app).getTargetItem(), arg0, 2999);
        }
        else
        {
            app.reporter.report(LibraryController.getCurrentTask(app).getTargetItem(), arg0, 2999);
        }
        app.closeTask(LibraryController.getCurrentTask(app));
        app.updateTaskState(LibraryController.getCurrentTask(app), false);
        // The error-shown flag is set before the dialog message and notification, so later errors
        // skip this block.
        if(arg3 == null)
        {
            if(!LibraryController.isErrorShown(app))
            {
                LibraryController.setErrorShown(app, true);
                app.progressDialog.setMessage(MessageManagerLib.getMessage(messageKey));
                LibraryController.notifyError(app);
            }
        }
        app.progressDialog.refresh();
    }

	private static final String messageKey = "".intern();
}
