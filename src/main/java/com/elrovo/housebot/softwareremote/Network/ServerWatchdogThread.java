/*
 * Background thread that drops the server connection after a long silence. Every 10 seconds it
 * reports a heartbeat and checks the last contact time, which ActivitySeenFromServerNow refreshes.
 * Once more than 70 seconds have passed, it asks the IPThread to break the connection.
 * TerminateThread only sets a flag, so the loop ends after its current sleep.
 */
package com.elrovo.housebot.softwareremote.Network;

import com.elrovo.housebot.softwareremote.HelperFactory;

public class ServerWatchdogThread extends Thread
{
	private volatile long m_lLastServerContact = 0;
	private volatile boolean m_bTerminating = false;
	private IPThread m_ipThread = null;
	
	public ServerWatchdogThread(IPThread ipThread)
	{
		super();
		
		setName("ServerWatchdogThread");

		// The silence timer starts at construction, not when start() is called.
		ActivitySeenFromServerNow();
		
		m_ipThread = ipThread;
	}
	
	public void run()
	{
		while (!m_bTerminating)
		{
			try
			{
				Thread.sleep(10000);
			}
			catch (InterruptedException e)
			{
			}

			HelperFactory.gHelperFactory.UpdateHeartBeat("ServerWatchdogThread");
			
			// The check runs on every pass, so BreakConnectionToServer is called again every 10
			// seconds until contact is refreshed or the thread is told to end.
			if (m_lLastServerContact + 70000 < System.currentTimeMillis())
				m_ipThread.BreakConnectionToServer();
		}
	}
	
	public void ActivitySeenFromServerNow()
	{
		m_lLastServerContact = System.currentTimeMillis();
	}
	
	public void TerminateThread()
	{
		m_bTerminating = true;
	}
}
