/*
 * Holds one menu's settings and its items, each item a map of strings, tied to a parent control. A
 * rendered flag starts false and setRendered sets it, so needsRender turns false afterward.
 */
package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.Map;

public class MenuInstance {
	/**
	 * Stays null after the no-argument constructor, so addMenuItem fails there. The full
	 * constructor starts an empty list.
	 */
	ArrayList<Map<String, String>> items = null;
	String id = null;
	boolean sub = false;
	String parentId = null;
	ControlInstance parentControl = null;
	String openAt = null;
	String tag = null;
	boolean single = true;
	boolean rendered = false;

	public MenuInstance() {
	}

	public MenuInstance(String id, boolean sub, String parentId, ControlInstance parentControl, String openAt, String tag,
			boolean single) {
		this.id = id;
		this.sub = sub;
		this.parentId = parentId;
		this.parentControl = parentControl;
		this.openAt = openAt;
		this.tag = tag;
		this.single = single;
		this.items = new ArrayList<Map<String, String>>();
	}

	public void setShowSingle(boolean flag) {
		single = flag;
	}
	
	public boolean showSingle() {
		return single;
	}

	/**
	 * One-way: no method sets the flag back to false.
	 */
	public void setRendered() {
		rendered = true;
	}

	public boolean needsRender() {
		return (rendered == false);
	}

	public boolean isSub() {
		return sub;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getOpenAt() {
		return openAt;
	}

	public ControlInstance getParentControl() {
		return parentControl;
	}

	/**
	 * Returns the live list itself, so changes made by callers show up in this menu.
	 */
	public ArrayList<Map<String, String>> getMenuItems() {
		return items;
	}

	public String getTag() {
		return tag;
	}

	public void addMenuItem(Map<String, String> item) {
		items.add(item);
	}
}
