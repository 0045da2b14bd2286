/*
 * Lays out a container's components on a fixed grid of equal-sized columns and rows, placing each
 * one by a whitespace-separated string of key=value constraints. addLayoutComponent parses that
 * string into a clLocalConstraints that starts as a copy of the previously added component's
 * constraints, so the order of adds matters and unchanged keys can be omitted. layoutContainer
 * divides the container's inner area into cells and sets each component's bounds from its cell,
 * span, pixel insets, stretch mode and alignment. preferredLayoutSize scales the most demanding
 * per-cell preferred size up to the whole grid, while minimum and maximum size both return the
 * fixed dimension D.
 */
package com.wn.retail.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Grid layout manager placing each component on a grid of columns and rows
 * according to a constraint string (position, span, insets, alignment, stretch).
 * Constraints not given are taken over from the previously added component.
 */
public class WeightGridLayoutS implements LayoutManager2 {

  	/**
  	 * Number of columns and rows set by the constructor; layoutContainer divides the inner width
  	 * and height by them, and a zero count makes every position and span along that axis collapse
  	 * to zero.
  	 */
  	private int columnMax = 0;
  	private int rowMax = 0;
  	private boolean invalidated = true;
  	private Vector theComponents = new Vector();
  	Dimension D = new Dimension(640, 480);
  	/**
  	 * Turned on when the system property WeightGridLayout.debug is "true"; if reading the property
  	 * is refused, it stays false and only a message is printed.
  	 */
  	private static boolean debug = false;

  	private static final int STRETCH_MAX  = 0;
  	private static final int STRETCH_MIN  = 1;
  	private static final int STRETCH_PREF = 2;

  	static {
  		try {
  			debug = Boolean.getBoolean("WeightGridLayout.debug");
  		} catch (SecurityException se) {
  			System.out.println("cannot get system property 'WeightGridLayout.debug', running in browser");
  		}
  	}

  	// local constraint management
  	class clLocalConstraints	{
  		/**
  		 * Defaults used for the very first component: cell 0,0, a span of one cell, no pixel
  		 * insets, centred alignment and filling the whole cell.
  		 */
  		int stretch = STRETCH_MAX;
  		int align = 5;		// center
  		int x  = 0;
  		int y  = 0;
  		int xs = 1;
  		int ys = 1;
  		/**
  		 * Pixel insets on the right, left, top and bottom, subtracted from the cell area before
  		 * the component is sized.
  		 */
  		int ir = 0;
  		int il = 0;
  		int it = 0;
  		int ib = 0;

  		protected clLocalConstraints() { }

