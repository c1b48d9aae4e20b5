package com.ibm.tivoli.maximo.skd.applet.filter;

/**
 * The operators a filter expression starts with. A comparison result is the operand compared to
 * the activity's value, so "&gt;5" keeps a value of 7 because 5 compared to 7 is below 0.
 */
public class Operator {

	public static final Operator EQUALS = new Operator("=");
	public static final Operator NOTEQUALS = new Operator("!=");
	public static final Operator GREATEROREQUALS = new Operator(">=");
	public static final Operator LESSOREQUALS = new Operator("<=");
	public static final Operator GREATERTHAN = new Operator(">");
	public static final Operator LESSTHAN = new Operator("<");
	/** No operator: the value must equal the operand (or match it as a pattern). */
	public static final Operator DEFAULT = new Operator("");

	private final String text;

	private Operator(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** Whether the value passes, for the result of the operand compared to it. */
	public boolean compareResult(int result) {
		// Identity comparisons are enough because the constructor is private, so the constants are
		// the only instances.
		if (this == NOTEQUALS)
			return result != 0;
		if (this == GREATEROREQUALS)
			return result <= 0;
		if (this == LESSOREQUALS)
			return result >= 0;
		// A result below 0 means the value is larger than the operand.
		if (this == GREATERTHAN)
			return result < 0;
		if (this == LESSTHAN)
			return result > 0;
		// EQUALS and DEFAULT both need a result of 0.
		return result == 0;
	}
}
