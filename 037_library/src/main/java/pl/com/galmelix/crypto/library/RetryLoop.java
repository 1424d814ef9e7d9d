package pl.com.galmelix.crypto.library;

class RetryLoop implements Runnable
{
    final TaskWatcher owner;

    RetryLoop(TaskWatcher arg0)
    {
        owner = arg0;
    }

    @Override
	public void run()
    {
        String[] arg7 = LibraryController.getControlFlags();
        // repeats until the controller reports the task as complete
        while(true)
        {
            boolean flag = owner.controller.tryComplete();
            if(!flag)
            {
                if(arg7 == null)
                {
                    if(LibraryController.getStatusField(owner.controller) != null)
                        LibraryController.getStatusField(owner.controller).setStatusText("");
                }
                owner.controller.updateTaskState(LibraryController.getCurrentTask(owner.controller), flag);
                continue;
            }
            if(arg7 == null)
                return;
            while(true)
                owner.controller.updateTaskState(LibraryController.getCurrentTask(owner.controller), flag);
        }
    }
}
