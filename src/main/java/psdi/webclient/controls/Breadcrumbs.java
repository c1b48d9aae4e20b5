package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import psdi.util.BidiUtils;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Breadcrumbs control
 * -------------------------------------------------------------------------------------------------------------------------
 * Breadcrumbs control creates a child control for each item in a 'chain' and allows the user to
 * navigate back up through the chain by selecting one of them.
 * <p>
 * The control is bound to a source through its properties:
 * <pre>
 *	&lt;mx:sectioncontrol id="breadcrumbs" datasrc="..."
 *                      breadcrumbsourceid="..." sourcemethod="..."
 *                      separator="&gt;" &gt;
 *		&lt;mx:breadcrumb/&gt;
 *	&lt;/mx:sectioncontrol&gt;
 * </pre>
 * <br>
 * breadcrumbsourceid names a control instance or data bean; sourcemethod is a no-argument
 * method on it that returns an ArrayList of Hashtables, one per breadcrumb.
 * <p>
 * Each breadcrumb has at least two pieces of information:
 * 
 * 	1.	A unique identifier (uniqueid), which must be parseable as a long.
 * 		
 *  2.  A label that describes this particular node. If it is missing, the uniqueid is shown.
 *  
 *  An optional 'selected' entry set to "true" marks an element to be displayed differently.
 *  
 *  When a breadcrumb is selected, a 'breadcrumbselected' event is queued for the source
 *  with the crumb's uniqueid as its value.
 */

public class Breadcrumbs extends DatasrcInstance {

    /**
     * -1 means no crumb is active; it is reset to -1 whenever the crumbs are rebuilt.
     */
    private long activeCrumb = -1;
    /**
     * Null forces the next fetch to rebuild and mark the control changed.
     */
    private String previouscrumbsig = null;
    
    
    /**
     * Initialize breadcrumbs bound to this particular control
     */
    public void initialize() {
        super.initialize();
        String source = getProperty("breadcrumbsourceid");
        ControlInstance inst = getWebClientSession().getControlInstance(source);
        // Lets a Tree source know that breadcrumbs are bound to it.
        if (inst!=null && inst instanceof Tree) {
            ((Tree)inst).boundToBreadcrumbs();
        }
    }
    
    
    /**
     * Render
     */
    public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        /** 
         * Don't fetch breadcrumb data in designmode 
         */
        if (!getWebClientSession().getCurrentApp().get("designmode").equals("true")) {
            getBreadcrumbData();
        }
        return super.render();
    }

    
