/*
 * Carries one message's key, text, tagged text, button text, id, display method, options and
 * prefix flag, each filled by its own setter; only the untagged message value has a getter here.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * A message of the scheduler message group as the viewer shows it.
 */
public class SKDMessage implements Serializable
{
	private String messageKey = null;
	private String messageValue = null;
	private String buttonText = null;
	private String messageId = null;
	private String displayMethod = null;
	/**
	 * Starts at 0 until setOptions is called; the class gives the number no meaning.
	 */
	private int options = 0;
	private boolean messagePrefix = false;
	/**
	 * Held apart from messageValue: setting one leaves the other as it was.
	 */
	private String taggedMessageValue = null;

	public void setMessageKey(String messageKey)
	{
		this.messageKey = messageKey;
	}

	public void setMessageValue(String messageValue)
	{
		this.messageValue = messageValue;
	}

	public void setButtonText(String buttonText)
	{
		this.buttonText = buttonText;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public void setDisplayMethod(String displayMethod)
	{
		this.displayMethod = displayMethod;
	}

	public void setOptions(int options)
	{
		this.options = options;
	}

	public void setMessagePrefix(boolean messagePrefix)
	{
		this.messagePrefix = messagePrefix;
	}

	public void setTaggedMessageValue(String taggedMessageValue)
	{
		this.taggedMessageValue = taggedMessageValue;
	}

	public String getMessageValue()
	{
		return messageValue;
	}
}
