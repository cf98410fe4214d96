package com.allevan.android.goevent.modules.timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid data in which content list i holds the cells of row i, alongside row and column header
 * lists.
 */
public class TimelineData
{
	private List<List<Object>> content;
	private List<Object> rowHeaders;
	private List<Object> columnHeaders;

	public TimelineData()
	{
		content = new ArrayList<List<Object>>();
		rowHeaders = new ArrayList<Object>();
		columnHeaders = new ArrayList<Object>();
	}

	/**
	 * @return True if the content, the row headers or the column headers are
	 *         null or empty, false otherwise.
	 */
	public boolean isEmpty()
	{
		return (content == null || content.size() == 0 || rowHeaders == null
				|| rowHeaders.size() == 0 || columnHeaders == null || columnHeaders
				.size() == 0);
	}

	/**
	 * @return The row headers List.
	 */
	public List<Object> getRows()
	{
		// The getters return the live lists, so changes made through them change this object.
		return rowHeaders;
	};

	/**
	 * @return The row headers List size.
	 */
	public int getRowHeaderCount()
	{
		return rowHeaders.size();
	}

	/**
	 * Add a row header to the row headers list.
	 * 
	 * @param data
	 *            An Object.
	 */
	public void addRowHeader(Object data)
	{
		rowHeaders.add(data);
	}

	/**
	 * Retrieve a row header from its index in the row headers list.
	 * 
	 * @param index
	 *            A int.
	 * @return An Object.
	 */
	public Object getRowHeader(int index)
	{
		return rowHeaders.get(index);
	}

	/**
	 * @return The column headers List.
	 */
	public List<Object> getColumns()
	{
		return columnHeaders;
	};

	/**
	 * @return The column headers List size.
	 */
	public int getColumnsHeaderCount()
	{
		return columnHeaders.size();
	}

	/**
	 * Add a column header to the column headers list.
	 * 
	 * @param data
	 */
	public void addColumnHeader(Object data)
	{
		columnHeaders.add(data);
	}

	/**
	 * @return A list of List<T> : the list is already filled for the continuous
	 *         data format
	 */
	public List<List<Object>> getContent()
	{
		return content;
	}

	/**
	 * @return The number of columns
	 */
	public int getContinuousFixedContentCount()
	{
		return content.size();
	}

	/**
	 * Add a new column to the content.
	 * 
	 * @param data
	 *            A list of T : should be sorted by start date hour.
	 */
	public void addContinuousInnerContent(List<Object> data)
	{
		content.add(data);
	}

	/**
	 * Retrieve a fixed List of content.
	 * 
	 * @param fixedContentIndex
	 * @return
	 */
	public List<Object> getInnerContent(int fixedContentIndex)
	{
		return content.get(fixedContentIndex);
	}

	/**
	 * Add an element to the specified position in the specified inner content
	 * range.
	 * 
	 * @param object
	 * @param fixedRangeIndex
	 * @param innerRangeIndex
	 */
	public void addContent(Object object, int fixedRangeIndex,
			int innerRangeIndex)
	{
		// Pads the inner list with nulls up to innerRangeIndex so add(index) cannot go out of
		// bounds. For example, with size 2 and index 4, nulls go in at 2 and 3, then the object at
		// 4.
		if (content.get(fixedRangeIndex).size() < innerRangeIndex)
		{
			// Ensure the array up to innerRangeIndex - 1
			addContent(null, fixedRangeIndex, innerRangeIndex - 1);
		}
		
		// If the index is already below the size, the object is inserted and later elements shift;
		// nothing is replaced.
		content.get(fixedRangeIndex).add(innerRangeIndex, object);
	}
}
