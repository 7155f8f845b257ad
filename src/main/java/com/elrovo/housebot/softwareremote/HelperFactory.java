package com.elrovo.housebot.softwareremote;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HelperFactory {

	public static HelperFactory gHelperFactory = new HelperFactory();


	/* running widget helpers / running connected client helpers */
	private Map<Integer, MainHelper> m_mapHelpers = new HashMap<Integer, MainHelper>();

	/**
	 * Counts every helper whose id is not -1.
	 */
	private int m_nRunningWidgets = 0; // the number of widgets running in the homescreen.


	public HelperFactory() {
		TraceMessageToCloud("==== Application onCreate Called ====");

	}

	public int GetNumberOfRunningWidets() {
		return m_nRunningWidgets;
	}

	/**
	 * This is the map's live key view, so it changes as helpers are added or removed.
	 */
	public Set<Integer> GetWidgetIds() {
		return m_mapHelpers.keySet();
	}


	public MainHelper CreateHelper(int nWidgetID, Context mContext) {

		MainHelper mainHelper = m_mapHelpers.get(nWidgetID);

		if (mainHelper == null) {
			// it is assumed that during UI binding, that a Foreground UI with a ListView
			// will have -1, and not need to count it.
			// only "Widget Update" should count as a real running widget.
			mainHelper = new MainHelper((nWidgetID>=0) ? MainHelper.APP_TYPE_WIDGET : MainHelper.APP_TYPE_NORMAL, mContext);
			m_mapHelpers.put(nWidgetID, mainHelper);
			// The count rises only when a new helper is stored, so repeated calls for the same id
			// do not inflate it.
			if (nWidgetID != -1) m_nRunningWidgets++;
		}

		return mainHelper;
	}

	public MainHelper GetHelper(int nWidgetID) {
		return m_mapHelpers.get(nWidgetID);
	}

	public MainHelper RemoveHelper(int nWidgetID, Context mContext) {

		MainHelper mainHelper = m_mapHelpers.get(nWidgetID);

		if (mainHelper != null) {
			m_mapHelpers.remove(nWidgetID);

			// Mirrors CreateHelper. Removing an id that is not present leaves the count unchanged.
			if (nWidgetID != -1) m_nRunningWidgets--;
		}

		return mainHelper;
	}

	public boolean IsThereARunningThemeWithThisName(String szName) {
		boolean blAlreadyLoaded = false;

		for (Map.Entry<Integer, MainHelper> entry : this.m_mapHelpers.entrySet())
		{
			MainHelper mainHelper = entry.getValue();

			// Matching ignores case. A null name, or a helper with no connection or no logged-in
			// client, never matches.
			if (mainHelper.m_ipThread != null && mainHelper.m_ipThread.GetLoggedInClientName() != null && szName != null && mainHelper.m_ipThread.GetLoggedInClientName().equalsIgnoreCase(szName)) {
				return true;
			}
		}

		return blAlreadyLoaded;
	}

	/* TRACING TO THE CLOUD */
	public void TraceMessageToCloud(String szMsg) {
	}

	public void TraceMessageToCloud(String szMsg, String szClientName) {
	}

	public void UpdateHeartBeat(final String szFileName) {
	}
}