  		/**
  		 * Copies every value from previous and then applies the tokens in order. A key ending in +
  		 * or - adds or subtracts the number instead of setting it, e.g. with previous x=2, the
  		 * token "x+=1" gives x=3 and "y-=2" lowers y by two.
  		 */
  		protected clLocalConstraints(String _constraintString, clLocalConstraints previous) {
  			if (previous != null) {
  				x  = previous.x ;
  				y  = previous.y ;
  				xs = previous.xs;
  				ys = previous.ys;
  				ir = previous.ir;
  				il = previous.il;
  				it = previous.it;
  				ib = previous.ib;
  				align = previous.align;
  				stretch = previous.stretch;
  			}
  			// A null string keeps an exact copy of the previous constraints, putting the component
  			// on top of the previous one.
  			if (_constraintString == null)
  				return;
  			StringTokenizer st = new StringTokenizer(_constraintString);
  			while (st.hasMoreTokens()) {
  				int irelative;
  				String itoken = st.nextToken();
  				itoken = itoken.trim();
  				// Each token has its own try, so a bad token is printed and skipped while the
  				// tokens before and after it still take effect.
  				try {
  					int ieq = itoken.indexOf('=');
  					if (ieq < 0)
  						throw new Exception("wrong contraint entry, missing '=' sign");
  					String key  = itoken.substring(0, ieq);
  					String sval = itoken.substring(ieq+1);
  					irelative = 0;
  					if (key.charAt(key.length()-1) == '+') {
	  					irelative = 1;
	  					key = key.substring(0, key.length()-1);
  					} else if (key.charAt(key.length()-1) == '-') {
	  					irelative = -1;
	  					key = key.substring(0, key.length()-1);
  					}
  					if (debug) System.out.println("WeightGridLayoutS.ctor: '" + key + "'='" + sval + "'");
  					int ival = 0;
	  				// stretch is the only key taking a word; all others must parse as base-10
	  				// integers.
	  				if (!key.equals("stretch")) {
						try {
	  						ival = Integer.parseInt(sval, 10);
						} catch (NumberFormatException nfe) {
	  						throw new Exception("wrong number format in constraint entry");
						}
	  				}
	  				if (key.equals("x"))		{
	  					if (irelative == 0)
	  						x  = ival;
	  					else
	  		   				x += (irelative*ival);
	  				} else if (key.equals("y"))	{
	  					if (irelative == 0)
	  						y  = ival;
	  					else
	  		   				y += (irelative*ival);
	  				} else if (key.equals("xs"))	{
	  					if (irelative == 0)
	  						xs  = ival;
	  					else
	  		   				xs += (irelative*ival);
	  				} else if (key.equals("ys"))	{
	  					if (irelative == 0)
	  						ys  = ival;
	  					else
	  		   				ys += (irelative*ival);
	  				} else if (key.equals("ir"))	{
	  					if (irelative == 0)
	  						ir  = ival;
	  					else
	  		   				ir += (irelative*ival);
	  				} else if (key.equals("il"))	{
	  					if (irelative == 0)
	  						il  = ival;
	  					else {
	  		   				il += (irelative*ival);
	  		   			}
	  				} else if (key.equals("it"))	{
	  					if (irelative == 0)
	  						it  = ival;
	  					else
	  		   				it += (irelative*ival);
	  				} else if (key.equals("ib"))	{
	  					if (irelative == 0)
	  						ib  = ival;
	  					else
	  		   				ib += (irelative*ival);
	  				} else if (key.equals("ia"))	{
	  					// ia applies the same value, or the same relative change, to all four
	  					// insets at once.
	  					if (irelative == 0)
	  						ib  = ival;
	  					else
	  		   				ib += (irelative*ival);
	  					if (irelative == 0)
	  						it  = ival;
	  					else
	  		   				it += (irelative*ival);
	  					if (irelative == 0)
	  						ir  = ival;
	  					else
	  		   				ir += (irelative*ival);
	  					if (irelative == 0)
	  						il  = ival;
	  					else
	  		   				il += (irelative*ival);
	  				} else if (key.equals("align"))	{
	  					// align and stretch ignore a trailing + or -, so "align+=3" simply sets
	  					// align to 3.
	  					align = ival;
	  				} else if (key.equals("stretch"))	{
	  					if (sval.equals("max"))
	  						stretch = STRETCH_MAX;
	  					else if (sval.equals("min"))
	  						stretch = STRETCH_MIN;
	  					else if (sval.equals("pref"))
	  						stretch = STRETCH_PREF;
	  					else
	  						throw new Exception("stretch value unknown; using last value " + stretch);
	  				} else {
	  					throw new Exception("unknown constraint entry '" + key + "'");
	  				}
	  			} catch (Exception e) {
	  				System.out.println(WeightGridLayoutS.class.getName() + ": error : " + e.getMessage() + ", \"" + itoken + "\"!");
	  				e.printStackTrace(System.out);
	  			}
  			}
  		}
  	}

  	/**
  	 * Pairs a component with its parsed constraints; the list order is both the add order and the
  	 * order in which bounds are set.
  	 */
  	class clComponents	{
  		Component component;
  		clLocalConstraints constraints;
  		clComponents(Component comp, clLocalConstraints constr) {
  			component = comp;
  			constraints = constr;
  		}
  	}

  	/**
  	 * Holds the constraints of the most recently added component; the next add copies from it.
  	 * Removing a component does not change it.
  	 */
  	private clLocalConstraints lastConstraints = new clLocalConstraints();

  	/**
   	The constructor receives the number of columns and rows of the grid.
	*/
  	public WeightGridLayoutS(int _dx, int _dy) {
  		rowMax = _dy;
  		columnMax = _dx;
  	}

