package pl.com.galmelix.digitalsignature.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 021's two-key selection dialog, made by its part's dialog factory. */
class TokenDialogTest {

    // the factory loads its button and title texts from a hidden table first
    @Test
    void tokenDialogStopsAtTheFactorysHiddenTable() {
        // The stop is expected at this package's DialogFactory, before any dialog class is
        // reached.
        assertStopsAt(DialogFactory.class.getName(), () -> DialogFactory.createTokenDialog(null, 0, null));
    }
}
