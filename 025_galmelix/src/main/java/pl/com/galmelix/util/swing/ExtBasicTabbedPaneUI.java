/*
 * Replaces the basic tabbed-pane painting. The tab-bar background is left unpainted. The content
 * border covers the whole pane inside its insets, not just the content area, and is filled only
 * when a UIManager flag is set or the pane is opaque. The UIManager keys are decoded when the
 * class loads. The same static initialiser sets a seed that changes the value getKeyOffset
 * returns.
 */
package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class ExtBasicTabbedPaneUI extends BasicTabbedPaneUI {
    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        int width = tabPane.getWidth();
        int height = tabPane.getHeight();
        Insets insets = tabPane.getInsets();

        int x = insets.left;
        int y = insets.top;
        int w = width - insets.right - insets.left;
        int h = height - insets.top - insets.bottom;
        // Both lookups use decoded keys. A missing key gives false or null.
        boolean bTiledBackgrounds = UIManager.getBoolean(resourceKeys[0]);
        Color tabColor = UIManager.getColor(resourceKeys[1]);

        if (bTiledBackgrounds || tabPane.isOpaque()) {
            Color backgroundTiledColor = UIManager.getColor(resourceKeys[2]);
            // Fill colour priority is: the tiled-background colour, then the tab colour, then the
            // pane's own background.
            if (backgroundTiledColor != null) {
                g.setColor(backgroundTiledColor);
            }
            else {
                if (tabColor == null) {
                    g.setColor(tabPane.getBackground());
                } else {
                    g.setColor(tabColor);
                }
            }
            g.fillRect(x, y, w, h);
        }

        // Paint the edges of the content border
        paintContentBorderTopEdge(g, 3, selectedIndex, x, y, w, h);
        // Fixed placement constants are passed to the edge painters instead of tabPlacement, so
        // the edges do not follow the pane's actual tab placement.
        paintContentBorderLeftEdge(g, 4, selectedIndex, x, y, w, h);
        paintContentBorderBottomEdge(g, 1, selectedIndex, x, y, w, h);
        paintContentBorderRightEdge(g, 2, selectedIndex, x, y, w, h);
    }
	
    /**
     * This initialiser runs before the static block below it, which then sets the value to 25.
     */
    private static int seed = 0;
    
	public static void setSeed(int seed) {
		ExtBasicTabbedPaneUI.seed = seed;
	}

	public static int getSeed() {
		return seed;
	}
	
	public static int getKeyOffset() {
		int key = 0;
		// getKeyOffset returns 75 only when the seed is 0. After class loading the seed is 25, so
		// it returns 0 unless setSeed(0) is called.
		if (getSeed() == 0) {
			key = 75;
		}
		return key;
	}

	@Override
	protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
		// do not paint background on bars
	}
	
    private static final String[] resourceKeys;
    
    static {
    	setSeed(25);
    	// decode the UIManager keys; each following part starts with its length
    	String srcString = "";
    	int index = -1;
		int length = srcString.length();
		// The first key is 24 chars. Each later key's length is read from the char that follows
		// the previous key.
		int step = 24;
		String[] temps = new String[3];
		int i = 0;
    	while (true) {
    		index++;
    		char c []= srcString.substring(index, index + step).toCharArray();
    		int k = 0;
    		do {
    			int j = 33;
    			switch (k % 7) {
    			case 0: j = 98;  break;
    			case 1: j = 10;  break;
    			case 2: j = 4;  break;
    			case 3: j = 23;  break;
    			case 4: j = 24;  break;
    			case 5: j = 6;  break;
    			}
    			// Each char is XORed with a position-based key that cycles every seven chars.
    			c[k] = (char) (c[k] ^ (48 ^ j));
    			k++;
    		} while (k < c.length);
    		temps[i++] = new String(c).intern();
    		index += step;
    		if (index >= length) {
    			break;
    		}
    		step = srcString.charAt(index);
    	}

    	resourceKeys = temps;
    }
}
