package psdi.webclient.system.controller;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import psdi.app.appsetup.CtrlCondPropCache;
import psdi.app.signature.SigOption;
import psdi.app.signature.SignatureCache;
import psdi.app.signature.SignatureServiceRemote;
import psdi.common.erm.ERMAttribute;
import psdi.common.erm.ERMAttributeError;
import psdi.common.erm.ERMEntity;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfoStatic;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.ApplicationError;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXRequiredFieldException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.controls.Dialog;
import psdi.webclient.controls.Tab;
import psdi.webclient.controls.TabGroup;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.beans.ResultsBean;
import psdi.webclient.system.erm.EntityRelationshipModel;
import psdi.webclient.system.erm.UIERMAttribute;
import psdi.webclient.system.erm.UIERMBoundControl;
import psdi.webclient.system.erm.UIERMEntity;
import psdi.webclient.system.runtime.AppDescriptor;
import psdi.webclient.system.runtime.ControlDescriptor;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

/**
 * An instance of an application.
 */
public class AppInstance extends PageInstance {
    // the descriptor for this instance --
    private AppDescriptor appDescriptor;

    // the stack of pages that have been loaded for this instance --
    private Stack<PageInstance> pageStack = new Stack<PageInstance>();
    private Vector<PageInstance> poppedDialogs =  new Vector<PageInstance>( );

    // the top level bean for this instance --
    private DataBean appBean;

    // the querys/menu/toolbar options available to this instance --
    private Map< String,String>                  appInfo;
    ProfileRemote                                profile;
    private Map< String,Map< String,String>>     queryMap;
    private Map<Integer,Map< String,String>>     menuMap;
    private Map< String,Map< String,String>>     searchMap;
    private Map<Integer,Map< String,String>>     toolbarMap;

    // the skin for this instance --
    private String skin;
    private HashMap<String, PageInstance>        designerDialogList;

    // the apphelp for this instance --
    private String apphelp;
    // js functions for this application
    private StringBuffer   jsBuffer = new StringBuffer();
    // navigation stack
    private NavigationHistoryStack navigationMgr = new NavigationHistoryStack();
    private String appmodule;

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getSkin() {
		return skin;
	}

    // these are beans saved for later use --
    private List<DataBean>  savedBeans;
    
    private boolean         appLinkMode;
    private Map<String, SigOption> appSigOptions;

    private String startupWhereClause;
    private String appStartupQueryName;

    // indicate whether or not the top page has been rendered yet --
    private boolean         rendered = true;
    private boolean 		refreshcanvas;
    private boolean 		reload;
    
    // the hotkeys for this app --
    private Hotkeys         hotkeys;

	private boolean tabManaged = true;
	
	// short simple render ids for DOM Elements --
	private Map<String, String>           renderIds;
	private int                           renderIdCount = 0;
	// the mboset to ensure query cancellation.
	private MboSetRemote queryCancelMboset;
	private DataBean queryCancelResultsBean;
	// flag to indicate if the async layer should be used.
	private boolean asyncEnabled;
	
	private boolean referenceApp;

	private String redirectURL;
	


	private List<ERMAttributeError> fieldErrorList;
	
	

    // a flag to indicate whether or not deep required checking should be enabled on this server.
    private boolean deepRequiredEnabled = true;

	
	// how errors/warnings should be shown on this server.
    private int warningType = 0;
    
    
    private boolean retryErrorValues;
    private boolean requiredExceptionHandled;
    
    private Map<String,Boolean> conditionlSigOptions;

    private List<SetValueError> masterErrorList;	
	/**
     * Creates a new instance of AppInstance
     */
    public AppInstance( ) {
        // nothing to do --
    }

    /**
     * Configure the instance
     */
    public AppInstance initialize( WebClientSession wcs, AppDescriptor ad ) {
        super.webClientSession = wcs;
        hotkeys = new Hotkeys();
        this.appDescriptor = ad;
        setElement( ad.getPresentationElement() );
        setType( getElement().getTagName() );

        Element el = getElement();
        String appSkin = el.getAttribute( "skin" );

        // if there is a skin designation, then set that skin for this app
        if( !WebClientRuntime.isNull( appSkin ) ) {
            setSkin( appSkin );
        }
        // Async is used only when the session allows it, the presentation is not marked
        // synchronous, and the app is not mobile.
        this.asyncEnabled = (wcs.isAsyncEnabled() && 
        		!getProperty("synchronous").equals("true") && 
        		!isMobile());
        
        // do the query for the profile
        try {
            MXSession mxSession = wcs.getMXSession();

            if( mxSession == null ) {
                throw new MXSystemException( "system", "invalidsession" );
            }
            // Deep required checking is on only when the server property is exactly "1".
            deepRequiredEnabled = "1".equals( MXServer.getMXServer().getProperty( "mxe.webclient.deepRequiredCheck" ) );
            // A missing or non-numeric warning property leaves the default warning type.
            try {
                warningType= new Integer(MXServer.getMXServer().getProperty( "mxe.webclient.warningHandling" )).intValue();
            } catch( NumberFormatException nfe ) {
                // keep the default warning type
            }
            profile = mxSession.getProfile();
            final UserInfo uInfo = mxSession.getUserInfo();            	
            appInfo = profile.getAppInfo( this.getId(), uInfo );
            queryMap = profile.getQueryMap( this.getId(), uInfo );
            menuMap = profile.getAppMenu( this.getId(), uInfo );
            searchMap = profile.getAppSearch( this.getId(), uInfo );
            toolbarMap = profile.getAppTools( this.getId(), uInfo );
        } catch( Throwable t ) {
            // logged; the profile data stays unset
            t.printStackTrace();
        }

        // get and set apphelp attribute --
        Element presElement = ad.getPresentationElement();
        String appHelp = presElement.getAttribute("apphelp");
        if ( !WebClientRuntime.isNull(appHelp) )
            setApphelp( appHelp );

        // if this is design mode, then get and initialize the main page (without
        // tab management)
        if( wcs.getDesignmode() ) {
            tabManaged = false;
            createPageInstance(wcs,  ad.getMainPage() );

        } 
        else //this is non-design mode (AKA: runtime)
        {
          // see if we are to use tab management
          String flagTabProcessing = presElement.getAttribute( "tabmanagement" );

          // Only an explicit "false" turns off tab management. A missing or any other value loads
          // the main page on demand.
          if(( flagTabProcessing != null ) && ( flagTabProcessing.equalsIgnoreCase( "false" ))) {
              // get the list app main page and force initialization 
              tabManaged = false;
              
              createPageInstance(wcs, ad.getMainPage() );
            
          } else {
              // get the list tab and initialize it on demand
              tabManaged = true;
              createPageInstance(wcs,  ad.getMainPageOnDemand() );
          }
         }//-------------------------------------------------------------------

        // if this is design mode, then get and initialize the dialogs
        // (create the list of controls on these pages)
        if( wcs.getDesignmode() ) {
            // get the cached set of pages that come from app
            designerDialogList = new HashMap<String, PageInstance>();

            HashMap<String,Node> pageIndexs = getAppDescriptor().getPageIndex();

            for( Iterator<String> i = pageIndexs.keySet().iterator(); i.hasNext(); ) {
                String dialogId = i.next();

                Element dialogElement = ad.getDialog( dialogId, wcs );

                if( dialogElement != null ) 
                {
                  // The lock is on the dialog's owner document, so threads sharing that DOM do not
                  // edit it here at the same time.
                  synchronized(dialogElement.getOwnerDocument())
                  {
                    boolean hasAccess = true;
                    String licensevalue = dialogElement.getAttribute("licensekey");

                    // A dialog with no license key is always allowed; one with a key is shown only
                    // if that license is held.
                    if(!WebClientRuntime.isNull(licensevalue))
                    {
                      hasAccess = WebClientRuntime.getWebClientRuntime().hasLicenseAccess(licensevalue);
                    }
                    
                    // In design mode, the SEARCHMORE dialog gets its qbe clear button replaced.
                    if(hasAccess)
                    {
                      if(dialogId.equalsIgnoreCase("SEARCHMORE"))
                      {
                        dialogElement = wcs.replaceQbeclearButton(dialogElement);
                      }

                      // Now create a page instance suitable for design time only use.
                      ControlDescriptor pd = WebClientRuntime.getWebClientRuntime().getControlDescriptor( dialogElement.getTagName() );
                      
                      if(pd != null)
                      {
                        PageInstance page = (PageInstance) pd.getInstance(wcs, dialogElement);        

                        if ( page != null && page instanceof Dialog ) 
                        {
                          page.initialize( wcs, this, dialogElement );

                          boolean condition = false;
                          // A design dialog with no data binding of its own takes the app's
                          // datasrc.
                          condition = WebClientRuntime.isNull( page.getProperty( "mboname" ) ) && 
                                      WebClientRuntime.isNull( page.getProperty( "beanclass" ) ) && 
                                      WebClientRuntime.isNull( page.getProperty( "relationship" ) ) && 
                                      WebClientRuntime.isNull( page.getProperty( "datasrc" ) );
                                      
                          if ( condition )
                              page.setProperty( "datasrc", getProperty( "datasrc" ) );

                          // now place the page in the list of pages for this app instance --
                          designerDialogList.put( dialogId.toUpperCase(), page );
                        }
                      }
                    }
                  }//synchronized(dialogElement.getOwnerDocument())
                }
            }//for( Iterator<String> i = pageIndexs.keySet().iterator(); i.hasNext(); )
        }

		/**
		* Determine if the app belongs to Reference Application
		*/
		setIfReferenceApp();
		
        return this;
    }

