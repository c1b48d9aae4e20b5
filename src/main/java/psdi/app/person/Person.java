package psdi.app.person;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A person (PERSON): someone who works, reports, is affected or uses the program.
 */
public class Person extends Mbo implements PersonRemote
{
    public Person(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the person's status stands for ACTIVE (PERSONSTATUS).
     */
    public boolean isActive() throws MXException, RemoteException
    {
        return "ACTIVE".equals(getTranslator().toInternalStringNoException("PERSONSTATUS", getString("status")));
    }

    /**
     * The people whose SUPERVISOR is this person, their ids separated by commas.
     */
    public String getSupervisees() throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(this, "supervisor = :personid");
        MboSetRemote supervisees = getMboSet("$supervisees", "PERSON", sqf.format());
        StringBuilder list = new StringBuilder();
        MboRemote person;
        for (int i = 0; (person = supervisees.getMbo(i)) != null; i++)
        {
            if (list.length() > 0)
                list.append(",");
            list.append(person.getString("personid"));
        }
        return list.toString();
    }
}
