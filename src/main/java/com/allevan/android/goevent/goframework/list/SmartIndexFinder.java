package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;
import android.database.DataSetObserver;

/**
 *
 * Utility class to find the best position in a dataset which is sorted via an arbitrary algorithm.
 *
 * You need to implement :
 *  getValue(cursor) to produce a value from a cursor
 *  compare(value1, value2) to compare two values and produce an int <0,0,>0 just like compareTo from the Comparable interface
 *
 * By default the target given to the constructor is searched; if you want the search to lead to something else :
 *	getTarget() to produce another target value
 *
 *
 */
public abstract class SmartIndexFinder<T> extends DataSetObserver {
	
	/**
	 * Negative so they never collide with a real row index. POSITION_UNKNOWN is only the internal
	 * cache marker and is never returned.
	 */
	public static final int POSITION_OUT_LOWER = -2;
	public static final int POSITION_OUT_UPPER = -1;
	public static final int POSITION_UNKNOWN = -3;
	 
	/// the database cursor to search in
    private Cursor cursor;
    
    // the target value
    private T target;
    
	/**
	 * Holds the last result, including the out-of-range codes, until the data set changes or the
	 * cursor is replaced. A getTarget() that changes over time is not re-read while a result is
	 * cached.
	 */
	private int cachedPosition;
    	
	public SmartIndexFinder(Cursor cursor, T mTarget) {
		this.cursor = cursor;
		this.target = mTarget;
		cachedPosition = POSITION_UNKNOWN;
		// Registering lets onChanged and onInvalidated drop the cached result.
		if (null != cursor)
			cursor.registerDataSetObserver(this);
	}
	
	/**
	 * Set the cursor on which to search
	 */
	public void setCursor (Cursor cursor) {
		// Unregister from the old cursor first, so its later changes stop clearing the cache kept
		// for the new one.
		if (null != this.cursor)
			this.cursor.unregisterDataSetObserver(this);
		this.cursor = cursor;
		if (null != cursor)
			this.cursor.registerDataSetObserver(this);
		cachedPosition = POSITION_UNKNOWN;
	}
	
	/**
	 * 
	 * Look for the cursor position which correspond to the current value returned by getTarget().
	 * 
	 * @return The position in the cursor, or :
	 * 	 - POSITION_OUT_LOWER if it's before the first element
	 *   - POSITION_OUT_UPPER if it's after the last element.
	 */
    public final int getPreferredPosition () {
    	// Precondition: the cursor is non-null and its rows are sorted ascending by compare().
    	if (POSITION_UNKNOWN != cachedPosition)
    		return cachedPosition;
    	// cache
    	Cursor c = cursor; 
    	
    	T looking = getTarget();		
		int currentPosition = c.getPosition();
		int cursorSize = c.getCount();
		int min = 0;
		int max = cursorSize;
		int position = (min + max) / 2;
		int cmp;
		
		// Lower-bound binary search for the first row that does not compare below the target. For
		// values 1,2,3,3,5 and target 3 it probes index 2 (equal, keep looking left), then index 1
		// (below), and ends at 2.
		while (position < max) {
			c.moveToPosition(position);
			T offset = getValue(c);
			
			cmp = compare(offset, looking);
			
			// cmp < 0 : not found yet, look after
			if (cmp < 0) {
				min = position+1;
				if (min >= cursorSize) {
					position = cursorSize;
					break;
				}
			}
			
			// cmp > 0
			else if (cmp > 0) {
				max = position;
			}
			
			// cmp == 0 : keep looking before for the first matching element
			else {
				// An equal row at min cannot have a match before it, since every row before min
				// compared below.
				if (min == position)
					break;
				max = position;
			}
			
			position = (min + max) / 2;
		}
		
		// An empty cursor skips these checks and yields 0, not an out-of-range code.
		if (cursorSize > 0) {
			// Special case where the position is 0 : make sure we have to show it
			if (position <= 0) {
				c.moveToPosition(0);
				// Position 0 means either the first row matches or every row lies after the
				// target.
				if (compare(getValue(c), looking) > 0)
					position = POSITION_OUT_LOWER;
			} else if (position >= cursorSize - 1) { // special case where we are at the end or past the end : make sure we have to show it
						c.moveToPosition(c.getCount() - 1);
						boolean goBefore = compare(getValue(c), looking) < 0;
				// Past the end means every row lies before the target. The last row is checked as
				// well.
				if (position >= cursorSize || goBefore)
							position = POSITION_OUT_UPPER;	 
			}
		}
		
		cachedPosition = position;
		// The probes moved the cursor, so this puts back the caller's position.
		c.moveToPosition(currentPosition);
		
		return position;
    }
    
    /**
     * Get the value from the cursor
     */
    protected abstract T getValue (Cursor c);
    
    /**
     * Compare two values
     * 
     * @return < 0 if value1 is before value2, = 0 if they're the same, > 0 if value1 is after value2
     */
    protected abstract int compare (T value1, T value2);
	
    /**
     * @return the value to search for
     */
    protected T getTarget() {
		return target;
	}
	
	@Override
    public void onChanged() {
		super.onChanged();
		cachedPosition = POSITION_UNKNOWN;
	}
	
	@Override
    public void onInvalidated() {
		super.onInvalidated();
		cachedPosition = POSITION_UNKNOWN;
	}
}
