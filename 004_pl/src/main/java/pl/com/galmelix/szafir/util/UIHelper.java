package pl.com.galmelix.szafir.util;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Small helpers for the application's Swing screens.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /** Shows a titled border's title in bold. */
    public static void setFontBold(TitledBorder border) {
        Font font = border.getTitleFont();
        // A border without a font of its own takes the look and feel's TitledBorder.font; when
        // neither exists it is left as it is.
        if (font == null) {
            font = UIManager.getFont("TitledBorder.font");
        }
        if (font != null) {
            border.setTitleFont(font.deriveFont(Font.BOLD));
        }
    }
}
