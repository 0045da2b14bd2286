package com.wn.retail.awt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
	FramePanel  extends the class Panel and adds the possibility to draw a frame around
	the items on the panel. The line size of the frame (Thickness), as well as the
	positions of the frame can be adjusted.  The title of the panel is
	drawn at the top left.  The title can be changed via @ref setTitle only.

	Defaults:
	 <UL>
	 <LI>LineSize: 1 pixel
	 <LI>Defaults for DynamicalInsets:
	 <UL>
	 <LI>Insets for x-Direction: 2 pixel</li>
	 <LI>Insets for y-Direction Top: Fontheight + 2</li>
	 <LI>Insets for y-Direction Bottom: 2</li>
	 <LI>Frame Line position: inbetween the Insets (enough space).
	     Insets are enough to center the Frame Linesize
	 </ul></LI>
	 </UL>

*/
public class FramePanel extends Panel
{
    /** position of the title (position of the text) */
    public final int LEFT   = 1;
    public final int RIGHT  = 2;
    public final int CENTER = 3;

    /** The size of the line (thickness)  */
    private int LineSize 		= 1;

    /** x-Insets of the panel. This value is set to the border-inset */
    private int xins			= 1;

    /** y-Insets of the Panel: top */
    private int yinsTop 		= 1;
    /** y-Insets of the Panel: bottom	*/
    private int yinsBottom 		= 1;

    /** Position of the frame around the Panel. */
    private int lxins 			= 1;
    /** Position of the frame around the Panel. */
    private int lyins 			= 1;


    /** title of the panel (= the parameter name) */
	private String Title    = "";
	/** align: position of the title */
    private int TextAlign	= LEFT;
    /** Flag: if TRUE we calculate the frame insets dynamically (depending on the Fontsize).
        The frame is drawn inbetween the Insets. Therefore the frame grows with the fontsize. */
    private boolean IsDynIns    = false;
    /** Flag: if True we adjust the insets of the frame (lins) to center the frame position
    	(remaining space in the insets: draw the frame centered)   */
    private boolean IsDynLIns   = false;

    /** Contains the height of the used font */
    private int FontHeight = 0;


    /**
     * set the title of the frame.
     * The title is inserted into the Inset Area.
     */
    public void  setTitle(String text){Title = text;};
    /** Get the title of the panel. */
    public String getTitle(){return Title;};

    /** Creates a panel with default values (DynamicalInsets) */
    public FramePanel()
    {
    	// When no font is set and there is no parent, getFont() is null here, so the insets come
    	// from the 12-pixel fallback. With that, top = 14, left/right/bottom = 2 and the frame
    	// offsets are 0.
    	super();
    	IsDynIns    = true;
    	IsDynLIns   = true;
    	CalcDynInsets();
    };

    /**
        Creates a panel with a LayoutManger (instead of the default Layout) and
        dynamical insets.

        @param l the LayoutManager which should be used for this panel
    */
    public FramePanel(LayoutManager l)
    {
    	super(l);
    	IsDynIns    = true;
    	IsDynLIns   = true;
    	CalcDynInsets();
    };

    /**
        Creates a Panel with defined Linesize.
        The Frame around the Panel is positioned inbetween the insets.
        The insets of the Panel are now dynamical, growing with the size of the font.

        @param l the LayoutManager used for this Panel
        @param linesize is the line size of the frame

    */
    public FramePanel(LayoutManager l, int linesize)
    {
    	super(l);
    	LineSize    = linesize;
    	IsDynIns    = true;
    	IsDynLIns   = true;
    	CalcDynInsets();
    }


    /**
        Creates a Panel with a defined frame position.
        The insets of the Panel are dynamical, growing with the size of the font.
    	Linesize is set to 1.

        @param l 	the LayoutManager used for this Panel
        @param lxins is the x-position of the frame.
        @param lyins is the y-position of the frame.
    */
    public FramePanel(LayoutManager l, int lxins, int lyins)
    {
    	// IsDynLIns is false, so the given frame position is kept. Only the insets follow the
    	// font.
    	super(l);
    	this.lxins  = lxins;
    	this.lyins  = lyins;
    	IsDynIns    = true;
    	IsDynLIns   = false;
    	CalcDynInsets();
    };


