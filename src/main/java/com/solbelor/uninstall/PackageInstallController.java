/*
 * Checks through the activity's PackageManager whether the given package is installed and, only if
 * it is, opens the system uninstall prompt for it.
 */
package com.solbelor.uninstall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class PackageInstallController
{
	public static boolean Uninstall(String url, Activity activity)
	{
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
		
		try
		{
			pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		Log.e("Find Installed:", String.valueOf(app_installed) +  Uri.parse("package:" + url));
		if (app_installed)
		{
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + url));
			activity.startActivity(intent);
			// True means the prompt was launched, not that removal happened; the user may still
			// cancel.
			return true;
		}
		else
			return false;
					
	}
	
	public boolean Install()
	{
		return true;
	}
	
}
