package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The base of the field classes (the Fld classes that MAXATTRIBUTE.CLASSNAME names): each
 * hook does nothing until a field class gives it work.
 */
public class MboValueAdapter implements MboValueListener, MboConstants
{
    private MboValue mboValue;

    public MboValueAdapter()
    {
    }

    public MboValueAdapter(MboValue mbv)
    {
        mboValue = mbv;
    }

    /**
     * This is how MboValue attaches the value when the field class used the no-argument
     * constructor.
     */
    void setMboValue(MboValue mbv)
    {
        mboValue = mbv;
    }

    public MboValue getMboValue()
    {
        return mboValue;
    }

    /**
     * Another value of the same record.
     */
    public MboValue getMboValue(String attributeName) throws MXException, RemoteException
    {
        // Needs a value attached, either by the constructor or by setMboValue.
        return mboValue.getMbo().getMboValue(attributeName);
    }

    public Translate getTranslator()
    {
        return mboValue.getMbo().getTranslator();
    }

    public void init() throws MXException, RemoteException
    {
    }

    public void initValue() throws MXException, RemoteException
    {
    }

    public void validate() throws MXException, RemoteException
    {
    }

    public void action() throws MXException, RemoteException
    {
    }

    public MboSetRemote getList() throws MXException, RemoteException
    {
        return null;
    }

    public boolean hasList()
    {
        return false;
    }
}
