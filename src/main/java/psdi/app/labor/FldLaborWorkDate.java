package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

public class FldLaborWorkDate extends MboValueAdapter
{

    public FldLaborWorkDate(MboValue mbv)
            throws MXException
    {
        super(mbv);
    }

    /**
     * This method is called when a new Mbo is created.
     *
     */
    @Override
	public void initValue() throws MXException, RemoteException
    {
        Labor laborMbo = (Labor)getMboValue().getMbo();

        // The grid is built only once per record, unless the owner is missing or is not a
        // LABORCRAFTRATE.
        if (laborMbo.AMGridCreated == false  ||
            laborMbo.getOwner() == null      ||
           !laborMbo.getOwner().isBasedOn("LABORCRAFTRATE") )
        {
            laborMbo.AMGridCreated = true;
            createAMGrid(laborMbo);
        }
    }

    /**
     * Sets the labor record's work hours for the timesheet work date, storing today's client date
     * on the craft rate set when none has been set yet.
     */
    public void createAMGrid(Labor laborMbo) throws MXException, RemoteException
    {
        // Nothing to do when the Labor record is owned by an
        // Assignlabor or Assignment Mbo.
        //

        if (  laborMbo.getOwner() != null
           && ( laborMbo.getOwner().isBasedOn("ASSIGNLABOR")
           || laborMbo.getOwner().isBasedOn("ASSIGNMENT") ) )
        {
            return;
        }

        super.initValue();

        if (laborMbo.isNull("PERSONCAL.calnum") || laborMbo.isNull("PERSONCAL.shiftnum"))
        {
            return;
        }

        LaborSetRemote laborSet=(LaborSetRemote)laborMbo.getThisMboSet();
        LaborCraftRate owner = (LaborCraftRate)laborSet.getOwner();
        if (owner==null) return;

        LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)owner.getThisMboSet();

        // See if there is an existing work date to display on this timesheet
        Date clientWorkDate = laborCraftRateSet.getClientWorkDate();

        // clientWorkDate will be non-null if one was set earlier on this timesheet
        Date serverDateTime;
        if (clientWorkDate == null)
        {
            // No work date yet, so use the current date
            serverDateTime = MXServer.getMXServer().getDate();
            GregorianCalendar scratchCal = new GregorianCalendar();
            // The server time is converted to the client's time zone before truncating, so today
            // is the user's calendar day.
            Date clientWorkDateTime = laborMbo.getClientDTFromServerDT(serverDateTime, scratchCal);
            clientWorkDate = MXFormat.getDateOnly(clientWorkDateTime);

            // Storing the date on the set lets later labor records on the same timesheet reuse it
            // instead of recomputing today's date.
            laborCraftRateSet.setClientWorkDate(clientWorkDate);
        }

        laborMbo.setWorkHrs(clientWorkDate);
    }





}
