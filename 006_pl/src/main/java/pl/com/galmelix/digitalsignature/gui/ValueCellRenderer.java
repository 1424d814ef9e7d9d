/*
 * Draws each UriConfig cell of the signature table as left-aligned text from
 * ByteUtils.toDisplayString. Which URI a column shows depends on SignatureTablePanel's shared
 * static texts array, read again on every paint: when it is null, columns 0, 1 and 2 show the
 * first, second and third URI, and otherwise only column 1 is set, to the third URI.
 */
package pl.com.galmelix.digitalsignature.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.container.UriConfig;

	    class ValueCellRenderer extends DefaultTableCellRenderer {
	   	 	/**
	   	 	 * Pads cell text 4 pixels left and right, and the one border object serves every cell
	   	 	 * this renderer paints.
	   	 	 */
	   	 	private Border border = BorderFactory.createEmptyBorder(0, 4, 0, 4);
	   	 	final SignatureTablePanel parentPanel;
	   	 	
			public ValueCellRenderer(SignatureTablePanel kcd) {
				parentPanel = kcd;
	            // Opaque so that the table background set on each call is actually filled.
	            super.setOpaque(true);
			}

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
	        	String texts[] = SignatureTablePanel.getTexts();
	        	UriConfig uriConfig;
	        	
	        	// The cast runs before any column check, so every column this renderer handles
	        	// must hold a UriConfig.
	        	uriConfig = (UriConfig)(value);

                setBorder(border);
                // Colours are reset to the table's own on every call, so selection and focus never
                // change how a cell looks.
                super.setForeground(table.getForeground());
                super.setBackground(table.getBackground());
                
                if (texts == null) {
                	if (columnIndex == 0) {
                		super.setText(ByteUtils.toDisplayString(uriConfig.getFirstUri()));
                		super.setHorizontalAlignment(SwingConstants.LEFT);
                		return this;
                	}
                	if (columnIndex == 1) {
               			super.setText(ByteUtils.toDisplayString(uriConfig.getSecondUri()));
               			super.setHorizontalAlignment(SwingConstants.LEFT);
               			return this;
               		}
                	// Any other column keeps the text of the previously rendered cell, since one
                	// component paints all cells.
                	if (columnIndex == 2)
                		super.setText(ByteUtils.toDisplayString(uriConfig.getThirdUri()));
                } else if (columnIndex == 1) {
                	super.setText(ByteUtils.toDisplayString(uriConfig.getThirdUri()));
                }
             	
                super.setHorizontalAlignment(SwingConstants.LEFT);
	            return this;
	        }

	    }
