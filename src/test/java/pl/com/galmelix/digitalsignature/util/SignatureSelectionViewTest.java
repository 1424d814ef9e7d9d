package pl.com.galmelix.digitalsignature.util;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 020's PDF page view where the visible signature's area is drawn (on the page-view stand-in). */
class SignatureSelectionViewTest {

    @Test
    void pageViewStopsAtItsHiddenFontTable() {
        // The expected stop is in the view's own class, not in a class it uses.
        assertStopsAt(SignatureSelectionView.class.getName(), SignatureSelectionView::new);
    }
}
