package com.allevan.android.goevent.modules.timeline;

/**
 * This class stores all the sizes used in the calendar.
 * It provides methods to convert an index to a position in the calendar.
 */
public class TimelineSizes
{
	//******************************************************************************************
	// VARIABLES
	//******************************************************************************************
	
	// Row header params
	private int rowHeaderHeight, rowHeaderWidth;
	// Column header params
	private int columnHeaderHeight, columnHeaderWidth;
	// Number of milliseconds per pixel
	private long millisecondPerPixel;
	// Col0Row0 height
	private int cornerHeight;
	
	//******************************************************************************************
	// METHODS
	//******************************************************************************************
	
	public TimelineSizes(int rowHeaderHeight, int rowHeaderWidth, int columnHeaderHeight, int columnHeaderWidth, int cornerHeight)
	{
		this.rowHeaderHeight = rowHeaderHeight;
		this.rowHeaderWidth = rowHeaderWidth;
		this.columnHeaderHeight = columnHeaderHeight;
		this.columnHeaderWidth = columnHeaderWidth;
		// One column header spans one hour, e.g. a 120 px width gives 30000 ms per pixel. Integer
		// division truncates, and a zero width throws.
		this.millisecondPerPixel = 3600000L / columnHeaderWidth;
		this.cornerHeight = cornerHeight;
	}

	public int getRowHeaderHeight() { return rowHeaderHeight; }
	public int getRowHeaderWidth() { return rowHeaderWidth; }
	
	/**
	 * @param index An integer.
	 * @return The top corner position of the element with specified index.
	 */
	public int getRowPositionBegin(int index) { return rowHeaderHeight * index; }
	/**
	 * @param index A integer.
	 * @return The space occupied by elements up to the specified index.
	 */
	public int getRowTotalHeight(int index) { return rowHeaderHeight * index; }
	/**
	 * Integer division rounds toward zero, so any y from -(height-1) to height-1 maps to row 0.
	 */
	public int getRowIndexAt(int y) { return y / rowHeaderHeight; }
	
	
	public int getColumnHeaderHeight() { return columnHeaderHeight; }
	public int getColumnHeaderWidth() { return columnHeaderWidth; }
	
	/**
	 * @param index An integer.
	 * @return The left corner position of the element with specified index.
	 */
	public int getColumnPositionBegin(int index) { return columnHeaderWidth * index; } 
	/**
	 * @param index A integer.
	 * @return The space occupied by elements up to the specified index.
	 */
	public int getColumnTotalWidth(int index) { return columnHeaderWidth * index; }
	public int getColumnIndexAt(int x) { return x / columnHeaderWidth; }
	
	
	public long getMillisecondPerPixel() { return millisecondPerPixel; }


	public int getSpaceUnderColumnHeaders()
	{
		// Negative when cornerHeight is smaller than the column header height.
		return cornerHeight - columnHeaderHeight;
	}


	public int getCornerHeight()
	{
		return cornerHeight;
	}
}
