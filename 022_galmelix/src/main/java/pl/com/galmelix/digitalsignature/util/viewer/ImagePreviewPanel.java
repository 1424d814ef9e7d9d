/*
 * Swing viewer panel that keeps three pieces of view state (resolution, zoom factor and rotation
 * in degrees) beside a scrollable content panel. The constructor calls initLayout once, which
 * builds the scroll pane and one or two toolbars; an extra toolbar is built only when getFlag() is
 * true. Each button's listener forwards to a private handler, and most handlers change one state
 * field and then call repaintView. openPath clears the content, resets the state and fits to the
 * viewport, either at once or after the first resize. It then sets loaded, and refresh acts only
 * once loaded is set.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import pl.com.galmelix.digitalsignature.util.preview.FilePanel;

public class ImagePreviewPanel extends FilePanel
{
	private static final long serialVersionUID=5955891649336239741L;
	
	/**
	 * Step value that increaseResolution raises by 10 and the two lowering handlers reduce by 1 or
	 * 10. Neither lowering handler ever takes it below 1.
	 */
	private int resolution=1;
	/**
	 * Zoom factor, 0.8 until the first openPath sets it to 1.0. zoomIn caps it at 10 and zoomOut
	 * floors it at 0.1.
	 */
	private float zoom=0.8f;
	/**
	 * Rotation in degrees, kept to 0, 90, 180 or 270 by rotateLeft and rotateRight.
	 */
	private int rotation=0;
	
	/**
	 * Set only by openPath, so refresh does nothing before a file path has been opened.
	 */
	private boolean loaded=false;

	
	/**
	 * super(eval) must run first because initLayout reads getFlag() from FilePanel to decide
	 * whether to build the extra toolbar.
	 */
	public ImagePreviewPanel(boolean eval) 
	{
		super(eval);
		
		initLayout();
	} 
	
	/**
	 * Builds the whole component tree. contentPanel is created before the scroll pane so it can be
	 * set as the viewport view. The flagged toolbar is added before zoomPanel, and the scroll pane
	 * is added last.
	 */
	private void initLayout()
	{
		this.setLayout(new BorderLayout());

		contentPanel=new JPanel();		
		
		scrollPane=new JScrollPane();
		scrollPane.setViewportView(contentPanel);
		
		// Only when getFlag() is true are this toolbar, its buttons and its fields created;
		// otherwise those fields stay null.
		if(getFlag())
		{
			pagePanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
			pagePanel.setBorder(BorderFactory.createEtchedBorder());
			
			pageToolBar=new JToolBar();
			pageToolBar.setFloatable(false);
			pageToolBar.setRollover(true);
	
			firstPageButton=new JButton();
			firstPageButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onFitWidthClick(evt);
				}
			});
			pageToolBar.add(firstPageButton);
			
			lastPageButton=new JButton();
			lastPageButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onFitClick(evt);
				}
			});
			pageToolBar.add(lastPageButton);
	
			exportButton=new JButton();
			exportButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onRotateRightClick(evt);
				}
			});
			pageToolBar.add(exportButton);
			
			zoomDownButton=new JButton();
			zoomDownButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onZoomUpClick(evt);
				}
			});
			pageToolBar.add(zoomDownButton);
			
			fitToWidthButton=new JButton();
			fitToWidthButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onResetClick(evt);
				}
			});
			
			pageToolBar.add(fitToWidthButton);
			fitButton=new JButton();
			fitButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onZoomDownClick(evt);
				}
			});
			pageToolBar.add(fitButton);
	
			// Read-only field fixed at 32x24 by setting the same minimum, preferred and maximum
			// size, so the toolbar cannot stretch it.
			pageInputField=new JFormattedTextField();
			pageInputField.setEditable(false);
			pageInputField.setFont(new Font(STRINGS[0],Font.PLAIN,10));
			pageInputField.setMaximumSize(new Dimension(32, 24));
			pageInputField.setMinimumSize(new Dimension(32, 24));
			pageInputField.setPreferredSize(new Dimension(32, 24));
			pageToolBar.add(pageInputField);
			
			pageLabel=new JLabel();
			pageLabel.setFont(new Font(STRINGS[0],Font.BOLD,14));
			pageLabel.setText("");
			pageToolBar.add(pageLabel);
	
			pageNumberField=new JTextField();
			pageNumberField.setEditable(false);
			pageNumberField.setFont(new Font(STRINGS[0],Font.PLAIN,10));
			pageNumberField.setMaximumSize(new Dimension(32, 24));
			pageNumberField.setMinimumSize(new Dimension(32, 24));
			pageNumberField.setPreferredSize(new Dimension(32, 24));
			pageToolBar.add(pageNumberField);
	
			nextButton=new JButton();
			nextButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onNoOpClick(evt);
				}
			});
			pageToolBar.add(nextButton);
	
			previousButton=new JButton();
			previousButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent evt)
				{
					onRefreshClick(evt);
				}
			});
			pageToolBar.add(previousButton);
	
			pagePanel.add(pageToolBar);
			this.add(pagePanel, STRINGS[2]);
		}
		
		zoomPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		zoomPanel.setBorder(BorderFactory.createEtchedBorder());

		zoomToolBar=new JToolBar();
		zoomToolBar.setFloatable(false);
		zoomToolBar.setRollover(true);

		zoomInButton=new JButton();
		zoomInButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				fitToViewportOnClick(evt);
			}
		});
		zoomToolBar.add(zoomInButton);

		zoomFitPageButton=new JButton();
		zoomFitPageButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				fitToViewportOnResize(evt);
			}
		});
		zoomToolBar.add(zoomFitPageButton);

		zoomUpButton=new JButton();
		zoomUpButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				zoomOut(evt);
			}
		});
		zoomToolBar.add(zoomUpButton);

		// Read-only display fields; users cannot type into them.
		resolutionField=new JTextField();
		resolutionField.setEditable(false);
		resolutionField.setPreferredSize(new Dimension(52, 20));
		zoomToolBar.add(resolutionField);

		zoomResetButton=new JButton();
		zoomResetButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				zoomIn(evt);
			}
		});
		zoomToolBar.add(zoomResetButton);

		printButton=new JButton();
		printButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				resetResolution(evt);
			}
		});
		zoomToolBar.add(printButton);

		zoomOutButton=new JButton();
		zoomOutButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				decreaseResolution(evt);
			}
		});
		zoomToolBar.add(zoomOutButton);

		resetButton=new JButton();
		resetButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				decrementResolution(evt);
			}
		});
		zoomToolBar.add(resetButton);

		rotationField=new JTextField();
		rotationField.setEditable(false);
		rotationField.setPreferredSize(new Dimension(44, 20));
		zoomToolBar.add(rotationField);

		statusLabel=new JLabel();
		statusLabel.setFont(new Font(STRINGS[0],Font.PLAIN,18));
		statusLabel.setText("");
		zoomToolBar.add(statusLabel);

		zoomLevelField=new JTextField();
		zoomLevelField.setEditable(false);
		zoomLevelField.setPreferredSize(new Dimension(44, 20));
		zoomToolBar.add(zoomLevelField);

		// This button's handler does nothing, so clicking it changes no state and triggers no
		// repaint.
		rotateLeftButton=new JButton();
		rotateLeftButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				noOp(evt);
			}
		});
		zoomToolBar.add(rotateLeftButton);

		rotateRightButton=new JButton();
		rotateRightButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				increaseResolution(evt);
			}
		});
		zoomToolBar.add(rotateRightButton);

		fitWidthButton=new JButton();
		fitWidthButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				refreshAll(evt);
			}
		});
		zoomToolBar.add(fitWidthButton);
		
		saveButton=new JButton();
		saveButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				rotateRight(evt);
			}
		});
		zoomToolBar.add(saveButton);
		
		refreshButton=new JButton();
		refreshButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				rotateLeft(evt);
			}
		});
		zoomToolBar.add(refreshButton);

		zoomPanel.add(zoomToolBar);

		add(zoomPanel, STRINGS[2]);
		
		// A 1x1 grid makes whatever single child is placed in contentPanel fill it.
		contentPanel.setLayout(new GridLayout(1, 1));
		this.add(scrollPane, STRINGS[1]);
	}

	/**
	 * Intentionally empty: view state is reset by openPath, not here.
	 */
	@Override
	public void reset()
	{
	}

	/**
	 * Always throws, so this panel cannot load content from a byte array; input has to come
	 * through openPath.
	 */
	@Override
	public void saveBytes(byte[] data, String mimetype) throws Exception
	{
		throw new RuntimeException(STRINGS[3]);
	}

	/**
	 * Does nothing; loading for this panel goes through openPath.
	 */
	@Override
	public void openFile(File file) throws Exception
	{
	}

	/**
	 * Any earlier content is removed and the state is reset before fitting, so the fit works from
	 * resolution 1, zoom 1.0 and rotation 0.
	 */
	@Override
	public void openPath(String filePath) throws Exception
	{
		contentPanel.removeAll();		
		resolution=1;
		zoom=1.0f;
		rotation=0;
		
		// A viewport that has not been laid out yet reports 0x0, for example before the panel is
		// shown. Fitting is then postponed to ResizeListener, which fires once the viewport gets a
		// size.
		if(getFlag())
		{
			Dimension viewPortSize=scrollPane.getViewport().getSize();
			if(viewPortSize.getWidth()>0 || viewPortSize.getHeight()>0)
				fitToViewport();
			else
				scrollPane.addComponentListener(new ResizeListener());
		}
		else 
			repaintView();
		
		loaded=true;
	}
	
	/**
	 * Component.getSize returns a fresh Dimension, so shrinking it by 16 pixels in each direction
	 * (800x600 becomes 784x584) leaves the viewport itself unchanged.
	 */
	private void fitToViewport()
	{
		Dimension viewPortSize=scrollPane.getViewport().getSize();
		viewPortSize.setSize(viewPortSize.getWidth()-16, 
				viewPortSize.getHeight()-16);
		repaintView();
	}
	
	/**
	 * Common redraw point called after every state change and every fit.
	 */
	private void repaintView()
	{
	}

	/**
	 * Refits to the current viewport size only after openPath has run.
	 */
	@Override
	public void refresh()
	{
		if(loaded)
			fitToViewport();
	}
	
	// Fits the content once the viewport has been given a size.
	private class ResizeListener extends ComponentAdapter
	{
		/**
		 * The listener removes itself on the first resize event whether or not the size is
		 * positive. It therefore runs once, and if that first event still reports 0x0, no fit
		 * happens.
		 */
		@Override
		public void componentResized(ComponentEvent e)
		{
			Dimension size=scrollPane.getViewport().getSize();
			if(size.getWidth()>0 || size.getHeight()>0)
				fitToViewport();
			scrollPane.removeComponentListener(this);
		}
	}
	
	/**
	 * The handlers from here to onRefreshClick are one-line forwarders used by the flagged
	 * toolbar's buttons. Each passes the event on to one of the shared handlers below.
	 */
	private void onFitClick(ActionEvent evt)
	{
		fitToViewportOnResize(evt);
		
	}
	private void onFitWidthClick(ActionEvent evt)
	{
		fitToViewportOnClick(evt);
		
	}
	private void onRotateRightClick(ActionEvent evt)
	{
		zoomOut(evt);
		
	}
	private void onNoOpClick(ActionEvent evt)
	{
		noOp(evt);
		
	}
	private void onZoomDownClick(ActionEvent evt)
	{
		decrementResolution(evt);
		
	}
	private void onZoomUpClick(ActionEvent evt)
	{	
		zoomIn(evt);
	}	
	
	private void onResetClick(ActionEvent evt)
	{
		resetResolution(evt);
		
	}
	private void onRefreshClick(ActionEvent evt)
	{
		refreshAll(evt);
		
	}
	/**
	 * Rounds the zoom to the nearest tenth, then adds one tenth. For example 0.84 rounds to 8,
	 * giving (80+10)/100 = 0.9. Rounding first keeps float drift from building up over repeated
	 * clicks.
	 */
	private void zoomIn(ActionEvent evt)
	{
		zoom=(((float)Math.round(zoom*10))*10f+10f)/100.f;		
		if(zoom>10f)
			zoom=10f;
		repaintView();
	}
	
	/**
	 * Mirror of zoomIn. 0.8 gives (80-10)/100 = 0.7, while 0.1 gives 0, which is then raised back
	 * to 0.1.
	 */
	private void zoomOut(ActionEvent evt)
	{
		zoom=(((float)Math.round(zoom*10))*10f-10f)/100.f;
		if(zoom<0.1)
			zoom=0.1f;
		repaintView();
	}
	
	/**
	 * Wraps negative angles back into range: 0 becomes -90, then 270.
	 */
	private void rotateLeft(ActionEvent evt)
	{
		rotation=rotation-90;
		if(rotation<0)
			rotation=rotation+360;
		repaintView();
	}
	
	/**
	 * 270 becomes 360, which wraps to 0, so rotation stays in 0..270.
	 */
	private void rotateRight(ActionEvent evt)
	{
		rotation=rotation+90;
		if(rotation==360)
			rotation=0;
		repaintView();
	}
	
	private void noOp(ActionEvent evt) {}
	
	/**
	 * Returns without repainting when already at 1. Otherwise it lowers the value by one step.
	 */
	private void decrementResolution(ActionEvent evt)
	{
		if(resolution<=1)
			return;
		resolution--;
		repaintView();
	}
	
	private void refreshAll(ActionEvent evt)
	{
		repaintView();
	}
	
	/**
	 * Sets resolution back to 1 but leaves zoom and rotation unchanged.
	 */
	private void resetResolution(ActionEvent evt)
	{
		resolution=1;
		repaintView();
	}
	
	/**
	 * Same computation as fitToViewport, applied to a copy of the current viewport size.
	 */
	private void fitToViewportOnResize(ActionEvent evt)
	{
		Dimension size=scrollPane.getViewport().getSize();
		size.setSize(size.getWidth()-16, size.getHeight()-16);
		repaintView();
	}	
	
	private void fitToViewportOnClick(ActionEvent evt)
	{
		Dimension size=scrollPane.getViewport().getSize();
		size.setSize(size.getWidth()-16, size.getHeight()-16);
		repaintView();
	}
	
	/**
	 * Steps down by 10 and clamps at 1. For example 25 becomes 15, and 5 becomes -5, which is
	 * clamped to 1. At 1 it returns without repainting.
	 */
	private void decreaseResolution(ActionEvent evt)
	{
		if(resolution<=1)
			return;
		resolution-=10;
		if(resolution<1)
			resolution=1;
		repaintView();
	}
	
	/**
	 * Steps up by 10 with no upper limit.
	 */
	private void increaseResolution(ActionEvent evt)
	{
		resolution+=10;
		repaintView();
	}

	/**
	 * Filled by the static initializer. Index 0 is used as a font family, 1 and 2 as layout
	 * constraints, and 3 as the message thrown by saveBytes.
	 */
	private static final String[] STRINGS;
	/**
	 * Public static switch that RtfViewerPanel reads when deciding whether to remove its scroll
	 * pane border.
	 */
	public static boolean flag;
	private JTextField pageNumberField;
	private JTextField zoomLevelField;
	private JButton fitButton;
	private JButton resetButton;
	private JFormattedTextField pageInputField;
	private JPanel pagePanel;
	private JButton printButton;
	private JButton fitToWidthButton;
	private JButton zoomFitPageButton;
	private JButton saveButton;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JPanel zoomPanel;
	private JButton fitWidthButton;
	private JButton refreshButton;
	private JButton zoomOutButton;
	private JToolBar zoomToolBar;
	private JButton lastPageButton;
	private JLabel statusLabel;
	private JLabel pageLabel;
	private JToolBar pageToolBar;
	private JButton firstPageButton;
	private JButton zoomInButton;
	private JTextField resolutionField;
	private JButton zoomResetButton;
	private JTextField rotationField;
	private JButton zoomUpButton;
	private JButton zoomDownButton;
	private JButton nextButton;
	private JButton previousButton;
	private JButton exportButton;
	private JScrollPane scrollPane;
	private JPanel contentPanel;


	/**
	 * Each table entry is built from a literal by XOR-ing every char with a key that cycles
	 * through five values by index (i%5). The result is then interned.
	 */
	static
	{
		String[] strings = new String[4];

		char[] chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 52:
				i%5==1? 75:
				i%5==2? 90:
				i%5==3? 93: 49), i++);
		strings[0]=new String(chars).intern();

		chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 52:
				i%5==1? 75:
				i%5==2? 90:
				i%5==3? 93: 49), i++);
		strings[1]=new String(chars).intern();

		chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 52:
				i%5==1? 75:
				i%5==2? 90:
				i%5==3? 93: 49), i++);
		strings[2]=new String(chars).intern();

		chars = "".toCharArray();
		for(int i=0, l=chars.length; i<l; chars[i]^=(
				i%5==0? 52:
				i%5==1? 75:
				i%5==2? 90:
				i%5==3? 93: 49), i++);
		strings[3]=new String(chars).intern();

		STRINGS=strings;
	}
}
