/*
 * Records a failed or questionable value set on one attribute of one row of a remote MBO set,
 * built from a list of warnings, from a thrown MXException, or from an ERM attribute error tied to
 * a UI component. An integer errorType classifies it: 0 from warnings, 1 for the required-field
 * case, 2 for a yes/no/cancel exception, 3 for other exceptions or invalid values, and -1 once
 * invalidated. hasHigherError combines these types when several errors are compared. The error is
 * revalidated lazily: getErrorType checks once whether the MBO still carries the same application
 * error, and invalidate() clears all state and removes the error from the AppInstance list given
 * through setAppInstance. notifyMbo pushes the application error onto the MBO.
 */
package psdi.webclient.system.controller;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.common.erm.ERMAttributeError;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueData;
import psdi.mbo.MboValueInfoStatic;
import psdi.util.ApplicationError;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.MXRequiredFieldException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.runtime.WebClientRuntime;

public class SetValueError
{
	private int row;
	private List<MXException> warnings;
	private MXException exception;
	private MboSetRemote mboSetRemote;
	protected int errorType = -1;
	private List<Integer> parentIndexes;
	/**
	 * True once isErrorStillValid has run or the error was invalidated; while set, getErrorType
	 * returns the stored type without asking the MBO.
	 */
	private boolean errorChecked;
	private ERMAttributeError attributeError;
	private String attribute;
	private String previousValue;
	private String enteredValue;
	private WebClientEvent associatedEvent;
	private BoundComponentInstance initialComponent;
	private ApplicationError applicationError;
	private AppInstance appInstance;
	
	
	/**
	 * Warnings-only error: exception stays null, so getApplicationError later builds its
	 * ApplicationError from null.
	 */
	public SetValueError(String attribute, List<MXException> warning, DataBean db, int row, MboSetRemote set)
	{
		this.row = row;
		this.warnings = warning;
		this.errorType = 0;
		setParentIndexes(db);
		this.mboSetRemote = set;
		this.attribute = attribute;
	}
	
	
	public SetValueError(String attribute, MXException exception, DataBean db, int row, MboSetRemote set)
	{
		this.row = row;
		this.exception = exception;
		// A yes/no/cancel exception becomes type 2; any other exception becomes type 3, which
		// hasHigherError returns in preference to every other type.
		if ( exception instanceof MXApplicationYesNoCancelException )
			this.errorType = 2;
		else
			this.errorType = 3;
		setParentIndexes(db);
		this.mboSetRemote = set;
		this.attribute = attribute;
	}
	
	public SetValueError(ERMAttributeError error, BoundComponentInstance bci)
	{	
		this.initialComponent = bci;
		this.row = error.getMboIndex();
		this.mboSetRemote = error.getMboSet();
		this.attributeError = error;
		this.attribute = error.getAttribute().getName();

		// Maps the ERM error kind onto errorType: INVALID to 3, WARNING to 0, and every other kind
		// to 1 with a synthesized required-field exception.
		switch ( error.getErrorType() )
		{
			case INVALID:
				this.errorType = 3;
				break;
			case WARNING:
				this.errorType = 0;
				break;
			default:
				this.errorType = 1;
				
				MXRequiredFieldException rex = new MXRequiredFieldException("system", "null");
	
				// The component's title property is preferred and the attribute's static MBO title
				// is the fallback; lookup failures are only printed, and if no title is found the
				// exception gets no params.
				String title = bci.getProperty("title"); 
				if ( WebClientRuntime.isNull(title) ) 
				{
					// get field name to reset error message if title is not found
					
					try 
					{
						MboValueInfoStatic mvis = error.getMboSet().getMboValueInfoStatic(attribute);
						if (mvis != null)
						{
							title = mvis.getTitle();
						}
					} 
				    catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (MXException e)
					{
						e.printStackTrace();
					}
				}
				
				if ( WebClientRuntime.isNull(title) == false ) 
				{
					String[] params = new String[] { title };
					rex.params = params;
				}
	
				exception = rex;
				break;
	
		}
		
	}
	
	/**
	 * Acts only for a bound set and a non-negative row; an MXException from the MBO invalidates
	 * this error, while a RemoteException is just printed.
	 */
	public void notifyMbo()
	{
		if ( mboSetRemote != null && row >= 0 )
		{
			try
			{
				MboRemote m = mboSetRemote.getMbo(row);
				if ( m != null )
					m.setApplicationError(this.attribute, this.getApplicationError());
			}
			catch (RemoteException e1)
			{
				e1.printStackTrace();
			}
			catch (MXException e)
			{
				invalidate();
			}
		}
	}

	/**
	 * @return Returns the row.
	 */
	public int getRow()
	{
		return row;
	}

	/**
	 * @return Returns the warnings.
	 */
	public List<MXException> getWarnings()
	{
		return warnings;
	}

	/**
	 * @return Returns the exception.
	 */
	public MXException getException()
	{
		return exception;
	}

	/**
	 * The first call after construction or after resetErrorChecked revalidates against the MBO and
	 * returns -1 if that check invalidated the error; later calls return the stored type.
	 */
	public int getErrorType()
	{
		if ( errorChecked )
			return errorType;
		
		isErrorStillValid();
		return errorType;
	}
	
