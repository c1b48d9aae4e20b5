/*
 * Lets the user pick an attribute from a relationship tree and writes it into the owning record.
 * setRelationshipTreeObject roots the tree at the table named by reporttoapp.maintbname on the set
 * owner's owner. selectrecord copies the chosen node into attributename, notifies listeners and
 * closes the dialog.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.common.expbuilder.ExpBuilderObjectTreeSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelationshipTreeBean;
import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class ReportLookupRelationshipTreeBean extends RelationshipTreeBean {
    public int selectrecord() throws MXException, RemoteException {
        sessionContext.getCurrentEvent();

        MboRemote mbo = mboSetRemote.getOwner();
        String selectednode =  getSelectedNode();

        // A node id containing a colon loses only its first character, so ":WONUM" becomes
        // "WONUM"; ids without a colon are kept as they are.
        selectednode = selectednode.indexOf(":") == -1 ? selectednode :
                                                 selectednode.substring(1, selectednode.length());

        String dataattributename = "attributename";
        mbo.setValue(dataattributename, selectednode);
        this.fireChildChangedEvent();
        // The dialog closes only after the value is set and the change event is fired, so the
        // owner already holds the new attribute.
        Utility.sendEvent(new WebClientEvent("dialogclose", sessionContext.getCurrentPageId(), null, sessionContext));
        return 1;
    }
    public synchronized void setRelationshipTreeObject() throws RemoteException, MXException{
        String reporttoapp="";
        // The table name is read two owners up, so this bean needs its set to sit under a record
        // whose owner has the reporttoapp relationship.
        reporttoapp = this.mboSetRemote.getOwner().getOwner().getString("reporttoapp.maintbname");
        if( mboSetRemote != null){
            ((ExpBuilderObjectTreeSetRemote)mboSetRemote).setRelationshipTreeObject(reporttoapp);
        }
    }
    
    public void setupBean(SessionContext sc){
        super.setupBean(sc);
    }
}
