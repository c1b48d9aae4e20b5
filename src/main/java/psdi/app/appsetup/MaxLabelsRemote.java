package psdi.app.appsetup;

/**
 * A label of a control of an application's screen (MAXLABELS), as the client sees it.
 */
public interface MaxLabelsRemote extends psdi.mbo.MboRemote
{
}
