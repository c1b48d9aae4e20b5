/*
 * A plain serializable holder behind ISKDUIInfo for what the viewer gets besides the project: user
 * locale data, a set of resource views, a set of applet extensions and a licence flag. It contains
 * no logic.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Set;

/**
 * What the viewer needs besides a project: locale data, resource views, applet extensions and
 * whether the scheduler licence is held.
 */
public class SKDUIInfo implements ISKDUIInfo, Serializable
{
	private SKDUserLocaleData SKDUserLocaleData = null;
	/**
	 * This is an unordered Set, so callers that need display order can sort the views with
	 * SKDResourceViewInfoIndexComparator.
	 */
	private Set<ISKDResourceViewInfo> resourceViewInfoSet = null;
	/**
	 * SKDViewerAppletExtensionInfo is Comparable by name, so a sorted set of these iterates them
	 * in name order.
	 */
	private Set<SKDViewerAppletExtensionInfo> appletExtensionInfoSet = null;
	/**
	 * Stays false until setEAMSchedulerLicensePresen is called with true.
	 */
	private boolean EAMSchedulerLicensePresent = false;

	public SKDUserLocaleData getSKDUserLocaleData()
	{
		return SKDUserLocaleData;
	}

	public void setSKDUserLocaleData(SKDUserLocaleData SKDUserLocaleData)
	{
		this.SKDUserLocaleData = SKDUserLocaleData;
	}

	public Set<ISKDResourceViewInfo> getSKDResourceViewInfoSet()
	{
		return resourceViewInfoSet;
	}

	public void setSKDResourceViewInfoMap(Set<ISKDResourceViewInfo> resourceViewInfoSet)
	{
		this.resourceViewInfoSet = resourceViewInfoSet;
	}

	public Set<SKDViewerAppletExtensionInfo> getSKDAppletExtensionInfoSet()
	{
		return appletExtensionInfoSet;
	}

	public void setSKDAppletExtensionInfoSet(Set<SKDViewerAppletExtensionInfo> appletExtensionInfoSet)
	{
		this.appletExtensionInfoSet = appletExtensionInfoSet;
	}

	public boolean isEAMSchedulerLicensePresent()
	{
		return EAMSchedulerLicensePresent;
	}

	public void setEAMSchedulerLicensePresen(boolean EAMSchedulerLicensePresent)
	{
		this.EAMSchedulerLicensePresent = EAMSchedulerLicensePresent;
	}
}
