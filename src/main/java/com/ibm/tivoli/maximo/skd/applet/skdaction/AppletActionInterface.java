package com.ibm.tivoli.maximo.skd.applet.skdaction;

/**
 * The viewer's side of a scheduler action: whether the action is offered for an object, and what
 * the viewer does with the server's answer.
 */
public interface AppletActionInterface {

	public void setAppletActionContext(AppletActionContext context);

	public boolean isEnabled(Object enableObject);

	public void processActionResponse(Object response);
}
