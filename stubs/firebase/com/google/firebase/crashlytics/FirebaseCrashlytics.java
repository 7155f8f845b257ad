// Stand-in for the Firebase Crashlytics client, which no registry here serves. It holds only the
// members MainHelper calls; nothing is reported anywhere.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics gInstance = new FirebaseCrashlytics();
	private boolean m_bCollectionEnabled = false;

	public static FirebaseCrashlytics getInstance()
	{
		return gInstance;
	}

	public void setCrashlyticsCollectionEnabled(boolean bEnabled)
	{
		m_bCollectionEnabled = bEnabled;
	}
}
