package psdi.webclient.beans.inventory;

import psdi.webclient.system.beans.AppBean;

/**
 * The bean of the inventory application: its dialogs (adjust current balance, reconcile
 * balances) work on the current inventory record of this bean's set.
 */
public class InventoryAppBean extends AppBean
{
}
