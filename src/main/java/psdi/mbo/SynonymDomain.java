/*
 * Checks a field against a synonym domain. After setDomainId names the domain, validate asks the
 * translator for the internal value of the field's text and refuses any text that has none.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A field class whose value must be one of the external values of a synonym domain.
 */
public class SynonymDomain extends MboValueAdapter
{
    private String domainId;

    public SynonymDomain(MboValue mbv)
    {
        super(mbv);
    }

    public void setDomainId(String domainId)
    {
        this.domainId = domainId;
    }

    public String getDomainId()
    {
        return domainId;
    }

    public void validate() throws MXException, RemoteException
    {
        // A null field, or a field with no domain set yet, passes unchecked.
        if (getMboValue().isNull() || domainId == null)
            return;
        if (getTranslator().toInternalStringNoException(domainId, getMboValue().getString()) == null)
            throw new MXApplicationException("system", "notvalidsynonym", new Object[] {getMboValue().getString(), domainId});
    }
}
