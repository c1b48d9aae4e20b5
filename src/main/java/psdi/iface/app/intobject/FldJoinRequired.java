/*
 * Keeps a relationship's join-required flag in step with the data dictionary and the reporting
 * cardinality record. initValue copies the flag from the relationship named in relation, defined
 * on the object in parentobjname. action writes the current value to
 * maxrelationshipcard.dbjoinrequired when the owner's usewith translates to REPORTING.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.RelationInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldJoinRequired extends MboValueAdapter {
    public FldJoinRequired(MboValue mbv) {
        super(mbv);
    }

    public void initValue() throws MXException, RemoteException
    {
        // Newly added MboValue needs to get the default value from the relation
        // in the System Object.
        Mbo thisMbo = getMboValue().getMbo();
        // If either key field is null, or the parent has no relationship with that name, the value
        // keeps its default.
        if (!thisMbo.isNull("relation") && !thisMbo.isNull("parentobjname"))
        {
            HashMap<String, RelationInfo> relations = MXServer.getMXServer().getMaximoDD().getRelationships(thisMbo.getString("parentobjname"));
            RelationInfo relInfo = relations.get( thisMbo.getString("relation") );
            if (relInfo != null)
            {
                getMboValue().setValue(relInfo.getDbJoinReq(), 11L);
            }
        }
    }

    public void action() throws MXException, RemoteException
    {
        int isRequired = getMboValue().getInt();
        Mbo thisMbo = getMboValue().getMbo();
        // getOwner() is used without a check, so this record needs an owner with a usewith
        // attribute.
        boolean isReporting = getTranslator().toInternalString("INTUSEWITH", thisMbo.getOwner().getString("usewith")).equalsIgnoreCase("REPORTING");
        if (isReporting)
            thisMbo.setValue("maxrelationshipcard.dbjoinrequired", isRequired, NOACCESSCHECK);
    }
}
