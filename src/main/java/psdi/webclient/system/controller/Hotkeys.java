/*
 * Registers keyboard shortcuts and groups them by key code. addHotkey first localizes the hotkey
 * text, replacing ALT and CTRL with names read from the session settings on first use. It then
 * reads the modifier flags from that text and maps its last character to a key code through
 * WebClientRuntime.keycode. Each registration is stored as a five-item list of key code, ctrl
 * flag, alt flag, target and event name, indexed by the IDX constants, and several registrations
 * can share one key code. localize must run before getCtrlState or getAltState, because those read
 * the loaded names.
 */
package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class Hotkeys
{
  /**
   * Maps each key code to every registration for that key, in the order added; reset replaces it
   * with an empty map.
   */
  private HashMap<Integer, List<List<Object>>> theHotkeys;

  public static final int IDX_KEYCODE = 0;
  public static final int IDX_CTRL = 1;
  public static final int IDX_ALT = 2;
  public static final int IDX_TARGET = 3;
  public static final int IDX_EVENT = 4;
  private String CTRL = null;
  private String ALT = null;
  
  public Hotkeys()
  {
    reset();
  }

  public void reset()
  {
    theHotkeys = new HashMap<Integer, List<List<Object>>> ();
  }

  public String addHotkey(WebClientSession wcs, String hotkey, String target, String eventname) {
	  hotkey = localize(wcs, hotkey);
	  // Tests the localized text, so the modifier names checked are the same ones that were just
	  // substituted.
	  boolean ctrl = getCtrlState(hotkey); 
	  boolean alt = getAltState(hotkey); 
	  char ch = getAccessKey(hotkey);
	  Integer keycode = WebClientRuntime.keycode.get(ch);
	  // A last character with no entry in the keycode table registers nothing and returns an empty
	  // string.
	  if (keycode == null)
	    return "";
	
	  List<List<Object>> list = theHotkeys.get(keycode);
	  if (list == null)
	  {
	    list = new ArrayList<List<Object>> ();
	    theHotkeys.put(keycode, list);
	  }
	
	  List<Object> params = new ArrayList<Object>(5);
	  params.add(keycode);
	  params.add(ctrl);
	  params.add(alt);
	  params.add(target);
	  params.add(eventname);
	
	  list.add(params);
	  
	  return hotkey;
  }
  
  public String localize(WebClientSession wcs, String hotkey) 
  {
	  if (ALT == null)//load the localized modifier names on first use
	  {
		  String tempAlt = null; String tempCtrl = null;
		  try 
		  { 
			  tempAlt = wcs.getSettingsProperty("HOTKEY_ALT");
			  tempCtrl = wcs.getSettingsProperty("HOTKEY_CTRL");
		  }
		  catch (Exception ex) //fall back to the default names if the settings cannot be read
		  {
			  tempAlt = "ALT"; tempCtrl="CTRL";
		  }
		  // A blank setting leaves that name unset; if ALT stays null, the next call tries to read
		  // the settings again.
		  if (!WebClientRuntime.isNull(tempAlt))
		  {
			  ALT = tempAlt;
		  }
		  if (!WebClientRuntime.isNull(tempCtrl))
		  {
			  CTRL = tempCtrl;
		  }
	  } 
	  
	  if (!(hotkey == null || "".equals(hotkey)))
	  {
		  hotkey = hotkey.replace("ALT", ALT);
		  hotkey = hotkey.replace("CTRL", CTRL);
	  }
	  return hotkey;
  }
  
  public Set getKeycodes()
  {
    return theHotkeys.keySet();
  }

  public List getHotkeysForKeycode(int keycode)
  {
    return (List) theHotkeys.get(keycode);
  }

  public boolean getCtrlState(String hotkey) {
	  // Matching ignores case and needs a plus sign next to the name, so with CTRL loaded as
	  // "CTRL", "ctrl+s" counts but a bare "ctrl" does not.
	  return (hotkey.toLowerCase().contains(CTRL.toLowerCase()+"+") || hotkey.toLowerCase().contains("+"+CTRL.toLowerCase()));
  }
  
  public boolean getAltState(String hotkey) {
	  return (hotkey.toLowerCase().contains(ALT.toLowerCase()+"+") || hotkey.toLowerCase().contains("+"+ALT.toLowerCase()));
  }
  
  public char getAccessKey(String hotkey) {
	  // Only the final character is used, so "ALT+S" gives 'S'; an empty string throws
	  // StringIndexOutOfBoundsException.
	  return hotkey.charAt(hotkey.length() - 1);
  }
}
