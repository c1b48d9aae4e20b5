package psdi.webclient.controls;

import psdi.util.BitFlag;

/**
 * The state of a start center portlet as flags: shown open, filter row open, holding data,
 * filter toggled, filtered, open state changed, and updated since the last render.
 */
public class PortletStateImpl
{
	/**
	 * Each flag is its own bit, so a set of flags is their sum; for example MAXIMISED plus HASDATA
	 * is 5.
	 */
	static final long MAXIMISED = 1L;
	static final long FILTEROPEN = 2L;
	static final long HASDATA = 4L;
	static final long FILTERTOGGLED = 8L;
	static final long FILTERED = 16L;
	static final long STATECHANGED = 32L;
	static final long UPDATED = 64L;

	/**
	 * The reference is final, and the setters change the bits in place.
	 */
	private final BitFlag flags;

	/**
	 * @param initialFlags the flags set at the start
	 */
	public PortletStateImpl(long initialFlags)
	{
		// initialFlags uses the same bit sum; 0 starts with every flag clear.
		flags = new BitFlag(initialFlags);
	}

	public boolean isMaximised()
	{
		return flags.isFlagSet(MAXIMISED);
	}

	public void setMaximised(boolean maximised)
	{
		flags.setFlag(MAXIMISED, maximised);
	}

	public boolean isFilterOpen()
	{
		return flags.isFlagSet(FILTEROPEN);
	}

	public void setFilterOpen(boolean open)
	{
		flags.setFlag(FILTEROPEN, open);
	}

	public boolean hasData()
	{
		return flags.isFlagSet(HASDATA);
	}

	public void setHasData(boolean hasData)
	{
		flags.setFlag(HASDATA, hasData);
	}

	public boolean isFilterToggled()
	{
		return flags.isFlagSet(FILTERTOGGLED);
	}

	public void setFilterToggled(boolean toggled)
	{
		flags.setFlag(FILTERTOGGLED, toggled);
	}

	public boolean isFiltered()
	{
		return flags.isFlagSet(FILTERED);
	}

	public void setFiltered(boolean filtered)
	{
		flags.setFlag(FILTERED, filtered);
	}

	public boolean isPortletStateChanged()
	{
		return flags.isFlagSet(STATECHANGED);
	}

	public void setPortletStateChanged(boolean changed)
	{
		flags.setFlag(STATECHANGED, changed);
	}

	public boolean isPortletUpdated()
	{
		return flags.isFlagSet(UPDATED);
	}

	public void setPortletUpdated(boolean updated)
	{
		flags.setFlag(UPDATED, updated);
	}
}