    public PageInstance createPageInstance( WebClientSession wcs, Element el) {
        return  createPageInstance( wcs, el, true);
    }
    
    /**
     * This function creates and initializes the page instance for the given element.
     * 
     * @param wcs the webClientSession
     * @param el  the page element
     * @param loadDialogEntity whether the dialog entity should be loaded for a dialog page
     * @return the newly created page instance
     */
    public PageInstance createPageInstance( WebClientSession wcs, Element el, boolean loadDialogEntity ) {
        ControlDescriptor pd = WebClientRuntime.getWebClientRuntime().getControlDescriptor( el.getTagName() );

        // create an instance of this page --
        PageInstance page = null;

        // An "action" element is not pushed on the stack. It becomes a child of the current page
        // instead.
        if( !pd.getName().equals( "action" ) ) {
            page = (PageInstance) pd.getInstance( wcs, el );
            pushPage( page );
        } else {
            page = (PageInstance) getCurrentPage().createControlInstance( el, getCurrentPage() );
        }
        page.initialize( wcs, this, el );
        // A dialog entity is loaded only for dialogs, and only when deep required checking is on
        // and the caller asks for it.
        if("dialog".equals(page.getType()))
        {
        	if(deepRequiredEnabled && loadDialogEntity)
        	{
            AppDescriptor appDesc = getAppDescriptor();
            appDesc.loadDialogEntity(el, getId(), wcs);
        	}
        }

        return page;
    }

    /**
     * This puts a new page instance on the stack of page instances for this application
     */
    public void pushPage( PageInstance page ) {
        if( pageStack == null ) {
            pageStack = new Stack<PageInstance>();
        }

        pageStack.push( page );

        // place beans in the set and close any duplicates -- the beans that were
        // saved at pop are placed in the next page instance on push

        if( savedBeans != null ) {
            // Beans saved when a dialog was popped pass to the page just pushed. If that page
            // already has a bean under the same id, the saved one is closed so the id keeps a
            // single live bean.
            for( int i = 0; i < savedBeans.size(); i++ ) {
                final DataBean bean = savedBeans.get(i);

                if( !page.containsKey( bean.getId() ) ) {
                    page.put( bean.getId(), bean );
                } else {
                    // release the resources for this bean --
                    bean.close();
                }
            }

            // Saved beans are used only once; afterwards the next push starts with nothing.
            savedBeans = null;
        }
    }

	public String getOrigId(String renderId) {

		final boolean designmode = getWebClientSession().getDesignmode();		
		final boolean useAbbrRenderId =  Boolean.valueOf(WebClientRuntime.getWebClientProperty ("webclient.useabbrrenderid"));
		
		// Short ids map back to the full id only when abbreviated render ids are on and the
		// session is not in design mode; otherwise the id is returned unchanged.
		if (renderId == null || !useAbbrRenderId || designmode) return renderId;
		
		if(renderIds != null)
        {
			final String origId = renderIds.get( renderId );
			
            if(origId != null)
            {
                return origId;
            }
        }

		// An id that has no entry, such as one that was never abbreviated, comes back as given.
		return renderId;
    }

	/**
	 * This puts a new short id for a rendered DOM element.
	 * @param renderId short id
	 * @param origId original id
	 */
    public void addRenderId( String renderId, String origId ) {

        if ( renderIds == null ) 
        {
            renderIds = new Hashtable<String, String>();
        }

        renderIds.put( renderId, origId );
    }

	/**
	 * This increments the render id counter.
	 * @return the incremented short id.
	 */
    public String incrementRenderId() {

        // Ids start at "mx1" and grow by one on each call over the life of the instance: the third
        // call returns "mx3". The counter is never reset.
        renderIdCount++;
        return "mx" + Integer.toString( renderIdCount );
    }

	/**
	 * Saved beans are closed first, then every page is popped. A popped dialog leaves its beans in
	 * savedBeans, so they are closed on each turn of the loop.
	 */
	public void close() {
        // first close any saved pages --
        clearStoredPageBeans( );

        // now pop each page and close them --
        while( popPage( ) != null ) {
            throwAwayBeans( savedBeans );
        }

        savedBeans = null;

        // close the beans from this instance --
        throwAwayBeans( getBeans( ) );

        // cleanup --
        cleanup( );
    }

    /**
     * This pops the page instance off of the stack of page instances for this application.
     * 
     * Note: The beans of a popped dialog are not closed, but saved for later use --
     * 
     * @param page:
     *            The page to be popped. If page is null, the last page pushed is popped.
     * @param removeImmediately:
     *            if true, a popped dialog is cleaned up right away.
     */
    public PageInstance popPage( PageInstance page, boolean removeImmediately )
    {
        if(pageStack != null && !pageStack.empty()) 
        {
            PageInstance pageAfter = null;

            if( page == null ) 
            {
                page = pageStack.peek();
            } 
            else //page is not null
            {
                pageAfter = pageStack.peek();

                // Passing the stack top as the page pops it, so no page remains above it to
                // receive the dialog's bean; the null leaves that handoff out.
                if( pageAfter == page ) {
                    pageAfter = null;
                }
            }

            // Stack.remove returns false when the page is not on the stack, so a page that was
            // never pushed, or already popped, makes this return null and changes nothing.
            if( page != null && pageStack.remove( page ) ) {
                if( page instanceof Dialog ) {

                    if( getWebClientSession().getDesignmode() == false ) {
                        // A dialog's data bean is handed to the page now on top only when it sat
                        // below another page and no long operation has started. The bean gets a
                        // dialog reference so it outlives the dialog.
                        if(pageAfter != null && !webClientSession.hasLongOpStarted()) {
                            // hand the dialog's bean to the top page and add a dialog reference to it
                            final DataBean pageBean = page.getDataBean();

                            if( pageBean != null ) {
                                final String beanId = pageBean.getId();

                                if( !pageAfter.containsKey( beanId ) ) {
                                    pageAfter.put( beanId, pageBean );
                                    pageBean.addDialogReference();
                                }
                            }
                        }

                        // This stores the beans of the dialog for later use.
                        storePageBeans( page );
                    }

                    if ( removeImmediately )
                    {
                        // Don't keep in the controller.  Just clean it up now.
                        page.cleanup();
                    }
                    else
                    {
                        // add a property that says this page has been popped.
                        page.put("popme","true");

                        // Hang on to the popped content until it is cleaned up later.
                        poppedDialogs.add(page);
                    }
                } 
                else  //page is not of type Dialog
                { 
                    // A page that is not a dialog has its beans closed now, since nothing keeps
                    // them.
                    throwAwayBeans( page.getBeans() );
                    page.cleanup();

                }
                return page;
            }
        }

        return null;
    }

