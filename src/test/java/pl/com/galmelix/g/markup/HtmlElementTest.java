package pl.com.galmelix.g.markup;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 025's markup: the HTML element tree and its demo start (MarkupWriter stays out, see README). */
class HtmlElementTest {

    @Test
    void theTableDemoStopsAtTheElementsHiddenTemplates() {
        // The demo main runs with no arguments and is expected to stop in HtmlElement itself.
        assertStopsAt(HtmlElement.class.getName(), () -> HtmlElement.main(new String[0]));
    }
}
