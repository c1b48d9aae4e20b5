package com.ibm.tivoli.maximo.skd.beans;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SKDActivityQBEBean extends psdi.webclient.system.beans.DataBean {
	protected void initialize() throws MXException, RemoteException {
    DataBean appbean = app.getAppBean();
    String skdActivityQBE = appbean.getString("SKDACTIVITYQBE");
    // Only a string containing the separator is parsed, so a value such as "showall" or an empty
    // string presets no QBE attributes.
    if (skdActivityQBE != null
        && skdActivityQBE.indexOf("\ufffd") != -1) {
      StringTokenizer stk = new StringTokenizer(skdActivityQBE,
          "\ufffd");
      while (stk.hasMoreElements()) {
        String attributename = stk.nextToken();
        String qbevalue = "";
        // With an odd number of tokens the last name gets an empty value rather than causing an
        // exception.
        if (stk.hasMoreElements()) {
          qbevalue = stk.nextToken();
        }
        setQbe(attributename, qbevalue);
      }
    }
    super.initialize();
	}

  public int setactivityqbe() throws MXException, RemoteException {
    String qbeAttributesPasstoApplet = setqbeAttributesPasstoApplet(getQbeAttributes());
    DataBean appbean = app.getAppBean();
    // An empty filter is sent as "showall", while qbecancel stores an empty string instead.
    if (qbeAttributesPasstoApplet == null || qbeAttributesPasstoApplet.equals("")) {
      qbeAttributesPasstoApplet = "showall";
    }
    ((SKDProjectAppBean) appbean).setValue("SKDACTIVITYQBE", qbeAttributesPasstoApplet);
    clientSession.queueEvent(new WebClientEvent("applyfilter",
        (String) app.get("skdviewerId"), null, clientSession));
    WebClientRuntime.sendEvent(new WebClientEvent("dialogclose",
        app.getCurrentPageId(), "NOREFRESH", clientSession));
    return 1;
  }

  public int qbeclear() throws MXException, RemoteException {
    clearQbeAttributes();
    return 1;
  }

  public int cancelDialog() throws MXException, RemoteException {
    qbecancel();
    return 1;
  }

  public int qbecancel() throws MXException, RemoteException {
    DataBean appbean = app.getAppBean();
    ((SKDProjectAppBean) appbean).setValue("SKDACTIVITYQBE", "");
    clientSession.queueEvent(new WebClientEvent("applyfilter",
        (String) app.get("skdviewerId"), null, clientSession));
    return 1;
  }

  public String setqbeAttributesPasstoApplet(Hashtable newQbeAttributes)
      throws MXException {
    String qbeAttributesPasstoApplet = null;
    String qbeCol;
    String qbeVal;
    if (newQbeAttributes == null) {
      return qbeAttributesPasstoApplet;
    } else {
      Enumeration enumQbeAttributeKeys = newQbeAttributes.keys();
      while (enumQbeAttributeKeys.hasMoreElements()) {
        qbeCol = (String) enumQbeAttributeKeys.nextElement();
        qbeVal = (String) newQbeAttributes.get(qbeCol);
        if (!WebClientRuntime.isNull(qbeVal)) {
          // Strips one pair of surrounding double quotes, so "\"APPR\"" becomes APPR; a lone quote
          // is excluded because substring(1, 0) would throw.
          if (qbeVal.startsWith("\"") && qbeVal.endsWith("\"")
              && !qbeVal.equalsIgnoreCase("\""))
            qbeVal = qbeVal.substring(1, qbeVal.length() - 1);
          // The first pair has no leading separator, giving name, sep, value, sep, name, sep,
          // value; pair order follows Hashtable enumeration, not insertion order.
          if (qbeAttributesPasstoApplet == null) {
            qbeAttributesPasstoApplet = qbeCol
                + "\ufffd" + qbeVal.trim();
          } else {
            qbeAttributesPasstoApplet = qbeAttributesPasstoApplet
                + "\ufffd" + qbeCol
                + "\ufffd" + qbeVal.trim();
          }
        }
      }
    }
    return qbeAttributesPasstoApplet;
  }

	  /**
	   * Sets the HIERARCHYPATH QBE value to a blank string rather than removing the key.
	   */
	  public void clearClassification() throws MXException, RemoteException
	  {		  
	    qbeAttributes.put("HIERARCHYPATH", "");	    
	  }

}
