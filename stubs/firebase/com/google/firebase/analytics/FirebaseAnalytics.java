// Stand-in for the Firebase Analytics client, which no registry here serves. It holds only the
// members MainHelper calls and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics
{
	private static FirebaseAnalytics gInstance;

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (gInstance == null)
		{
			gInstance = new FirebaseAnalytics();
		}
		return gInstance;
	}

	public void logEvent(String szName, Bundle params)
	{
	}

	public static class Param
	{
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static class Event
	{
		public static final String SELECT_CONTENT = "select_content";
	}
}