  	public void addLayoutComponent(Component comp, Object constr)  {
  		if (debug) System.out.println("addLayoutComponent(" + comp + ") called.");
  		clLocalConstraints newConstraints;
  		// The constraint object is cast to String, so it must be a String or null.
  		newConstraints = new clLocalConstraints((String)constr, lastConstraints);
  		theComponents.add(new clComponents(comp,newConstraints));
  		lastConstraints=newConstraints;
  	}

	  /**
	   * Returns the fixed default size as maximum layout size.
	   */
	  public Dimension maximumLayoutSize(Container target) 	{
	  	if (debug) System.out.println("maximumLayoutSize(" + target + ") called.");
	  	return D;
	  }

    public float getLayoutAlignmentX(Container target) {
      	return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)	{
      	return 0.5f;
    }

    public void invalidateLayout(Container target) {
      	invalidated = true;
    }

  	public void addLayoutComponent(String name, Component comp) {
  		try {
  			throw new Exception("addLayoutComponent(" + "name=" + name + ", component) not allowed: ignored.");
  		} catch (Exception e) {
  			System.out.println(WeightGridLayoutS.class.getName() + ": " + e.getMessage());
  			e.printStackTrace(System.out);
  		}
  	}

  	public void removeLayoutComponent(Component comp) {
    	if (debug) System.out.println("removeLayoutComponent(" + comp + ") called.");
    	// the list holds wrappers, so search by the wrapped component
    	for (int inx = 0; inx < theComponents.size(); inx++) {
    		// Compares by identity and removes only the first matching wrapper.
    		if (((clComponents) theComponents.elementAt(inx)).component == comp) {
    			theComponents.removeElementAt(inx);
    			break;
    		}
    	}
  	}

  	public Dimension preferredLayoutSize(Container target) {
  		Insets in = target.getInsets();
  		if (debug) System.out.println("preferredLayoutSize(" + target + ") called.");

  		Dimension dim = new Dimension(0, 0);
  		Dimension ld;
  		int i, l = theComponents.size();
   		clComponents tmp;
   		int xratio = 0, yratio = 0, xt, yt;

  		Object sizeLock = null;
  		Object treeLock = null;

		for (i = 0; i < l; i++) {
		  	tmp = (clComponents) theComponents.elementAt(i);
		  	ld = tmp.component.getPreferredSize();
		  	// Width needed per column in hundredths of a pixel. E.g. preferred width 150, il=5,
		  	// ir=5, xs=2 gives 100*160/2 = 8000, i.e. 80 px per column.
		  	xt = 100 * (ld.width+tmp.constraints.il+tmp.constraints.ir) / tmp.constraints.xs;
		  	if (xt > xratio)
		  		xratio = xt;
		  	yt = 100 * (ld.height+tmp.constraints.it+tmp.constraints.ib) / tmp.constraints.ys;
		  	if (yt > yratio)
		  		yratio = yt;
		}
		// The largest per-cell need over all components is multiplied by the cell count; with 4
		// columns, 8000*4/100 = 320 px. With no components the result is just the container
		// insets.
		dim.height = yratio*rowMax/100;
		dim.width = xratio*columnMax/100;
		dim.width += in.left + in.right;
		dim.height += in.top + in.bottom;

 		return dim;
  	}

	public Dimension minimumLayoutSize(Container target) 	{
	  if (debug) System.out.println("minimumLayoutSize(" + target + ") called.");
	  // we simply return the default-size
	  return D;
	}

