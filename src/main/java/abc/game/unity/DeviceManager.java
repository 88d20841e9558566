package abc.game.unity;

import abc.core.util.FileUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

public class DeviceManager
{
	public static String GetMac(Context context)
	{
		try
		{
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static String GetIMEI(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		}
		catch (Exception ex) // SecurityException without READ_PHONE_STATE
		{
			return null;
		}
	}

	// writes the device's identity into the app's files as device_config.json
	public static void SaveDeviceConfig(Context context) throws Exception
	{
		JSONObject config = new JSONObject();
		config.put("mac", GetMac(context));
		config.put("imei", GetIMEI(context));
		config.put("ip", GetNetworkIIpAddress());
		config.put("net", GetDeviceNetState(context));
		config.put("version", GetVersionName(context));
		FileUtil.WriteText(new File(context.getFilesDir(), "device_config.json").getPath(), config.toString());
	}

	// the active network's type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, ...), -1 when not connected
	public static int GetDeviceNetState(Context context)
	{
		NetworkInfo info = GetActiveNetwork(context);
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	public static boolean IsWifi(Context context)
	{
		return GetDeviceNetState(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean IsMobile(Context context)
	{
		return GetDeviceNetState(context) == ConnectivityManager.TYPE_MOBILE;
	}

	public static String GetWifiIpAddress(Context context)
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) return null;
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public static String GetNetworkIIpAddress()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	public static String GetVersionName(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private static NetworkInfo GetActiveNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
