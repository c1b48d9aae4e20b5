package psdi.webclient.system.controller;

import java.io.IOException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import psdi.app.signature.SignatureServiceRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;
import psdi.webclient.system.session.WebClientSessionFactory;
import psdi.webclient.system.session.WebClientSessionManager;
import psdi.webclient.system.websession.WebAppEnv;

public class RequestManager
{
	/**
	 * An instance field, unlike the other names, yet it is used only as a fixed session attribute
	 * key.
	 */
	public final String REQUEST_PARAMETER = "request_parameter";
	public static final String XHR_REQUEST = "hiddenframe";
	public static final String RESPONSETYPE_PARAMETER = "responsetype";

	public void manageRequest(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		WebClientSession wcs = null;
		try
		{
			long startTime = System.currentTimeMillis();
			// The session keeps the latest request's parameter map, so concurrent requests in one
			// session overwrite each other's entry.
			session.setAttribute(REQUEST_PARAMETER, request.getParameterMap());
			wcs = checkSession(request, response);
			//non null means go, null means sendredirect/forward done, shortcircuit
			if (wcs == null)
			{
				return;
			}
			// Boolean.valueOf is true only for "true", ignoring case. A missing or other value
			// gives false, whereas isXHRRequest counts any value present.
			boolean hiddenFrame = Boolean.valueOf(request.getParameter("hiddenframe")).booleanValue();
			wcs.stamp();
			String encoding = request.getCharacterEncoding();

			// Portal mode is sticky: once set for the session it is never switched off by a later
			// request.
			if(!wcs.getTipPortalMode())
			{
				wcs.setTipPortalMode(request.getParameter("tipportalmode") != null);
			}


			//This if will process responsetest.
			String responseTest = request.getParameter("responsetest");
			if(hiddenFrame && responseTest != null && responseTest.equals("xml"))
			{
				String reqtype = "";
				// A charset is appended only when the encoding is present, non-empty and not the
				// literal text "null".
				if(encoding != null && encoding.length() != 0 && (!encoding.equalsIgnoreCase("null")))
				{
					session.setAttribute("_encoding", encoding);
					reqtype = ";charset=" + encoding;
				}
				//print out the request if this is a request test
				response.setContentType("text/xml" + reqtype);
				try
				{
					request.getSession().getServletContext().
						getRequestDispatcher("/webclient/common/responsetest.jsp").
							include(request, response);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				if (request.getParameter("_tbldnld") != null)
				{
					//process the table download
					String uri = request.getRequestURI();
					// Clears the buffer and headers so the no-cache headers and HTML type never
					// reach the download.
					response.reset();

					if (encoding == null)
					{
						encoding = "UTF-8";
					}
					response.setContentType("application/vnd.ms-excel; charset=" + encoding);
					response.setHeader("Pragma","public");
					response.setHeader("Cache-Control","max-age=0");
					// The file name is built from the last eight characters of the request URI. A
					// URI shorter than eight characters throws StringIndexOutOfBoundsException.
					String filename = uri.substring(uri.length() - 8) + ".xls";
					response.setHeader("Content-Disposition", "filename=" + filename);
					String url = "/webclient/common/tabledownload.jsp";
					RequestDispatcher rd = session.getServletContext().getRequestDispatcher(url);
					rd.include(request, response);
					return;
				}
				//do not cache
				response.setHeader("Cache-Control","no-cache");
				// setHeader replaces the previous value, so only "no-store" is sent for
				// Cache-Control.
				response.setHeader("Cache-Control","no-store");
				response.setDateHeader("Expires", 0);
				response.setHeader("Pragma","no-cache");

				String reqContentType;
				WebClientSession.RequestType requestType = WebClientSession.getRequestType(request);
				reqContentType = request.getParameter(RESPONSETYPE_PARAMETER);
				if (WebClientRuntime.isNull(reqContentType))
				{
					if (!isXHRRequest(request))
					{
						reqContentType = "text/html";
					}
					else
					{
						// High-async and no-render XHR requests leave the content type unset when
						// none is requested.
						if ((requestType != WebClientSession.RequestType.HIGHASYNC) &&
								(requestType != WebClientSession.RequestType.NORENDER))
						{
							reqContentType = "text/xml";
						}
					}
				}
				if (!WebClientRuntime.isNull(reqContentType))
				{
					if (encoding != null && encoding.length() != 0 && (!encoding.equalsIgnoreCase("null")))
					{
						session.setAttribute("_encoding", encoding);

						response.setContentType(reqContentType + ";charset=" + encoding);
					}
					else
					{
						response.setContentType(reqContentType);
					}
				}
				// A debugasyncwait parameter makes the async manager wait the given
				// number of milliseconds. This is for testing.
				int debugAsyncSleep = 0;
				String temp = request.getParameter("debugasyncwait");
				if (!WebClientRuntime.isNull(temp))
				{
					try
					{
						// A value that cannot be parsed becomes 0, but it is still passed to the
						// async manager.
						debugAsyncSleep = Integer.parseInt(temp);
					}
					catch(Exception ex)
					{
						debugAsyncSleep = 0;
					}
					wcs.getAsyncRequestManager().setDebugAsyncSleep(debugAsyncSleep);
				}

				if (wcs.isAsyncEnabled())
				{
					wcs.getAsyncRequestManager().manageRequest(request, response);
				}
				else
				{
					// This attribute marks that the session is busy with a synchronous request.
					// The finally block removes it again in case handleRequest throws.
					session.setAttribute("handlingrequest" + wcs.getUISessionID(), "true");
					wcs.handleRequest(request, response);
					session.removeAttribute("handlingrequest" + wcs.getUISessionID());
				}
				wcs.stamp();
				long endTime = System.currentTimeMillis();
				try
				{
					// Any failure while recording the timing is ignored so that it cannot affect
					// the response.
					wcs.setPerformanceDataHASH("09_REQUEST_DONE", (endTime - startTime));
				}
				catch(Exception ex){}
			}
		}
		catch(IOException ioex)
		{
			//We'll just catch these and assume nothing can be done.
			System.out.println("Warning: Request Processed With Exception : " + ioex.getMessage());
			ioex.printStackTrace();
		}
		catch(ServletException mex)
		{
			//webcontainer threw an exception, we'll just
			//dump out the warning, like above
			System.out.println("Warning: Request Processed With Exception : "+mex.getMessage());
			mex.printStackTrace();
		}
		finally
		{
			if (wcs != null)
			{
				session.removeAttribute("handlingrequest" + wcs.getUISessionID());
			}
		}
	}

	private void setLocale(MXSession s, HttpServletRequest request)
	{
		//moved setting the session langcode/locale into a central method in case
		// it needs to happen in multiple places
		Object[] settings = WebClientRuntime.getLocaleFromRequest(request);
		// Either slot may hold something other than the expected type, and in that case it is
		// skipped.
		if (settings[0] instanceof String)
		{
			s.setLangCode((String)settings[0]);
		}
		if (settings[1] instanceof java.util.Locale)
		{
			s.setLocale((java.util.Locale)settings[1]);
		}
	}

	/**
	 * Finds or creates the web client session for the request, logging in if needed.
	 *
	 * @param request the current request
	 * @param response the current response
	 * @return the session to continue with, or null if a redirect or error was already sent
	 */
	public WebClientSession checkSession (HttpServletRequest request, HttpServletResponse response) throws IOException
	{

		boolean hiddenFrame = Boolean.valueOf(request.getParameter("hiddenframe")).booleanValue();
		HttpSession session = request.getSession();
		WebClientSession wcs = null;
		//redirect target, if any
		String gotoPage = null, queryString = null, url = null;
		// The session manager is kept in the HTTP session under this key. When it is absent, the
		// request is treated as having no prior web client session.
		WebClientSessionManager wcsm = (WebClientSessionManager) session.getAttribute("_WCSM_");
		boolean wcsTimeout = false;
		if (wcsm != null)
		{
			try
			{
				wcs = wcsm.getWebClientSession(request);
				if (wcs != null)
				{
					if (wcs.isValid())
					{
						//this forces the session timeout computation to occur
						wcs.stamp();
						// Runs only for a live session, right after the stamp above.
						wcs.useLeftContextInterval(false);
					}
					else
					{ //invalidated by the idle timeout thread
						wcsTimeout = true;
						wcs = null;
					}
				}
			}
			catch(MXException e)
			{
				//This is expected. Return one anyway. We'll check for this in a few lines
				wcsTimeout = true;
			}
		}

		// Computed before any branch because it decides whether a new session may be created and
		// whether a 503 error is sent later.
		boolean wcsAvailable = WebClientSessionFactory.getWebClientSessionFactory().hasAvailableSessions();
		boolean formAuth = (session.getAttribute("formAuth") != null) && WebAppEnv.useAppServerSecurity();
		boolean madeconnection = false;

		MXSession s = WebClientRuntime.getMXSession(session);
		if (s == null)
		{
			//something happened on the server to the version mx remote session
			MXLogger uisessionLogger = MXLoggerFactory.getLogger("maximo.webclient.uisession");
			if (uisessionLogger.isFatalEnabled())
			{
				uisessionLogger.fatal("Unable to create MXSessions so users cannot login into maximo");
			}
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return null;
		}

		// is this a designer request ?
		boolean designMode = Boolean.valueOf(request.getParameter("designmode")).booleanValue();
		// A request attribute can turn on design mode as well as the parameter, but it cannot turn
		// it off.
		designMode = designMode ? true : Boolean.valueOf((String)request.getAttribute("designmode")).booleanValue();

		// A timed-out session goes to the logout page with timeout=true, whatever its connection
		// state.
		if (wcsTimeout)
		{
			//sending user to loginpage is down stream on account of the default
			//response to the gotoPage computation.
			gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
			queryString = "timeout=true";
		}
		else if (wcsAvailable || designMode)
		{
			//now check to make sure maximo mxsession the webclientsession is still valid
			//or whether the webclientsession has timed out
			if (s.isConnected())
			{
				if (wcs == null)
				{
					// XHR calls cannot take a full redirect here, so they are told to leave
					// through the XML redirect written at the end.
					if (hiddenFrame)
					{
						gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
						queryString = "timeout=true";

						//save the request url in the session so the IFRAME structural jsps can redirect on timeout
						session.setAttribute("signoutfrom",WebClientRuntime.getMaximoRequestURL(request));
					}
					else
					{
						//signifies that this session has been invalidated somehow and he's trying to get back in, without an mxsession
						//just create a new session and redirect back to maximo
						wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
					}
				}
				else
				{
					//It had better be the case that the mxsession for the webclient session is the same thing in the session
					//this dude would have disconnected by killing his session
					boolean loggedout = false;
					String msg = null;
					try
					{
						loggedout = s.getProfile().getLogout();
					}
					catch(MXException e)
					{
						//wierd, maximo's not alive
						loggedout = true;
						msg = e.getMessage();
						e.printStackTrace();
					}
					if (loggedout)
					{
						if (msg == null)
						{
							msg = wcs.getMessage("signature", "LoggedOutByAdmin");
						}
						String logoutPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage", request.getContextPath() + "/index.html");
						gotoPage = logoutPage;
						queryString = "uisessionid=" + wcs.getUISessionID();
						session.setAttribute("signoutmessage", msg);
						session.setAttribute("signoutfrom", WebClientRuntime.getMaximoRequestURL(request));
					}
				}
			}
			else
			{
				//set the langcode and locale
				//NOTE: this could lead to unwanted result of maximo locale being
				// set if appserver locale sent, but in reality, no appserver
				// would set that locale and have the client request locales not
				// from maximo supported list
				setLocale( s, request );
				//maximo is disconnected, so we need to log in
				s.setClientHost(request.getRemoteHost());
				// The client host and address are recorded before connecting, so the login carries
				// them.
				s.setClientAddr(request.getRemoteAddr());

				if (wcs != null)
				{
					//cleanup the old session
					//Here is a place where the oldwebclientsession seems to get cleaned up
					//on the grounds that his maximo session is dead.  He had better get screened
					//earlier if his webclientsession has timed out. See the code above .isValid filter.
					wcs.cleanup();
					wcs = null;
				}

				if (WebAppEnv.useAppServerSecurity())
				{
					boolean fromWelcome = request.getParameter("welcome") != null;
					if (hiddenFrame)
					{
						//This is where, from a hidden frame, we find out he's not logged in...
						if (formAuth)
						{
							//define the exception here...
							MXException timeout = new MXApplicationException("jspmessages", "session_timeout");
							session.setAttribute("formauthtowarning", timeout);
							RequestDispatcher rd = session.getServletContext().
								getRequestDispatcher("/webclient/login/timeoutwait.jsp");
							try
							{
								// On success the included page has written the response, so the
								// caller must stop.
								rd.include(request, response);
								//return after forward.
								return null;
							}
							catch(Exception e)
							{
								url = WebClientRuntime.getMaximoRequestURL(request);
							}
						}
						else
						{
							gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
							try
							{
								session.setAttribute("signoutmessage", s.getMessage("jspmessages", "session_timeout"));
							}
							catch (MXException e)
							{
								//ok, not to worry we'll come into a better place.
							}
							session.setAttribute("signoutfrom",WebClientRuntime.getMaximoRequestURL(request));
							session.setAttribute("sessiontimeout", "true");
						}
					}
					else
					{
						//default is they're going to leftnav.jsp, not a hidden frame, so just redirect
						//meaning just proceed to create the webclientsession below
						try
						{
							s.connect();//calling connect when the webclientsession may be out of date/invalid is ok.
							madeconnection = true;
							wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
							if (wcs != null)
							{ //post logon messages.
								MXException warning = (MXException) session.getAttribute("formauthtowarning");
								if (warning != null)
								{
									wcs.addWarning(warning);
									session.removeAttribute("formauthtowarning");
								}
							}
						}
						catch(MXException e)
						{
							//note: this is horrible behavior from a webclient wrt performance, but it's bad to send
							//him somewhere else, since the original url he passed into MXServlet is going to get lost
							if (fromWelcome)
							{
								url = WebClientRuntime.getMaximoRequestURL(request);
							}
							else
							{
								gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
								session.setAttribute("signoutmessage", e.getMessage());
								session.setAttribute("signoutfrom",WebClientRuntime.getMaximoRequestURL(request));
							}
						}
					}
				}
				else
				{
					String login = request.getParameter("login");
					if (login != null)
					{
						boolean perfomLogin = true;
						if (login.equals("jsp"))
						{
							//need to validate to see if it is real
							String loginStamp = request.getParameter("loginstamp");
							String stamp = (String) session.getAttribute("allowlogin");
							// A login from the page counts only if its stamp matches the one
							// stored in the session, which is then removed before the login
							// attempt.
							if (stamp == null || loginStamp == null || !stamp.equals(loginStamp))
							{
								perfomLogin = false;
								try
								{
									session.setAttribute("signoutmessage", s.getMessage("jspmessages", "redirectlogin"));
								}
								catch (MXException e)
								{
									//ok, not to worry we'll come into a better place anyway
								}
							}
						}

						//lets try a login
						try
						{
							if (perfomLogin)
							{
								session.removeAttribute("allowlogin");
								if (login.equals("selfreg"))
								{
									//try the self-registered user login
									s.connectAsRegUser();
									madeconnection = true;
									wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
								}
								else
								{
									String username = request.getParameter("username");
									String password = request.getParameter("password");
									// A blank user name or password fails without trying to
									// connect; the message lands in loginexception.
									if (WebClientRuntime.isNull(username) || WebClientRuntime.isNull(password))
									{
										throw new MXApplicationException("jspmessages", "blanklogin");
									}
									else
									{
										s.setUserName(username);
										s.setPassword(password);
										s.connect();
										if (s.isConnected())
										{
											madeconnection = true;
											wcs = WebClientSessionFactory.getWebClientSessionFactory().createSession(request, response);
											if (wcs != null)
											{
												SignatureServiceRemote ssr =
													(SignatureServiceRemote) s.lookup("SIGNATURE");
												//need to check for password expiration
												if (ssr.hasPasswordExpired(username, s.getUserInfo()))
												{
													java.util.Set appList = s.getProfile().getApps();
													String startapp = WebClientRuntime.
														getWebClientProperty("webclient.changepwdapp", "changepswd");

													// Without rights to the change-password application,
													// the user is signed out with a message; otherwise
													// the user is sent to that application.
													if (!appList.contains(startapp.toUpperCase()))
													{
														gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage", "none");
														session.setAttribute("signoutmessage", s.getMessage("jspmessages", "passwdExpiredSysAdm"));
														session.setAttribute("signoutfrom",WebClientRuntime.getMaximoRequestURL(request));
													}
													else
													{
														url = WebClientRuntime.getMaximoRequestURL(request) + "?event=loadapp&value=" + startapp + "&uisessionid=" + wcs.getUISessionID();
													}
												}
												else if (ssr.showPasswordWarning(username, s.getUserInfo()))
												{
													Object[] p =
													{ ssr.passwordWillExpire(username, s.getUserInfo()) + "" };
													wcs.addWarning(
														new MXApplicationWarningException("jspmessages", "passwdWillExpire", p));
												}
											}
										}
									}
								}
							}
						}
						catch(RemoteException re)
						{
							//a top level exception we should do something with
							//for now just shove it somewhere and forget about it
							session.setAttribute("loginexception", new MXSystemException("system", "remoteexception", re));
						}
						catch(MXException e)
						{
							// Login failures are stored for the login page to show, and the flow
							// falls through to the login redirect.
							session.setAttribute("loginexception", e);
						}
					}

					//check to see if we have to prompt for login again
					if (!s.isConnected() && !hiddenFrame)
					{
						//again he's not logged in. If this is a nohidden frame, we need to go back and
						//display index.html, we can't just come back to MXServlet unless we have a login param
						gotoPage = WebClientRuntime.getWebClientProperty("webclient.loginpage", request.getContextPath() + "/index.html");
						//we have to propogate any query string parameters into this request so that the original login will keep
						if (login == null || !login.equals("selfreg"))
						{
							queryString = request.getQueryString();
						}
					}
				}
			}
		}

		// No session and no target yet means a failed setup. The connection is undone only if this
		// request made it.
		if (wcs == null && gotoPage == null)
		{
			//can't create a webclientsession. Disconnect from maximo.  It's a login failure?
			try
			{
				if (madeconnection && s.isConnected())
				{
					s.disconnect();
				}
			}
			catch(MXException mxe)
			{
				mxe.printStackTrace();
				//oh well, we won't have the web session. That's ok.
			}

			if (hiddenFrame)
			{
				gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
				queryString = "timeout=true";
			}
			else
			{
				// With server security, a new connection or no other sessions leads to logout,
				// because a login error page would not help.
				if (WebAppEnv.useAppServerSecurity() && (madeconnection || wcsm == null || !wcsm.hasSessions()))
				{
					gotoPage = WebClientRuntime.getWebClientProperty("webclient.logoutpage");
				}
				else
				{
					gotoPage = WebClientRuntime.getWebClientProperty("webclient.loginerrorpage");
				}
				queryString = "unavailable=true";
			}
		}

		if (gotoPage != null || url != null)
		{
			//redirect
			//NOTE: this could lead to unwanted result of maximo locale being
			// set if appserver locale sent, but in reality, no appserver
			// would set that locale and have the client request locales not
			// from maximo supported list
			String langcode = null;
			java.util.Locale locale = null;

			// A logged-in user's own language wins over the one the request asks for.
			if (s.getUserInfo() != null)
			{
				langcode = s.getUserInfo().getLangCode();
				locale = s.getUserInfo().getLocale();
			}
			else
			{
				Object[] settings = WebClientRuntime.getLocaleFromRequest(request);
				if (settings[0] instanceof String)
				{
					langcode = (String)settings[0];
				}
				if (settings[1] instanceof java.util.Locale)
				{
					locale = (java.util.Locale)settings[1];
				}
			}

			//only set when the person has not done request via
			// IBM appserver. hence app server locale
			//setting should already have been set by
			//maximo if on its supported list. otherwise
			//the setLangCode should overwrite with one
			//from supported list if available
			if (langcode != null)
			{
				session.setAttribute("langcode", langcode);
			}

			//only set when the person has not done request via
			// IBM appserver. hence app server locale
			//setting should already have been set by
			//maximo if on its supported list. otherwise
			//the setLocale should overwrite with one from
			//supported list if available
			if (locale != null)
			{
				session.setAttribute("_locale_", locale);
			}

			if (url == null)
			{
				// A relative gotoPage is resolved against the request URL. A null gotoPage here,
				// for example an unset logout property, makes the URL constructor throw.
				url = new URL(new URL(WebClientRuntime.getMaximoRequestURL(request)), gotoPage).toString() + (queryString == null ? "" : ("?" + queryString));
			}

			// When no sessions are left and none exists, a 503 may replace the redirect. A timeout
			// already has its own redirect.
			if (!wcsAvailable && wcs == null && !wcsTimeout) //The timeout case is handled elsewhere.
			{
				if (WebClientRuntime.send503Error(response, s, url))
				{
					return null;
				}
			}

			if (hiddenFrame)
			{
				response.setContentType("text/xml");
				response.getWriter().println("<?xml version=\"1.0\" ?>");
				response.getWriter().println("<server_response>");
				// The URL goes in CDATA so that characters such as & need no escaping, provided it
				// never contains "]]>".
				response.getWriter().println("<redirect><![CDATA["+url+"]]></redirect>");
				response.getWriter().println("</server_response>");
			}
			else
			{
				response.sendRedirect(url);
			}
			// Null tells manageRequest the response is already complete.
			return null;
		}

		return wcs;
	}

	public static boolean isXHRRequest(HttpServletRequest request)
	{
		return (request.getParameter(XHR_REQUEST) != null);
	}
}
