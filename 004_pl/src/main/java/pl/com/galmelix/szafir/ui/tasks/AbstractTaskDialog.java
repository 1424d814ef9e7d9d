package pl.com.galmelix.szafir.ui.tasks;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;

/**
 * Base of the task wizard's windows: the task it works on, the listener told when the task ends,
 * and its size (at least the window's minimum), centred over the main frame.
 */
public abstract class AbstractTaskDialog extends JDialog {

    /** The program the user opened the data with, if any. */
    protected Process process;

    private ITaskEventListener taskEventListener;

    protected AbstractTaskDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    protected abstract AbstractTask getTaskWrapper();

    protected abstract int getMinWidth();

    protected abstract int getMinHeight();

    public ITaskEventListener getTaskEventListener() {
        return taskEventListener;
    }

    public void setTaskEventListener(ITaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

    /**
     * pack() gives the preferred size; each side is then raised to the minimum, e.g. packed 300x90
     * with a 400x120 minimum becomes 400x120.
     */
    protected void packAndCenterByFrame() {
        pack();
        Dimension minimum = new Dimension(getMinWidth(), getMinHeight());
        // Also keeps the user from shrinking the window below the minimum.
        setMinimumSize(minimum);
        setSize(Math.max(getWidth(), minimum.width), Math.max(getHeight(), minimum.height));
        // Centring comes last, after the final size is known, so the window sits centred over its
        // owner.
        setLocationRelativeTo(getOwner());
    }
}
