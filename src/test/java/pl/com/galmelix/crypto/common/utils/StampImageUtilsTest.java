package pl.com.galmelix.crypto.common.utils;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;

/**
 * 024's stamp-image helper draws a signature stamp (an image beside its text, in the SDK's
 * default font); its labels are a hidden string table, so drawing stops where the class loads.
 */
class StampImageUtilsTest {

    @Test
    void drawingAStampStopsAtTheHelpersHiddenTable() {
        // The logo's pixels never matter: calling the static renderStampImage loads
        // StampImageUtils first, which is where the run is expected to stop.
        BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        HiddenTables.assertStopsAt(StampImageUtils.class.getName(),
                () -> StampImageUtils.renderStampImage(200, 80, logo, "signed"));
    }
}