	/**
	 * This pops the last pushed page instance off of the stack of page instances for this application.
	 * 
	 */
    public PageInstance popPage() {
        return popPage( null, false );
    }

    /**
     * This pops a page instance from the stack.
     * 
     * @param page the page to close
     * 
     */
    public PageInstance popPage( PageInstance page ) {
        return popPage( page, false );
    }

    /**
     *  All references to popped controls in the poppedDialogs Vector are thrown away so that
     *  these objects can be garbage collected.
     */
    public void cleanupPoppedDialog()
    {
        poppedDialogs.clear();
    }

    /**
     * This closes all of the beans -- 
     */
    private void throwAwayBeans( List<DataBean> beans ) {
        if( beans != null ) {
            for( Iterator<DataBean> i = beans.iterator(); i.hasNext(); ) {
                final DataBean bean = i.next( );

                bean.close( );
            }
        }
    }

    /**
     * This stores the beans of a page that is about to be popped --
     */
    public void storePageBeans( PageInstance page ) {
        clearStoredPageBeans( );

        savedBeans = page.getBeans( );
    }

    /**
     * This clears the saved set of beans --
     */
    public void clearStoredPageBeans( ) {
        throwAwayBeans( savedBeans );

        savedBeans = null;
    }

    /**
     * This gets the module associated with this application.
     */
    public String getAppModule( ) {
        
        if( WebClientRuntime.isNull( appmodule )) {
            Map<Integer,Hashtable<String, String>> moduleMap = webClientSession.getModuleMap();
            //
            // get the module from the module cache related to this app --
            //
            
            for( Iterator<Hashtable<String,String>> it = moduleMap.values().iterator(); it.hasNext(); ) {
                final Map<String, String> menuitem  = (Map<String, String>) it.next( );
                final String              key       = menuitem.get( "KEY"       );
                final String              module    = menuitem.get( "MODULEAPP" );

                // When several module entries match this app, the last one with a non-empty module
                // wins. The result is cached in appmodule, so an app with no module searches the
                // map again on every call.
                if( key.equalsIgnoreCase( getId())) {
                    if( !WebClientRuntime.isNull( module )) {
                        appmodule = module;
                    }
                }
            }
        }
        return appmodule;
    }

    /**
     * This gets the descriptor for this instance --
     */
    public AppDescriptor getAppDescriptor( ) {
        return appDescriptor;
    }

    @Override
	public List getChildren( ) {
        // The children are the live page stack, not a copy, and are null after cleanup.
        return pageStack;
    }

    /**
     * Gets the main page or the first page of the app.
     */
    public PageInstance getApplicationPage( ) {
        if( pageStack.isEmpty() ) {
            // nothing has been pushed yet, so just return 'this'
            return this;
        }

        // the app page is always the bottom page --
        return pageStack.elementAt( 0 );
    }

    /**
     * This gets the current top page for this application --
     */
    public PageInstance getCurrentPage( ) {
        if( pageStack.isEmpty() ) {
            // nothing has been pushed yet, so just return 'this'
            return this;
        }

        // return the current top page
        return pageStack.peek( );
    }

    /**
     * This gets the current page stack
     */
    public Stack<PageInstance> getPageStack( ) {
        return pageStack;
    }
    
    public Vector<PageInstance> getPoppedDialogs( )
    {
        return poppedDialogs;
    }


    /**
     * gets the top level beanson for this application.
     */
    public DataBean getAppBean( ) {
        if( appBean == null ) {
            try {
                // Any failure leaves appBean null, so the lookup runs again on the next call.
                appBean = getDataBean( this.getProperty( "datasrc" ) );
            } catch( Throwable t ) {
                // ignored; appBean stays null
            }
        }
        return appBean;
    }

    
    /**
     * This is just returning "this".   AppInstance is an instance of PageInstance.
     * 
     * @return ControlInstance
     */
    public ControlInstance getAppHandlerInstance() {
        return this;
    }

    /**
     * 
     * @return ControlHandler the handler for this control instance
     */
    public ControlHandler getAppHandler() {
        return getAdaptorInstance( );
    }

    /**
     * This is the beanson for this applications
     * @param beanId id of the beanson to locate.
     * @returns the databean related to this id
     */
    public DataBean getDataBean( String beanId ) {
        // quick check --
        if( WebClientRuntime.isNull( beanId ) ) {
            return null;
        }

        // check top beanson for this app --
        DataBean dataBean = getDataBean( );

        if( dataBean != null && dataBean.getId( ).equalsIgnoreCase( beanId ) ) {
            return dataBean;
        }

       

        // look through pages and their dialogs --
        for (PageInstance page : pageStack) {            // check page beanson --
            dataBean = page.getDataBean();

            if (dataBean != null && dataBean.getId().equalsIgnoreCase(beanId)) {
                return dataBean;
            }

            // check page children beans --
            DataBean childBean = (DataBean) page.get(beanId);
            if (childBean != null) return childBean;
        }

        // no results --
        return null;
    }

    /**
     * This is the beanson for the applications resultsset
     */
    public ResultsBean getResultsBean( ) {
        // this app should have an beanson --
        DataBean appBean = getAppBean( );

        // if no app beanson, return null --
        if( appBean == null ) {
            // this should never happen, but protect...
            return null;
        }

        // return the resultsset for this beanson
        if( appBean instanceof AppBean ) {
            // this is a results class instance --
            return ((AppBean) appBean).getResultsBean();
        }

        // "should never get here
        return null;
    }

    /**
     * This sets the beanson to the link app beanson.
     * @param bean link beanson to set
     */
    public void setAppLinkBean( DataBean bean ) {
        if( bean == null ) {
            // The mixed-case key stores the link bean among this instance's own entries; set and
            // get must use the same spelling.
            remove( "aPpLiNkBeAn" );
        } else {
            put( "aPpLiNkBeAn", bean );
        }
    }

	/**
	 * This gets the applinkbean from the appInstance.
	 * 
	 * @returns the link beanson
	 */
    public DataBean getAppLinkBean( ) {
        return (DataBean) get( "aPpLiNkBeAn" );
    }
    
    

    /**
     * This determines if this application is on its list tab -- by examining the current tab. 
     * 
     * @return true, if on the list tab
     */
    public boolean onListTab( ) {
        final PageInstance pageInstance = getApplicationPage();
        final String tabType = (String) pageInstance.get( "currentapptabtype" );

        // is the current tab a list tab?
        return ( tabType != null && tabType.equalsIgnoreCase( "list" ) );
    }

    /**
     * This is a convenience function from Beans that gets the current page id.
     * 
     */
    public String getCurrentPageId( ) {
        return getCurrentPage().getId( );
    }

    /**
     * This is a convenience function from Beans that gets the app id.
     */
    public String getApp( ) {
        return getId( );
    }

    /**
     * This is a convenience function from Beans that gets the application title from appInfo.
     * @return the title of this application.
     */
    public String getAppTitle( ) {
        // The title falls back to the app id when appInfo has no DESCRIPTION. If the profile load
        // failed, appInfo is null and this call throws.
        String appTitle = "";
        appTitle = appInfo.get( "DESCRIPTION" );

        return  ( appTitle == null ) ? getId( ) : appTitle;
    }

    /**
     * This is a convenience function from Beans.
     */
    public String getAppImage( ) {
        String appImage = "";
        appImage = appInfo.get( "IMAGE" );

        return  ( appImage == null ) ? "appimg_generic.gif" : appImage;
    }

    /**
     * This is a convenience function from Beans that gets the results beanson.
     */
    public DataBean getBeanForApp( ) {
        return getAppBean( );
    }

