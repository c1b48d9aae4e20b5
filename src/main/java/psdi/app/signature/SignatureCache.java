package psdi.app.signature;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The signature options of each application (SIGOPTION), read once per application and kept
 * by option name.
 */
public class SignatureCache
{
    private final SignatureService service;
    /**
     * Keyed by upper-case application name. Each inner map is built once and then handed out as it
     * is.
     */
    private final Map<String, HashMap<String, SigOption>> apps = new HashMap<String, HashMap<String, SigOption>>();

    SignatureCache(SignatureService service)
    {
        this.service = service;
    }

    /**
     * The signature options of the application, by option name in upper case.
     */
    public synchronized HashMap<String, SigOption> getSigoCache(String app) throws MXException, RemoteException
    {
        // Upper-cased so lookups ignore case. A null app throws NullPointerException.
        String key = app.toUpperCase();
        HashMap<String, SigOption> options = apps.get(key);
        if (options != null)
            return options;
        options = new HashMap<String, SigOption>();
        // Read as the system user, so every option of the application is loaded whatever the
        // caller may see.
        MboSetRemote set = service.getMboSet("SIGOPTION", service.getMXServer().getSystemUserInfo());
        set.setQbeExactMatch(true);
        set.setQbe("APP", "=" + key);
        MboRemote option;
        // getMbo gives null past the last record, which ends the loop. An application with no
        // options is cached as an empty map.
        for (int i = 0; (option = set.getMbo(i)) != null; i++)
            options.put(option.getString("OPTIONNAME").toUpperCase(), (SigOption)option);
        apps.put(key, options);
        return options;
    }
}