    /**
        Creates a Panel with defined Linesize and frame position.
        The insets of the Panel are dynamical, growing with the size of the font.

        @param l 		the LayoutManager used for this Panel
        @param lxins	is the x-position of the frame.
        @param lyins 	is the y-position of the frame.
        @param linesize is the line size of the frame
    */
    public FramePanel(LayoutManager l, int lxins, int lyins, int linesize)
    {
    	super(l);
    	LineSize    = linesize;
    	this.lxins  = lxins;
    	this.lyins  = lyins;
    	IsDynIns    = true;
    	IsDynLIns   = false;
    	CalcDynInsets();
    }


    /**
        Creates a Panel with defined Linesize, positions and insets.
        The Frame around the Panel is positioned explicitely.

        @param l 	the LayoutManager used for this Panel
        @param lxins is the x-position of the frame
        @param lyins is the y-position of the frame
        @param linesize is the line size of the frame
        @param xins is x-Insets.
        @param yins is y-Insets. (top and bottom, both of the same size)
    */
    public FramePanel(LayoutManager l, int lxins, int lyins, int linesize, int xins, int yins)
    {
	    // Passes false as the last argument, which switches both dynamic flags off. After that,
	    // CalcDynInsets only refreshes FontHeight and never touches the given insets or frame
	    // position.
	    this(l, lxins, lyins, linesize, xins, yins, yins, false);
    }


    /**
        Creates a Panel with defined Linesize, positions and insets.
        The Frame around the Panel is positioned explicitely.
        @param lxins 		is the x-position of the frame
        @param lyins 		is the y-position of the frame
        @param linesize 	is the line size of the frame
        @param  l 		  	the LayoutManager used for this Panel
        @param  xins 		is x-Insets.
        @param  yinsTop 	is y-Insets.
        @param  yinsBottom 	is y-Insets.
    */
    public FramePanel(LayoutManager l, int lxins, int lyins, int linesize, int xins, int yinsTop, int yinsBottom)
    {
	    this(l, lxins, lyins, linesize, xins, yinsTop, yinsBottom, false);
    }

    /**
        Internal method for setting the insets
        @param  l 		  	the LayoutManager used for this Panel
        @param lxins 		is the x-position of the frame
        @param lyins 		is the y-position of the frame
        @param linesize 	is the line size of the frame
        @param  xins 		is x-Insets.
        @param  yinsTop 	is y-Insets.
        @param  yinsBottom 	is y-Insets.
        @param dummy			if false, the dynamical insets are switched off and recalculated
    */
    private FramePanel(LayoutManager l, int lxins, int lyins, int linesize, int xins, int yinsTop, int yinsBottom, boolean dummy)
    {
       	// With dummy true, both flags keep their field defaults (false) and CalcDynInsets is
       	// skipped. FontHeight then stays 0 until setFont is called.
       	super(l);
    	this.xins       = xins;
    	this.yinsTop    = yinsTop;
    	this.yinsBottom = yinsBottom;
    	this.lxins      = lxins;
    	this.lyins      = lyins;
    	this.LineSize   = linesize;
    	if (!dummy)
    	{
        	IsDynIns    = false;
        	IsDynLIns   = false;
        	CalcDynInsets();
    	}
    }


	/**
    	get the insets of the frame. Insets are set to the values resulting from the calculations
	*/
	public Insets getInsets ()
	{
    	// The values are written into a copy, so the object returned by super.getInsets() is left
    	// as it was.
    	Insets insets = (Insets) super.getInsets().clone();
		insets.top = yinsTop;
		insets.bottom = yinsBottom;
		insets.left = xins;
		insets.right = xins;
		return insets;
	}


	/**
		set the font to use, to draw the title. The Font parameter is also used to
		calc the dynamic insets and to position the frame accordingly.
	*/
	public synchronized void setFont(Font f)
    {
    	// super.setFont must run first so that getFont() inside CalcDynInsets sees the new font. A
    	// font inherited from the parent does not pass through here, so the insets keep their last
    	// calculated values.
    	super.setFont(f);
    	CalcDynInsets();
    }

