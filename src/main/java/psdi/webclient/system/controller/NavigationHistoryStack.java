package psdi.webclient.system.controller;

import java.util.Stack;

/**
 * The records viewed in one application instance, most recent last; the history menu lists them
 * and the application clears them when its record set changes.
 */
public class NavigationHistoryStack extends Stack<NavigationHistory>
{
	/**
	 * Fixed, so a change to this class does not by itself stop earlier serialized stacks from
	 * being read.
	 */
	private static final long serialVersionUID = 1L;
}
