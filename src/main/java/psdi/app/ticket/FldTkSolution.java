/*
 * Checks a ticket's solution against solutions and limits the pick list to ACTIVE-synonym
 * statuses. On change, action first copies the solution's self-service access flag to the ticket
 * when the ticket allows it. For a global ticket with the SOLTORELGLOBAL setting on, the same
 * solution is also written to every related ticket.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class FldTkSolution extends MAXTableDomain {
    private static final MXLogger logger = MXLoggerFactory.getLogger(FldTkSolution.class.getName());

    public FldTkSolution(MboValue mbv) throws MXException {
        super(mbv);
        String thisAttr = this.getMboValue().getAttributeName();
        this.setRelationship("SOLUTION", "solution=:" + thisAttr);
        String[] solutionstatus = new String[]{"ACTIVE"};
        String activestatus = this.getTranslator().toExternalList("SOLUTIONSTATUS", solutionstatus);
        this.setListCriteria(" status in (" + activestatus + ")");
    }

    @Override
    public void action() throws MXException, RemoteException {
        // Runs before the null check because checkSelfServiceAccess checks for a null value
        // itself.
        this.checkSelfServiceAccess();
        if (!this.getMboValue().isNull()) {
            Mbo ticket = this.getMboValue().getMbo();
            if (ticket.getBoolean("ISGLOBAL")) {
                // The setting is read with a null organization/site argument.
                boolean applySolToRelGlobal = ticket.getMboServer().getMaxVar().getBoolean("SOLTORELGLOBAL", null);
                if (applySolToRelGlobal) {
                    // copy the solution to every ticket related to this global ticket
                    MboSetRemote relGlobalSet = ticket.getMboSet("TKRELATEDTOGLOBAL");
                    int i = 0;

                    // Walks the related set by index until getMbo returns null, so an empty set
                    // does no work.
                    for(MboRemote reltk = relGlobalSet.getMbo(i); reltk != null; reltk = relGlobalSet.getMbo(i)) {
                        // Written with default access checks on each related ticket.
                        reltk.setValue("SOLUTION", this.getMboValue().getString());
                        ++i;
                    }
                }
            }

        }
    }

    private void checkSelfServiceAccess() throws MXException, RemoteException {
        TicketRemote ticket = (TicketRemote)this.getMboValue().getMbo();
        if (!this.getMboValue().isNull() && ticket.allowSelfServiceSolutionAccess()) {
            SqlFormat sqf = new SqlFormat("solution = :1");
            sqf.setObject(1, "solution", "solution", this.getMboValue().getString());
            // Uses a separately named set, so the solution is fetched by code alone rather than
            // through the field's relationship.
            MboSetRemote solSet = ticket.getMboSet("$tksolution", "SOLUTION", sqf.format());
            // Only exactly one match copies the flag. With zero matches a warning is logged and
            // selfservsolaccess keeps its current value.
            if (solSet.count() == 1) {
                boolean selfServiceAccess = solSet.getMbo(0).getBoolean("selfservaccess");
                ticket.setValue("selfservsolaccess", selfServiceAccess, NOACCESSCHECK);
            } else {
                logger.warn("Associated solution not found! Was it just removed? Selfservice will default to false");
            }

        }
    }
}
