package com.wn.retail.awt;

import java.awt.Insets;

/**
* The class WeightGridConstraints is used by WeightGridLayout to layout components relative to a given
* weight grid. The weight grid is a n*m 2D array, where one object of {@ref WeightGridConstraints}
* defines how many cells a component will occupies and how big the insets (distance from the drawing area boundary)
* are.
*
* The defaults used for WeightGridConstraints are:
*
* MAX, Insets 1;1, dimension 1;1
*
*/
public class WeightGridConstraints
{
	/** sizeType: Dimension of the component will fill the maximal space */
	public static final int MAX 		= 0;
	/** sizeType: Dimension of the component will be taken from method
	    getMaximumSize(), limited to the available space */
	public static final int MIN 		= 1;
	/** sizeType: Dimension of the component will be taken from method
	    getPreferredSize()*/
	public static final int PREFERRED 	= 2;
	
	/** Position of the component: dimension x, position of the first cell is 0. */
    public int 		x = 0;
	/** Position of the component: dimension y, position of the first cell is 0. */
    public int 		y = 0;
	/** Size of the component: dimension x, minimal value is 1.  */
    public int  	xsize = 1;
	/** Size of the component: dimension y, minimal value is 1.  */
    public int 		ysize = 1;
    /** Size-type of the component. How to treat it with the layoutmanager. 
        @value MAX means the component is using all the available space and the
                   methods getMaximumSize() and getMinimumSize() are not used.
        @value MIN the component is resized to its maximum width and height, limited to the available space.
        @value PREFERRED the component is resized to the preferred width and height on layout. */                   
    public int		sizeType=MAX;
    /** Position of the drawing to use.
    	The alignments are evaluated on PREFERRED only. This is to avoid, having a filled
    	algorithm and one which positions the component. 
    	The values are arranged like a numeric keypad:
    	@value 7,8,9 Align the component to the top
    	@value 4,5,6 Align the component vertical in the center
    	@value 1,2,3 Align the component to the bottom
    	@value 1,4,7 Align the component to the left
    	@value 2,5,8 Align the component horizontal in the center
    	@value 3,6,9 Align the component to the right
    */
    public int		alignType = 5;
	
	/** contains internal insets of the component */
    public Insets 	I;

	/**
	 * The insets are copied into a new object, so changing other.I later does not affect this
	 * copy. Both other and other.I must be non-null, otherwise a NullPointerException is thrown.
	 */
	public WeightGridConstraints(WeightGridConstraints other)
	{
		this.x 				= other.x;
		this.y 				= other.y;
		this.xsize 			= other.xsize;
		this.ysize 			= other.ysize;
		this.sizeType		= other.sizeType;
		this.alignType		= other.alignType;
		this.I 		= new Insets(	other.I.top,
												other.I.left,
												other.I.bottom,
												other.I.right
											);		
	}

    /* Constructors to set the component Constraints. x=..., y=... is allowed to use setConstraints(...) */
	/** Creates the Constraints object with default values
	    - setConstraints(0,0) */
	public WeightGridConstraints()
	{
		// The 2-argument setter keeps xsize/ysize at their field defaults of 1 and sets insets 1,1
		// and MAX.
		setConstraints(0,0);
	}

	/** Creates the Constraints object with default values
	    - setConstraints( x,y) */
	public WeightGridConstraints(int x, int y)
	{
		setConstraints(x, y);
	}

	/** Creates the Constraints object with default values
	    position x,y and space used x,y
		- setConstraints( x,y, xsize, ysize */
	public WeightGridConstraints(int x, int y, int xsize, int ysize)
	{
		setConstraints(x, y, xsize, ysize);
	}


	/** Creates the Constraints object with default values
	    position x,y and space used x,y and x-space, y-space Insets		
	    - setConstraints( x,y, xsize, ysize, insets x, insets y )  */
	public WeightGridConstraints(int x, int y, int xsize, int ysize,
								 int xInsets, int yInsets)
	{
		// Explicit insets with sizeType MAX.
		setConstraints(x, y, xsize, ysize, xInsets, yInsets, MAX);
	}

	/** Set it all together: all of the member object */
	public WeightGridConstraints setConstraints(int x, int y,int xsize,
    		 int ysize, int xInsets, int yInsets, int size
    		)
	{
 		this.x 		        = x;
        this.y 		        = y;
        this.xsize 	        = xsize;
        this.ysize 	        = ysize;
        this.sizeType       = size;
        // xInsets is applied on both left and right, and yInsets on both top and bottom. A cell
        // therefore loses 2*xInsets in width and 2*yInsets in height.
        this.I 		= new Insets(yInsets, xInsets, yInsets, xInsets);
        return this;
    }

	/** Set it to the defaults: position and space */
	public WeightGridConstraints setConstraints(int x, int y,int xsize, int ysize)
	{
		// Unlike setConstraints(x, y), this overload sets the insets to 0, not 1.
		setConstraints(x, y, xsize, ysize, 0, 0, MAX);
		
		return this;
    }

	/** Set it to the defaults: position, space, sizetype */
	public WeightGridConstraints setConstraints(int x, int y,int xsize, int ysize, int size)
	{
		// The insets are reset to 0 here as well.
		setConstraints(x, y, xsize, ysize, 0, 0, size);
		
		return this;
    }
	
	
	/** Set to the defaults with position only. xsize and ysize are not changed,
	    sizetype is set to MAX. Insets are set to 1,1 
	*/
	public WeightGridConstraints setConstraints(int x, int y)
	{
		// The current xsize/ysize are passed back in, so only the position, insets and sizeType
		// change.
		setConstraints(x, y, xsize, ysize, 1, 1, MAX);
		
		return this;
    }
                                          							

    /** set only the x,y,xsize,ysize. not the size-Type or the insets */
    public WeightGridConstraints setIndividualConstraints(int x, int y,int xsize, int ysize)
	{
 		// None of the setters changes alignType. It is only assigned directly.
 		this.x 		        = x;
        this.y 		        = y;
        this.xsize 	        = xsize;
        this.ysize 	        = ysize;
        return this;
    }

    /** set only the x,y,xsize,ysize and sizeType. not the insets */
    public WeightGridConstraints setIndividualConstraints(int x, int y,int xsize, int ysize,int sizeType)
	{
 		this.x 		        = x;
        this.y 		        = y;
        this.xsize 	        = xsize;
        this.ysize 	        = ysize;
        this.sizeType 	    = sizeType;
        return this;
    }

    /** set only the x,y, the space is not changed.  */
    public WeightGridConstraints setIndividualConstraints(int x, int y)
	{
 		this.x 		        = x;
        this.y 		        = y;
    return this;
    }

    /** set only the x,y,xsize,ysize, insets. not the size-Type */
    public WeightGridConstraints setIndividualConstraints(int x, int y,int xsize, int ysize,
        						int xInsets, int yInsets)
	{
 		this.x 		        = x;
        this.y 		        = y;
        this.xsize 	        = xsize;
        this.ysize 	        = ysize;
        this.I 		= new Insets(yInsets, xInsets, yInsets, xInsets);
        return this;
    }

    /**
        Returns the String representation of this
		WeightGridConstraint's values.

        @return  a string representation of this WeightGridConstraint.
    */
    public String toString() {
        // sizeType, alignType and the insets are not included.
        return "WeightGridConstraints(x=" + x +
		", y=" + y + 
		", xsize=" + xsize + 
		",ysize=" + ysize + 
		")";
    }


}
