/*
 * Field class for a link's license id. It looks values up through the SFWLICENSE relationship and
 * makes the field required. It locks the field once a saved record holds a value. It also rejects
 * a new link whose license id already appears elsewhere in the same set of links.
 */
package psdi.app.sfwlicview;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldSfwlicenseid extends MAXTableDomain
{
    public FldSfwlicenseid(MboValue mbv) throws MXException
    {
        super(mbv);
        setRelationship("SFWLICENSE", "sfwlicenseid = :sfwlicenseid");
        String target[] = new String[] {
           "sfwlicenseid"
        };
        String source[] = new String[] {
           "sfwlicenseid"
        };
        setLookupKeyMapInOrder(target, source);
    }

    //设置只读必填
    public void init() throws MXException, RemoteException
    {
        getMboValue().setRequired(true);
        MboRemote mboRemote = getMboValue().getMbo();
        // New records return early so the user can still pick a license; only existing records
        // that hold a value become read-only.
        if (mboRemote.toBeAdded())
        {
            return;
        }
        if (!getMboValue().isNull())
        {
            getMboValue().setReadOnly(true);
        }
    }

    public void validate()throws MXException, RemoteException
    {
        MboRemote mboRemote = getMboValue().getMbo();
        if(mboRemote.toBeAdded() && !getMboValue().isNull())
        {
            MboSetRemote clicenseSet = mboRemote.getThisMboSet();
            int foundCount = 0;
            int sfwlicenseid = getMboValue().getInt();
            int setSize = clicenseSet.getSize();
            // The scan covers the whole current set, which includes this record, so one match is
            // expected and a second means a duplicate. Example: rows holding ids 5, 7, 5,
            // validated as 5, reach foundCount 2 on the third row and throw, naming the license
            // and the owner line's number.
            for(int i = 0; i < setSize; i++){
                MboRemote clicense = clicenseSet.getMbo(i);
                if(sfwlicenseid == clicense.getInt("sfwlicenseid"))
                {
                    foundCount++;
                    if(foundCount > 1)
                    {
                        String params[] = {
                                //当前记录的软件许可证
                                mboRemote.getString("sfwlicenseid"),
                                //所属合同行的行号
                                mboRemote.getOwner().getString("contractlinenum")
                        };
                        throw new MXApplicationException("contsfw", "dupsfwlicenseid", params);
                    }
                }
            }
        }
        super.validate();
    }
}