	public void layoutContainer(Container target) {
		// Scale factor keeping pixels-per-cell in thousandths of a pixel so that multiplying by a
		// span loses less to integer rounding.
		final int ratioValueCommon = 1000;
  		if (debug) System.out.println("layoutContainer(" + target + ") called.");

	  	// the container's bounds
	  	Rectangle bounds = target.getBounds();
	  	Insets in = target.getInsets();

	  	if (debug) System.out.println("layoutContainer: Bounds are :" + bounds + "rowMax=" + rowMax + ", columnMax=" + columnMax);

	  	int l = theComponents.size();
	  	int i, calc;
   		clComponents tmp;
   		int xfactor = bounds.width - (in.left+in.right);
   		int yfactor = bounds.height - (in.top+in.bottom);
   		int xx, yy, ww, hh;

   		// E.g. inner width 640 and 3 columns give 1000*640/3 = 213333; then x=1 maps to 213 px and
   		// xs=2 to 426 px.
   		if (columnMax != 0)
			xfactor = ratioValueCommon * xfactor/columnMax;
   		else
   			xfactor = 0;
   		if (rowMax != 0)
			yfactor = ratioValueCommon * yfactor/rowMax;
   		else
   			yfactor = 0;
	 	for (i = 0; i < l; i++) {
	  		tmp = (clComponents)theComponents.elementAt(i);
	  		// now calculate according constraints
	  		xx = xfactor * tmp.constraints.x/ratioValueCommon;
	  		yy = yfactor * tmp.constraints.y/ratioValueCommon;
	  		// Cell span in pixels minus the component's own left and right insets; the height line
	  		// does the same with top and bottom.
	  		ww = xfactor * tmp.constraints.xs/ratioValueCommon - (tmp.constraints.il + tmp.constraints.ir);
	  		hh = yfactor * tmp.constraints.ys/ratioValueCommon - (tmp.constraints.it + tmp.constraints.ib);
	  		// max fills the whole cell area inside the insets.
	  		if (tmp.constraints.stretch == STRETCH_MAX) {
	  			// use specified size, but take care on offsets
		 		tmp.component.setBounds(xx + tmp.constraints.il + in.left, yy + tmp.constraints.it + in.top, ww, hh);
	  		} else if (tmp.constraints.stretch == STRETCH_MIN) {
	  			// use maximum size limited to the specified size, but take care on offsets
	  			Dimension maxSize = tmp.component.getMaximumSize();
	  			// min uses the component's maximum size, clipped to the cell area, and places it
	  			// at the cell's top-left inside the insets.
	  			if (maxSize.height > hh)
	  				maxSize.height = hh;
	  			if (maxSize.width > ww)
	  				maxSize.width = ww;
	 			tmp.component.setBounds(xx + tmp.constraints.il + in.left, yy + tmp.constraints.it + in.top, maxSize.width, maxSize.height);
	  		} else {
	  			// use preferred size, but take care on offsets
	  			int offsetY=0, offsetX=0;
	  			// pref uses the preferred size, clipped to the cell area; any space left over is
	  			// shared out by align.
	  			Dimension tmpSize = tmp.component.getPreferredSize();
	  			// handle y preferred size at first
	  			if (tmpSize.height > hh) {
	  				tmpSize.height = hh;
	  			} else {
		  			// there is more place according to preferred size
		  			// take into account the alignment constraint
		  			calc = hh - tmpSize.height;
		  			// align 7 to 9 puts the component at the top, 4 to 6 in the middle, and any
		  			// other value at the bottom. E.g. hh=100 and preferred height 40 leave 60, so
		  			// align 5 gives offsetY 30.
		  			if ((tmp.constraints.align >= 7) && (tmp.constraints.align <= 9))
		  				offsetY += 0;
		  			else if ((tmp.constraints.align >= 4) && (tmp.constraints.align <= 6))
		  				offsetY += (calc / 2);
		  			else
		  				offsetY += calc;
	  			}
	  			// handle x preferred size
	  			if (tmpSize.width > ww) {
	  				tmpSize.width = ww;
	  			} else {
		  			// there is more place according to preferred size
		  			// take into account the alignment constraint
		  			calc = ww - tmpSize.width;
		  			// align 1, 4 or 7 puts the component at the left, 2, 5 or 8 in the centre, and
		  			// any other value at the right.
		  			if ((tmp.constraints.align == 1) || (tmp.constraints.align == 4) || (tmp.constraints.align == 7))
		  				offsetX += 0;
		  			else if ((tmp.constraints.align == 2) || (tmp.constraints.align == 5) || (tmp.constraints.align == 8))
		  				offsetX += calc/2;
		  			else
		  				offsetX += calc;
		  		}
		  		if (debug) System.out.println("layoutContainer: PREFERRED selected for " + tmp.component + "(align=" + tmp.constraints.align + "): xoffs=" + offsetX + ", yoffs=" + offsetY);
	  			// Final position adds the cell origin, the component's inset, the alignment offset
	  			// and the container's inset.
	  			tmp.component.setBounds(xx + tmp.constraints.il + offsetX + in.left, yy + tmp.constraints.it + offsetY + in.top, tmpSize.width, tmpSize.height);
	  		}
	   	}
	}

}