//***************************************************************************************************************************************
//***   Gets Breadcrumb Data
//***************************************************************************************************************************************

    /**
     * Get the information required by this control from the source set in properties
     * and rebuild the breadcrumbs if they have changed; sets 'errormsg' on failure.
     */
    private void getBreadcrumbData() {
        ArrayList crumbs = null;
        String source = getProperty("breadcrumbsourceid");
        String method = getProperty("sourcemethod");
        boolean unbound = false;

        setProperty("errormsg", "");

//*************************************************************************************************************************************** 
//***   If no breadcrumb datasource was specified, display the 'invalid' message
//***************************************************************************************************************************************

        Object instance = null;
        // A missing source leaves through finally, which sets the "breadcrumbsinvalid" message.
        if (WebClientRuntime.isNull(source)) {
            unbound = true;
            return;
        }

        
        try {
//*************************************************************************************************************************************** 
//*** Get instance
//***************************************************************************************************************************************
            instance = getWebClientSession().getControlInstance(source);
            
            //** If not found, try datasource
            if (instance == null) {
                // The source id may name a control instance or, failing that, a data bean.
                instance = getWebClientSession().getDataBean(source);
            }
            
            //** If still not found, make note and return
                if (instance == null)
            {
                unbound = true;
                return;
            }

//*************************************************************************************************************************************** 
//***   Get results from source method
//***************************************************************************************************************************************
            Class sourceClass = instance.getClass();
            // sourcemethod must be public and take no arguments; a missing method is caught below
            // and reported as invalid.
            Method m = sourceClass.getMethod(method, (Class[]) null);
            Object returnValue = m.invoke(instance, (Object[]) null);  
            // Only an ArrayList result is used; any other type leaves crumbs null and shows
            // "nobreadcrumbs".
            if (returnValue instanceof ArrayList) {
                crumbs = (ArrayList)returnValue;
            }
            if (returnValue == null) {
                crumbs = null;
            }
            
            /** No crumbs for some reason, so return */
            if (crumbs == null || crumbs.isEmpty()) {
                setProperty("errormsg",  getWebClientSession().getMessage("jspmessages", "nobreadcrumbs"));
                return;
            }

           
          /** check crumb signatures to see if the crumbs have changed !!! */
            if (previouscrumbsig == null) {
                previouscrumbsig = getCrumbSignature(crumbs);
                setChangedFlag(true);
            } else {
                String newCrumbSig = getCrumbSignature(crumbs);
                if (previouscrumbsig.equals(newCrumbSig)) {
                    setChangedFlag(false);
                    /** we are done here - no change in breadcrumbs !!! */
                    return;
                } else {
                    setChangedFlag(true);
                    previouscrumbsig = newCrumbSig;
                }
            }
            
//*************************************************************************************************************************************** 
//***   It is possible that there is a programming error with the breadcrumbs, so check it here
//***********************************************************************************************************************************
            
            /** Grab the first element of the crumbs list so you can check it */
            Hashtable crumbInfo = (Hashtable)crumbs.get(0);
            
            /** crumbInfo should contain a uniqueid */
            if (!crumbInfo.containsKey("uniqueid")) {
                setProperty("errormsg",  getWebClientSession().getMessage("jspmessages", "badbreadcrumbs"));
            }

//*************************************************************************************************************************************** 
//***   Create the breadcrumbs
//***************************************************************************************************************************************
            createCrumbs(crumbs);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            unbound = true;
        } finally {
//*************************************************************************************************************************************** 
//***   Finally, set the error message and mark the control changed if there is an error
//***************************************************************************************************************************************
            if (unbound) {
                setProperty("errormsg",  getWebClientSession().getMessage("jspmessages", "breadcrumbsinvalid"));
            }
            // Any error message marks the control changed, so the message is redrawn even when the
            // crumbs are unchanged.
            if (!WebClientRuntime.isNull(getProperty("errormsg"))) {
                setChangedFlag(true);
            }
            
        }
    }


//***************************************************************************************************************************************
//***   Create Crumbs
//***************************************************************************************************************************************

    /**
     * Create the breadcrumbs
     * @param crumbs The ArrayList holding the breadcrumb data
     */
    private void createCrumbs(ArrayList crumbs) {
             
        /** Starting from scratch, clear them all out, keeping the signature just stored */
        String crumbSig = previouscrumbsig;
        clearCrumbs();
        previouscrumbsig = crumbSig;
        
        /** Set some breadcrumb-wide properties */
        String tooltip = getWebClientSession().getMessage("jspmessages", "selectbreadcrumb");
        
        /** Iterate through the array of breadcrumbs and set values */
        for(int i = 0; i < crumbs.size(); i++) {
            String label = "";
            long uniqueid = -1;
            /** Grab this particular crumb's data */
            Hashtable crumbInfo = (Hashtable)crumbs.get(i);

            // Add a new breadcrumb
            ControlInstance crumb = getPage().createRuntimeControlInstance(getId() + "_" + (i + 1), "breadcrumb", this);

            /** Figure out the uniqueid and the label */
            // It seems that the uniqueid should be there but I am putting in this check anyway
    if (crumbInfo.containsKey("uniqueid")) {
      /** Grab the uniqueid explicitly and translate it into a long */
      uniqueid = WebClientRuntime.formatStringUniqueId(crumbInfo.get("uniqueid").toString(),
                                                       getWebClientSession().getUserInfo().getLocale());
    }
            
            // Use the label if present, otherwise fall back to the uniqueid
            if (crumbInfo.containsKey("label")) {
                label = crumbInfo.get("label").toString();
            } else {
                // With no label the uniqueid is shown, -1 when it was missing or could not be
                // parsed.
                label = Long.toString(uniqueid); 
            } 
            
            /** 
             * Set the control properties appropriately (note that not all properties are set; presentation properties 
             * are set in the jsp file.
             *
             */
           
            crumb.setProperty("label",label);
            crumb.setProperty("align","left");
            
            crumb.setProperty("cssclass", "ab");
            crumb.setProperty("mxevent", "selectbreadcrumb");
            crumb.setProperty("tooltip", tooltip);
            
            /** If this is the active breadcrumb, or if the selected flag was set by the application */
            if (activeCrumb == uniqueid || (crumbInfo.containsKey("selected") && crumbInfo.get("selected").toString().equals("true"))) {
                crumb.setProperty("cssclass", "aba");
            }
            /** This applies to all breadcrumbs */
            crumb.setProperty("targetid", this.getId());
            crumb.setProperty("eventvalue", Long.toString(uniqueid));
            
            /** use the full separator if not the last crumb */
            if (i == crumbs.size() - 1) { 
                crumb.setProperty("separator","");
            } else {
                String separator = getProperty("separator");
                if(BidiUtils.isBidiEnabled())
                {
                    String bidiSeparator = BidiUtils.getDelimeterPrefix(getWebClientSession().getUserInfo().getLangCode());
                    // With bidi enabled the separator is wrapped on both sides with the direction
                    // prefix for the user's language.
                    separator = bidiSeparator + separator + bidiSeparator;
                }
                crumb.setProperty("separator", separator);
            }
        }
    }
    
    
    
    
    public long getactiveCrumb() {
        return activeCrumb;
    }
    

    public void setactiveCrumb(long activeCrumb) {
        this.activeCrumb = activeCrumb;
    }
    


