/*
 * Hides the tooltip currently shown by briefly disabling and re-enabling the shared
 * ToolTipManager. It also attaches listeners that do this when a component loses focus or stops
 * being displayable, and tooltips stay enabled afterwards.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/**
 * Klasa obsługi tooltipów
 */
public class PomocnikTooltip {

    /**
     * Switches tooltips on or off for the whole application, not for one component.
     */
    private static void aktywojTooltip(boolean isAktywny) {
        ToolTipManager.sharedInstance().setEnabled(isAktywny);
    }

    // wylaczenie i ponowne wlaczenie chowa aktualnie wyswietlany tooltip
    public static void toogleTooltip() {
        aktywojTooltip(false);
        aktywojTooltip(true);
    }

    public static void addDisableTooltipWhenComponenetNoLongerDisplayable(JComponent component) {
        component.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Only displayability changes matter, such as the component's window being
                // disposed. Other hierarchy events are ignored.
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                    JComponent src = (JComponent) e.getSource();
                    if (!src.isDisplayable()) {
                        toogleTooltip();
                    }
                }

            }
        });
    }

    public static void addDisableTooltipOnFocusLost(JComponent component) {
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                toogleTooltip();
            }
        });
    }
}
