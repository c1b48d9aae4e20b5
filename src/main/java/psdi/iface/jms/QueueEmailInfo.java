/*
 * Holds a queue's error-mail settings as plain properties with no checks; each starts as false or
 * null until its setter is called.
 */
package psdi.iface.jms;

/**
 * Whom the errors of a queue are mailed to, from whom and under what subject.
 */
public class QueueEmailInfo
{
    private boolean sendEmail;
    private String[] toAddresses;
    private String emailFrom;
    private String emailSubject;

    public boolean isSendEmail()
    {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail)
    {
        this.sendEmail = sendEmail;
    }

    public String[] getToAddresses()
    {
        return toAddresses;
    }

    public void setToAddresses(String[] toAddresses)
    {
        // The array is stored as passed, so later changes the caller makes to it show through
        // getToAddresses.
        this.toAddresses = toAddresses;
    }

    public String getEmailFrom()
    {
        return emailFrom;
    }

    public void setEmailFrom(String emailFrom)
    {
        this.emailFrom = emailFrom;
    }

    public String getEmailSubject()
    {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject)
    {
        this.emailSubject = emailSubject;
    }
}
