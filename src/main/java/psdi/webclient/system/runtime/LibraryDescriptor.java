/*
 * Loads an application's presentation XML and indexes its page controls, and for the library
 * application only it also resolves includes. Elements are then served by id through a cache, and
 * dialogs are served through the page index.
 */
package psdi.webclient.system.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

import psdi.webclient.system.session.WebClientSession;

/*
 * Descriptor for the library application; caches elements looked up by id.
 */
public class LibraryDescriptor extends AppDescriptor
{
    /**
     * The lookups application indexes only table controls; every other name uses PAGE_CONTROLS.
     */
    protected static final String[] LOOKUPS_CONTROLS = 
	{ 
    	"table",
	};
    
	/**
	 * These caches are static, so every LibraryDescriptor shares them, keyed by id alone.
	 */
	protected static Map<String, Element> cacheLibraryElement = new ConcurrentHashMap<String, Element>();
	protected static Map<String, Element> cacheLibraryDialogElement = new ConcurrentHashMap<String, Element>();

	public LibraryDescriptor(String appName, WebClientSession wcs)
    {
        super();
        this.setName(appName);
        this.presentation = parseXML(appName, wcs);
        setElement(this.presentation);
        createPageIndex(this.presentation, appName.equals("lookups") ? LOOKUPS_CONTROLS : PAGE_CONTROLS);
        
        if ("library".equalsIgnoreCase(appName))
        	resolveIncludes(this.presentation,wcs);
    }
	
	/*
	 * Looks up an element by id, using the cache if the element was found before.
	 */
	public Element getElement(String id)
	{
		return getElement(id, true);
	}
	
	public Element getElement(String id, boolean isCaseSensitive)
	{
		// A cache hit returns at once without a search. Only found elements are cached, so a
		// missing id is searched again on every call.
		Element elt =  cacheLibraryElement.get(id);
		if (elt!=null)
		{
			return elt;
		}
		
		if (elt == null)
		{
			elt = WebClientRuntime.findElement(getElement(), id, isCaseSensitive);
		}
		
		if (elt!=null)
		{
			cacheLibraryElement.put(id,elt);
			return elt;
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public Element getDialog(String dialogId, WebClientSession wcs)
	{
		// Dialog ids are upper-cased before the lookup, so "dlg" and "DLG" find the same entry.
		Element elt =  (Element)pageIndex.get(dialogId.toUpperCase());		 
		return elt;
	}
}
