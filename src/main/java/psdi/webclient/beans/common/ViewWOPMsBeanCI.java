/*
 * After the superclass initializes and sets the site, copies the owner's CI number into this
 * bean's cinum, read from the inherited dataattr.
 */
package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class ViewWOPMsBeanCI extends ViewWorkDetailsBean
{

	 /* Constructor for ViewWOPMsBeanCI.
      * 
      */
     public ViewWOPMsBeanCI()
     {
             super();
     }
	
     public void initialize() throws MXException, RemoteException
     {          
      super.initialize();
      setSiteValue();
      
      // A null or empty dataattr falls back to the owner's cinum attribute.
      if(dataattr == null || dataattr.equals(""))
      {
      	dataattr = "cinum";
      }
      
      setValue("cinum", owner.getString(dataattr));
      

   }
}
