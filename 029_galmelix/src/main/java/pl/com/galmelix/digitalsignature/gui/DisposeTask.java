package pl.com.galmelix.digitalsignature.gui;

class DisposeTask implements Runnable {

     final ProgressOwner owner;

    DisposeTask(ProgressOwner aOuter) {
        owner = aOuter;
    }

    public void run() {
        ActionDialog.getHolder(owner.dialog).dispose();
        ActionDialog.setHolder(owner.dialog, (DialogHolder) null);
    }
}
