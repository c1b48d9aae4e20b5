package psdi.webclient.beans.common;

import psdi.webclient.system.beans.AppBean;

/**
 * The main bean of an application whose records have a status (psdi.mbo.StatefulMbo); the status
 * changes themselves go through the application's change status dialog (ChangeStatusBean).
 */
public class StatefulAppBean extends AppBean
{
}
