package psdi.app.pr;

import psdi.mbo.StatefulMboRemote;

/**
 * Remote view of a purchase requisition; its status changes through changeStatus.
 */
public interface PRRemote extends StatefulMboRemote
{
}
