/*
 * Metal theme that takes the control, menu and disabled-text colours from DaneGlobalne, fixes the
 * window background to white and uses Arial fonts at 12 points, or 10 for sub-text. Each getter
 * builds a new resource on every call, so DaneGlobalne colours are read again each time the theme
 * is asked for them.
 */
package pl.eldalio.sod.prezentacja.klient.gruby;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

/**
 * Definicja wyglądu aplikacji.
 * <p>
 */
public class WygladGrubegoKlienta  extends DefaultMetalTheme{

	@Override
	public ColorUIResource getControlDisabled() {
		return new ColorUIResource(DaneGlobalne.kolorFontNieaktywny);
	}
	 
	/**
	 * Replaces the theme's black with the global font colour, so Metal colours derived from
	 * getBlack follow it as well.
	 */
	@Override
	protected ColorUIResource getBlack() {
		return new ColorUIResource(DaneGlobalne.kolorFont);
	}
	 
	/**
	 * If creating the Arial font throws, a plain Monospace font of the same size is used instead;
	 * the other font getters fall back the same way, to Monospace or Dialog.
	 */
	@Override
	public FontUIResource getControlTextFont() {
	  FontUIResource controlTextFont;
	  try {
		  controlTextFont = new FontUIResource(new Font("Arial", Font.PLAIN, 12));
		} catch(Exception e) {
			controlTextFont = new FontUIResource("Monospace", Font.PLAIN, 12);
		} 		 
	  return controlTextFont;
	}

	/**
	 * Bold Arial, but its fallback is plain Monospace.
	 */
	@Override
	public FontUIResource getSystemTextFont() {
	  FontUIResource controlTextFont;
	  try {
		  controlTextFont = new FontUIResource(new Font("Arial", Font.BOLD, 12));
		} catch(Exception e) {
			controlTextFont = new FontUIResource("Monospace", Font.PLAIN, 12);
		} 		 
	  return controlTextFont;
	}

	@Override
	public FontUIResource getMenuTextFont() {
		FontUIResource menuTextFont;
		try {
			menuTextFont = new FontUIResource(new Font("Arial", Font.PLAIN, 12));
		} catch(Exception e) {
			menuTextFont = new FontUIResource("Dialog", Font.PLAIN,12);
		}	
		return menuTextFont;
	}	

	@Override
	public FontUIResource getUserTextFont() {
		FontUIResource userTextFont;
		try {
			userTextFont = new FontUIResource(new Font("Arial", Font.PLAIN, 12));
		} catch(Exception e) {
			userTextFont = new FontUIResource("Dialog", Font.PLAIN,12);
		}		
		return userTextFont;
	}	

	@Override
	public FontUIResource getWindowTitleFont() {
		FontUIResource windowTitleFont;
		try {
			windowTitleFont = new FontUIResource(new Font("Arial", Font.BOLD, 12));
		} catch(Exception e) {
			windowTitleFont = new FontUIResource("Dialog", Font.BOLD,12);
		}
		return windowTitleFont;
	}	

	@Override
	public FontUIResource getSubTextFont() {
		FontUIResource userTextFont;
		try {
			userTextFont = new FontUIResource(new Font("Arial", Font.PLAIN, 10));
		} catch(Exception e) {
			userTextFont = new FontUIResource("Dialog", Font.PLAIN,10);
		}	
		return userTextFont;
	}	


	@Override
	public ColorUIResource getControl() {
		return new ColorUIResource(DaneGlobalne.kolorTlaGk);
	}

	@Override
	public ColorUIResource getMenuBackground() {
		return new ColorUIResource(DaneGlobalne.kolorTlaGk);
	}

	/**
	 * The window background is always pure white, independent of DaneGlobalne.
	 */
	@Override
	public ColorUIResource getWindowBackground() {
		return new ColorUIResource(new Color(255,255,255));
	}

}
