package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A set of classifications. Given the object a classification is chosen for, the set holds
 * only the classes usable with that object (CLASSUSEWITH).
 */
public class ClassStructureSet extends MboSet implements ClassStructureSetRemote
{
    /**
     * Set only by the record overload of setOriginatingObject. It does not restrict the set.
     */
    private MboRemote originatingRecord = null;

    private String useWithSql = null;

    public ClassStructureSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ClassStructure(ms);
    }

    /**
     * The record a classification is chosen for.
     */
    public void setOriginatingObject(MboRemote originatingRecord) throws MXException, RemoteException
    {
        this.originatingRecord = originatingRecord;
    }

    public MboRemote getOriginatingRecord()
    {
        return originatingRecord;
    }

    /**
     * Restricts the set to the classes usable with the object and reads it again.
     */
    public void setOriginatingObject(String objectName) throws MXException, RemoteException
    {
        // The object name is upper-cased before it is bound.
        SqlFormat sqf = new SqlFormat("classstructureid in (select classstructureid from classusewith where objectname = :1)");
        sqf.setString(1, objectName.toUpperCase());
        useWithSql = sqf.format();
        // This replaces any earlier where clause rather than adding to it.
        setWhere(useWithSql);
        reset();
    }

    /**
     * The restriction to the classes usable with the originating object, or null where no
     * object has been named.
     */
    public String getUseWithSql() throws MXException, RemoteException
    {
        return useWithSql;
    }
}
