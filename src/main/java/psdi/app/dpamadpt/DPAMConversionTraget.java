package psdi.app.dpamadpt;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Checks of a conversion target: the name that a discovered variant name (VARIANTNAME of the
 * record) is converted into. The target need not exist yet, but it may be neither the record's
 * own variant nor a variant that another record of the same object converts, since converted
 * names would then be converted again.
 */
public class DPAMConversionTraget
{
	/** The attribute of a conversion record that holds the discovered name. */
	public static final String VARIANT_ATTRIBUTE = "VARIANTNAME";

	private DPAMConversionTraget()
	{
	}

	public static void validateConversionTarget(MboValueAdapter field) throws MXException, RemoteException
	{
		// An empty target is allowed: the record then converts nothing.
		if (field.getMboValue().isNull())
			return;
		Mbo mbo = field.getMboValue().getMbo();
		String target = field.getMboValue().getString();
		Object[] params = {target, field.getMboValue().getColumnTitle()};
		// A target of only blanks is rejected, whereas a null target passes.
		if (target.trim().isEmpty())
			throw new MXApplicationException("dpamadpt", "blankConversionTarget", params);
		// Case is ignored, so "Acme" may not convert "ACME".
		if (target.equalsIgnoreCase(mbo.getString(VARIANT_ATTRIBUTE)))
			throw new MXApplicationException("dpamadpt", "targetIsOwnVariant", params);
		// Both sides are upper-cased so that the match ignores case. The target is bound as a
		// parameter rather than pasted into the clause.
		SqlFormat sqf = new SqlFormat("upper(" + VARIANT_ATTRIBUTE + ") = :1");
		sqf.setString(1, target.toUpperCase());
		// A fresh set of the same object, so saved records of every owner are searched.
		MboSetRemote variants = mbo.getMboServer().getMboSet(mbo.getName(), mbo.getUserInfo());
		variants.setWhere(sqf.format());
		try
		{
			if (!variants.isEmpty())
				throw new MXApplicationException("dpamadpt", "targetIsVariant", params);
		}
		finally
		{
			// Closed in finally, so the set is released whether or not the target is rejected.
			variants.close();
		}
	}
}
