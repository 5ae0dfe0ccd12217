package com.alnonia.videotracker.entity;

import java.util.Date;

/**
 * One user action. An action made with a time span, or begun at a date, is timed (type 1);
 * otherwise it is instant (type 0). Actions with the same name, category, label, value and type
 * are equal, so they are counted together.
 */
public class ActionInfo
{
	private String _actionName = null;
	private String _category = null;
	private String _label = null;
	private int _value = 0;
	private int _type = 0;
	private int _times = 1;
	private double _duration = 0;	//毫秒
	private Date _date = null;

	public ActionInfo(String actionName, String category, String label, int value)
	{
		_actionName = actionName;
		_category = category;
		_label = label;
		_value = value;
	}

	public ActionInfo(String actionName, String category, String label, int value, long timeSpan)
	{
		this(actionName, category, label, value);
		_type = 1;
		_duration = timeSpan;
	}

	public String getActionName()
	{
		return _actionName;
	}

	public String getCategory()
	{
		return _category;
	}

	public String getLabel()
	{
		return _label;
	}

	public int getValue()
	{
		return _value;
	}

	public int getType()
	{
		return _type;
	}

	public int getTimes()
	{
		return _times;
	}

	public void setTimes(int times)
	{
		_times = times;
	}

	public double getDuration()
	{
		return _duration;
	}

	public void setDuration(double duration)
	{
		_duration = duration;
	}

	public Date getDate()
	{
		return _date;
	}

	public void setDate(Date date)
	{
		_date = date;
		_type = 1;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ActionInfo))
			return false;
		ActionInfo other = (ActionInfo)o;
		return _actionName.equals(other._actionName) && _category.equals(other._category)
				&& _label.equals(other._label) && _value == other._value && _type == other._type;
	}

	@Override
	public int hashCode()
	{
		return (_actionName + "!" + _category + "!" + _label).hashCode() * 31 + _value * 2 + _type;
	}
}
