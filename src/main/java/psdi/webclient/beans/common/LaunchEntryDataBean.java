package psdi.webclient.beans.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;

import psdi.iface.app.omp.OmpRemote;
import psdi.iface.mic.MicUtil;
import psdi.iface.omp.MaxLaunchEntryInfo;
import psdi.iface.omp.OmpServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.WorkflowBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Dialog bean listing launch entries for the record behind the parent bean; it launches straight
 * away when zero or one entries apply.
 */
public class LaunchEntryDataBean extends DataBean
{
    /**
     * Target window value that makes openURL reuse the current window instead of opening a new
     * one.
     */
    private static final String TARGET_WINDOW_MAGICKEY = "_usecurrent";
    protected OmpServiceRemote ompService = null;
    protected String launchEntryName = null;
    protected MboRemote mainMbo = null;
    
    private static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;

    /**
     * Returns the OMP MboSet
     * @throws MXException, RemoteException
     */
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        // The service, entry name and main record set here are reused later by launchentry, so
        // this method must run before any launch.
        ompService = (OmpServiceRemote) getMXSession().getMXServerRemote().lookup("OMP");
        // get the launch entry from which this dialog was invoked.
        Object[] eventValue = (Object[])clientSession.getCurrentEvent().getValue();
        // index 1 has the omp entry unique name
        launchEntryName = (String)eventValue[1];
        // Check what the current parent of the dialog is, then use that mbo as the main mbo
        if (this.getParent() instanceof WorkflowBean)
        {
            // From a workflow dialog the parent bean's record is not the application record, so
            // the main record comes from the app bean.
            mainMbo = app.getAppBean().getMbo();
        }
        else
        {
            mainMbo = this.getParent().getMbo();
        }

        MboSetRemote ompList = ompService.getOMPList(launchEntryName, mainMbo);
        // When the service returns no list, an OMP set filtered by "0=1" gives an empty list, so
        // callers never see null.
        if (ompList == null)
        {
            ompList = clientSession.getMXSession().getMboSet("OMP");
            ompList.setWhere("0=1");
        }

        return ompList;
    }

    /**
     * Override initialize to check for case where there IS one valid in context
     * target to launch to. Then we will not show list, just launch to the
     * one target.
     * If we have more than 1 we'll show the dialog to let user to pick.
     */
    public void initialize() throws MXException, RemoteException
    {
        // With no entries, launchentry still runs with a null selection and leaves the URL choice
        // to the service.
        if (this.count() < 1)
        {
            launchentry(null, true);
            return;
        }
        if (this.count() == 1)
        {
            // if there is only one, just launch it right away.
            launchentry(getMbo(0), true);
            return;
        }

        // Only reached with two or more entries, so only then is the selection dialog built.
        super.initialize();
    }

    /**
     * When the user click on a launch entry row, we launch to that one - use
     * the row click trigger event to trigger this one.
     */
    public int launchselectedentry() throws MXException, RemoteException
    {
        WebClientEvent event = clientSession.getCurrentEvent();
        // The clicked row index comes from the event, so this works only for a row-click event.
        MboRemote selectedMbo = getMbo(event.getRow());
        return launchentry(selectedMbo, false);
    }
    
    /**
     * Calls the service to get the url for the launchEntry and targetMbo. Then
     * validates the url constructed. If valid, literally goes to the url on
     * the targetWindow specified in the mlei.TargetWindow.
     * 
     * @param selectedMbo
     * @param autoLaunch
     * @return 1
     */
    protected int launchentry (MboRemote selectedMbo, boolean autoLaunch) throws MXException, RemoteException
    {
        // This will pop this page, since it is a dialog.
        app.popPage(app.getCurrentPage(), autoLaunch);
        // Calls the service to get the url
        String url = ompService.getURL(launchEntryName, (OmpRemote)selectedMbo, mainMbo);
        // escape the query string of the url
        if (integrationLogger.isDebugEnabled())
            integrationLogger.debug("Launch In Context url before makesafevalue():" + url);

        // Only the part from the first "?" on is passed to makesafevalue; the scheme, host and
        // path stay as they are.
        if (url.indexOf("?") > -1)
        {
            String beforeQueryString = url.substring(0, url.indexOf("?"));
            // The substring keeps the "?", so the join below needs no separator.
            String afterQueryString = url.substring(url.indexOf("?"));
            afterQueryString = WebClientRuntime.makesafevalue(afterQueryString);
            url = beforeQueryString.concat(afterQueryString);
        }
        if (integrationLogger.isDebugEnabled())
            integrationLogger.debug("Launch In Context url before makesafevalue():" + url);

        // Get the launch entry details and validate the url
        MaxLaunchEntryInfo mlei = ompService.getLaunchEntry(launchEntryName);
        // The URL is checked only after the substring calls, so a null URL would fail earlier at
        // indexOf instead of raising NotValidLaunchEntry.
        if (WebClientRuntime.isNull(url))
        {
            throw new MXApplicationException("iface", "NotValidLaunchEntry");
        }
        String targetWindow = mlei.getTargetWindow();
        // The second argument is true, a new window, unless the target is the reuse value; this
        // call throws if the entry has no target window.
        app.openURL(url, !targetWindow.equals(TARGET_WINDOW_MAGICKEY), targetWindow, "");
        return 1;
    }

    /**
     * Converts the given string to URL encoded format.
     *
     * @param url
     *            url that needs to be converted to URL encoded format
     * @return String url converted to URL encoded format.
     */
    public String encode(String url) throws MXException
    {
        // Letters, digits and - _ . ! ~ * ' ( ) pass through; each other char is UTF-8
        // percent-encoded on its own, e.g. a space gives "+" and "/" gives "%2F".
        StringBuffer strbuf = new StringBuffer();
        char sChars[] = url.toCharArray();

        for (int i = 0, len = sChars.length; i < len; i++)
        {
            int ch = sChars[i];
            if (('A' <= ch) && (ch <= 'Z'))
            {
                // 'A'..'Z':
                strbuf.append((char) ch);
            }
            else if (('a' <= ch) && (ch <= 'z'))
            {
                // 'a'..'z':
                strbuf.append((char) ch);
            }
            else if (('0' <= ch) && (ch <= '9'))
            {
                // '0'..'9':
                strbuf.append((char) ch);
            }
            else if (((ch == '-') || (ch == '_') || (ch == '.') || (ch == '!') || (ch == '~') || (ch == '*')
                      || (ch == '\'') || (ch == '(') || (ch == ')')))
            {
                // '-' | '_' | '.' | '!' | '~' | '*' | '\'' | '(' | ')'
                strbuf.append((char) ch);
            }
            else
            {
                try
                {
                    // Each char is encoded by itself, so a surrogate pair is split and does not
                    // become one 4-byte sequence.
                    strbuf.append(URLEncoder.encode(String.valueOf((char) ch), "UTF-8"));
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new MXApplicationException("iface", "url_encoding_error", ex);
                }
            }
        }

        return strbuf.toString();
    }

}
