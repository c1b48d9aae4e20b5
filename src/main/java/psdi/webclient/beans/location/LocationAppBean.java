package psdi.webclient.beans.location;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.servlet.ServletException;

import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.controller.RequestHandler;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

/**
 * Application bean for the location application; it limits its sets to non-storeroom locations.
 */
public class LocationAppBean extends AppBean
{
    public LocationAppBean()
    {
    }

    /**
    * Initialize the application, and its result and resource beans.
    */
    public void initializeApp()
    throws MXException, RemoteException
    {
        try
        {
            // The sets must exist before they are restricted, so the superclass runs first.
            super.initializeApp();
            ResultsBean rsb = getResultsBean();
            ((LocationSetRemote)getMboSet()).setNonStoreroom();
            ((LocationSetRemote)rsb.getMboSet()).setNonStoreroom();
            ((LocationSetRemote) getQuickFindRemote()).setNonStoreroom();
        }
        catch (MXException e)
        {
            // An error while starting the app is shown to the user rather than thrown.
            Utility.showMessageBox(sessionContext.getCurrentEvent(), e);
        }
    }

    /**
    * Show the status of applying an IAS for the location application
    */
    public int APPLYIAS()
    throws RemoteException, IOException, ServletException
    {
        // The event handlers below return 2 when a check passes and 0 when it fails after showing
        // its message; 1 means the event was handled.
        WebClientEvent event = sessionContext.getCurrentEvent();
        int retValue;

        try
        {
            LocationRemote msbset = (LocationRemote)getMbo();
            // Throws when the IAS cannot be applied; the exception turns into the message and a 0
            // result.
            msbset.canApplyIAS();
            retValue = 2;
        }
        catch(MXException mxe)
        {
            // Show the error
            Utility.showMessageBox(event, mxe);
            retValue = 0;
        }
        return retValue;
    }


    /**
    * This method will show the Add To Existing System dialog
    */
    public int ADDSYS()
    throws MXException, RemoteException
    {
        LocationRemote objectmod = (LocationRemote)getMbo();

        // Check if we can associate a system
        if (!objectmod.canAssociateSystem())
        {
            // Cant, so show error
            Utility.showMessageBox(sessionContext.getCurrentEvent(), "location", "cannotAssociateSystem", null);
            // Return event handled.
            return 1;
        }
        // Can associate, so show dialog
        RequestHandler.showDialog(sessionContext, "addsys");
        return 1;
    }

    /**
    * Show the status of metering devices for the location application
    */
    public int METREAD()
    throws MXException, RemoteException, IOException, ServletException
    {
        return hasMeters();
    }

    /**
    * Show the status of metering devices for the location application
    */
    public int METRESET()
    throws MXException, RemoteException
    {
        return hasMeters();
    }

    /**
    * Show the status of meter readings for the location application
    */
    public int METHIST()
    throws MXException, RemoteException
    {
        return hasReadings();
    }

    /**
     * hasMeters is called only for its exception; a location without meters shows the error and
     * returns 0.
     */
    private int hasMeters()
    throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        int retValue;

        try
        {
            LocationRemote location = (LocationRemote)getMbo();
            location.hasMeters();
            retValue = 2;
        }
        catch(MXException mxe)
        {
            // Bad parameter
            Utility.showMessageBox(event, mxe);
            retValue = 0;
        }
        return retValue;
    }

    private int hasReadings()
    throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        int retValue;

        try
        {
            LocationRemote location = (LocationRemote)getMbo();
            location.hasReadings();
            retValue = 2;
        }
        catch(MXException mxe)
        {
            // Bad parameter
            Utility.showMessageBox(event, mxe);
            retValue = 0;
        }
        return retValue;
    }

    public int VIEWWOPM()
    throws RemoteException, IOException, ServletException
    {
        RequestHandler.showDialog(sessionContext, "wopms_byloc");
        return 1;
    }



    public int SAVE()
    throws RemoteException, MXException
    {
        MboSetRemote locoperSet = getMbo().getMboSet("LOCOPER");
        // Read before saving, because the save clears the modified flag that this depends on.
        boolean metergroupmodified = (!locoperSet.isEmpty()) && locoperSet.getMbo(0).isModified("groupname");

        // Save the rest of the application before checking the meter warnings.
        int result = super.SAVE();


        app.getDataBean("meters_location_meter");
        // If a duplicate sequence number warning was returned on saving the
        // location, supply the customized resolution message as well.
        if (metergroupmodified && sessionContext.hasWarnings())
        {
            ArrayList warningsList = sessionContext.getWarnings();
            ListIterator li = warningsList.listIterator();
            // Only the first duplicate sequence warning adds the extra message, and the method
            // then returns straight away.
            while (li.hasNext())
            {
                Object o = li.next();
                if (o instanceof MXException)
                {
                    MXException mxe = (MXException)o;
                    String key = mxe.getErrorKey();
                    if (key.indexOf("dupseqnum") > -1)
                    {
                        // Adding to the list ends the iteration, which is why the method returns
                        // right after.
                        warningsList.add(new MXApplicationException("meter", "dupseqnumResolution"));
                        // Show error.
                        sessionContext.showLongOpStatus();
                        return result;
                    }
                }
            }
        }
        return result;
    }

    public synchronized void save()
    throws MXException
    {

        try
        {
            LocationRemote pluscLoc = (LocationRemote)getMbo();
            if (pluscLoc != null)
            {
                // Copies the non-persistent due date into the stored field before the superclass
                // saves it.
                pluscLoc.setValue("PLUSCDUEDATE", pluscLoc.getDate("PLUSCDUEDATE_NP"), 11L);
            }
        }
        catch(RemoteException e)
        {
            throw new MXSystemException("system", "remoteexception", e);
        }
        super.save();
    }


}
