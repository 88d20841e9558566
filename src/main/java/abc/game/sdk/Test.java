/*
 * Sets Bugly's crash-report app version; Create must run first.
 */
package abc.game.sdk;

import com.tencent.bugly.crashreport.CrashReport;

public class Test extends SdkBase
{
	public void test(String val)
	{
		CrashReport.setAppVersion(_mainActivity.getApplicationContext(), val);
	}

}
