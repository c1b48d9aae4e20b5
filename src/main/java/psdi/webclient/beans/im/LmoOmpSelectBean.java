package psdi.webclient.beans.im;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import psdi.iface.app.lmo.LMOSetRemote;
import psdi.iface.mic.MicUtil;
import psdi.iface.omp.OmpService;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;

// Type: psdi.webclient.beans.im.LmoOmpSelectBean
// Purpose: Bean for the Available Lmos to be added to an IM.

public class LmoOmpSelectBean extends DataBean implements MboConstants {

    private static final MXLogger INTEGRATIONLOGGER = MicUtil.INTEGRATIONLOGGER;
    LMOSetRemote cols;

    public LmoOmpSelectBean() throws MXException {
        super();
        cols = null;
    }

    // Override getMboSetRemote to get our MboSet of objects
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException 
    {
        // The debug message reads the grandparent, so this bean assumes a parent bean that itself
        // has a parent; without one the call fails before the set is fetched.
        if (INTEGRATIONLOGGER.isDebugEnabled())
            INTEGRATIONLOGGER.debug("Entering LmoOmpSelectBean.getMboSetRemote() with parent " + parent.getMboName() 
                + " and grandparent " + parent.getParent().getMboName());
        
        // Get the session handle
        MXSession session = getMXSession();

        // With no session there is nothing to look up, so the bean gets no MboSet.
        if (session == null)
            return null;

        // Getting the OMP service
        MXServer mxServer = MXServer.getMXServer();
        // The lookup result is cast straight to OmpService; a service registered under another
        // type fails here with a ClassCastException.
        OmpService ompService = (OmpService) mxServer.lookup("OMP");

        // Get the LMOs that are not already added to the parents parent MBO (i.e. OMP IM)
        cols = ompService.getLMOsNotAssociatedWithIMAndOmp(parent.getParent().getMbo());

        // cols is counted here, so the service must not return null for an IM with no remaining
        // LMOs.
        if (INTEGRATIONLOGGER.isDebugEnabled())
            INTEGRATIONLOGGER.debug("Leaving LmoOmpSelectBean.getMboSetRemote() with " + cols.count() + " LMOs.");

        return cols;
    }

    // Adds a row to the parent set for each selected LMO
    public int callMethod(WebClientEvent event) throws MXException, RemoteException 
    {
        // Get relevant Mbo's from application
        if (INTEGRATIONLOGGER.isDebugEnabled())
            INTEGRATIONLOGGER.debug("Entering LmoOmpSelectBean.callMethod().");

        MboSetRemote parentMbos = parent.getMboSet();
        MboRemote ompImRel = parent.getParent().getMbo();

        // Finding selected objects from object to be added
        Vector selectedMbos = getSelection();
        MboRemote parentMbo = null;
        // Each selected LMO becomes one new row in the parent set; selecting none adds nothing but
        // still refreshes the table.
        for (Enumeration elements = selectedMbos.elements();
                elements.hasMoreElements(); ) 
        {
            MboRemote lmo = (MboRemote)elements.nextElement();
            // A null entry ends the whole loop, so any selections after it are skipped rather than
            // just that one.
            if (lmo == null) {
                break;
            }
            // Unselecting the LMO MBO
            lmo.unselect();
            
            // Add the selected object into the parent Mbo
            parentMbo = parentMbos.add();

            if (INTEGRATIONLOGGER.isDebugEnabled())
                INTEGRATIONLOGGER.debug("Adding " + parentMbo.getName() + " to IM: " 
                    + ompImRel.getString("imname") + " Version: " + ompImRel.getString("imversion") 
                    + " for OMP: " + ompImRel.getString("displayname")
                    + " with LMO Name: " + lmo.getString("lmoname") + " Namespace: " + lmo.getString("lmonamespace")
                    );
            
            // Copy the IM Name, version, guid, etc and the lmo name and namespace
            parentMbo.setValue("imname", ompImRel.getString("imname"), 11L);
            parentMbo.setValue("imversion", ompImRel.getString("imversion"), 11L);
            parentMbo.setValue("ompguid", ompImRel.getString("ompguid"), 11L);
            parentMbo.setValue("lmoname", lmo.getString("lmoname"), 11L);
            // Unlike the other fields, lmonamespace is set without the 11L access flags.
            parentMbo.setValue("lmonamespace", lmo.getString("lmonamespace"));
            parentMbo.setValue("endpointname", ompImRel.getString("endpointname"), 11L);
            parentMbo.setValue("displayname", ompImRel.getString("displayname"), 11L);
        }
        // The structure changed event should now be fired.
        structureChangedEvent(this);

        // The parent table is refreshed after the structure event so the rows just added appear in
        // it.
        parent.refreshTable();

        if (INTEGRATIONLOGGER.isDebugEnabled())
            INTEGRATIONLOGGER.debug("Leaving LmoOmpSelectBean.callMethod() with " + selectedMbos.size() + " LMOs selected.");

        // Returning 1 reports the event as handled.
        return 1;
    }
}
