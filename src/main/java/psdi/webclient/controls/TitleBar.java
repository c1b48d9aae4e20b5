/*
 * Builds and renders the title bar control. initialize runs only when the current app is in
 * app-link mode and a previous app exists. In that case it replaces the bar's children with
 * return-link controls taken from the "library" descriptor: "applinkreturn" every time, and
 * "applinkreturnwithvalue" unless the previous app's "returninputR/O" is "true". render chooses
 * the label. renderChildren renders the children that pass the performance and portal filters, and
 * it notes in the HTTP session whether any child was rendered.
 */
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.LibraryDescriptor;

/**
 * Title bar control
 *
 */
public class TitleBar extends ControlInstance {
    /**
     * initialize
     * Create appropriate controls for the user
     */
    public void initialize()
    {
        psdi.webclient.system.session.WebClientSession wcs = getWebClientSession();
        psdi.webclient.system.controller.AppInstance app = wcs.getCurrentApp();

        // make the return to calling app button only if an applinkmode and needs return to originating app
        if (app.inAppLinkMode())
        {
            psdi.webclient.system.controller.AppInstance previousApp = wcs.getPreviousApp();

            if (previousApp != null)
            {
                psdi.webclient.system.controller.PageInstance page = getPage();

                ControlInstance hyperlink;
                org.w3c.dom.Element element;

                boolean isRW = true;

                this.clearChildren();

                // if not returnble don't give it to them
                if ("true".equals(previousApp.get("returninputR/O")))
                {
                    isRW = false;
                }

                LibraryDescriptor lib = psdi.webclient.system.runtime.WebClientRuntime.getWebClientRuntime().getLibraryDescriptor("library", wcs);

                element = lib.getElement("applinkreturn");

                // The plain return link is created whatever isRW is. The with-value link is added
                // only when isRW is still true, so a read-only previous app ends up with one link
                // and any other previous app with two.
                hyperlink = page.createControlInstance(element, this);

                hyperlink.setProperty("event", "click");

                if (isRW)
                {
                    element = lib.getElement("applinkreturnwithvalue");
                    hyperlink = page.createControlInstance(element, this);
                    hyperlink.setProperty("event", "click");
                }
            }
        }
    }

    /**
     * render
     */
    public int render() throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
        String showAllControls = (String) getWebClientSession().getCurrentApp().get("showallcontrols");

        // The label shows the control's type only while the app's "showallcontrols" is "true".
        // Otherwise it is reset to empty, so a type set by an earlier render does not stay.
        if ("true".equals(showAllControls))
        {
            setProperty("label", getType());
        }
        else
        {
            setProperty("label", "");
        }

        return super.render();
    }

    /**
     * renderChildren
     */
    public void renderChildren() throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
        psdi.webclient.system.session.WebClientSession wcs = getWebClientSession();
        javax.servlet.http.HttpSession session = wcs.getHttpSession();
        boolean portalMode = wcs.getPortalMode();

        java.util.Iterator<psdi.webclient.system.controller.BaseInstance> i = getChildren().iterator();

        boolean needsRender = needsRender();
        boolean hasChild = false;

        // skipIds works as an allow list. In portal mode a child is rendered only when its id
        // property is a key here. The "no" values are never read.
        java.util.HashMap<String, String> skipIds = new java.util.HashMap<String, String>();

        skipIds.put("self_helplink", "no");
        skipIds.put("helplink", "no");
        skipIds.put("single_helplink", "no");
        skipIds.put("dr_helplink", "no");
        skipIds.put("helplink_designer", "no");

        skipIds.put("profilelink", "no");
        skipIds.put("self_profilelink", "no");
        skipIds.put("single_profilelink", "no");
        skipIds.put("dr_profilelink", "no");
        skipIds.put("profilelink_designer", "no");

        skipIds.put("applinkreturn", "no");
        skipIds.put("applinkreturnwithvalue", "no");

        skipIds.put("perflink", "no");
        skipIds.put("self_perflink", "no");
        skipIds.put("single_perflink", "no");
        skipIds.put("dr_perflink", "no");

        while (i.hasNext())
        {
            ControlInstance child = (ControlInstance) i.next();

            // A performance link is rendered only when "webclient.performancestatistics" trims to
            // "enabled", ignoring case. Otherwise it is skipped in every mode, not only in portal
            // mode.
            if (child.getType().equals("performancelink"))
            {
                String performance = psdi.webclient.system.runtime.WebClientRuntime.getWebClientProperty("webclient.performancestatistics");

                if (!performance.trim().equalsIgnoreCase("enabled"))
                {
                    continue;
                }
            }

            // in portal mode only the listed children are rendered
            if (portalMode)
            {
                String id = child.getProperty("id");

                // For example, in portal mode a child with id "helplink" is rendered, while a
                // child with any id not listed above is skipped and does not count toward
                // hasChild.
                if (skipIds.get(id) == null)
                {
                    continue;
                }
            }

            hasChild = true;

            // When the bar itself needs rendering, each child that passes the filters is flagged
            // as well, so it is drawn again with the bar.
            if (needsRender)
            {
                child.setNeedsRender(true);
            }

            child.render();
        }

        // "skipAll" is written as "false" only when at least one child passed the filters. This
        // method never sets it to any other value.
        if (hasChild)
        {
            session.setAttribute("skipAll", "false");
        }
    }


    /**
     * clone
     * @return
     * @throws CloneNotSupportedException
     */
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