	/** Calculate x-Insets and left y-Insets depending on the font size.
	    The frame is drawn inbetween the insets.                          */
	private void CalcDynInsets()
	{
    	// Calculate Dynamical the Insets
   		Font f = getFont();

   		// Fallback when no font is known. getSize() is the point size, and it is used directly as
   		// the pixel height.
   		FontHeight = 12;
		if (f != null)
	   		FontHeight = f.getSize();

		// Without dynamic insets, the given insets stay unchanged and only FontHeight is updated.
		if (IsDynIns)
		{
			xins 		= 2;	   
			yinsTop 	= FontHeight + 2;
			yinsBottom 	= 2;
		}


	    	// Both offsets are centered in the 2-pixel side and bottom insets. The top line uses
	    	// the bottom offset, so it runs through the title area. Integer division truncates
	    	// toward zero, so LineSize 1 or 3 gives 0, and LineSize 5 gives -1, which the clamp
	    	// raises to 0.
	    	if (IsDynLIns)
	    	{
	    		lxins = (xins - LineSize) / 2;
	    		if (lxins < 0)lxins = 0;
    			lyins = (yinsBottom - LineSize) / 2;
   		    	if (lyins < 0) lyins = 0;
	    	}
    }

    /** calculate the minimum size to show the title plus the insets.
    */
	public Dimension getMinimumSize()
	{
		// Without a title, the size is left entirely to Panel.
		if (Title == null)
			return super.getMinimumSize();

		if(Title.length() == 0)
			return super.getMinimumSize();

		// To calculate the minimum size, we add the insets to the
		// length of the text.
		Font f = getFont();
		int txtlength = 0;
		if (f != null)
			txtlength = getFontMetrics(f).stringWidth(Title==null?"":Title);

		// Text width plus both side insets, e.g. 80 + 2*2 = 84. The height is never enlarged for
		// the title.
		int minx = txtlength + 2*xins;
		int min_x = super.getMinimumSize().width;
		if (min_x < minx)min_x = minx; // set x- to the needed x, when out of the current size range

		int min_y = super.getMinimumSize().height;

		return new Dimension(min_x,min_y);

	}

    /** calculate the preferred size to show the title plus the insets.
        It is the same as the minimum size.
    */
	public Dimension getPreferredSize()
	{
		// Same as the minimum, so layouts never get more than the title needs.
		return getMinimumSize();
	}


	/**
	 * The frame is painted after the children and the title after the frame, so the title covers
	 * the line.
	 */
	public void paint(Graphics g)
	{
        super.paint(g);
   		if (LineSize > 0)
   		{
	   	 	// The Panel's own insets are used here, not the overridden ones, so the frame spans
	   	 	// the whole panel apart from them.
	   	 	Insets ins = super.getInsets();
	    	Dimension d = super.getSize();


			int dim = d.width - ins.left - ins.right;;
	        int dim_x = dim - 2*lxins - 1;
			dim = d.height - ins.top - ins.bottom;
	        // The -1 keeps the outer rectangle inside the panel, because drawRect covers width+1
	        // pixels. For example, width 200 with offset 0 gives width 199, ending on pixel 199.
	        int dim_y = dim - 2*lyins - 1;

	        int LSize = LineSize;
	      	// Each further pass draws one pixel further in on every side, which builds a line
	      	// LineSize pixels thick.
	      	for (int i = 0; i < LSize; i++)
	            g.drawRect(lxins + i, lyins + i,
	              dim_x - (2*i), dim_y - (2*i));
		}


	   	if (Title != null)
	  		if (Title.length() != 0)
	  		{
	  			// clear text for painting
	  			int l=0;
	  			Font f = getFont();
				if (f != null)
		  			l = g.getFontMetrics(f).stringWidth(Title==null?"":Title);
				// Erases the frame line behind the title: it starts at x = FontHeight and is
				// FontHeight tall. The baseline is at 90% of FontHeight, e.g. 12 gives 10.
				if ((FontHeight > 0) && (l > 0))
	  				g.clearRect(FontHeight, 0, l, FontHeight);
	  			g.drawString(Title, FontHeight, (FontHeight*90)/100);
	    	}

	}


}
