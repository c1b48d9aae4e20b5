/*
 * Gives every ResourceView method except initializeView an empty body, so a subclass only builds
 * its component and overrides the callbacks it needs.
 */
package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;

import java.awt.Component;

public abstract class AbstractResourceView implements ResourceView {

    /**
     * The only method a subclass must implement.
     */
    public abstract Component initializeView();

    public void attachModel(AppletGanttModel gantModel) {
    }

    public void print() {
    }

    public void printPreview() {
    }

    public void printSetup() {
    }

    public void setResourceViewContext(ResourceViewContext viewObj) {
    }

    public void attachGanttModelToViewComponents() {
    }

    public void detachGanttModelFromViewComponents() {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public void setDividerLocation(int dividerLoc) {
    }
}