	/*
	 *  Checking to see if error appears correct also should serve as notification to the underlying mbo
	 *  that the error might be dead.  Get the mbo bound to this error.. check the mbovalue to see if the
	 *  error is still assigned to it.  If it is not then the error is dead.
	 */
	protected boolean isErrorStillValid()
	{
		// Set before the check, so even a failed check or an exception stops getErrorType from
		// repeating the remote calls.
		errorChecked = true;
		
		boolean isStillValid = false;
		
		try
		{
			// Valid only if the row's MBO exists, is not marked for deletion, and its value data
			// carries an application error equal to this one's; an exception along the way counts
			// as invalid.
			if ( mboSetRemote != null && mboSetRemote.getSize() > 0 )
			{
				MboRemote m = mboSetRemote.getMbo(getRow());
				if ( m != null && !m.toBeDeleted() )
				{
					MboValueData mvd = m.getMboValueData(attribute);
					if ( mvd != null )
					{
						ApplicationError mvdAppError = mvd.getApplicationError();
						if ( mvdAppError != null && mvdAppError.equals(applicationError) )
						{
							// A required-field error (type 1) also needs the value to be still
							// required and still null, so filling in the field ends the error.
							if ( errorType == 1 )
							{
								isStillValid = mvd.isRequired() && mvd.isNull();
							}
							else
								isStillValid = true;

						}
					}
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (MXException e)
		{
			e.printStackTrace();
		}
		
		if ( isStillValid == false )
		{
			invalidate();
		}
		
		return isStillValid;
	}


	/**
	 * Removes itself from the AppInstance list first and drops that link, so a second call does
	 * nothing there; it then clears all state and sets type -1 with errorChecked true, so
	 * getErrorType returns -1 without another MBO lookup.
	 */
	public void invalidate()
	{
		if ( appInstance != null )
		{
			appInstance.removeErrorFromMasterList(this);
			appInstance = null;
		}
		
		warnings = null;
		exception = null;
		
		mboSetRemote = null;
		errorType = -1;
		errorChecked = true;
		if ( attributeError != null )
			attributeError.invalidate();
		attributeError = null;
		applicationError = null;
				
		initialComponent = null;
	}

	/**
	 * The set, exception and warnings list are compared by reference and the attribute by value;
	 * the attribute must be non-null on this side.
	 */
	public boolean equals(Object o)
	{
		if ( o instanceof SetValueError )
		{
			SetValueError sve = (SetValueError)o;
			return sve.row == row &&
					sve.mboSetRemote == mboSetRemote &&
					sve.errorType == errorType &&
					attribute.equals(sve.attribute) && 
				    sve.exception == exception &&
				    sve.warnings == warnings;

		}
		return false;
	}
	
	public MboSetRemote getMboSet()
	{
		return mboSetRemote;
	}

	// To determine if an error is relevant, we must check for the parents of the error
	// and if any of the parent's current row is different then the error should not be displayed.
	private void setParentIndexes(DataBean db)
	{
		// Records the current row of each ancestor bean, nearest parent first; for example, a bean
		// whose parent is on row 2 and whose grandparent is on row 0 yields [2, 0]. For a
		// top-level bean the list stays null.
		if ( db.getParent() != null )
		{
			parentIndexes = new ArrayList<Integer>();
			
			DataBean parent = db;
			while ( (parent = parent.getParent()) != null )
			{
				parentIndexes.add( new Integer(parent.getCurrentRow()));
			}
		 }
	}

	/**
	 * An invalidated error (type -1) stays checked; any other error is marked for revalidation on
	 * the next getErrorType.
	 */
	public void resetErrorChecked()
	{
		errorChecked = errorType == -1;
	}

	public String getPreviousValue()
	{
		return previousValue;
	}

	public String getEnteredValue()
	{
		return enteredValue;
	}

	public void setPreviousValue(String previousValue)
	{
		this.previousValue = previousValue;
	}

	public void setEnteredValue(String enteredValue)
	{
		this.enteredValue = enteredValue;
	}

	/**
	 * Combines this error's type, read through getErrorType and so possibly revalidated, with the
	 * level from earlier errors; -1 on either side yields the other value. For example, type 1
	 * against level 0 gives 1, type 0 against level 3 gives 3, type 4 against level 0 gives 4 but
	 * against level 3 gives 3, and type 3 gives 3.
	 */
	public int hasHigherError( int errorLevel )
	{
        int myErrorType = getErrorType();
		if ( errorLevel == -1 )
        {
        	return myErrorType;
        }
             
        // cases fall through from the more to the less severe levels
        switch ( myErrorType )
        {
            case -1:
                return errorLevel;
            case 4:
                if ( errorLevel != 3 )
                	return 4;
            case 2:
                if ( errorLevel == 3 || errorLevel == 4 )
                	return errorLevel;
            case 1:
                if ( errorLevel == 0 ||
                	errorLevel == -1 )
                	return 1;
            case 0:
                if (errorLevel == -1)
                    return 0;
                break;
            case 3:
            	return 3;
            default:
            	break;
        }

        return errorLevel;		
	}

	public WebClientEvent getAssociatedEvent()
	{
		return associatedEvent;
	}
	
	public void setAssociatedEvent(WebClientEvent event)
	{
		associatedEvent = event;
	}

	String getAttribute()
	{
		return attribute;
	}

	/**
	 * Compares the row and the identity of the set object, not the error content.
	 */
	public boolean boundToSameMbo(SetValueError sve)
	{
		return row == sve.row && mboSetRemote == sve.mboSetRemote;
	}
	
	public void setInitialComponent(BoundComponentInstance bci)
	{
		initialComponent = bci;
	}
	
	public BoundComponentInstance getInitialComponent()
	{
		return initialComponent;
	}
	
	/**
	 * Built lazily from exception and then cached; an invalidated error returns null.
	 */
	public ApplicationError getApplicationError()
	{
		if ( applicationError == null && errorType != -1 )
		{
			applicationError = new ApplicationError(exception);
		}
		
		return applicationError;
	}


	/**
	 * Links the list that invalidate() removes this error from.
	 */
	void setAppInstance(AppInstance appInatance)
	{
		this.appInstance = appInatance;
	}
	
}
