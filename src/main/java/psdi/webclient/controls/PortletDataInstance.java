/*
 * Runs a start center portlet as a datasource control. It installs the portlet bean class and
 * keeps the portlet's display state (maximised, filter open, changed flags) in a PortletStateImpl
 * created by initialize. It answers portlet events such as sort, scroll, refresh, toggle, delete
 * and opening reports or records. Sort and paging settings are held both as control properties and
 * in the session's start center cache under keys built from portletCacheId, and the cache wins
 * when an entry is present. Other methods produce KPI images, classes and formatted numbers for
 * rendering.
 */
package psdi.webclient.controls;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.beans.common.ChartUtil;
import psdi.webclient.beans.startcntr.StartCenterAppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

public class PortletDataInstance extends DatasrcInstance
{
    private final String DATABEANCLASS = "psdi.webclient.beans.startcntr.PortletBean";
    private static final int REPORTLINKED = 1;
    private static final int KPILINKED = 2;
    private static final int REPORTKPILINKED = 3;
    /**
     * Flag values: 0 none, 1 report linked, 2 KPI linked, 3 both; set by setHasLinkedReportsOrKPIs
     * and read by isLinkedToReport and isLinkedToKPI.
     */
    private int reportkpilinkflag = 0;
    /**
     * Prefix for this portlet's start center cache keys; the suffixes "_start", "_sorttype" and
     * "_sortattribute" hold paging and sort state.
     */
    private String portletCacheId;
    
    
    private PortletStateImpl stateManager;

    public PortletDataInstance(){
    }

    public String getPortletCacheId() {
        return portletCacheId;
    }

