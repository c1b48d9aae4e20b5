/*
 * Resolves a typed reported-by display name against active persons, with the lookup copying
 * displayname and personid back to the ticket. An unknown name is kept as free text in ReportedBy.
 * A name that matches only a person outside the active statuses is rejected.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldTkReportedByName extends MAXTableDomain {
    private String errorGroup;
    private String errorKey;

    public FldTkReportedByName(MboValue mbv) throws RemoteException, MXException {
        super(mbv);
        this.errorGroup = "person";
        this.errorKey = "InvalidPerson";
        String thisAttr = this.getMboValue().getAttributeName();
        // The relationship only matches persons whose status is an ACTIVE synonym.
        this.setRelationship("PERSON", "displayname=:" + thisAttr + " and status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='PERSONSTATUS')");
        this.setErrorMessage(this.errorGroup, this.errorKey);
        String[] target = new String[]{"reportedbyname", "reportedbyid"};
        String[] source = new String[]{"displayname", "personid"};
        this.setLookupKeyMapInOrder(target, source);
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        MboValue name = this.getMboValue();
        // Shows the reporting person's display name through the person relationship, or the raw
        // ReportedBy text when that is empty.
        name.setValue(name.getMbo().getString("person.displayname"), 11L);
        if (name.isNull()) {
            name.setValue(name.getMbo().getString("ReportedBy"), 11L);
        }

    }

    @Override
    public void validate() throws MXException, RemoteException {
        // An unmatched name passes as free text. Validation fails only if a query on the display
        // name alone finds a person, who is therefore inactive.
        if (!this.getMboValue().isNull() && this.getMboSet().isEmpty()) {
            String name = this.getMboValue().getString();
            SqlFormat sqlFmt = new SqlFormat(this.getMboValue().getMbo(), "displayname= :1");
            sqlFmt.setObject(1, "person", "displayname", name);
            MboSetRemote inactivePersonSet = this.getMboSet(sqlFmt.format());
            if (!inactivePersonSet.isEmpty()) {
                Object[] params = new Object[]{this.getMboValue().getColumnTitle(), this.getMboValue().getCurrentValue().toString()};
                throw new MXApplicationException(this.errorGroup, this.errorKey, params);
            }
        }

    }

    @Override
    public void action() throws MXException, RemoteException {
        MboRemote ticketMbo = this.getMboValue().getMbo();
        MboSetRemote personSet = this.getMboSet();
        MboRemote personMbo = null;
        // Only the unresolved or empty case is handled: the typed name becomes ReportedBy and the
        // id, phone and email are cleared. A resolved name changes nothing here.
        if (this.getMboValue().isNull() || personSet.isEmpty()) {
            ticketMbo.setValueNull("ReportedById", 11L);
            ticketMbo.setValue("ReportedBy", ticketMbo.getString("reportedbyname"), 11L);
            ticketMbo.setValueNull("ReportedPhone", 11L);
            ticketMbo.setValueNull("ReportedEmail", 11L);
        }

    }
}
