package com.wn.retail.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Vector;

/**
* The class WeightGridLayout is used to layout components relative to a given
* weight grid. The weight grid is a n*m 2D array, where one object of {@ref WeightGridConstraints}
* defines how many cells a component will occupies and how big the insets (distance from the drawing area boundary)
* are.
* The layout is resizeable, e.g. this means, if the size of the window or dialog box is changed, the component
* will also be resized (or moved) according to the predefined weight factors.Take a look at the  
* {@ref WeightGridConstraints} for widht, height and insets information.
*
* During layout, the condition row * col = numberof components has not to be met.
*
	The layout manager consists of rows and columns. This is because of keeping the same
	manager if only one component is added. It is not a real tabular manager (e.g. 1 box
	in each row and column).
	Every component is added as a "Constraint Dimension"  and Insets

***/

public class WeightGridLayout  implements LayoutManager2
{



	// print debugging-info?
	private static boolean debug=false;
	static {
		// Boolean.getBoolean reads a system property. If a security manager refuses access, debug
		// stays false.
		try {
		debug = Boolean.getBoolean("WeightGridLayout.debug");
		}
		catch(SecurityException e) {
			System.out.println("cannot get system property 'WeightGridLayout.debug', running in browser");
		}
	};


	// Global Manager Values
	// =====================
	// Contains the maximum values of rows and columns. A value of 0 is treated as 1
    // when the container is laid out.
    private int columnMax=0;
    private int rowMax=0;
	private boolean invalidated = true;

	// Member-Vectors
	// ==============
	private Vector 	VComponents	= new Vector();
	private Vector 	VConstraints	= new Vector();

	// contains the size returned as minimum and maximum layout size.
	Dimension D = new Dimension(640, 480);




	
    /** Creates the WeightGridLayout. 
    	The member variables columnMax and rowMax are set to the parameters of the constructor.
	    If columnMax (respectivly rowMax) is 0, it is treated as 1 on layout.
    */
	public WeightGridLayout(int columnMax, int rowMax)
	{
		super();

		this.rowMax=rowMax;
		this.columnMax=columnMax;
		
	}

	/**
	* Adds the specified component to the layout, using the specified
	* constraints object.
	* @param comp the component to be added
	* @param constraints  an object that determines how
    *         the component is added to the layout; it has to be a WeightGridConstraints
	*/
    public void addLayoutComponent(Component comp, Object constraints) {
    	if (debug)
   			System.out.println("addLayoutComponent("+comp+") called.");

        // VComponents and VConstraints are parallel: index i in both describes the same component,
        // so they must always be added and removed together. The constraints must be a
        // WeightGridConstraints, or the cast fails. A copy is stored, so later changes to the
        // caller's object have no effect.
        VComponents.addElement(comp);

        // a copy of the constraints is stored
        VConstraints.addElement(new WeightGridConstraints((WeightGridConstraints)constraints));
    }


    /** returns the maximum layout size. This is for layout managers which can take
        more space as the given one (e.g. if a component is using WeightGridConstraints.MAX).
        For this layout this does not really make sense, because it is resizable to any
        wanted size. This value is set to 640/480.
    */
    public Dimension maximumLayoutSize(Container target)
    {

   		if (debug)
			System.out.println("maximumLayoutSize("+target+") called.");

		return D;
    }

    /** IMPORTANT!!!!!!
    	We are aligning the layout in the middle of the container.
    	As a constraint could also be handled in WeigtGridConstraints.
    	@return 0.5 means ALIGNMENT_CENTER
    */
    public float getLayoutAlignmentX(Container target)
    {
    	// 0.5 means the layout is centered along this axis.
    	return 0.5f; // ALIGNMENT_CENTER
    }
    /** IMPORTANT!!!!!!
    	We are aligning the layout in the middle of the container.
    	As a constraint could also be handled in WeighGridConstraints.
    	@return 0.5 means ALIGNMENT_CENTER
    */
    public float getLayoutAlignmentY(Container target)
    {
    	return 0.5f; // ALIGNMENT_CENTER
    }
    /** Invalidates the layout, indicating that if the layout manager has cached information
        it should be discarded. */
    public void invalidateLayout(Container target)
    {
    	invalidated = true;
    }


