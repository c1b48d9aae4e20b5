package com.ibm.tivoli.maximo.skd.util;

import psdi.util.MXApplicationException;

/**
 * An error of the scheduler, with its message in the scheduler message group.
 */
public class SchedulerException extends MXApplicationException
{
	public SchedulerException(String key)
	{
		// Every constructor looks the key up in the scheduler group, so only scheduler message
		// keys belong here.
		super("scheduler", key);
	}

	public SchedulerException(String key, Object[] params)
	{
		super("scheduler", key, params);
	}

	public SchedulerException(String key, Throwable cause)
	{
		super("scheduler", key, cause);
	}

	public SchedulerException(String key, Object[] params, Throwable cause)
	{
		super("scheduler", key, params, cause);
	}
}
