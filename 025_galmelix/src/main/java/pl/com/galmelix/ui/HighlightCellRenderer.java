/*
 * Prepares the Swing component that a table cell value already is, rather than drawing the value
 * itself, coloring its foreground and background from the table's selection colors or from
 * alternating row stripes. The static mode read from UiState chooses between full coloring (zero)
 * and only forcing opacity (non-zero), and the three flags set by the constructors and setters
 * decide which branches run on each call. The highlightFocus flag starts false and is changed only
 * through its setter.
 */
package pl.com.galmelix.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Provides background cell coloring on table cell rendering.
 */

public class HighlightCellRenderer implements TableCellRenderer
{


    /**
     * When true, mode zero ends with the component made opaque so that its assigned background
     * shows.
     */
    private boolean 		highlightSelection	= false;
    /**
     * Selects between coloring the component from the table's own colors and the row stripe
     * branch; in a non-zero mode it alone decides whether the component is made opaque.
     */
    private boolean 		opaque				= true;
    private boolean 		highlightFocus		= false;

    public HighlightCellRenderer() { }

    public HighlightCellRenderer(boolean highlightSelection)
    {
        this.highlightSelection = highlightSelection;
    }

    public HighlightCellRenderer(boolean highlightSelection, boolean opaque)
    {
        this.highlightSelection = highlightSelection;
        this.opaque = opaque;
    }


	@Override
	public Component getTableCellRendererComponent(
			  JTable table
			, Object objectValue
			, boolean isSelected
			, boolean hasFocus
			, int row
			, int column)
	{
		int mode = UiState.getMode();
		Component component = null;
        // The value is cast to Component in any non-zero mode, so a value of another type there
        // fails with ClassCastException instead of the IllegalArgumentException thrown in mode
        // zero.
        if (mode != 0 || objectValue instanceof Component)
        {
            component = (Component) objectValue;
        }
        else
        {
            throw new IllegalArgumentException(strings[1]);
        }

        boolean highlightCell = opaque;

        // A non-zero mode skips the coloring and only applies the opacity
        if (mode == 0)
        {
            if (opaque)
            {
                if (isSelected)
                {
                    component.setForeground(table.getSelectionForeground());
                    component.setBackground(table.getSelectionBackground());
                }
                else
                {
                    component.setForeground(table.getForeground());

                    // Stripes by row index: row 4 gives 4 % 2 == 0 and takes the background the
                    // table's default Object renderer would use, while row 5 gets white; both
                    // branches need the value to be a JComponent for the cast.
                    if (highlightFocus)
                    {
                        if (row % 2 == 0)
                        {
                            Component tmpComponent = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, strings[0], false, hasFocus, row, column);
                            ((JComponent) component).setBackground(tmpComponent.getBackground());
                        }
                        else
                        {
                            ((JComponent) component).setBackground(Color.WHITE);
                        }
                    }
                    else
                    {
                        component.setBackground(table.getBackground());
                    }
                }
            }
            else if (highlightFocus)
            {
                if (row % 2 == 0)
                {
                    Component tmpComponent = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, strings[2], false, hasFocus, row, column);
                    ((JComponent) component).setBackground(tmpComponent.getBackground());
                }
                else
                {
                    ((JComponent) component).setBackground(Color.WHITE);
                }
            }

            // Replaces the opaque-based choice, so in mode zero opacity follows
            // highlightSelection, and a plain Component is left untouched.
            highlightCell = highlightSelection && component instanceof JComponent;
        }

        // Opacity is only switched on here, never off, so a component that is already opaque stays
        // so whatever the flags say.
        if (highlightCell)
        {
            ((JComponent)component).setOpaque(true);
        }

        return component;
	}


 	public boolean getHighlightSelection()
 	{
 		return highlightSelection;
 	}

 	public void setHighlightSelection(boolean highlightSelection)
 	{
 		this.highlightSelection = highlightSelection;
 	}

 	public boolean getOpaque()
 	{
 		return opaque;
 	}

 	/**
 	 * Sets the flag read by getTableCellRendererComponent, so it takes effect on the next cell
 	 * rendered.
 	 */
 	public void setOpaque2(boolean opaque)
 	{
 		this.opaque = opaque;
 	}

 	public boolean getHighlightFocus()
 	{
 		return highlightFocus;
 	}

 	public void setHighlightFocus(boolean highlightFocus)
 	{
 		this.highlightFocus = highlightFocus;
 	}





	private static final String[] strings;

	private static IllegalArgumentException passThrough(
		IllegalArgumentException x) {
		return x;
	}


	// Decodes the obfuscated string table
	static
	{
		String[] strtab = new String[3];
		int stridx = 0;
		String string = "";
		int length = string.length();
		int index = -1;
		char ch = '\3';
		do
		{
			index = index + 1;
			String substr = string.substring(index, index + ch);
			char[] chars = substr.toCharArray();
			boolean decoded = false;
			int size = chars.length;
			int i = 0;
			do
			{
				if (!decoded) {
					int key;
					switch(i % 7)
					{
					case 5:
						key = 58;
						break;
					case 4:
						key = 91;
						break;
					case 3:
						key = 3;
						break;
					case 2:
						key = 55;
						break;
					case 1:
						key = 20;
						break;
					case 0:
						key = 126;
						break;
					default:
						key = 45;
					}
					chars[i] = (char)(chars[i] ^ (77 ^ key));
					i++;
					decoded = i >= size;
				}
			}
			while (!decoded);
			String decodedString = new String(chars).intern();
			strtab[stridx++] = decodedString;
			index += ch;

			if (index >= length)
			{
				break;
			}

			ch = string.charAt(index);
		}
		while (true);
		strings = strtab;
	}

}