    /**
     * This gets if this application is in applink mode or not.
     * @return true if this application is in applink mode.
     */
    public boolean inAppLinkMode( ) {
        return appLinkMode;
    }

    /**
     * "This sets the applink mode to true.
     */
    public void setAppLinkMode( ) {
        appLinkMode = true;
    }//setAppLinkMode()-----------------------------

    /**
     * This gets the previous page from the stack.
     * 
     */
    public PageInstance getPreviousPage( ) {
        if( pageStack != null ) {
            // back up 2 for 0 based array and another for current active page --
            int index = pageStack.size() - 2;

            if( index >= 0 ) {
                return pageStack.get( index );
            }
        }

        return null;
    }

    /**
     * This gets if this application is rendered or not;
     * @return true if this application is rendered.
     */
    public boolean isRendered( ) {
        return rendered;
    }

    /**
     * This sets if this application is rendered or not.
     * @param b
     */
    public void setRendered( boolean b ) {
        rendered = b;
    }

	/**
	 * @return true if the current application/ bean has save access. If it is on the list tab, return true if the application has save access.
	 */
    public boolean hasSaveAccess( ) {
        // On the list tab no record is shown, so save access comes from the app's SAVE sig option
        // alone.
        if (onListTab()) 
        {
            // no beanson on list tab --
            return hasSigOptionAccess( "SAVE" );
        }

        // get the beanson from app --
        AppBean bean = (AppBean) getAppBean();
        if( bean != null ) {
            return bean.hasSaveAccess();
        }
        
        return hasSigOptionAccess( "SAVE" );
    }


    /**
     * This is the query/menu/toolbar options available to this instance
     * @returns the query map for query options
     */
    public Map< String,Map< String,String>> getAppQueryOptions( ) {
        try {
            return queryMap;
        } catch( Throwable t ) {
            return null;
        }
    }

        public void refreshQueryMap()
        {
          try {
            MXSession mxsession = webClientSession.getMXSession();
            SignatureServiceRemote ssr = (SignatureServiceRemote) mxsession.lookup("SIGNATURE");
            MboSetRemote msrQuery = ssr.getQueriesForUser( this.getId(), mxsession.getUserInfo());
            TreeMap<String,Map<String,String>> queryMap = ssr.getQueryMap( msrQuery );
            if (queryMap != null){
              // The refreshed map goes back into the profile before being kept here. A null result
              // keeps the old map.
              profile.setQueryMap(this.getId(),queryMap,mxsession.getUserInfo());
              this.queryMap = queryMap;
            }
          } catch( Throwable t ) {
              t.printStackTrace();
          }

        }

    public Map< Integer,Map< String,String>> getAppMenuOptions( ) {
        return menuMap;
    }

    /**
     * A method to construct the application menu
     */
    public Map< Integer,Map< String,String>> getAppActionMenuOptions( ) {
        Map<Integer,Map< String,String>> origOptions = null;
        Map<Integer,Map< String,String>> menuOptions = null;

        Map<Integer,Map< String,String>> tempOptions = null;

        MXSession mxSession = this.getWebClientSession().getMXSession();
        try {
            ProfileRemote profile = mxSession.getProfile();
            final UserInfo uInfo = mxSession.getUserInfo();
            if( origOptions == null ) {
                origOptions = profile.getAppMenu( this.getId(), uInfo );
            }

            // Entries are removed from the copy while the loop reads a second copy, which avoids
            // changing the map being iterated.
            menuOptions = new TreeMap<Integer,Map< String,String>>( origOptions );
            tempOptions = new TreeMap < Integer,Map< String,String>>( origOptions );


            Iterator<Map< String,String>> it = tempOptions.values().iterator();

            // Both copies are TreeMaps built from the same map, so the n-th value lines up with
            // the n-th key here and xx indexes the key being read.
            Object[] tempKeys = tempOptions.keySet().toArray();

            int xx = 0;
            while( it.hasNext() ) {
                final Hashtable<String,String>  elem = (Hashtable<String,String>) it.next();
                final Object   sigopt = elem.get( "KEY" );
                final Object   type =   elem.get( "ELEMENTTYPE" );

                // Separators and headers have no sig option, so they are always kept.
                if( !type.equals( "SEP" ) && !type.equals( "HEADER" ) ) {
                    try {
                        // With no current record, an item is kept only when it is not a MAIN-tab
                        // item and the user holds its sig option. Otherwise the record's bean
                        // decides.
                        if( getAppBean().getMbo() == null ) {
                            String tabDisplay = elem.get( "TABDISPLAY" );
                            if( !(( tabDisplay != null ) && tabDisplay.equalsIgnoreCase( "MAIN" )) && hasSigOptionAccess( (String) sigopt ) ) {
                       // if either 1.tabdisplay is main or 2.doesn't have access remove
                            } else {
                                menuOptions.remove( tempKeys[ xx ] );
                            }
                        } else {
                            if( !getAppBean().hasSigOptionAccess( (String) sigopt ) ) {
                                menuOptions.remove( tempKeys[ xx ] );
                            }
                        }
                    } catch( MXException e ) {
                        // This removes by the counter value, not by tempKeys[xx], so the entry
                        // removed is the one whose key equals xx.
                        menuOptions.remove( new Integer( xx ) );
                        e.printStackTrace();
                    }
                }

                xx++;

            }
        } catch( MXException ex ) {
            ex.printStackTrace();
        } catch( RemoteException ex ) {
            ex.printStackTrace();
        }
        return menuOptions;
    }

    public Map< String,Map< String,String>> getAppSearchOptions( ) {
        return searchMap;
    }

    public Map< Integer,Map< String,String>> getAppToolbarOptions( ) {
        return toolbarMap;
    }

    /**
     * This sets the ustartup qbe for the initial fetch.
     * 
     */
    public void setStartupWhereClause( String startupWhereClause ) {
        this.startupWhereClause = startupWhereClause;
    }

    /**
     * This gets the startup where clause.
     */
    public String getStartupWhereClause( ) {
        return startupWhereClause;
    }

    public void setAppStartupQueryName( String appStartupQueryName ) {
        this.appStartupQueryName = appStartupQueryName;
    }

    public String getStartupQueryName( ) {
        // an explicitly set startup query takes precedence over user defaults
        if( !WebClientRuntime.isNull( appStartupQueryName ) ) {
            return appStartupQueryName;
        }

        // if there is a user default query, then return that --
        Map< String,String> query = getUserDefaultQuery( );

        if (query != null) {
            return query.get( "CLAUSENAME" );
        }

        return null;
    }

