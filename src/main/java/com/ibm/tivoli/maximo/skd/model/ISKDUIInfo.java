/*
 * Bundles scheduler UI setup: user locale data, sets of resource view and applet extension info,
 * and a license flag.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.util.Set;

public interface ISKDUIInfo
{
  public abstract SKDUserLocaleData getSKDUserLocaleData();
  public abstract Set<ISKDResourceViewInfo> getSKDResourceViewInfoSet();
  public abstract Set<SKDViewerAppletExtensionInfo> getSKDAppletExtensionInfoSet();
  public abstract boolean isEAMSchedulerLicensePresent();
}
