/*
 * Holds one script variable binding and, for attribute bindings, splits the binding text into a
 * relation path, an attribute name and an optional metadata flag at construction. The parsed parts
 * are kept in fields and only read back through the getters, so nothing changes after
 * construction.
 */
package com.ibm.tivoli.maximo.script;

import psdi.util.StringUtility;

/**
 * This class maintains script parameter information.
 */
public class ScriptParamInfo
{
	private String 		name;
	private String 		inOutType;
	private String 		varBindingValue;
	private String 		varBindingType;
	private String 		literalValueType;
	private long		accessFlag = 0;
	private boolean		allowOverride = true;

	private boolean		arrayType = false;
	private String		mboRelationPath = null;
	
	private boolean		mboAttrFlag = false;
	private String		mboAttrFlagName = null;
	private String		mboAttrName = null;
	private String		mboAttrNameLocalPart = null;
	
	private boolean		mboAttrFlag_Required = false;
	private boolean		mboAttrFlag_Hidden = false;
	private boolean		mboAttrFlag_Readonly = false;
	private boolean		mboAttrFlag_Modified = false;
	private boolean		mboAttrFlag_Previous = false;
	private boolean		mboAttrFlag_Initial = false;
	private boolean		mboAttrFlag_Internal = false;
	
	/**
	 * varBindingType must be non-null, since the constructor and every isBinding method call
	 * equals on it.
	 */
	public ScriptParamInfo(String name, String inOutType, String varSource, String varSourceType, long accessFlag, String literalValueType, boolean allowOverride)
	{
		this.name = name;
		this.inOutType = inOutType;
		this.varBindingValue = varSource;
		this.varBindingType = varSourceType;
		this.accessFlag = accessFlag;
		this.literalValueType = literalValueType;
		this.allowOverride = allowOverride;
		
		/*
		 * If this is an attribute based parameter with a binding value
		 * then we need to parse the attribute string into its separate parts
		 */
		if(isBindingMboAttr() && this.varBindingValue != null && this.varBindingValue.trim().length() > 0)
		{
			// A trailing star marks an array binding and is removed before parsing, so
			// ASSETS.LOCATION@REQUIRED* is parsed as ASSETS.LOCATION@REQUIRED with arrayType set.
			if(this.varBindingValue.endsWith("*"))
			{
				arrayType = true;
				this.varBindingValue = this.varBindingValue.substring(0, this.varBindingValue.length()-1);
			}
			
			this.mboAttrName = this.varBindingValue;
			
			// The first dot is looked for in the masked copy from StringUtility.blankQuotes; a dot
			// at index 0 does not count, and the whole text then becomes the local part.
			String maskedVarBindingValue = StringUtility.blankQuotes(this.varBindingValue);
			int mrpSepIndex = maskedVarBindingValue.indexOf('.');
			if(mrpSepIndex > 0)
			{
				// Everything before the last dot is the relation path and the rest the local part:
				// ASSETS.LOCATION@REQUIRED gives ASSETS and LOCATION@REQUIRED, and A.B.C gives A.B
				// and C.
				this.mboRelationPath = this.varBindingValue.substring(0, maskedVarBindingValue.lastIndexOf('.'));
				this.mboAttrNameLocalPart = this.varBindingValue.substring(this.varBindingValue.lastIndexOf('.') + 1);
			}
			else
			{
				this.mboAttrNameLocalPart = this.varBindingValue;
			}
			
			int attrMetaDataSepratorIndex = this.mboAttrNameLocalPart.indexOf('@');
			// An @ after at least one character splits off the flag: LOCATION@REQUIRED gives local
			// part LOCATION and flag name REQUIRED, and mboAttrName drops the flag to become
			// ASSETS.LOCATION.
			if(attrMetaDataSepratorIndex > 0)
			{
				this.mboAttrFlag = true;
				
				this.mboAttrFlagName = this.mboAttrNameLocalPart.substring(attrMetaDataSepratorIndex+1);
				this.mboAttrNameLocalPart = this.mboAttrNameLocalPart.substring(0, attrMetaDataSepratorIndex);
				
				// Matching ignores case and the seven names differ, so at most one of these is
				// true; an unrecognised flag name leaves all of them false while mboAttrFlag stays
				// true.
				this.mboAttrFlag_Required = mboAttrFlagName.equalsIgnoreCase("required");
				this.mboAttrFlag_Hidden = mboAttrFlagName.equalsIgnoreCase("hidden");
				this.mboAttrFlag_Readonly = mboAttrFlagName.equalsIgnoreCase("readonly");
				this.mboAttrFlag_Modified = mboAttrFlagName.equalsIgnoreCase("modified");
				this.mboAttrFlag_Previous = mboAttrFlagName.equalsIgnoreCase("previous");
				this.mboAttrFlag_Initial = mboAttrFlagName.equalsIgnoreCase("initial");
				this.mboAttrFlag_Internal = mboAttrFlagName.equalsIgnoreCase("internal");
				
				this.mboAttrName = this.varBindingValue.substring(0, this.varBindingValue.lastIndexOf('@'));
			}
			
		}
	}
	
	public boolean isAllowOverride() {
		return allowOverride;
	}
	
	public boolean isBindingMaxProp()
	{
		// The four isBinding checks compare the type exactly, so the case of the stored type
		// matters.
		return varBindingType.equals("SYSPROP");
	}
	
	public boolean isBindingMaxVar()
	{
		return varBindingType.equals("MAXVAR");
	}
	
	public boolean isBindingMboAttr()
	{
		return varBindingType.equals("ATTRIBUTE");
	}
	
	public boolean isBindingLiteral()
	{
		return varBindingType.equals("LITERAL");
	}
	
	public String getLiteralValueType()
	{
		return literalValueType;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getInoutType()
	{
		return inOutType;
	}
	
	public String getVarBindingValue()
	{
		return varBindingValue;
	}
	
	public String getVarBindingType()
	{
		return varBindingType;
	}

	/**
	 * For attribute bindings this sees the value after the constructor stripped any trailing star.
	 */
	public boolean hasVarBindingValue()
	{
		return varBindingValue != null && varBindingValue.trim().length() > 0;
	}
	
	public long getAccessFlag()
	{
		return accessFlag;
	}
	
	public boolean isArrayType()
	{
		return this.arrayType;
	}
	
	public String getMboRelationPath()
	{
		return this.mboRelationPath;
	}
	
	public boolean isMboAttributeFlag()
	{
		return this.mboAttrFlag;
	}
	
	public String getMboAttributeFlagName()
	{
		return this.mboAttrFlagName;
	}
	
	public String getMboAttributeName()
	{
		return this.mboAttrName;
	}
	
	public String getMboAttributeNameLocalPart()
	{
		return this.mboAttrNameLocalPart;
	}

	public boolean isMboAttributeFlagRequired()
	{
		return mboAttrFlag_Required;
	}
	
	public boolean isMboAttributeFlagHidden()
	{
		return mboAttrFlag_Hidden;
	}
	
	public boolean isMboAttributeFlagReadonly()
	{
		return mboAttrFlag_Readonly;
	}
	
	public boolean isMboAttributeFlagInternal()
	{
		return mboAttrFlag_Internal;
	}
	
	public boolean isMboAttributeFlagInitial()
	{
		return mboAttrFlag_Initial;
	}
	
	public boolean isMboAttributeFlagPrevious()
	{
		return mboAttrFlag_Previous;
	}
	
	public boolean isMboAttributeFlagModified()
	{
		return mboAttrFlag_Modified;
	}
}