    public Map< String,String> getUserDefaultQuery( ) {
        String isDefault = null;

        try {
            if (queryMap != null) {
                for (Object o : queryMap.values()) {
                    Map< String, String> query = (Map<String, String>) o;

                    isDefault = query.get("DEFAULT");

                    // Only the first query marked DEFAULT "true" is used; any later ones are
                    // ignored.
                    if ("true".equalsIgnoreCase(isDefault)) {
                        return query;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This gets search options sorted by subposition. (subposition 1st, 2nd, 3rd ...)
     * @param position
     * @return
     */
    public Map< String,Map< String,String>> getAppSearchOptions( String position ) {
        try {
            // Results are keyed by SUBPOSITION as a string, so they sort as text ("10" comes
            // before "9"). Items with the same subposition overwrite each other.
            TreeMap<String, Map< String,String>> newTreeMap = new TreeMap<String,Map< String,String>>();

            for( Iterator<Map< String,String>> it = searchMap.values().iterator(); it.hasNext(); ) {
                final Map< String,String>  menuitem = it.next( );
                final String               pos =      menuitem.get( "POSITION"    );
                final String               type =     menuitem.get( "ELEMENTTYPE" );

                // A missing POSITION or ELEMENTTYPE throws, and the whole result becomes null.
                if( pos.equals( position ) && !type.equalsIgnoreCase( "HEADER" ) ) {
                    final String key = menuitem.get( "SUBPOSITION" );

                    newTreeMap.put( key, menuitem );
                }
            }

            return newTreeMap;
        } catch( RuntimeException t ) {
            return null;
        }
    }

    public Map< String,Map< String,String>> getAppQuickSearchOptions( ) {
        try {
            Map< String,Map< String,String>> newTreeMap = new TreeMap<String,Map< String,String>>();

            Map< String,String> menuitem = null;
            String type;
            String menuKey;
            String key;

            int i = 0;
            for( Iterator<Map< String,String>> it = searchMap.values().iterator(); it.hasNext(); ) {
                menuitem = it.next( );
                
                type     = menuitem.get( "ELEMENTTYPE" );
                menuKey  = menuitem.get( "KEY" );

                if( !type.equalsIgnoreCase( "HEADER" ) ) {
                    if (!isMobile() || !menuKey.equals("SEARCHTIPS")) {  // disallow tips on mobile
                        i++;

                        // Keys go 10, 20, 30 in visit order. Being strings, "100" sorts before
                        // "20" once there are ten or more items.
                        key = Integer.toString( i * 10 );

                        newTreeMap.put( key, menuitem );
                    }
                }
            }

            return newTreeMap;
        } catch( Throwable t ) {
            return null;
        }
    }

	/**
	 * Determines if there is a bookmark option in the set of application menu options.
	 * @return boolean true if a bookmark menu option is found, else false
	 */
    public boolean hasBookmarkMenuOption( ) {
        Map< String,String> menuItem = null;
        String key = null;

        for( Iterator<Map< String,String>> itr = searchMap.values().iterator(); itr.hasNext(); ) {
            menuItem = itr.next( );
            key = menuItem.get( "KEY" );
            if( "SEARCHBOOK".equalsIgnoreCase( key ) ) {
                return true;
            }
        }

        return false;
    }
    
    private void checkConditionalRequired()
    {
        // This runs once per request that set the flag. The flag is cleared first, so a repeated
        // render does nothing more.
        if(retryErrorValues)
        {
            retryErrorValues = false;  // make sure we do not run again
            if (childErrorList != null && !childErrorList.isEmpty() )
            {
                Iterator<BoundComponentInstance> compontents = childErrorList.iterator();
                while (compontents.hasNext())
                {
                    BoundComponentInstance component = compontents.next();
                    // A component whose retry returns false is dropped from the error list.
                    if(!component.retryErrorValues())
                    {
                        //remove it.  It is done.
                        compontents.remove();
                    }
                }
            }
            if( fieldErrorList != null &&  !fieldErrorList.isEmpty())
            {
                Set<UIERMEntity> dataSrcEntities = new HashSet<UIERMEntity>();
                for (ERMAttributeError error : fieldErrorList)
                {
                    ERMAttribute ermAttribute = error.getAttribute();
                    if(ermAttribute != null)
                    {                    
                        ERMEntity entity = ermAttribute.getEntity();
                        ERMEntity parentEntity = entity.getParentEntity();
                        // Each error is walked up to its top-most entity, which is the datasrc
                        // entity. The set makes each one evaluated only once, however many errors
                        // it holds.
                        while(parentEntity != null)
                        {
                            entity = parentEntity;
                            parentEntity = entity.getParentEntity();
                        }
                        dataSrcEntities.add((UIERMEntity)entity);

                    }
                }
                for(UIERMEntity dataSrcEntity : dataSrcEntities)
                {
                    // The top entity's name is used as the bean id; an entity with no bean, or a
                    // bean without an mbo set, is skipped.
                    DataBean dataBean=getDataBean(dataSrcEntity.getName());
                    if(dataBean != null && dataBean.hasMboSetRemote())
                    {
                        try
                        {
                            getWebClientSession().getConditionalUIHelper().evaluateCondRequired(dataSrcEntity,dataBean.getMboSet());
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                        catch (MXException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }    

    /**
     * This returning to current application after coming back from applink.
     *
     */
    public int applinkreturn() {
        final WebClientSession wcs = getWebClientSession();
        StringBuffer newUrl = new StringBuffer( wcs.getMaximoRequestURI( ) );
        // The URL sends a render event back to this app's root with value "rerender", which
        // render() handles.
        newUrl.append("?event=render&targetid=");           // this corresponds to the root id of DOM element
        newUrl.append(getId());
        newUrl.append("&value=rerender");                   // rerender need the targetId

        wcs.gotoApplink( newUrl.toString() );

        return 1;
    }

    /**
     *
     */
    @Override
    public int render() throws  NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Resetting the flag before rendering lets one required-field exception be handled per
        // render.
        requiredExceptionHandled = false;
        checkConditionalRequired();
        final WebClientEvent event = webClientSession.getCurrentEvent( );

        // On a rerender, the app and every dialog above the application page have their "popped"
        // mark cleared, so all of them render again.
        if( "rerender".equals( event.getValueString() ) )
        {
          setNeedsRender( true );

          // just remove the returnfromapplink, If it stays on the pages future application loads will
          // only veiw it.
          remove( "returninputR/O" );

          //make sure all child dialogs get re-rendered even if they don't need it
          final Stack<PageInstance> allPages = getPageStack();

          if ( allPages != null && allPages.size() > 1 )
          {
            // skip the application page at index 0
            for (int pageIndex = 1; pageIndex < allPages.size(); pageIndex ++)
            {
              final PageInstance pageToRerender = allPages.elementAt(pageIndex);
              pageToRerender.remove( "popped" );
            }
          }

          return super.render();
        }

        // This reads the current app of the session, which may not be this instance.
        String showAllControls = (String) this.getWebClientSession().getCurrentApp().get( "showallcontrols" );
        if ( getWebClientSession().getDesignmode() )
        {
            if ( "true".equals( showAllControls ) )
                this.setProperty( "label", getLocalizedType() );
            else
                this.setProperty( "label", "" );
        }
        // run the top level page render --
        return getApplicationPage( ).render( );
    }//render()-------------------------------------------

    /**
     * This goto the tab specified from the results list
     * @return standard status return code
    */
     public int gototab( ) {
        final WebClientEvent event = webClientSession.getCurrentEvent( );
        int status = getCurrentPage().gotoTab( event.getValueString() );
        return status;
    }

     /**
      * This changes to the tab specified in the event value.
     * First makes sure this is a tab, then gets the parent TabGroup and sets the tab
     */
    public int changetab()
    {
      WebClientEvent event = webClientSession.getCurrentEvent();
      String targetTabId = event.getValueString();
      ControlInstance targetTab = getApplicationPage().getControlInstance(targetTabId);
   
      // A target that is not a Tab returns 2 and leaves the tab unchanged.
      if (targetTab != null && targetTab instanceof Tab)
      {
        TabGroup targetTabGroup = ((TabGroup) targetTab.getParentInstance());
        targetTabGroup.setCurrentTab((Tab) targetTab);
        
        return 1;   
      } 
      else
      {
        return 2;
      }
    }
    
    /**
     * Go to tab from list if resultsbean.count() == 1
     * @return
     * @throws MXException
     * @throws RemoteException
     */
    public int changetabcond() throws MXException, RemoteException
    {
      ResultsBean resultsBean = getResultsBean();
      // A null results bean throws here.
      if(resultsBean.count() == 1)
      {
        return changetab();
      }
      else
      {
    	return 2;
      }
    }

    /**
     * This indicates if the page need to be refreshed
     * @param state 
     */
    public void setRefreshCanvas(boolean state)
    	{
    		refreshcanvas = state;
    	}

    public boolean getRefreshCanvas()
    	{
    		return refreshcanvas;
    	}

    /**
     * This indicates if the page need to be reloaded
     * @param state 
     */
    public void setReload(boolean state)
    	{
    		reload = state;
    	}

    public boolean getReload()
    	{
    		return reload;
    	}


	/**
	 * Remove a specified databean from the page instance.
	 * @param dataBeanId
	 * @return
	 */
    public DataBean removeDataBean( String dataBeanId ) {
        Enumeration<PageInstance> enumit = pageStack.elements();
        DataBean bean = null;
        // Each page is asked to remove the id, bottom first; the first page that holds it stops
        // the search.
        while( enumit.hasMoreElements() && bean == null ) {
            bean = (DataBean) enumit.nextElement().remove( dataBeanId );
        }

        return bean;
    }

    /**
     * This is for the buttons attached to the default rowstatus on the list tab.
     * @return
     */
    public int showwfinfo() {
        webClientSession.showwfinfo( );

        // now were handled the event
        return 1;
    }

    public Hotkeys getHotkeys() {
        return hotkeys;
    }
    
	/**
	 * Clean up this instance,
	 */
	@Override
	public void cleanup( )
	{
        // In portal mode nothing is cleaned up or released.
        if(!webClientSession.getPortalMode())
        {
          if(poppedDialogs != null)
          {
            // the popped dialogs are cleaned up as BaseInstances
            BaseInstance biDialog = null;
            for (int i=0   ; i<poppedDialogs.size();i++)
            {
              biDialog = (BaseInstance)poppedDialogs.get(i);

              if (biDialog != null)
              {
                biDialog.cleanup();
              }
              biDialog = null;
            }
          }



            // Popped dialogs are cleaned up before the superclass cleanup and before the fields
            // are nulled. After this the instance cannot be used, since pageStack and
            // poppedDialogs are null.
            super.cleanup( );

            appDescriptor = null;
            pageStack = null;
            poppedDialogs = null;

            appBean = null;

            savedBeans = null;

            appInfo = null;

            profile = null;
            queryMap = null;
            menuMap = null;
            searchMap = null;
            toolbarMap = null;
            designerDialogList = null;
            appmodule = null;
            startupWhereClause = null;
            appStartupQueryName = null;
            hotkeys = null;
            jsBuffer = null;
            
            navigationMgr.clear();
          masterErrorList = null;
        }
    }
	
	/**
	 * This is the general test for if this event can be handled or if SigOption
	 * passes the security test
	 * @param  WebClientEvent wce
	 * @return passed security check conditions
	 */
    public Map< String,String> isSigOptionCheck( WebClientEvent wce ) throws MXException 
  	{
        Map< String,String> flags = null;

        // Null means no new flags: no event, an event already checked, or an option that passed no
        // check.
        if( wce == null ) {
            return null;
        }

        // if already passed return null since no new flags passed
        if( wce.isPassedSigCheck() ) {
            return null;
        }

        // The event type is the sig option name, upper-cased for the lookup.
        String sigOption = wce.getType();

        if( this.isSigOptionCheck( sigOption.toUpperCase() ) ) {
            wce.setPassedSigCheck( true );
            try {
                // appSigOptions was filled by isSigOption during the check above, so an entry
                // exists when this is reached.
                SigOption soMbo = appSigOptions.get( sigOption.toUpperCase() );
                flags = soMbo.getSigOptFlags( );
            } catch( RemoteException e ) {
                e.printStackTrace();
            }

            return flags;
        }

        return null;
    }
    
    public boolean isSigOptionCheck( String sigoption ) throws MXException
    {
        try 
        {
          // Names that are not sig options of this app need no check.
          if (WebClientRuntime.isNull( sigoption ) || !isSigOption( sigoption ))
            return false ;

          // On the list tab or with no current record, while the app page or SEARCHMORE is on top,
          // the profile alone can grant access. Otherwise the record's bean must grant it or
          // access is refused with an exception.
          if ((onListTab() || getAppBean().getMbo() == null) && (getApplicationPage() == getCurrentPage() || getCurrentPage().getId().equalsIgnoreCase("SEARCHMORE")))
          {
            if (hasSigOptionAccess( sigoption )) 
              return true;
          }

          if (!getAppBean().hasSigOptionAccess( sigoption))           
            throw new MXAccessException( "access", "NotAuthorizedForMbo" );
  

          return true;      
        }
        catch( RemoteException e ) 
        {
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * This queues the url to be opened, in a new window if requested.
	 * 
	 * @param windowId -- id to reuse the same window
	 * @param options -- set additional browser properties
	 */
	public void openURL( String url, boolean newWindow, String windowId, String options) 
	{
			Vector<Hashtable> listurls = (Vector<Hashtable> ) get("openMultipleUrls");
			
			if( listurls== null )
			{
					listurls = new Vector<Hashtable>();
					put("openMultipleUrls", listurls);
			}

			Hashtable<String, String> urlprop = new Hashtable<String, String>();
		
			// A missing or "_blank" window id always opens a new window.
			if(windowId == null || windowId.equalsIgnoreCase("_blank"))  {
                newWindow= true;
            }

            if (newWindow) {
                // close current focus due a change in the url focus
                stopFocus();
                if (WebClientRuntime.isNull(windowId))
                    windowId ="_blank";
            }

            if (WebClientRuntime.isNull(options))
                    options = "";

			// URLs queue up under "openMultipleUrls", so several can be opened in one response.
			urlprop.put("openNewWindow", newWindow+"");
            urlprop.put("openUrl", url );
			urlprop.put("openWindowId", windowId);
            urlprop.put("openWindowOptions", options);
            listurls.add(urlprop);
	}

	public void openURL(String url, boolean newWindow)
	{
			openURL(url, newWindow, null, null);
	}

	/**
	 * Check if user has access to the sigoption
	 */
	public boolean hasSigOptionAccess( String sigoption )
	{
		if( profile == null || sigoption == null )
			return false;
	
		try 
		{
                        // The profile's options are matched in upper case, so the check ignores
                        // case.
                        Set<String>  optionList = profile.getAppOptions(getId());
                       
                          if(optionList == null)
                            return false;  
			return optionList.contains(sigoption.toUpperCase());
                         
		}
		catch(Exception e) 
		{
		      e.printStackTrace();
		}
	
		return false;
	}

	/**
	 * This gets the sigoption for for an app from sigoption and sigopttagoption table This is used to
	 * determine if the option is valid for this application.
	 * 
	 */
	public boolean isSigOption( String sigoption )
	{
		if(appSigOptions == null)
		{
			try 
			{
				SignatureServiceRemote sr = (SignatureServiceRemote)MXServer.getMXServer().lookup("SIGNATURE");

				if(sr == null)
				{
					return false;
				}

				SignatureCache sc = sr.getSigCache();

				// The cache is fetched once and kept. A lookup that yields null is fetched again
				// on the next call.
				if( sc != null) 
          appSigOptions = sc.getSigoCache(getId().toUpperCase());
 				
				return (appSigOptions != null && appSigOptions.containsKey(sigoption.toUpperCase()));
			}
			catch(RemoteException e) 
			{
			      e.printStackTrace();
			}
			catch(MXException e) 
			{
			      e.printStackTrace();
			}
	
			return false;
		}
		else
			return appSigOptions.containsKey(sigoption.toUpperCase());
	}

	/**
	 * This test if an event can modify the page.
	 * 
	 */
	public boolean allowPageEdits()
	{                           
			// Edits are allowed whenever a dialog or another page is above the app page, or when
			// save access exists.
			return ( ( ((this.getApplicationPage() != this.getCurrentPage())) ||
					   (this.hasSaveAccess())  ));
	}

	public boolean allowEvent( WebClientEvent event )
	{
        try {
			// Without edit access and with unsaved changes, only these navigation and close events
			// are allowed through.
			if ( !allowPageEdits() && getAppBean().toBeSaved() ) 
			{	
					 // should allow a this event the rerender will remove the fieldoptions
					 return     event.getType().equalsIgnoreCase("dialogclose") 
					         || event.getType().equalsIgnoreCase("clear")
					         || event.getType().equalsIgnoreCase("NEXT")
					         || event.getType().equalsIgnoreCase("PREVIOUS")
					         || event.getType().equalsIgnoreCase("changetab");
			}
		} catch (MXException e) {
                    // do nothing
                }

		return true;
	}
	
    /**
     * @return the HashMap that stores the dialogs
     */
    public HashMap<String, PageInstance> getDesignerDialogList(){ 
     return designerDialogList;
    }
    
    public boolean getTabManaged( )
    {
      return tabManaged;
    }

    
    public synchronized void setQueryCancelMboset( MboSetRemote qcMboset )
    {
        this.queryCancelMboset = qcMboset;
    }

    public synchronized MboSetRemote getQueryCancelMboset( )
    {
        return this.queryCancelMboset;
    }

    public synchronized void setQueryCancelResultsBean( DataBean qcDatabean )
    {
        this.queryCancelResultsBean = qcDatabean;
    }

    public synchronized DataBean getQueryCancelResultsBean( )
    {
        return this.queryCancelResultsBean;
    }
    
    // This function checks the multilanguage doclink websphere settings and updates the boolean accordingly
    public boolean isdoclinkweblogic(){

       boolean  doclinkweblogic=true;
       boolean isaixwas=false;
       String aixwebsphere="";
       boolean issolariswas=false;
       String solariswebsphere="";
       boolean iswindowswas=false;
       String windowswebsphere="";
       boolean islinuxwas=false;
       String linuxwebsphere="";
       boolean ishpuxwas=false;
       String hpuxwebsphere="";
       
	   try
	   {
	       aixwebsphere=MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.aix.websphere");
	       solariswebsphere=MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.solaris.websphere");
	       windowswebsphere=MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.windows.websphere");
	       linuxwebsphere=MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.linux.websphere");
	       hpuxwebsphere=MXServer.getMXServer().getConfig().getProperty("mxe.doclink.multilang.hpux.websphere");
           if (aixwebsphere!=null)
               isaixwas=aixwebsphere.trim().equalsIgnoreCase("true");

           if (solariswebsphere!=null)
               issolariswas=solariswebsphere.trim().equalsIgnoreCase("true");

           if (windowswebsphere!=null)
               iswindowswas=windowswebsphere.trim().equalsIgnoreCase("true");

           if (linuxwebsphere!=null)
               islinuxwas=linuxwebsphere.trim().equalsIgnoreCase("true");

           if (hpuxwebsphere!=null)
               ishpuxwas=hpuxwebsphere.trim().equalsIgnoreCase("true");
       }
       catch(Exception e)
       {
    	   e.printStackTrace();
       }
       // Any platform set to true reports false, meaning not the default.
       if (isaixwas || issolariswas || iswindowswas || islinuxwas || ishpuxwas)
          doclinkweblogic=false;

      return doclinkweblogic;
    }
    
    public void setApphelp(String help){
        apphelp = help;
    }
    
    public String getApphelp(){
        return apphelp;
    }

	public boolean isAsyncEnabled()
	{
		return asyncEnabled;
	}


	public boolean isMobile() {
		try
		{
			// A property that cannot be parsed counts as not mobile.
			return MXFormat.stringToBoolean(getProperty("ismobile"));
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public EntityRelationshipModel getEntityRelationshipModel() {
		return getAppDescriptor().getEntityRelationshipModel();
	}

	public boolean hasAttributeErrors() {
		return fieldErrorList != null && fieldErrorList.size() > 0;
	}

	public void setAttributeErrorList(List<ERMAttributeError> fieldErrorList) {
		this.fieldErrorList = fieldErrorList;
	}
	
	public boolean stillHasAttributeError(ERMAttributeError error) {
		return fieldErrorList != null && fieldErrorList.contains(error);
	}

	public void clearErrors() {
		if (fieldErrorList != null)
		{
			for (ERMAttributeError error : fieldErrorList)
			{
				error.invalidate();   // this tells the error to remove its affect on the UI
			}
			fieldErrorList = null;
		}
		super.clearErrors();
		if (masterErrorList != null && masterErrorList.size() > 0)
      {
        // Errors are removed as they are invalidated, so the list ends empty.
        while (masterErrorList.size() > 0)
        {
          SetValueError error = masterErrorList.remove(0);
          if(error != null)
          {
            error.invalidate();
          }
        }
			}
	}



	public void setRedirectURL(String url) {
		this.redirectURL = url;
	}

    /**
     * Returns true if deep required supported.
     */
    public boolean deepRequiredEnabled() {
        return deepRequiredEnabled;
    }

    /**
     * Returns where the warnings and errors should be shown.
     */
	public int getWarningType()
	{
	 return warningType;
	}

	public String getRedirectURL() {
		return redirectURL;
	}
	
	public boolean isReferenceApp()
	{
		return referenceApp;
	}
	
	private void setIfReferenceApp() {		
		String appname = getId().toUpperCase();
				
		if ( appname.startsWith("REFBASIC") || appname.startsWith("REFAPP") ||
		     appname.startsWith("REFAUTO")  ) {
			referenceApp = true;
		}
	}
	
	public void addJavaScript(String script) {
	  jsBuffer.append(script);
	}
	
	private void notifyControlsOfError(ERMAttributeError error, MXRequiredFieldException e) {
		UIERMAttribute attribute = (UIERMAttribute) error.getAttribute();
		PageInstance page = getCurrentPage();
		
		ControlInstance firstControl = null;
		UIERMBoundControl firstBoundControl = null;
		List<UIERMBoundControl> controls = attribute.getControls();
		// With a single bound control, the first one found on the page takes the error and no tab
		// is checked.
		boolean oneControl=controls.size() == 1;
		for(UIERMBoundControl ermControl:controls)
		{
			ControlInstance control = page.getControlInstance(ermControl.getControlElement().getAttribute("id"));
			if (control != null)
			{
				if (firstControl == null)
				{
					firstControl = control;
					firstBoundControl = ermControl;
				}
				if(oneControl)
				{
					control.setAttributeError(ermControl, error);
					return;
				}
				List<String> tabList = ermControl.getTabList();
				if(tabList != null)
				{
					// Tabs are checked from the end of the list first; the error goes to the first
					// control whose tab is current.
					for(int i = tabList.size()-1; i >= 0; i--)
					{
						String tabId = tabList.get(i);
						ControlInstance findTab = page.getControlInstance(tabId);
						if (findTab instanceof Tab)
						{
							Tab tabInstance = (Tab) findTab;
							if(tabInstance.isCurrent())
							{
								control.setAttributeError(ermControl, error);
								return;
							}
						}
					}
				}
			}
		}
		// If no tab is current, the first control found on the page takes the error.
		if (firstControl != null) {
			firstControl.setAttributeError(firstBoundControl, error);
			return;
		}
		// No control is on the page, so the error goes to the last tab of the first bound control
		// that exists on the page.
		UIERMBoundControl boundControl = controls.get(0);
		List<String> tabList = boundControl.getTabList();
		if(tabList != null)
		{
			for(int i = tabList.size()-1; i >= 0; i--)
			{
				String tabId = tabList.get(i);
				ControlInstance tab = page.getControlInstance(tabId);
				if (tab != null)
				{
					tab.setAttributeError(boundControl, error);
					return;
				}
			}
		} else {
			return;
		}
	}
	
	private ControlInstance findFirstForFocus(ERMAttributeError error) {
		UIERMAttribute attribute = (UIERMAttribute) error.getAttribute();
		PageInstance page = getCurrentPage();
		for(UIERMBoundControl ermControl:attribute.getControls())
		{
			String id = ermControl.getControlElement().getAttribute("id");
			ControlInstance control = page.getControlInstance(id);
			if (control != null)
			{
				List<String> tabList = ermControl.getTabList();
				if (tabList != null && !tabList.isEmpty()) {
					ControlInstance tab = page.getControlInstance(tabList.get(tabList.size() - 1));
					if(tab instanceof Tab)
					{
						Tab tabInstance = (Tab) tab;
						// Controls on a hidden tab are skipped, unless their tab group is already
						// switching to that tab.
						if (!tabInstance.isCurrent())
						{
							TabGroup tabGroup = (TabGroup) tabInstance.getParentInstance();
							if(tabGroup.getChangeToTab() != tabInstance)
							{
							  continue;
							}
						}
					}
				}
				control.setErrorFocusOnControl(ermControl, error.getMboIndex());
          control.setAttributeError(ermControl, error);
				return control;
			}
		}
		// If no control is visible, each hidden tab of the first bound control is switched to, or
		// marked if a switch is already pending.
		UIERMBoundControl ermControl = attribute.getControls().get(0);
		List<String> tabList = ermControl.getTabList();
		if (tabList != null)
		{
			for(String tabId:tabList)
			{
				ControlInstance findTab = page.getControlInstance(tabId);
				if (findTab instanceof Tab)
				{
					Tab tab = (Tab) findTab;
					if(tab.isCurrent())
					{
					  continue;
					}
					TabGroup tabGroup = (TabGroup) tab.getParentInstance();
					if(tabGroup.getChangeToTab() != tab)
					{
						tabGroup.setCurrentTab(tab, true);
					}
					else
					{
						tab.setAttributeError(ermControl, error);
					}
				}
			}
		}
      ControlInstance control = page.getControlInstance(ermControl.getControlElement().getAttribute("id"));
		if (control != null)
		{
          control.setErrorFocusOnControl(ermControl, error.getMboIndex());
          control.setAttributeError(ermControl, error);
      }
		return control;
	}
  
	
	public MXRequiredFieldException propagateRequiredException(MXRequiredFieldException e, List<ERMAttributeError> requireds) {
		// Only the first required-field exception per render is handled; later ones return null.
		if(requiredExceptionHandled)
			return null;
		
		requiredExceptionHandled = true;
		setAttributeErrorList(requireds);
		WebClientSession wcs = getWebClientSession();
		// With several missing fields, focus goes to the first and the rest are marked. One
		// combined exception lists every label, falling back to the field title when no label is
		// found.
		if (requireds.size() > 1)
		{
			StringBuilder builder = new StringBuilder();
			boolean setFocus = true;
			for(ERMAttributeError error:requireds)
			{
				if (setFocus) {
					findFirstForFocus(error);
					setFocus = false;
				} else {
					notifyControlsOfError(error, e);
				}
				
				builder.append("  > ");
				UIERMAttribute ermAttribute = (UIERMAttribute) error.getAttribute();
				String label = ermAttribute.getLabelForAttribute(wcs);
				if (label == null) {
								
					MboSetRemote mboSet = error.getMboSet();
					try {
						MboValueInfoStatic mvis = mboSet.getMboValueInfoStatic(ermAttribute.getName());
						builder.append(mvis.getTitle());
					} catch (RemoteException e1) {
						e1.printStackTrace();
					} catch (MXException e1) {
						e1.printStackTrace();
					}
				} else {
					builder.append(label);
				}
				builder.append("\n");
			}
			Object params[] = {builder.toString()};
			e = new MXRequiredFieldException("system", "allnullrequired");
			e.params = params;
		} else
		{
			// With a single field the given exception is reused, its params set to the field label
			// when one exists.
			ERMAttributeError error = requireds.get(0);
			findFirstForFocus(error);
			String label = ((UIERMAttribute) error.getAttribute()).getLabelForAttribute(wcs);  
			if(label != null)
			{
				String []params = {label};
				e.params = params;
			}
		}
		
		return e;
	}	
	
	/**
	 *  This function returns the current history manager
	 *  
	 *  @return the current history manager
	 */
	public NavigationHistoryStack getNavigationHistory()
	{
		return this.navigationMgr;
	}
	
 /**
  * This method is used to obtain the error level for a given app. According to some hierarchy, this method
  * ensures that the appropriate error level is returned for the enclosing application.
  */
	@Override
	public int getErrorLevel()
	{
    	// -1 means no pages, or pages that all report levels outside 0 to 4. Precedence is 3, then
    	// 4, 2, 1, 0. For example, levels 1, 4 and 2 give 4, and any page at 3 gives 3 at once.
    	int appErrorLevel = -1;
    	if(pageStack != null)
    	{
    		for(PageInstance page : pageStack)
    		{
    			int pageErrLevel = page.getErrorLevel();
    			// level 3 wins outright, then 4, then 2, then 1, then 0
	    		switch(pageErrLevel)
	    		{
	    		case 0:
	    		  if(appErrorLevel == -1)
	    		  {
	    			  appErrorLevel = pageErrLevel;
	    		  }
	    		  break;
	    		case 1:
	    		  if(appErrorLevel == 0 || appErrorLevel == -1)
	    		  {
	    			  appErrorLevel = pageErrLevel;
	    		  }
	    		  break;
	    		case 2:
    			  if(appErrorLevel != 4)
    			  {
    				  appErrorLevel = pageErrLevel;
    			  }
    			  break;
	    		case 3:
	    		  return pageErrLevel;
	    		case 4:
	    		  appErrorLevel = pageErrLevel;
	    		  break;
	    		}
    		}
    	}
    	return appErrorLevel;
	}

  public void setRetryErrorValues(boolean retryErrorValues)
  {
    this.retryErrorValues = retryErrorValues;
  }

  public boolean hasHandledRequiredFieldException()
  {
    return requiredExceptionHandled;
  }

  public boolean isSigOptionConditional(String sigOption) throws RemoteException, MXException
  {
    if(sigOption == null)
    {
      return false;
    }
    sigOption = sigOption.toUpperCase();
    if(conditionlSigOptions == null)
    {
      conditionlSigOptions = new HashMap<String, Boolean>();
    }
    else
    {
      // Results are cached per upper-cased option, for the life of the instance.
      Boolean isConditional = conditionlSigOptions.get(sigOption);
      if (isConditional != null)
      {
        return isConditional;
      }
    }
    boolean conditional = false;
    String appId = getId().toUpperCase();
    CtrlCondPropCache ccCache = (CtrlCondPropCache) MXServer.getMXServer().getFromMaximoCache("CTRLCONDPROP");
    TreeMap<Integer, HashMap<String, Object>> ctrlGroups = ccCache.getCtrlGroups(appId, sigOption);
    // A control-condition group for the app and option makes the option conditional without
    // looking further.
    conditional = ctrlGroups != null && !ctrlGroups.isEmpty(); 
    if(!conditional)
    {
      HashMap<String, HashMap<String, HashMap<String, HashSet<String>>>> appStructure = profile.getAppsStructure();
      
      if (appStructure != null)
      {
        HashMap<String, HashMap<String, HashSet<String>>> options = appStructure.get(appId);
        if (options != null)
        {
          HashMap<String, HashSet<String>> option = options.get(sigOption);
          if (option != null)
          {
            //If it contains &ALL& then the ctrlcondprop will still apply to it.
            if(option.containsKey("&ALL&"))
            {
              HashSet<String> conditions = option.get("&ALL&");
              // An &ALL& entry is conditional only when it holds conditions other than NONE.
              conditional = conditions != null && !conditions.isEmpty() && !conditions.contains("NONE");
            }
            else
            {
              conditional = !option.isEmpty();
            }
          }
        }
      }
    }
    conditionlSigOptions.put(sigOption, new Boolean(conditional));
    return conditional;
  }
  
  public void addErrorToMasterList(SetValueError setValueError)
  {
    if(setValueError == null)
      return;
    if(masterErrorList == null)
    {
      masterErrorList = new ArrayList<SetValueError>();
    }
    masterErrorList.add(setValueError);
    // The error is linked back to this instance so it can find the master list.
    setValueError.setAppInstance(this);
  }
  
  public SetValueError getErrorFromMasterList(ApplicationError appError)
  {
    SetValueError setValueError = null;
    if(masterErrorList != null)
    {
      for(SetValueError sve : masterErrorList)
      {
        // The first stored error whose application error equals the given one is returned.
        if(appError.equals(sve.getApplicationError()))
        {
          setValueError = sve;
          return setValueError;
        }
      }
    }
    return null;
  }
  
  public void removeErrorFromMasterList(SetValueError setValueError)
  {
    if(masterErrorList != null)
    {
      masterErrorList.remove(setValueError);
    }
  }
  
}