	/**
	* Components added with a name only are ignored by this layout.
	* @param name the name of the component
	* @param comp the component to be added
	*/
    public void addLayoutComponent(String name, Component comp)
    {
    // Components added by name only are not recorded, so they are never laid out.
    if (debug)
			System.out.println("addLayoutComponent("+comp+") called."+"ERROR NOT ALLOWED!!");
    }

	/**
		Removes the specified component from the layout.
		@param comp the component to be removed
	*/
	public void removeLayoutComponent(Component comp)
	{
		if (debug)
			System.out.println("removeLayoutComponent("+comp+") called.");
		// Components not known to this layout are ignored.
		int i = VComponents.indexOf(comp);
                if (i >= 0)
                {
                  VComponents.removeElementAt(i);
                  VConstraints.removeElementAt(i);
                }
	}

	/**
		Determines the preferred size of the <code>target</code>
		container using this layout manager, based on the constraints
		of the components being laid out.

		@param target the container being laid out
	*/
    public Dimension preferredLayoutSize(Container target)
    {
    	// this method is used for containing the layout in a dialog box,
    	// the calculations done here will use pixel values!!
		WeightGridConstraints constraints;
		Insets insets = target.getInsets();

		if (debug)
			System.out.println("preferredLayoutSize("+target+") called.");


		// The result is the largest value of any single component, not a sum over the grid, plus
		// the container insets.
		Dimension dim = new Dimension(0, 0);

		int cc = VComponents.size();
		for (int i = 0; i < cc; i++)
		{
			constraints = (WeightGridConstraints)VConstraints.elementAt(i);
			Dimension d =((Component)(VComponents.elementAt(i))).getPreferredSize();

			int tmp=0;

			tmp=(d.height*constraints.ysize)+(constraints.I.top + constraints.I.bottom);
			if (dim.height < tmp) dim.height=tmp;

			tmp=(d.width*constraints.xsize)+(constraints.I.left + constraints.I.right);
			if (dim.width < tmp) dim.width=tmp;
		}

		dim.width  += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;

		return dim;

    }

	/**
		Determines the minimum size of the <code>target</code> container
		using this layout manager.

		@param target the container being laid out
	*/
    public Dimension minimumLayoutSize(Container target)
    {
    if (debug)
		System.out.println("minimumLayoutSize("+target+") called.");

		// The same fixed 640x480 object is returned whatever the components are.
		return D;
    }

