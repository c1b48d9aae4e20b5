/*
 * Drives the virtual show sets that copy workflow action rows into an editable view and write the
 * edits back on execute. setup returns the shown record. Edits, additions and read-only states are
 * checked on that record, then persistence is checked by querying WFACTION again after save. Two
 * rows, 93001 and 93002, come from the test data, along with their notifications, templates and
 * the role FCROLE.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.common.parse.ParseException;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.workflow.WFNotification;

public class ShowWFObjectSetTest
{
    private static MboRemote action(long id) throws Exception
    {
        // Each call queries a fresh set by id, so later calls see what was saved, not what is held
        // in memory.
        MboSetRemote actions = MboTestSupport.getMboSet("WFACTION");
        actions.setQbe("wfactionid", "" + id);
        return actions.getMbo(0);
    }

    @Test
    public void editedActionAndFreeformNotificationGoBackWithTheNotificationsOwnTemplate() throws Exception
    {
        MboRemote action = action(93001);
        ShowWFObjectSet show = (ShowWFObjectSet)action.getMboSet("SHOWWFACTION");
        // The pair maps the action's NOTIFICATIONS relationship onto SHOWNOTIFICATIONS of the
        // shown record.
        show.setRelationships(new String[] {"NOTIFICATIONS", "SHOWNOTIFICATIONS"});
        MboRemote shown = show.setup();
        assertTrue(shown instanceof ShowWFAction);
        assertEquals(1, shown.getInt("ISPOSITIVE"));
        MboRemote note = shown.getMboSet("SHOWNOTIFICATIONS").getMbo(0);
        assertTrue(note instanceof WFNotification);
        assertEquals("Old subject", note.getString("SUBJECT"));

        // The edit of the action, the edit of the notification and the added notification are all
        // written back by the single execute.
        shown.setValue("INSTRUCTION", "Approve now");
        note.setValue("SUBJECT", "New subject");
        shown.getMboSet("SHOWNOTIFICATIONS").addAtEnd().setValue("SUBJECT", "Added");
        show.execute();
        // After execute, the shown notification list is empty.
        assertEquals(0, shown.getMboSet("SHOWNOTIFICATIONS").count());
        // Only this save of the action's own set stores what execute wrote back.
        action.getThisMboSet().save();

        assertEquals("Approve now", action(93001).getString("INSTRUCTION"));
        MboSetRemote saved = action(93001).getMboSet("NOTIFICATIONS");
        // "=Added" matches the subject exactly.
        saved.setQbe("subject", "=Added");
        assertEquals(1, saved.count());
        saved.setQbe("subject", "=New subject");
        // reset makes the set query again under the new subject.
        saved.reset();
        MboRemote template = saved.getMbo(0).getMboSet("COMMTEMPLATE").getMbo(0);
        assertEquals("New subject", template.getString("SUBJECT"));
        // The edited notification's template takes the new subject and keeps its FCROLE recipient.
        assertEquals("FCROLE", template.getMboSet("COMMTMPLT_SENDTOROLE").getMbo(0).getString("ROLEID"));
    }

    @Test
    public void relatedRecordIsShownBeforeItsOwnerAndTemplateTextStaysReadOnly() throws Exception
    {
        MboRemote action = action(93002);
        ShowWFObjectSet show = (ShowWFObjectSet)action.getMboSet("SHOWWFOBJECT");
        // With a related set name, setup shows the first NOTIFICATIONS record, yet the owning
        // action's INSTRUCTION is on the same shown record.
        show.setRelatedSetName("NOTIFICATIONS");
        MboRemote shown = show.setup();
        assertEquals("Rejected", shown.getString("SUBJECT"));
        assertEquals("Reject", shown.getString("INSTRUCTION"));

        ShowWFObjectSet notes = (ShowWFObjectSet)action.getMboSet("SHOWWFACTION");
        notes.setRelationships(new String[] {"NOTIFICATIONS", "SHOWNOTIFICATIONS"});
        MboRemote note = notes.setup().getMboSet("SHOWNOTIFICATIONS").getMbo(0);
        // Through the relationship view, a notification's subject comes from its template and
        // cannot be edited.
        assertTrue(note.getMboValueData("SUBJECT").isReadOnly());

        shown.setValue("SUBJECT", "Rejected twice");
        shown.setValue("INSTRUCTION", "Send back");
        // One execute writes the subject to the notification and the instruction to the action.
        show.execute();
        assertEquals("Rejected twice", action.getMboSet("NOTIFICATIONS").getMbo(0).getString("SUBJECT"));
        assertEquals("Send back", action.getString("INSTRUCTION"));
    }

    @Test
    public void sqlExpressionIsParsedAgainstTheObject() throws Exception
    {
        ShowWFObjectSet show = (ShowWFObjectSet)MboTestSupport.getMboSet("SHOWWFOBJECT");
        // The valid expression uses a real column, a bind to an attribute of WFACTION, and
        // :&USERNAME&.
        show.validateSqlExpression("WFACTION", "actionid = :actionid and (instruction like 'A%' or :&USERNAME& = 'X')");
        // The four bad expressions are an unknown column, an unknown bind attribute, an unclosed
        // parenthesis and an unclosed quote; each must throw ParseException.
        String[] bad = {"nosuchcolumn = 1", ":nosuchattr = 1", "(instruction = 'A'", "instruction = 'A"};
        for (String expression : bad)
        {
            try
            {
                show.validateSqlExpression("WFACTION", expression);
                fail(expression);
            }
            catch (ParseException e)
            {
            }
        }
    }
}
