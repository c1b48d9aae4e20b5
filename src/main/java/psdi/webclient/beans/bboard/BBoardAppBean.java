package psdi.webclient.beans.bboard;

import psdi.webclient.system.beans.AppBean;

/**
 * The main bean of the bulletin board application: the messages (BULLETINBOARD) that are posted
 * to the users, each with the status that its change status dialog sets.
 */
public class BBoardAppBean extends AppBean
{
}
