/*
 * With no marker set, busy-polls the owner's frame until its task list is finished. On each pass
 * where the list is not finished, it clears the status bar text if there is a status bar, then
 * shows the current node's details. Once the frame reports finished, run returns without showing
 * details again.
 */
package pl.com.galmelix.crypto.library;

class ProcessLoop
implements Runnable {

    final UiDispatchThread owner;

    ProcessLoop ( UiDispatchThread owner ) {
        this.owner = owner;
    }

    @Override
	public void run () {
        boolean B = SignatureTaskProcessor.getMarker() != null;
        loop:
        for ( ;; ) {
            // Read again at the start of every outer pass, which is what lets the loop end.
            boolean taskListEmpty = owner.frame.isFinished();
            int i;
            if ( taskListEmpty ) {
                i = 2;
            } else {
                if ( !B &&
                        SignatureTaskProcessor.getStatusBar( this.owner.frame ) != null ) {
                    SignatureTaskProcessor.getStatusBar( this.owner.frame ).setStatus( "" );
                }
                i = 1;
            }
            for ( ;; ) {
                switch ( i ) {
                    case 1 :
                        owner.frame.showNodeDetails( SignatureTaskProcessor.getCurrentNode( owner.frame ), taskListEmpty );
                        i = 2;
                        break;
                    default :
                        // An unfinished list starts a new outer pass instead of leaving.
                        if ( !taskListEmpty ) {
                            continue loop;
                        }
                        if ( !B ) {
                            return;
                        }
                        i = 1;
                        break;
                }
            }
        }
    }
}
