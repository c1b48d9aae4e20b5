package psdi.app.solution;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A solution (SOLUTION): a known answer to a problem, which self-service users search and
 * from which they report a service request.
 */
public class Solution extends Mbo implements SolutionRemote
{
    public Solution(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Reports a service request of the user about the solution: a new ticket of class SR, its
     * description the solution's, the user its reporter and affected person; it is saved at once
     * and returned. A solution that is not active gives none.
     */
    public MboRemote newSR() throws MXException, RemoteException
    {
        // The status is translated to its internal value, so any synonym of ACTIVE passes.
        if (!"ACTIVE".equals(getTranslator().toInternalString("SOLUTIONSTATUS", getString("status"), this)))
            throw new MXApplicationException("ticket", "SolutionNotActive", new Object[] {getString("solution")});
        MboSetRemote tickets = MXServer.getMXServer().getMboSet("TICKET", getUserInfo());
        // The ticket is added in a set of its own, and the save at the end commits only that
        // ticket.
        MboRemote sr = tickets.add();
        // The class is the default external value for SR, so the ticket takes the SR statuses.
        sr.setValue("class", getTranslator().toExternalDefaultValue("TKCLASS", "SR", sr), NOACCESSCHECK);
        sr.setValue("description", getString("description"), NOACCESSCHECK);
        sr.setValue("solution", getString("solution"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // The same person is both reporter and affected person.
        String person = getUserInfo().getPersonId();
        sr.setValue("reportedby", person, NOACCESSCHECK);
        sr.setValue("affectedperson", person, NOACCESSCHECK);
        tickets.save();
        return sr;
    }
}
