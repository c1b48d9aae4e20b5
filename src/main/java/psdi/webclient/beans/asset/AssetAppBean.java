package psdi.webclient.beans.asset;

import psdi.webclient.system.beans.AppBean;

/**
 * The application bean of the asset application.
 */
public class AssetAppBean extends AppBean
{
}
