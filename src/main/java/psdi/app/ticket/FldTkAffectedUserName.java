/*
 * Resolves a typed affected-user display name against active persons, and the lookup copies
 * displayname and personid back to the ticket. A name that matches no person is kept as free text
 * in AffectedPerson. A name that matches only a person outside the active statuses is rejected.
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

public class FldTkAffectedUserName extends MAXTableDomain {
    private String errorGroup;
    private String errorKey;

    public FldTkAffectedUserName(MboValue mbv) throws MXException, RemoteException {
        super(mbv);
        this.errorGroup = "person";
        this.errorKey = "InvalidPerson";
        String thisAttr = this.getMboValue().getAttributeName();
        // The relationship only matches persons whose status is an ACTIVE synonym.
        this.setRelationship("PERSON", "displayname=:" + thisAttr + " and status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='PERSONSTATUS')");
        this.setErrorMessage(this.errorGroup, this.errorKey);
        String[] target = new String[]{"affectedusername", "affectedpersonid"};
        String[] source = new String[]{"displayname", "personid"};
        this.setLookupKeyMapInOrder(target, source);
    }

    @Override
    public void initValue() throws MXException, RemoteException {
        MboValue name = this.getMboValue();
        // Shows the linked person's display name; when there is none, it shows the raw
        // AffectedPerson text.
        name.setValue(name.getMbo().getString("affectedperson.displayname"), 11L);
        if (name.isNull()) {
            name.setValue(name.getMbo().getString("affectedperson"), 11L);
        }

    }

    @Override
    public void validate() throws MXException, RemoteException {
        // An empty relationship set alone is not an error. The name is checked again using only
        // the display name, and it fails only if that finds someone, who must then be inactive.
        if (!this.getMboValue().isNull() && this.getMboSet().isEmpty()) {
            String name = this.getMboValue().getString();
            SqlFormat sqlFmt = new SqlFormat(this.getMboValue().getMbo(), "displayname= :1");
            sqlFmt.setObject(1, "person", "displayname", name);
            MboSetRemote inactivePersonSet = this.getMboSet(sqlFmt.format());
            if (!inactivePersonSet.isEmpty()) {
                // The message gets the field's column title and the entered value.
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
        // When several active persons share the display name, the first one returned supplies the
        // id.
        if (!this.getMboValue().isNull() && !personSet.isEmpty()) {
            personMbo = personSet.getMbo(0);
            ticketMbo.setValue("AffectedPersonId", personMbo.getString("personid"), 11L);
            ticketMbo.setValue("AffectedPerson", personMbo.getString("personid"), NOACCESSCHECK);
        } else {
            ticketMbo.setValueNull("AffectedPersonId", 11L);
            ticketMbo.setValue("AffectedPerson", ticketMbo.getString("AffectedUsername"), 11L);
            ticketMbo.setValueNull("AffectedPhone", 11L);
            ticketMbo.setValueNull("AffectedEmail", 11L);
        }

    }
}