	/**
		Lays out the specified container.

		@param target the container to be laid out
	*/
	public void layoutContainer(Container target)
	{
		WeightGridConstraints constraints;
		// Inset-Variablen auf 3 Stellen ausgelegt (1000)
		int inset_fac = 1000;

		if (debug)
			System.out.println("layoutContainer("+target+") called.");

		// Only the width and height are used; positions are relative to the container.
		Rectangle r = target.getBounds();	//get dimension where the Components are drawn into
		Insets insets = target.getInsets();

		if (debug)
			System.out.println("layoutContainer: xxxBounds are :"+r + "rowMax="+rowMax+", columnMax="+columnMax);


		int cc = VComponents.size();

        // A zero column count is overwritten in the field itself, which avoids division by zero.
        if (columnMax == 0)
        	columnMax = 1;
		
        //	insets have to be drawn - EXCLUDED from it
		int dim_x = (r.width  - (insets.left + insets.right));  // re-calc to area for drawing!!
		// morphing to DEFINED calculations (inset_fac)
		int dim_dx = inset_fac * dim_x / columnMax; // This sets the min x area each component can use

		// insets have to be drawn - EXCLUDED from it
		if (rowMax == 0)
			rowMax = 1;
		
		// Cell sizes are kept in thousandths of a pixel, so rounding happens once per component.
		// For example, width 100 with 7 columns gives 14285; column 6 then starts at 85, whereas
		// with 100/7 = 14 it would start at 84. inset_fac*dim must stay below the int range.
		int dim_y = (r.height - (insets.top  + insets.bottom));  // re-calc to area for drawing!!
		// morphing to DEFINED calculations (inset_fac)
		int dim_dy = inset_fac * dim_y / rowMax;

		// Calculate new layout
		for (int i = 0; i < cc; i++)
		{
			constraints = (WeightGridConstraints)VConstraints.elementAt(i);

			Component tmpComp = (Component)(VComponents.elementAt(i));


			// The span of xsize cells minus the component's own insets on both sides.
			int xS = dim_dx * constraints.xsize / inset_fac - (constraints.I.left + constraints.I.right);
			int yS = dim_dy * constraints.ysize / inset_fac - (constraints.I.top  + constraints.I.bottom);

			// MAX fills the whole span, and getMaximumSize/getPreferredSize are not consulted.
			if (constraints.sizeType == WeightGridConstraints.MAX)
			{
				int xPos = dim_dx * constraints.x / inset_fac + constraints.I.left + insets.left;
				int yPos = dim_dy * constraints.y / inset_fac + constraints.I.top + insets.top;

				// !!! that method 'setBounds' is inherited from component!!
				((Component)(VComponents.elementAt(i))).setBounds( xPos, yPos, xS, yS);

			}
			else
			{

				// MIN takes the maximum size clipped to the span. It is always anchored at the top
				// left, so alignType is ignored.
				if (constraints.sizeType == WeightGridConstraints.MIN)
				{
					Dimension d =((Component)(VComponents.elementAt(i))).getMaximumSize();
					if (d.height > yS)
						d.height = yS;
					if (d.width > xS)
						d.width = xS;
					int xPos = dim_dx * constraints.x / inset_fac + constraints.I.left + insets.left;
					int yPos = dim_dy * constraints.y / inset_fac + constraints.I.top + insets.top;
					((Component)(VComponents.elementAt(i))).setBounds(xPos, yPos, d.width, d.height);

				}
				else
				{
					// we handle here the PREFERRED (rest)

					int xoffs, yoffs;
					xoffs=yoffs=0;

					Dimension d =((Component)(VComponents.elementAt(i))).getPreferredSize();
					// A component taller than its span is clipped and gets no offset. For example,
					// a span of 50 with a preferred height of 20 leaves 30: 0 for 7–9, 15 for 4–6,
					// and 30 for 1–3 or any other value.
					if (d.height > yS)
						d.height = yS;
					else
					{
						yoffs = yS - d.height;
						switch (constraints.alignType)
						{
						case 7:
						case 8:
						case 9:
							yoffs = 0;
							break;
						case 4:
						case 5:
						case 6:
							yoffs = yoffs/2;
							break;
						default:
							break;
						}
					}

					if (d.width > xS)
						d.width = xS;
					else
					{
						// 1, 4 and 7 give offset 0 and 2, 5 and 8 give half. 3, 6, 9 and any other
						// value take the full remaining space, i.e. right-aligned.
						xoffs = xS - d.width;
						switch (constraints.alignType)
						{
						case 1:
						case 4:
						case 7:
							xoffs = 0;
							break;
						case 2:
						case 5:
						case 8:
							xoffs = xoffs/2;
							break;
						default:
							break;
						}
					}

					if (debug) 
						System.out.println("layoutContainer: PREFERRED selected for "+tmpComp +"(align="+constraints.alignType+
					    	                                 "): xoffs="+xoffs +", yoffs="+yoffs);
					
					int xPos = dim_dx * constraints.x / inset_fac + constraints.I.left 
							   + xoffs
							   + insets.left;
					int yPos = dim_dy * constraints.y / inset_fac + constraints.I.top 
							   + yoffs
							   + insets.top;
					tmpComp.setBounds(xPos, yPos, d.width, d.height);

				}
			}

		} //for all components

	} // layoutContainer

} // WeightGridLayout
