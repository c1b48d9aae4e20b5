/*
 * Supplies the cardinality of an object structure relationship, with its value list drawn from the
 * RPTCARDINALITY synonym domain. initValue looks up the relationship named in relation among the
 * data dictionary relationships of the object in parentobjname and copies its cardinality. action
 * writes the value through to the related maxrelationshipcard record, but only when the owner is a
 * MaxIntObject used for reporting.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;
import java.util.HashMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.RelationInfo;
import psdi.mbo.SynonymDomain;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldCardinality extends SynonymDomain {
    public FldCardinality(MboValue mbv) {
        super(mbv);
        setDomainId("RPTCARDINALITY");
    }

    public void initValue() throws MXException, RemoteException
    {
        // Newly added MboValue needs to get the default value from the relation
        // in the System Object.
        Mbo thisMbo = getMboValue().getMbo();
        // The lookup needs both relation and parentobjname, and a relation name the parent does
        // not define leaves the value as it was.
        if (!thisMbo.isNull("relation") && !thisMbo.isNull("parentobjname"))
        {
            HashMap<String, RelationInfo> relations = MXServer.getMXServer().getMaximoDD().getRelationships(thisMbo.getString("parentobjname"));
            RelationInfo relInfo = relations.get( thisMbo.getString("relation") );
            if (relInfo != null)
            {
                getMboValue().setValue(relInfo.getCardinality(), 11L);
            }
        }
    }

    public void action() throws MXException, RemoteException
    {
        Mbo thisMbo = getMboValue().getMbo();
        MboRemote owner = thisMbo.getOwner();
        if (owner instanceof MaxIntObject) {
            // The owner's usewith is translated to its internal INTUSEWITH value and compared
            // without regard to case, so only a REPORTING structure updates maxrelationshipcard.
            boolean isReporting = getTranslator().toInternalString("INTUSEWITH", owner.getString("usewith")).equalsIgnoreCase("REPORTING");
            if (isReporting)
                thisMbo.setValue("maxrelationshipcard.cardinality", getMboValue().getString(), NOACCESSCHECK);
        }
    }
}