	@Override
    public void instantiatedatasrc(){
        // The bean class is set before the superclass instantiates the datasource; afterwards the
        // bean's MBO set, if any, is reset. Any exception is printed and swallowed, so
        // instantiation carries on.
        setProperty("beanclass", DATABEANCLASS);
        super.instantiatedatasrc();

        try
        {            
            if(getDataBean() != null){
                psdi.webclient.system.beans.DataBean portletAppBean = getDataBean();
                MboSetRemote ms = portletAppBean.getMboSet();

                if(ms != null){
                    ms.reset();
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        } 
    }

	@Override
    public void initialize(){
        super.initialize();

        // Every state accessor below reads this object, so they need initialize to have run and
        // throw a NullPointerException after cleanup.
        stateManager = new PortletStateImpl(4L);
        // Example: layoutid "12" and portletid "kpi" give "PORTLETCHACHE_12_kpi".
        portletCacheId = "PORTLETCHACHE_" + getProperty("layoutid") + "_" + getProperty("portletid");
        // Boolean.valueOf yields true only for "true" in any case, so a missing or other value
        // starts the portlet minimised.
        stateManager.setMaximised(Boolean.valueOf(getProperty("minormax")));
        stateManager.setFilterOpen(true);

    }
 
    public String getAppId(){
        return getWebClientSession().getCurrentApp().getId();
    }

    public void createRenderData(){        
    }

    public boolean hasData() {
        return getStateManager().hasData();
    }

    public void setHasData( boolean newFlag) {
        getStateManager().setHasData( newFlag );
    }

    public String isPortletVisible( String sMinOrMax ) { 
       // Only the exact string "1" makes the portlet visible; a null argument throws.
       if(sMinOrMax.equals("1"))
        {
            return "inline";
        }

        return "none"; 
    }

    public String getKPIClass(String status){        
        // Only "warning" maps to "kda"; "caution" and any other status fall through to "kdn".
        if(status.equals("warning")){        
            return "kda";
        }
        else if(status.equals("caution")){
            return "kdn";
        }
        
        return "kdn";
    }

    /**
     * Method used to return the correct image names. The image returned depends on the status and trend values
     * 
     * @param status - The status value
     * @param trend - The trend value
     * @return - A String array of images. The first element is the background color and the second is the trend image
     */
    public String[] getKPIImage(String status, String trend, WebClientSession sessionContext) {
        String[] kpiimage = new String[2];

        // Either value empty gives a blank image with no color.
        if(status.equals("") || trend.equals("")){
            kpiimage[0] = "";
            kpiimage[1] = "kpi_blank.gif";
            return kpiimage;
        }
        Properties colors = ChartUtil.getChartUtil().getKPIChartColors(sessionContext);
        kpiimage[0] = ChartUtil.getChartUtil().getDefaultColor();
        // With a non-empty color table the status is looked up in it, with "caution" read under
        // the key "alert"; a status absent from the table yields null rather than the default
        // color. Example: status "caution" and trend "2" give the "alert" color and
        // "st_trend2.gif".
        if (colors != null && !colors.isEmpty())
        {
           if(status.equalsIgnoreCase("caution")){
                status = "alert";
            }
           kpiimage[0] = colors.getProperty(status);   
        }
                
        kpiimage[1] = "st_trend" + trend + ".gif";
        
        return kpiimage;
    }

    public String getKPIImage(String status, String trend){
        if(status.equals("") || trend.equals("")){
            return "kpi_blank.gif";
        }

        // Example: status "warning" and trend "2" give "kpi_warning_2.gif".
        return "kpi_" + status + "_" + trend + ".gif";   
    }

    public String percentKPIMark(){      
        return "<font class=\"percent\"> (%)</font>";
    }

    public String formatNumber(Object objNumber){

        Locale userLocale = getWebClientSession().getLocale();
        // The argument must be a Double, otherwise the cast throws ClassCastException.
        Double dNumber = (Double) objNumber;

        DecimalFormat nf = new DecimalFormat();
        nf.setGroupingSize(0); // clear the grouping style
        nf.setMaximumFractionDigits(2);

        // Separators come from the user's locale while grouping stays off, so 1234.567 formats as
        // "1234.57" with a period in an English locale and "1234,57" in a German one.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(userLocale);
        nf.setDecimalFormatSymbols(dfs);
        char separator = dfs.getDecimalSeparator();

        String sNumber = nf.format(dNumber);
        if(sNumber.indexOf(separator) != -1){
            if(sNumber.endsWith(separator + "0")){
                sNumber = sNumber.substring(0,sNumber.indexOf(separator));
            }
            else if(sNumber.endsWith("0")){
                sNumber = sNumber.substring(0,sNumber.indexOf("0"));
            }
        }

        return sNumber;
        
    }

    public String[] getLabels(String group, String[] keys){
        String[] value = null;
        value = getWebClientSession().getMessages(group,keys);

        return value;
    }

    public StartCenterAppBean getAppBean(){
        AppInstance curApp = getWebClientSession().getCurrentApp();
        StartCenterAppBean appBean = (StartCenterAppBean)curApp.getAppBean();
        return appBean;
    }

    public int deleteportlet(){
        WebClientEvent currentEvent = getWebClientSession().getCurrentEvent();
        int msgRet = currentEvent.getMessageReturn();

        // A negative message return means no answer is recorded on the event yet, so a
        // confirmation box is shown for this event and 2 is returned.
        if ( msgRet < 0)
        {  // need to obtain user confirmation and re-send
            getWebClientSession().showMessageBox(currentEvent, new MXApplicationException("startcntr", "deleteportlet"));
            return 2;
        }	
        else
        {	
            // 8 is the Yes value the message box reports; any other answer, such as No (16),
            // deletes nothing and still returns 1.
            if (msgRet == 8)
            {  // Yes pressed, delete the portlet            
        
                getStartCenter().deletePortlet( getProperty("layoutid"), getProperty("columnnum"));
                getStartCenterPane().setPortletDeleted(getProperty("layoutid"));
                getStartCenterPane().removePortletInstance(this);
            }
            return 1;
        }
    }

    public void editportlet(){
        // Example: portletid "kpi" and layoutid "12" give "?event=loadapp&value=KPI&uniqueid=12".
        String queryString = "?event=loadapp&value=" + getProperty("portletid").toUpperCase() + "&uniqueid=" + getProperty("layoutid");
        getWebClientSession().gotoApplink(queryString);
    }

    private StartCenter getStartCenter(){
        // The start center is taken to be the third ancestor; the cast throws if the control tree
        // is shaped differently.
        return (StartCenter)getParentInstance().getParentInstance().getParentInstance();
    }

    public StartCenterPane getStartCenterPane(){
        return (StartCenterPane)getParentInstance();
    }

    public void toggleportlet(){

        // Flips the state and mirrors it into "minormax" as "true" or "false", the form initialize
        // reads back with Boolean.valueOf. The current event's value becomes the layout id, and
        // layoutid must parse as a long for the start center save.
        getStateManager().setMaximised(!getStateManager().isMaximised());
        setProperty("minormax", Boolean.toString(getStateManager().isMaximised()));
        
        WebClientEvent currentEvent = getWebClientSession().getCurrentEvent();
        currentEvent.setValue(getProperty("layoutid"));

        //Save the new settings off in the start center
        getStartCenter().setPortletState(Long.parseLong(getProperty("layoutid")), getStateManager().isMaximised());           

        setPortletStateChanged(true);
        setChangedFlag();

    }

    public void togglefilter(){
        getStateManager().setFilterOpen(!getStateManager().isFilterOpen());
        setFilterToggled(true);
        setChangedFlag();
    }

    public void filter(){
        setChangedFlag();
        setFiltered(true);
    }

    public void refreshdata(){
        // Resets paging and sorting on the control and drops the matching cache entries, so sort,
        // scroll and checkOrStoreCachedProperty fall back to the reset properties instead of
        // restoring old values.
        setProperty("start", "0");
        setProperty("sorttype", "");
        setProperty("sortattribute", "");        

        getWebClientSession().clearStartCenterCache(portletCacheId + "_start");
        getWebClientSession().clearStartCenterCache(portletCacheId + "_sorttype");
        getWebClientSession().clearStartCenterCache(portletCacheId + "_sortattribute");
        setChangedFlag();
    }

    public int sort(){

        String currentSort = getProperty("sorttype");

        String attribute = getWebClientSession().getCurrentEvent().getValueString();
        String sortatt = getProperty("sortattribute");


        // Cached values, when present, take precedence over the control's sort properties.
        if (getWebClientSession().hasStartCenterCache(portletCacheId + "_sortattribute")){
            sortatt = getWebClientSession().getStartCenterCache(portletCacheId + "_sortattribute").toString();
        }        

        if (getWebClientSession().hasStartCenterCache(portletCacheId + "_sorttype")){
            currentSort = getWebClientSession().getStartCenterCache(portletCacheId + "_sorttype").toString();
        }

        // Clicking a different column restarts the cycle. Example on one column: "" becomes "asc",
        // then "desc", then "" with the attribute cleared; after "asc" on column A, clicking
        // column B gives "asc" on B.
        if(!(attribute.equals(sortatt))){
            currentSort = "";
        }

        //Cycle the sort type
        if (currentSort.equals("")){
            currentSort = "asc";
        }
        else if (currentSort.equals("asc")){
            currentSort = "desc";
        }
        else if (currentSort.equals("desc")){
            currentSort = "";
            attribute = "";
        }        
        
        //Update the control and the chache
        setProperty("sorttype",currentSort);
        setProperty("sortattribute",attribute);

        getWebClientSession().setStartCenterCache(portletCacheId + "_sorttype",currentSort);
        getWebClientSession().setStartCenterCache(portletCacheId + "_sortattribute",attribute);
  
        setChangedFlag();
        return 1;
    }

    public void scroll(){

        String scrollType = getWebClientSession().getCurrentEvent().getValueString();

        // Both properties must be numeric; a cached start replaces the property value.
        int start = Integer.parseInt(getProperty("start"));
        int rowsToDisplay = Integer.parseInt(getProperty("rowstodisplay")); 
        
        if (getWebClientSession().hasStartCenterCache(portletCacheId + "_start")){
            start = Integer.parseInt(getWebClientSession().getStartCenterCache(portletCacheId + "_start").toString());
        }

        // Example: start 10 with 10 rows gives 20 for "next" and 0 for "previous"; any other value
        // leaves start unchanged but still rewrites the property and cache.
        if(scrollType.equals("next")){
            start = start + rowsToDisplay;
        }
        else if(scrollType.equals("previous")){
            start = start - rowsToDisplay;
        }

        setProperty("start",Integer.toString(start));
        
        getWebClientSession().setStartCenterCache(portletCacheId + "_start",start);

        setChangedFlag();
    }

    public String isMaximised(){
        return Boolean.toString(getStateManager().isMaximised());
    }

    public String isFilterOpen(){
        return Boolean.toString(getStateManager().isFilterOpen());
    }

    public boolean isFilterToggled() {
        return getStateManager().isFilterToggled();
    }

    public void setFilterToggled( boolean flag ) {
        getStateManager().setFilterToggled( flag );
    }

    public boolean isFiltered() {
        return getStateManager().isFiltered();
    }

    public void setFiltered( boolean newFlag ) {
        getStateManager().setFiltered( newFlag );
    }

    public boolean isPortletStateChanged() {
        return getStateManager().isPortletStateChanged();
    }

    public void setPortletStateChanged(boolean newPortletState) {
       getStateManager().setPortletStateChanged(newPortletState);
    }        

    public int openrecord(String gotoApp, String uniqueId){    
        
        //The users wants to link to another application from the portlet
        WebClientSession wcs = getWebClientSession();

        // Queues a changeapp event from the current application to gotoApp, with uniqueId parsed
        // as a long; a non-numeric id throws NumberFormatException before anything is queued.
        wcs.queueEvent(
        new WebClientEvent
        (
            "changeapp",
            getWebClientSession().getCurrentAppId(),
            gotoApp,
            null,
            null,
            Long.parseLong(uniqueId),
            wcs
        )
        );    

        return 1;
    }

    public void setHasLinkedReportsOrKPIs( Vector kpis )
    {
        // Each entry needs both "reportnum" and "linkto" keys, since toString is called on them.
        // The flag moves to 1 or 2 when one kind is seen, and to 3, ending the scan, once the
        // other kind also appears, even within the same entry. The flag is not cleared first, so
        // it builds on earlier calls.
        int len = kpis.size();
        for (int i = 0; i < len; i++){
            Hashtable kpi = (Hashtable)kpis.elementAt(i);
            String reportnum = kpi.get("reportnum").toString();
            String linkto = kpi.get("linkto").toString();
            if(reportnum != null && !reportnum.equals("")){
                if(reportkpilinkflag == 2){
                    reportkpilinkflag = 3;
                    return;
                }
                reportkpilinkflag = 1;
            }

            if(linkto != null && !linkto.equals("")){
                if(reportkpilinkflag == 1){
                    reportkpilinkflag = 3;
                    return;
                }
                reportkpilinkflag = 2;
            }
        }

    }
	public boolean isLinkedToReport()
    {
        if ((reportkpilinkflag == REPORTLINKED) || (reportkpilinkflag == REPORTKPILINKED))
        {
            return true;
        }
        return false;
	}

	public boolean isLinkedToKPI()
    {
        if ((reportkpilinkflag == KPILINKED) || (reportkpilinkflag == REPORTKPILINKED))
        {
            return true;
        }
        return false;
	}
	
    public int openreport() throws MXException, RemoteException{
			
	    String reportNumber = getWebClientSession().getCurrentEvent().getValueString();
	    // Example: event value "5" looks for dialog "reportd5"; if it is not found, a message box
	    // is shown with that name as its parameter.
	    String reportDialogName = "reportd" + reportNumber;

	    ControlInstance lookup = getWebClientSession().findDialog( reportDialogName );
	    if ( lookup == null )
        {  // the report dialog is not available, tell the user
		   String[] params1 = new String[1];
		   params1[0] = reportDialogName;
		   getWebClientSession().showMessageBox(getWebClientSession().getCurrentEvent(),"reports","repappnoxml",params1);
        }
	    else
        {
            // we have the dialog
			getWebClientSession().loadDialog( reportDialogName );		
		}
	    return 1;
	}

    public boolean isPortletUpdated(){
        return getStateManager().isPortletUpdated();
    }

    public void setPortletUpdated( boolean portletUpdated ) {
        getStateManager().setPortletUpdated( portletUpdated );
    }

    //Helper methods
    public String checkOrStoreCachedProperty(String cacheId, String prop){
        
        String val = "";
        // The key is cacheId plus "_" plus prop. On the first call the current property seeds the
        // cache; later calls copy the cached value back into the property and return it. With
        // getPortletCacheId and prop "start" this is the same key scroll uses.
        cacheId = cacheId + "_" + prop;
        if (getWebClientSession().hasStartCenterCache(cacheId)){
            val = getWebClientSession().getStartCenterCache(cacheId).toString();
            setProperty(prop,val);
        }        
        else{
            val = getProperty(prop);
            getWebClientSession().setStartCenterCache(cacheId,val);
        }
     
        return val;
    }

    public PortletStateImpl getStateManager(){
        return stateManager;
    }

    @Override
    public void cleanup()
    {
        // After this, state accessors throw until initialize runs again.
        super.cleanup();
        stateManager = null;
    }
}
