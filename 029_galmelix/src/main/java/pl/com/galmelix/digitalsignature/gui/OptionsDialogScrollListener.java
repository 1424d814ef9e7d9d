package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class OptionsDialogScrollListener implements AdjustmentListener {

     final OptionsDialog dialog;

    OptionsDialogScrollListener(OptionsDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent aE) {
        dialog.refresh();
    }
}
