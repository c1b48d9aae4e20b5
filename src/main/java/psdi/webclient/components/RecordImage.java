/*
 * Serves an image attached to a record. getImageSrc reads the image name, id and description from
 * the bean named by datasrc, using the component's table row or else the bean's current record,
 * and builds a /recordimage path from them. getImage and getMIMEType read the stored bytes and
 * type. On table rows the ids get a row marker so that each row's image has its own id, and the
 * last path built is held until getCachedImageSrc takes it.
 */
package psdi.webclient.components;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.controls.TableDataRow;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class RecordImage extends BoundComponentInstance{
	
	/**
	 * Holds the last path built by getImageSrc; getCachedImageSrc returns it once and then resets
	 * it to empty.
	 */
	String cachedImageSrc = "";
	/**
	 * Returns a 2 element array, the first being the image src value and the second being the alt text (if any)
	 */
	public String[] getImageSrc()
	{
		String imageSrc = null;
		String imageName = null;
		String imageId = null;
		String altText = "";
		String [] imageSrcValue = new String[2];
		String dataSrc = this.getProperty("datasrc");
		WebClientSession wcs = this.getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		// The bean is looked up on the current app by the datasrc property.
		DataBean imagedb = app.getDataBean(dataSrc);
		
		try
		{
			MboRemote mbo = null;
		if(isOnTableRow()) // on a table
	       {
			// On a table, the parent instance's row-number string picks the record.
			int row = Integer.parseInt(this.getControl().getParentInstance().getRowNum());
           mbo =  imagedb.getMbo(row);
          }
      else{
           mbo =  imagedb.getMbo(); //not on table
          } 
		 if(mbo != null)
			  {
			 imageName = mbo.getString("IMGLIB.IMAGENAME");
			 imageId = mbo.getString("IMGLIB.IMGLIBID");
			 altText = mbo.getString("DESCRIPTION");
			  }
		
		}
		catch(Exception e){ e.printStackTrace();}//just in case of wrong/missing data
		
		// The path is built only when an image name exists. For component id img1, image id 12 and
		// name logo.png it is /recordimage/img1/12/logo.png; otherwise the first element stays
		// null while the alt text is still returned.
		if(imageName != null && !imageName.equals(""))
			 {
			 imageSrc = "/recordimage/" + this.getId() + "/" + imageId + "/" + imageName;
			 cachedImageSrc = imageSrc;
			 }
	    imageSrcValue[0]=imageSrc;
	    imageSrcValue[1]=altText;
	    
		return imageSrcValue;
	}
	
	public String getId(boolean useRow)
    {
		String id= super.getId(true);
		
		if (useRow)
		{
			String row = getControl().getParentInstance().getRowNum();
			// -5 marks a blank row number, so it fails the rowNum>=0 test and only a TableDataRow
			// control still gets the marker.
			int rowNum =-5;
			
			if (WebClientRuntime.isNull(row)==false)
			{
				rowNum = Integer.parseInt(row);
			}	
			
			if (this.getControl() instanceof TableDataRow || (this.isOnTableRow()&& rowNum>=0))
			{
				id = WebClientRuntime.addRowMarker(id, rowNum);
			}
		} 
		
		return (id);
    }
	
	public String getRenderId()
	{
		String renderId = super.getRenderId();
		String row = getControl().getParentInstance().getRowNum();
		int rowNum =-5;
		
		if (WebClientRuntime.isNull(row)==false)
		{
			rowNum = Integer.parseInt(row);
		}	
		
		// Same rule as getId: the marker is added for a TableDataRow control, or for a table row
		// with a non-negative row number.
		if (this.getControl() instanceof TableDataRow || (this.isOnTableRow()&& rowNum>=0))
		{
			renderId = WebClientRuntime.addRowMarker(renderId, rowNum);
		}
		
		return renderId;
	}
	
	public int render()
	{
		//exceptions from the base render are ignored
		try
		{
			// Any exception from the base render is dropped, and 1 is returned either way.
			super.render();
		}
		catch(Exception e2)
		{
		}
		return 1;
	}

	public String getMIMEType()
	{
		String mimetype = null;
		String dataSrc = this.getProperty("datasrc");
		WebClientSession wcs = this.getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		DataBean imagedb = app.getDataBean(dataSrc);
		
		try 
		{
			// Reads the bean's current record only; any failure returns null.
			mimetype = imagedb.getMbo().getString("IMGLIB.MIMETYPE");
		} 
		catch (Exception e) 
		{
		}
		return mimetype;
	}
	
	public byte[] getImage()
	{
		byte[] image = null;
		String dataSrc = this.getProperty("datasrc");
		WebClientSession wcs = this.getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		DataBean imagedb = app.getDataBean(dataSrc);
		try 
		{
			// Uses the bean's current record; any failure, including a missing record, returns
			// null.
			image = imagedb.getMbo().getBytes("IMGLIB.IMAGE");
		}
		catch (Exception e) 
		{
		}
		return image;
	}
	
	public byte[] getImage(Integer row)
	{
		byte[] image = null;
		String dataSrc = this.getProperty("datasrc");
		WebClientSession wcs = this.getWebClientSession();
		AppInstance app = wcs.getCurrentApp();
		DataBean imagedb = app.getDataBean(dataSrc);
		
		try 
		{
			MboRemote mbo = null;
			// The given row is used only when the component is on a table row; any failure returns
			// null.
			if(this.isOnTableRow())
				mbo = imagedb.getMbo(row.intValue());
			else
				mbo = imagedb.getMbo();
			
			image = mbo.getBytes("IMGLIB.IMAGE");
			
		} 
		catch (Exception e) 
		{
		}
		return image;
	}
	
	/**
	 * Read-once: a second call without a new getImageSrc gets an empty string.
	 */
	public String getCachedImageSrc()
	{
		String myCachedImageSrc = cachedImageSrc;
		cachedImageSrc = "";
		return myCachedImageSrc;
	}
	
	 public int click() throws RemoteException, MXException
     {
		 // Every click sets mxevent to viewimage before the base click runs.
		 setProperty("mxevent", "viewimage");
		 return super.click();
     	 
     } 
}
