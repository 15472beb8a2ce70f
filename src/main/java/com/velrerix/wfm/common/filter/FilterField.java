/*
 * Holds one filter criterion: a field name, a FilterComparisonEnum operator and the list of values
 * it compares against.
 */
package com.velrerix.wfm.common.filter;

import java.util.List;

public class FilterField
{
	private String mName;
	
	private FilterComparisonEnum mOp;
	
	private List<String> mValues;
	
	public String getName()
	{
		return mName;
	}
	public void setName(String name)
	{
		mName = name;
	}
	public List<String> getValues()
	{
		return mValues;
	}
	public void setValues(List<String> values)
	{
		mValues = values;
	}
	public FilterComparisonEnum getOp()
	{
		return mOp;
	}
	public void setOp(FilterComparisonEnum op)
	{
		mOp = op;
	}
}
