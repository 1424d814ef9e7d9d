/*
 * Handles a failure callback by marking the registry's current task as failed, showing the error
 * in the notifier under the task or status label, then updating the task view and showing a
 * status-bar message once. The current task is fetched from the registry again at each step. The
 * once-only flag is kept in the registry per window, so the status message appears only on the
 * first failure while that flag stays set.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.gui.CommandHandler;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;

public class FailureReporter
implements CommandHandler
{
  final TaskProcessorRegistry window;

  public FailureReporter(final TaskProcessorRegistry window)
  {
    this.window = window;
  }

  @Override
@SuppressWarnings("synthetic-access")
  public void reportFailure(final String errorMessage)
  {
    final TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
    // setFailed runs before the state checks below, so those checks already see the failed task.
    TaskProcessorRegistry.getCurrentTask(this.window).setFailed(true);
    // A task that is neither completed, running nor queued gets the error under its task label;
    // any other state uses the status label.
    if (processors != null && !TaskProcessorRegistry.getCurrentTask(this.window).isCompleted()
        && !TaskProcessorRegistry.getCurrentTask(this.window).isRunning()
        && !TaskProcessorRegistry.getCurrentTask(this.window).isQueued())
    {
      this.window.notifier.show(TaskProcessorRegistry.getCurrentTask(this.window).getTaskLabel(), errorMessage, 2999);
    }
    else
    {
      this.window.notifier.show(TaskProcessorRegistry.getCurrentTask(this.window).getStatusLabel(), errorMessage, 2999);
      // Without a processor array, the same error is shown a second time under the task label.
      if (processors == null)
      {
        this.window.notifier.show(TaskProcessorRegistry.getCurrentTask(this.window).getTaskLabel(), errorMessage, 2999);
      }
    }
    this.window.updateTask(TaskProcessorRegistry.getCurrentTask(this.window));
    this.window.setTaskActive(TaskProcessorRegistry.getCurrentTask(this.window), false);
    if (processors != null && !TaskProcessorRegistry.isMessageShown(this.window))
    {
      // The flag is set before the message is shown, so later failures skip it; afterMessageShown
      // runs last.
      TaskProcessorRegistry.setMessageShown(this.window, true);
      this.window.statusBar.showMessage(MessageManagerLib.getMessage(FailureReporter.messageKey));
      TaskProcessorRegistry.afterMessageShown(this.window);
    }
    // The status bar is refreshed on every path, whether or not a message was shown.
    this.window.statusBar.refresh();
  }

  private static final String messageKey = ""
;
}
