package psdi.app.pr;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.jws.WebMethod;

import psdi.iface.webservices.action.WSMboKey;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This PRService class holds the PR domain-level functions.
 */
public class PRService extends AppService implements PRServiceRemote
{
    /**
     * Constructor method.
     */
    public PRService() throws RemoteException
    {
    }

    /**
     * Constructor method.
     */
    public PRService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * Initialize criteria list for the delivered statuses.
     * criteriaTable- Hashtable that we will populate with desired criteria substitutions.
     */
    public void initCriteriaList(Hashtable criteriaTable) throws MXException, RemoteException
    {
        // toExternalList returns every external value mapped to an internal status, as a list
        // usable inside an SQL in clause.
        Translate tr = getMaximoDD().getTranslator();

        tr.toExternalList("PRSTATUS", "WAPPR");
        String apprSyn = tr.toExternalList("PRSTATUS", "APPR");
        String closeSyn = tr.toExternalList("PRSTATUS", "COMP");
        String cancelSyn = tr.toExternalList("PRSTATUS", "CAN");

        // OPENPR matches any status not mapped to COMP or CAN; APPR matches any status mapped to
        // APPR.
        criteriaTable.put("OPENPR", "(pr.status not in(" + closeSyn + ", " + cancelSyn + "))");
        criteriaTable.put("APPR", "(pr.status in (" + apprSyn + "))");
    }

    /**
     * Returns set of prlines valid for this po.
     */
    public MboSetRemote getPRLinesForPO(MboRemote mboRemote) throws MXException, RemoteException
    {
        MboSetRemote prLineSetRemote = getMboSet("PRLINE", mboRemote.getUserInfo());
        String prLines = null;
        // A PR line qualifies only if it is not on a PO, RFQ or contract, and any contract
        // reference is not to a purchase contract that creates releases.
        String query = "ponum is null and " +
                       "rfqnum is null and " +
                       "contractnum is null and (contractrefnum is null or contractrefnum not in (select contractnum from purchview where createrel=:yes))  and " +
                       "prlineid in (select prline.prlineid from " +
                       "pr, prline where ";

        // An internal PO draws only from internal PRs, an external PO only from external PRs.
        if (mboRemote.getBoolean("internal"))
        {
            query += " pr.internal = :yes and ";
        }
        else
        {
            query += " pr.internal = :no and ";
        }

        // If the PRAPPROVAL setting says approval is required,
        // the criteria is for approved PRs only; else
        // it is for PRs that have not been closed or cancelled
        if (getMaxVar().getBoolean("PRAPPROVAL", mboRemote.getString("orgid")))
        {
            prLines = query + getCriteria("APPR");
        }
        else
        {
            prLines = query + getCriteria("OPENPR");
        }
        // This joins PR to PRLINE on number and site and closes the subquery opened in the base
        // query.
        prLines += " and pr.prnum=prline.prnum and pr.siteid=prline.siteid)";

        SqlFormat whereStatement = new SqlFormat(mboRemote.getUserInfo(), prLines);
        prLineSetRemote.setWhere(whereStatement.format());
        prLineSetRemote.setOrderBy("prnum, prlinenum");
        prLineSetRemote.reset();
        return prLineSetRemote;

    }

    /**
     * Returns set of prlines valid for this po in the new result style pr to po window
     */
    public MboSetRemote getPRLinesForResultPO(MboRemote mboRemote) throws MXException, RemoteException    {
        MboSetRemote prLineSetRemote = getMboSet("PRLINE", mboRemote.getUserInfo());
        String prLines = null;
        // Unlike getPRLinesForPO, only external PRs are offered and the contract reference is not
        // checked.
        String query = "ponum is null and " +
                       "rfqnum is null and " +
                       "contractnum is null and " +
                       "prlineid in (select prline.prlineid from " +
                       "pr, prline where pr.internal=:no and ";

        if (getMaxVar().getBoolean("PRAPPROVAL", mboRemote.getString("orgid")))
        {
            prLines = query + getCriteria("APPR");
        }
        else        {
            prLines = query + getCriteria("OPENPR");
        }

        prLines += " and pr.prnum=prline.prnum and pr.siteid=prline.siteid)";

        SqlFormat whereStatement = new SqlFormat(mboRemote.getUserInfo(), prLines);
        prLineSetRemote.setWhere(whereStatement.format());
        prLineSetRemote.setOrderBy("prnum, prlinenum");
        prLineSetRemote.reset();
        return prLineSetRemote;
    }

    /**
     * Returns set of prlines valid for this rfq.
     */
    public MboSetRemote getPRLinesForRFQ(MboRemote mboRemote) throws MXException, RemoteException        {
		// Get the PR statuses
        initCriteriaList(getCriteriaList());
        MboSetRemote prLineSetRemote = getMboSet("PRLINE", mboRemote.getUserInfo());
		
        String prLines = null;
        String query = "ponum is null and " +
                       "rfqnum is null and " +
                       "contractnum is null and " +
                       "mktplcitem = 0 and " +
                       "prnum " +
                       "in (select prnum from pr where ";

		// Note, the PRAPPROVAL variable represents SHOW only APPROVED PRs
		//
        if (getMaxVar().getBoolean("PRAPPROVAL", mboRemote.getString("orgid")))
        {
            // The site bind limits both the PR subquery and the PR lines themselves to the given
            // record's site.
            prLines = query + getCriteria("APPR") + " and siteid = :1)";
        }
        else
        {
            prLines = query + getCriteria("OPENPR") + " and siteid = :1)";
        }
		
        prLines += " and siteid = :1";

        SqlFormat whereStatement = new SqlFormat(mboRemote.getUserInfo(), prLines);

        // Binding as PR.siteid formats the value with that attribute's type.
        whereStatement.setObject(1, "PR", "siteid", mboRemote.getString("siteid"));

        prLineSetRemote.setWhere(whereStatement.format());
        prLineSetRemote.setOrderBy("prnum, prlinenum");
        prLineSetRemote.reset();
        return prLineSetRemote;
    }


    /**
     * Changes the status of the given PR.
     */
    @WebMethod
    public void changeStatus(@WSMboKey("PR") PRRemote pr, String status, Date statusDate, String memo) throws MXException, RemoteException
    {
        // The web method only forwards the call; WSMboKey maps the incoming PR key to the record.
        pr.changeStatus(status, statusDate, memo);
    }


}
