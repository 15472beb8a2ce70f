/*
 * Named collection of FilterField criteria, held as a list and exposed through getters and
 * setters.
 */
package com.velrerix.wfm.common.filter;

import java.util.List;

public class FilterGroup
{
	private String mName;
	
	private List<FilterField> mFields;

	public String getName()
	{
		return mName;
	}

	public List<FilterField> getFields()
	{
		return mFields;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public void setFields(List<FilterField> fields)
	{
		mFields = fields;
	}
}
