/*
 * Draws a panel framed by one or more nested rectangle outlines, with an optional title set into
 * the top edge, like a group box. The inset fields serve two purposes. getInsets reports xins,
 * yinsTop and yinsBottom, so the layout manager keeps children inside the frame, while lxins and
 * lyins position the drawn rectangles. Constructors either take these values as given or let
 * CalcDynInsets derive them from the font size. setFont repeats that derivation because the top
 * inset must leave room for the title, and minimum and preferred size widen the panel so the whole
 * title fits.
 */
package com.wn.retail.awt;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

public class FramePanel extends Panel {
	
	public static final String VSS_REVISION = "$Revision:: 1     $";
	public static final String VSS_DATE = "$Modtime:: 16.03.:6 17:57 $";
	
	public final int LEFT = 1;
	public final int RIGHT = 2;
	public final int CENTER = 3;
	
	/**
	 * Number of nested 1-pixel rectangles drawn by paint; zero or less draws no border.
	 */
	private int LineSize = 1;
	private int xins = 1;
	private int yinsTop = 1;
	private int yinsBottom = 1;
	private int lxins = 1;
	private int lyins = 1;
	private String Title = "";
	private int TextAlign = LEFT;
	/**
	 * When true, CalcDynInsets overwrites the child insets from the font; IsDynLIns does the same
	 * for the rectangle offsets.
	 */
	private boolean IsDynIns = false;
	private boolean IsDynLIns = false;
	
	/**
	 * Font size used both to place the title and for the top inset; stays 0 until CalcDynInsets
	 * runs.
	 */
	private int FontHeight = 0;
	
	public void setTitle( String title ) {
		Title = title;
	}
	
	public String getTitle() {
		return Title;
	}
	
	public FramePanel() { 
		IsDynIns = true;
		IsDynLIns = true;
		CalcDynInsets();
	}
	
	public FramePanel( LayoutManager layout ) {
		super(layout);
		IsDynIns = true;
		IsDynLIns = true;
		CalcDynInsets();
	}
	
	public FramePanel( LayoutManager layout, int linesize ) {
		super(layout);
		LineSize = linesize;
		IsDynIns = true;
		IsDynLIns = true;
		CalcDynInsets();
	}
	
	public FramePanel( LayoutManager layout, int llxins, int llyins ) {
		super(layout);
		lxins = llxins;
		lyins = llyins;
		IsDynIns = true;
		// The rectangle offsets are fixed here, but the child insets still follow the font.
		IsDynLIns = false;
		CalcDynInsets();
	}
	
	public FramePanel( LayoutManager layout, int llxins, int llyins, int lineSize ) {
		super(layout);
		LineSize = lineSize;
		lxins = llxins;
		lyins = llyins;
		IsDynIns = true;
		IsDynLIns = false;
		CalcDynInsets();
	}
	
	public FramePanel( LayoutManager layout, int llxins, int llyins, int lineSize, int ixins, int iyins ) {
		this(layout, llxins, llyins, lineSize, ixins, iyins, iyins, true);
	}
	
	public FramePanel( LayoutManager layout, int llxins, int llyins, int lineSize, int ixins, int yinsTop, int yinsBottom) {		
		this(layout, llxins, llyins, lineSize, ixins, yinsTop, yinsBottom, true);
	}
	
	/**
	 * Both public callers pass true for dummy, so all insets stay as given, and CalcDynInsets then
	 * only records the font height that paint needs for the title.
	 */
	private FramePanel( LayoutManager layout, int llxins, int llyins, int lineSize, int ixins, int iyinsTop, int iyinsBottom, boolean dummy) {
		super(layout);
		xins = ixins;
		yinsTop = iyinsTop;
		yinsBottom = iyinsBottom;		
		lxins = llxins;
		lyins = llyins;
		LineSize = lineSize;
		if ( dummy == true ) {
			IsDynIns = false;
			IsDynLIns = false;
			CalcDynInsets();
		}
	}
	
	public Insets getInsets() {
		// Cloning leaves the superclass's insets object untouched; all four sides are then
		// replaced by this panel's own values.
		Insets i = (Insets) super.getInsets().clone();
		i.top = yinsTop;
		i.bottom = yinsBottom;
		i.left = xins;
		i.right = xins;
		return i;
	}
	
	public synchronized void setFont( java.awt.Font font ) {
		super.setFont( font );
		CalcDynInsets();
	}
	
	private void CalcDynInsets() {
		Font font = getFont();
		// Falls back to 12 when getFont returns null, which can happen while a constructor runs
		// before the panel has a parent.
		FontHeight = 12;
		if ( font != null ) FontHeight = font.getSize();
		if ( IsDynIns ) {
			xins = 2;
			yinsTop = FontHeight + 2;
			yinsBottom = 2;
		}
		if ( IsDynLIns ) {
			// Centres the border in the margin: with xins 2 and LineSize 1, (2-1)/2 gives offset
			// 0; a border wider than the margin gives a negative value, which is clamped to 0.
			lxins = (xins - LineSize) / 2;
			if ( lxins < 0 ) lxins = 0;
			lyins = (yinsBottom - LineSize) / 2;
			if ( lyins < 0 ) lyins = 0;
		}
	}
	
	public Dimension getMinimumSize() {
		int width = 0;
		int tw = 0;
		if ( Title == null ) return super.getMinimumSize();
		if ( Title.length() == 0 ) return super.getMinimumSize();
		Font font = getFont();
		if ( font != null ) {
			tw = getFontMetrics( font ).stringWidth( (Title == null)? "" : Title);
		}
		// Title width plus the left and right child insets, but never less than the superclass
		// minimum width.
		width = tw + 2*xins;
		width = ( super.getMinimumSize().width < width ) ? width : super.getMinimumSize().width; 
		
		int height = super.getMinimumSize().height;
		return new Dimension( width, height);
	}
	
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	public void paint(Graphics g) {
		int i,w,h;
		super.paint(g);
		if ( 0 < LineSize ) {
			// Uses the superclass insets, not the overridden ones, so the border wraps around the
			// child margins instead of sitting inside them.
			Insets insets = super.getInsets();
			Dimension d = super.getSize();
			w = d.width - insets.left - insets.right;
			h = d.height - insets.top - insets.bottom;
			for ( i=0; i < LineSize; i++) {
				// Each pass steps 1 pixel inward on every side: with w 100, lxins 0 and LineSize
				// 2, the widths drawn are 99 and 97.
				g.drawRect( lxins+i, lyins+i, w-2*lxins-1-2*i, h-2*lyins-1-2*i);
			}
		}
		if ( (Title == null) || (Title.length() == 0) ) return;
		
		int tw = 0;
		Font font = getFont();
		if ( font != null ) {
			tw = g.getFontMetrics( font ).stringWidth((Title == null)? "" : Title);
		}		
		// Blanks the border beneath the title, starting FontHeight pixels from the left, so the
		// line does not cross the text.
		if ( (FontHeight > 0) && (tw > 0) ) g.clearRect( FontHeight, 0, tw, FontHeight);
		// Baseline at 90 percent of the font height; with FontHeight 12 the text starts at x 12, y
		// 10.
		g.drawString( Title, FontHeight, (FontHeight * 90)/ 100);
	}

}
