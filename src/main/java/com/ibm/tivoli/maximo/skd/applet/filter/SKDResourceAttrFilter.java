/*
 * Accepts every resource, so this filter never hides one.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import ilog.views.gantt.IlvResource;
import ilog.views.util.filter.IlvAbstractFilter;

public class SKDResourceAttrFilter extends IlvAbstractFilter<IlvResource> {

	@Override
	public boolean evaluate(IlvResource arg0) {
		return true;
	}

}
