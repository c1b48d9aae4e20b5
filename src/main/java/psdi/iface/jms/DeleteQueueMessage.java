package psdi.iface.jms;

import psdi.iface.mic.MicServiceRemote;
import psdi.util.MXSession;

/**
 * Program to delete messages from the queue. This can be run from the command line by just giving the Queue Name and the Host info. By default
 * only the topmost message in the Queue is deleted. If we give the selctor info, then only the data that matches the selector string will 
 * be deleted. There is another parameter count which can be used to delete a specific number of messages. The default value for count is 1. 
 * You can set it to * to delete all the data resting on the Queue 
 */
public class DeleteQueueMessage 
{
	public static void main(String[] args) {
		
		try 
		{
			String queueName = System.getProperty("queuename");
			String serviceurl = System.getProperty("serviceurl");
			String username = System.getProperty("username");
			String password = System.getProperty("password");
			// Only the queue name and service URL are required; the user name, password, selector
			// and count may be absent and are passed on as null.
			if((queueName == null) || (serviceurl == null))
			{
				System.out.println("usage:: java -Dqueuename=<JNDI name> -Dserviceurl=<rmi url of MXServer> [-Dusername=<maximo user>] [-Dpassword=<maximo password>] [-Dselector='<selctor>'] [-Dcount=<count>] psdi.iface.jms.DeleteQueueMessage");
				System.out.println("usage:: To delete all messages in a Queue just give the -Dqueuename=<queuename> and -Dserviceurl=<rmi url of MXServer> and -Dcount=*");
				System.out.println("usage:: To delete the topmost message in a Queue just give the -Dqueuename=<queuename> and -Dserviceurl=<rmi url of MXServer>");
				System.out.println("usage:: To delete the first n messages from a Queue just give the -Dqueuename=<queuename> and -Dserviceurl=<rmi url of MXServer> and -Dcount=n");
				System.out.println("usage:: The serviceurl should be the rmi url of the MXServer:: rmi://<hostname>/<mxserver name>");
				System.exit(1);
			}
			String selector = System.getProperty("selector");
			MXSession session = createMXSession(serviceurl, username, password);
			MicServiceRemote micService = (MicServiceRemote) session.lookup("MIC");
			String asCount = System.getProperty("count");
			// The count sent to deleteQueueData is 1 when unset, -1 for "*" (all messages), or the
			// parsed number; a non-numeric value throws and is only printed.
			int count = 0;
			if(asCount == null)
			{
				count = 1;
			}
			else if(asCount.trim().equals("*"))
			{
				count = -1;
			}
			else
			{
				count = Integer.parseInt(asCount);
			}
			
			// If createMXSession failed it returned null, so the lookup above fails and the
			// exception is printed here.
			micService.deleteQueueData(queueName, selector, count, session.getUserInfo());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	static MXSession createMXSession(String rmiurl, String username, String password)
	{
		MXSession session = null;
		try  
		{
			/**
			 * someurl passed is of the form - rmi://HOSTNAME/MYMAXON
			 */
			if (rmiurl.startsWith("rmi:")) 
			{
				rmiurl = rmiurl.substring(6);
			}

			session = MXSession.getSession();
			session.setHost(rmiurl);
			session.setUserName(username);
			session.setPassword(password);
			session.connect();
			// Returns null on any connect failure rather than throwing.
			session.getUserName();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return session;
	}
	
}
