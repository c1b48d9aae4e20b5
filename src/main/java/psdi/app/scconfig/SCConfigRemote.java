/*
 * Declares the remote calls on one start center: reading its portlets by column and its page
 * layout, telling whether it is a template, and deleting its template.
 */
package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.TreeMap;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A start center, as its callers see it.
 */
public interface SCConfigRemote extends MboRemote
{
    public TreeMap getAllPortletsByColumns() throws MXException, RemoteException;

    public String getPageLayout() throws MXException, RemoteException;

    public boolean isTemplate() throws MXException, RemoteException;

    public void deleteAssociatedTemplate() throws MXException, RemoteException;
}
