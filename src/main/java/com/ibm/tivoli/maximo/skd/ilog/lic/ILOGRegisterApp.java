/*
 * Registers a fixed application name with the ILOG product utility statically.
 */
package com.ibm.tivoli.maximo.skd.ilog.lic;

import ilog.views.util.IlvProductUtil;

public final class ILOGRegisterApp {

	public static final String APP_NAME = "IBM Tivoli" ;

	public static final void register() {
		IlvProductUtil.registerApplication(APP_NAME) ;
	}
}
