/*
 * Field class for a user's id. Validation rejects a new user whose id already exists in MAXUSER,
 * with a separate message when that existing user is deleted. The action treats the entered value
 * as a person id. It finds the matching person, or creates one after asking an interactive user,
 * and sets personid. It then defaults the login id and adds group membership through the user
 * record.
 */
package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.app.person.PersonRemote;
import psdi.dm.util.DMUtil;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class FldMaxUserUserID extends MboValueAdapter
{

    public FldMaxUserUserID(MboValue mbv)
    {
        super(mbv);
    }

    public void validate()
            throws MXException, RemoteException
    {
        if(getMboValue().isNull())
            return;
        MboRemote mbo = getMboValue().getMbo();
        // Existing users are not rechecked; only records being added can clash with a stored id.
        if(!mbo.toBeAdded())
            return;
        SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), "userid = :1");
        sqf.setObject(1, "MAXUSER", "USERID", mbo.getString("userid"));
        MboSetRemote userTestSet = ((Mbo)mbo).getMboSet("$fldUserID" + mbo.getString("userid"), "MAXUSER", sqf.format());
        if(!userTestSet.isEmpty())
        {
            MboRemote userMbo = userTestSet.getMbo(0);
            // The status is translated to its internal value so the DELETED check holds whatever
            // external value the domain uses.
            String status = getTranslator().toInternalString("MAXUSERSTATUS", userMbo.getString("status"), userMbo);
            if(status.equals("DELETED"))
                throw new MXApplicationException("signature", "userAlreadyExistsDeleted");
            else
            {
                Object params[] = {
                    getMboValue("userid").getString()
                };
                throw new MXApplicationException("signature", "userAlreadyExists", params);
            }
        }
    }

    public void action()
            throws MXException, RemoteException
    {
        if(getMboValue().isNull())
            return;
        super.action();
        MboRemote mbo = getMboValue().getMbo();
        SqlFormat sqf = new SqlFormat(mbo.getUserInfo(), "personid = :1");
        sqf.setObject(1, "PERSON", "PERSONID", getMboValue().getString());
        // The set name includes the id being looked up so each id gets its own lookup set.
        MboSetRemote personTestSet = ((Mbo)mbo).getMboSet("$tempPersonTest" + getMboValue().getString(), "PERSON", sqf.format());
        boolean createNewPerson = false;
        // No person has this id. In an interactive session the first pass throws the yes/no
        // question, and the call repeated after the user answers reads that answer.
        if(personTestSet.isEmpty())
        {
            if(mbo.getUserInfo().isInteractive()){
                int userInput = MXApplicationYesNoCancelException.getUserInput("FldMaxUserPersonID2", MXServer.getMXServer(), mbo.getUserInfo());
                switch (userInput)
                {
                    case -1:
                        //尚未回答：询问是否新建人员
                    {
                        Object[] params = new String [] {
                                getMboValue().getString()
                        };
                        if(BidiUtils.isBidiEnabled())
                            params[0] = BidiUtils.applyBidiAttributes("PERSON", "PERSONID",(String) params[0], mbo.getUserInfo().getLangCode());
                        throw new MXApplicationYesNoCancelException("FldMaxUserPersonID2", "signature", "CreateNewPersonQuestion", params);
                    }
                    //YES
                    case 8: {
                        createNewPerson = true;
                        break;
                    }
                    //NO
                    case 16: {
                        createNewPerson = false;
                        break;
                    }
                    // Any other answer leaves createNewPerson false, so no person is created.
                    default: {
                        break;
                    }
                }
            }else {
                // 非互动默认新增
                createNewPerson = true;
            }

        }
        // Inside an MEA transaction no person is created, whatever the answer, and further down no
        // group user is added.
        if(DMUtil.inMEATransaction())
            createNewPerson = false;
        if(createNewPerson)
        {
            // 新增
            mbo.setValue("personid", getMboValue().getString(), 11L);
            ((MaxUserRemote)mbo).createPersonMbo(getMboValue().getString(), mbo.getMboSet("PERSON"), true);
        } else
        if(!personTestSet.isEmpty())
        {
            // An existing person is linked only when active; for an inactive one this method
            // leaves personid unset.
            MboRemote person = personTestSet.getMbo(0);
            if(((PersonRemote)person).isActive())
                mbo.setValue("personid", getMboValue().getString(), 11L);
        }
        ((MaxUserRemote)mbo).setLoginIdDefault();
        // Group membership is added only for a user that was not produced by duplication.
        if(!((MaxUserRemote)mbo).userWasDuplicated() && !DMUtil.inMEATransaction())
            ((MaxUserRemote)mbo).addGroupUser();
    }
}
