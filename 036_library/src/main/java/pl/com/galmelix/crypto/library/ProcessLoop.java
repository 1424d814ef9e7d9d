package pl.com.galmelix.crypto.library;

class ProcessLoop
implements Runnable {

    final ControllerTask owner;

    ProcessLoop ( ControllerTask owner ) {
        this.owner = owner;
    }

    @Override
	public void run () {
        boolean B = ConfigFlags.isFlagged();
        loop:
        for ( ;; ) {
            boolean taskListEmpty = owner.controller.processQueue();
            int i;
            if ( taskListEmpty ) {
                i = 2;
            } else {
                if ( !B &&
                        ConfigFlags.getStatusDisplay( this.owner.controller ) != null ) {
                    ConfigFlags.getStatusDisplay( this.owner.controller ).setStatus( "" );
                }
                i = 1;
            }
            for ( ;; ) {
                switch ( i ) {
                    case 1 :
                        owner.controller.updateView( ConfigFlags.getCurrentTask( owner.controller ), taskListEmpty );
                        i = 2;
                        break;
                    default :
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
