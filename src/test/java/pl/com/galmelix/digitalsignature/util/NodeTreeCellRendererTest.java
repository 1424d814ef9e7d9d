package pl.com.galmelix.digitalsignature.util;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 026's signature tree renderer loads its icons by names from its hidden table. */
class NodeTreeCellRendererTest {

    /**
     * Creating the renderer loads its class, so the check needs no tree, node or icon.
     */
    @Test
    void rendererStopsAtItsHiddenTable() {
        // The name given is the class whose table is expected to stop the call: here the renderer
        // itself.
        assertStopsAt(NodeTreeCellRenderer.class.getName(), NodeTreeCellRenderer::new);
    }
}