//***************************************************************************************************************************************
//***   'selectbreadcrumb' Event
//***************************************************************************************************************************************

    /**
     * Breadcrumb selected by user.
     */
    public int selectbreadcrumb() {
        
    
        /** Grab the parameter that was selected */
        String crumb = getWebClientSession().getCurrentEvent().getValueString();
        if (WebClientRuntime.isNull(crumb)) {
            return 1;
        }

        /** Get the unique id of the crumb */
        long selectedCrumb = WebClientRuntime.formatStringUniqueId(crumb, getWebClientSession().getUserInfo().getLocale());
        
        /** We couldn't parse the crumb value as a uniqueid */
        if (selectedCrumb == -1) {
            getWebClientSession().showMessageBox(getWebClientSession().getCurrentEvent(), "jspmessages", "invalidbreadcrumb", null);
            return 1;
        }
        
        // The original string value is sent, not the parsed long, addressed to the breadcrumb
        // source.
        getWebClientSession().queueEvent(new WebClientEvent("breadcrumbselected", getProperty("breadcrumbsourceid"), crumb, getWebClientSession()));        
return 1;        
    }
    
    
    
    /**
     * Delete any existing breadcrumbs in order to start over from a known state 
     */
    private void clearCrumbs() {
        ArrayList<ControlInstance> toDelete = new ArrayList<ControlInstance>(10);

        /** 
         * Collect the children into a temporary list first, then remove and clean up each one,
         * so the child list is not modified while iterating over it.
         */
        for(Iterator index = getChildren().listIterator();index.hasNext();){
            ControlInstance child = (ControlInstance)index.next();
            toDelete.add(child);
        }
        
        for (int i = 0; i < toDelete.size(); i++) {
            /** Remove it from the parents list of children ... **/
            WebClientRuntime.getWebClientRuntime().removeControl(toDelete.get(i));
            
            /** ... then do the rest ... **/
            toDelete.get(i).cleanup();
        }
        
        /** ... then clear things up */
        previouscrumbsig = null;
        activeCrumb = -1;
    }
    
    /**
     * Returns a string of combined uniqueids: signature of the breadcrumbs
     * Used to test whether the breadcrumbs have changed
     * @param crumbsToTest
     * @return the uniqueids joined with '$'
     */
    private String getCrumbSignature(ArrayList<Hashtable> crumbsToTest) {
        String sig = "";
        int len = crumbsToTest.size();
        for (int i = 0; i < len; i++) {
            Hashtable<String, String> crumbData = crumbsToTest.get(i);
            if (sig.equals("")) {
                // Example: ids 12, 40, 7 give "12$40$7". A missing uniqueid appears as "null".
                sig = crumbData.get("uniqueid");
            } else {
                sig = sig + "$" + crumbData.get("uniqueid");
            }
        }
        
        return sig;
        
    }
}
