package pl.com.galmelix.szafir.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays a SpringLayout container's children out as a grid, filled row by row: each column as
 * wide as its widest cell, each row as high as its highest.
 */
public final class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Children are taken row by row: with 3 columns, cell (1, 2) is child 5. The parent needs at
     * least rows × cols children, or getComponent throws.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
            int xPad, int yPad) {
        // Throws ClassCastException when the parent does not use SpringLayout.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = layout.getConstraints(cell(parent, r, c, cols));
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // The next column starts after this one's width plus xPad; after the last column x is
            // the total width with one trailing pad.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = layout.getConstraints(cell(parent, r, c, cols));
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        // Tying the parent's south and east edges to the final y and x makes its preferred size
        // cover the whole grid.
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static Component cell(Container parent, int row, int col, int cols) {
        return parent.getComponent(row * cols + col);
    }
}
