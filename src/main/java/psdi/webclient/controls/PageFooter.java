/*
 * Builds a breadcrumb trail in the page footer when the session's application stack holds more
 * than one application. initialize creates a container and then calls createCrumb once per stacked
 * application, in stack order, with the current application added last. Earlier crumbs fire a
 * return event carrying their 1-based position, while the current application's crumb has no
 * event.
 */
package psdi.webclient.controls;

import java.util.Stack;

import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.session.WebClientSession;

public class PageFooter extends ControlInstance {
    ControlInstance breadCrumbs;
    /**
     * Running 1-based count of crumbs created so far; it gives each crumb its id suffix and event
     * value, and marks the last crumb.
     */
    int crumbCount;
    /**
     * Stack size captured in initialize; createCrumb compares crumbCount against it to find the
     * final crumb.
     */
    int appCount;

    @Override
    public void initialize() {
        WebClientSession wcs = getWebClientSession();
        AppInstance app = wcs.getCurrentApp();
	
        //
        // Create Bread Crumbs when we link from one application to another
        //
        Stack<AppInstance> appStack = wcs.getAppStack();
        appCount = appStack.size();
        if (appStack.size() > 1) {
            breadCrumbs = getPage().createRuntimeControlInstance(getId() + "_container", "controlcontainer", this);
			
            // Covers every stack entry except the last; the current application is then added as
            // the final crumb.
            for (int appIndex = 0; appIndex < (appStack.size() - 1); appIndex++) {
                AppInstance appInstance = appStack.elementAt(appIndex);
                createCrumb(appInstance, false);
            }
			
            //
            // Create one for the current application as well
            //
            createCrumb(app, true);
	
            super.initialize();
	
        }
    }
	
    private void createCrumb(AppInstance returnApp, boolean last) {
        crumbCount++;
        WebClientSession wcs = getWebClientSession();
        AppInstance app = wcs.getCurrentApp();
        ControlInstance crumb = getPage()
                .createRuntimeControlInstance(getId() + "_" + crumbCount, "breadcrumb",breadCrumbs);

        crumb.setProperty("label", returnApp.getAppTitle());
        crumb.setProperty("align", "left");

        //
        // If the last then its the current application we do not set mxevent properties
        //
        crumb.setProperty("cssclass", "ab");

        if (last == false) {
            crumb.setProperty("mxevent", "returntoapp");
            crumb.setProperty("cssclass", "aba");
            crumb.setProperty("targetid", app.getId());
            crumb.setProperty("eventvalue", Integer.toString(crumbCount));
        }
		
        // Example: with three applications, crumbs 1 and 2 link back, and crumb 3 equals appCount
        // and gets an empty separator.
        if (crumbCount == appCount) {
            crumb.setProperty("separator", "");
        }
    }
}
