/*
 * Unity player activity that loads and runs a set of SDK plug-ins and gives the game static entry
 * points, most of them returning strings, for SDKs, permissions, memory, device data and
 * reflection calls. onCreate stores the running instance in a static field and caches the
 * ActivityManager. It then reads the manifest meta-data, creates one SdkBase per matching key in
 * the `_sdks` map and calls Init on each. Every lifecycle callback is then forwarded to all
 * registered SDKs. The static methods reach SDKs only through GetSDK by numeric id and rely on
 * `_mainActivity`, `_sdks` and `mActivityManager`, so they can be used only after onCreate has set
 * them.
 */
package abc.game.unity;

import ZipUtils.ZipManager;

import abc.core.util.StringUtil;
import abc.game.sdk.SdkBase;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity {

	public GameActivity(){
		super();
	}
	/**
	 * The single running instance, kept in a static field. It is assigned before super.onCreate,
	 * so it is already set while the Unity base class starts up.
	 */
	private static GameActivity _mainActivity;
	public static GameActivity get_mainActivity(){
		return _mainActivity;
	}
	
	/**
	 * SDK registry keyed by the int id read from meta-data; a second SDK with the same id replaces
	 * the first in the map. HashMap iteration order is unspecified, so forwarded lifecycle calls
	 * reach SDKs in no fixed order.
	 */
	private static HashMap<Integer,SdkBase> _sdks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		_mainActivity = this;
			
		// call UnityPlayerActivity.onCreate()
        super.onCreate(savedInstanceState);
		
		// Cached statically for GetProcessMemory, GetSystemMemory and GetProcessMemoryInfo.
		mActivityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // getField throws NoSuchFieldException rather than returning null, so on platforms without
        // this field control lands in the catch and `_supportCutoutMode` ends up false.
        try {
        	Field field = lp.getClass().getField("layoutInDisplayCutoutMode");
        	if (field == null) {
        		_supportCutoutMode = false;
        	} else {
        		_supportCutoutMode = true;
        		// The field is set through reflection on the attributes object, so setAttributes
        		// is needed to apply the change to the window.
        		field.set(lp,WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
    			getWindow().setAttributes(lp);
        	}
		} catch (Exception ex) {
			_supportCutoutMode = false;
		}
        
		// Every SDK's Create runs before any SDK's Init.
		createSdks();
		InitAllSdk();
    }
    
    /**
     * Maps four permissions to display names. Any other permission gives an empty message, but the
     * dialog still appears with both buttons. Because the dialog is not cancelable, the user must
     * choose: "是" opens the app settings page and "否" only dismisses the dialog.
     */
    private void showDialog(String permission) {
        String permissionName = "";
        switch (permission) {
            case Manifest.permission.CAMERA:
                permissionName = "相机";
            	break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionName = "电话";
            	break;
            case Manifest.permission.RECORD_AUDIO:
                permissionName = "录音机";
            	break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionName = "存储";
            	break;
            default:
            	permissionName = "";
            	break;
        }
        new AlertDialog.Builder(this)
                .setMessage(permissionName.isEmpty() ? "" : "该功能需要" + permissionName + "权限，否则将无法正常使用，是否前去设置")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the system details page for this app, using a "package:" URI built from the package
     * name.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
	
    /**
     * Scans the application meta-data. Each key beginning with the prefix is used both as the
     * class name to load and as the holder of the SDK's int id. For example, a key
     * "com.galrarel.game.sdk.Foo" with value 3 loads that class and registers it under id 3. A
     * missing package sends the init-fail event with the exception text.
     */
    private void createSdks() {
    	try {
	    	_sdks = new HashMap<Integer, SdkBase>();
			Context context = _mainActivity.getApplicationContext();
	    	ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	Bundle metaData = info.metaData;
	    	for (String key: metaData.keySet()) {
	    		if (key.startsWith("com.galrarel.game.sdk.")) {//创建对应的sdk
		    		int id = metaData.getInt(key);
	    			createSdk(key,id);
	    		}
	    	}
    	} catch (PackageManager.NameNotFoundException ex) {
    		String err = ex.toString();
    		Event.Send(SdkBase.sdk_init_fail_event, err);
    	}
    }
		
    /**
     * The class needs a public no-argument constructor. set_id runs before Create, and the SDK is
     * stored only after Create returns. Any failure is printed and leaves that SDK out of the
     * registry.
     */
    private void createSdk(String sdkclasspath, int id) {
		try {
			SdkBase _sdk = ((SdkBase)(Class.forName(sdkclasspath).newInstance()));
			_sdk.set_id(id);
			_sdk.Create(_mainActivity);
			_sdks.put(id, _sdk);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
	public static void InitAllSdk() {
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Init();
		}
	}
	
	/**
	 * An unknown id is ignored; the result is null in every case.
	 */
	public static String CloseSdk(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		if (_sdk == null) return null;
		_sdk.Close();
		return null;
	}
	
	public static String OpenSdk(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		if (_sdk == null) return null;
		_sdk.Open();
		return null;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		// Each lifecycle override calls super first and then forwards the event to every
		// registered SDK.
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Start();
		}
    }

    @Override
    protected void onRestart() {
		super.onRestart();	
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Restart();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Resume();
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Pause();
		}
    }

    @Override
    protected void onStop() {
        super.onStop();
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Stop();
		}
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().Destroy();
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().NewIntent(intent);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().ActivityResult(requestCode, resultCode, data);
		}
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every SDK sees every permission result, whatever its request code.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().RequestPermissionsResult(requestCode, permissions, grantResults);
		}
        // Only requests made by requestAudioPower or RequestPower are handled here, and only the
        // first permission still not granted is handled. If the system would still show a
        // rationale for it, nothing is shown. Otherwise, as after a permanent denial, the settings
        // dialog is offered.
        if (requestCode == CONST_PERMISSION_REQUEST_CODE) {
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        return;
                    } else {
                        showDialog(permission);
                        return;
                    }
                }
            }
        }
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (Map.Entry<Integer, SdkBase> entry: _sdks.entrySet()) {
			entry.getValue().WindowFocusChanged(hasFocus);
		}
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns false for every key without calling super, so the key event is reported as
    	// unhandled. The back key additionally sends the app-exit event.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Event.Send(SdkBase.sdk_app_exit_event,null);
    	}
        return false;
    }
	
	/**
	 * Shared by both request methods and matched in onRequestPermissionsResult.
	 */
	private static final int CONST_PERMISSION_REQUEST_CODE = 9001;
	
	/**
	 * Below Android M permissions are granted at install, so the result is "1". On M and above it
	 * is "1" only when already granted. Otherwise the request is started and "0" is returned; the
	 * outcome arrives later in onRequestPermissionsResult.
	 */
	public static String requestAudioPower() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(_mainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				String[] perms = {Manifest.permission.RECORD_AUDIO};
                ActivityCompat.requestPermissions(_mainActivity, perms, CONST_PERMISSION_REQUEST_CODE);
				return "0";
			}
		}
		return "1";
	}
	
	/**
	 * Same flow as requestAudioPower for any permission name the caller passes.
	 */
	public static String RequestPower(String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(_mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				String[] perms = {permission};
                ActivityCompat.requestPermissions(_mainActivity, perms, CONST_PERMISSION_REQUEST_CODE);
				return "0";
			}
		}
		return "1";
	}

	/**
	 * This and the following SDK getters use GetSDK's result directly, so the id must already be
	 * registered. For example, state 2 is returned as "2".
	 */
	public static String SdkState(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		int state = _sdk.get_state();
		return new Integer(state).toString();
	}
	
	public static String SdkGetError(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.get_error();
	}
	
	public static String SdkLogin(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkLogin();
		return null;
	}
	
	public static String SdkLogout(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkLogout();
		return null;
	}
	
	public static String SdkPay(long sdkid, String data) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkPay(data);
		return null;
	}
	
	public static String SdkExit(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkExit();
		return null;
	}
	
	public static String SdkSendData(long sdkid, String jsonData) {
		try {
	        JSONObject obj = new JSONObject(jsonData);
	        // getInt and getString throw JSONException when a key is missing or of the wrong type;
	        // the exception is logged and nothing is sent to the SDK.
	        int dataType = obj.getInt("dataType");
			String serverID = obj.getString("serverId");
			String serverName = obj.getString("serverName");
			String roleID = obj.getString("roleId");
			String roleName = obj.getString("roleName");
			int roleLevel = obj.getInt("roleLevel");
			String extend = obj.getString("extend");
			Map<String, String> extraParams = new HashMap<String, String>();
			JSONArray extraParam = obj.optJSONArray("extraParams");
			// "lvuptime" is added before the array entries, so a pair with the same key in
			// extraParams overwrites it.
			extraParams.put("lvuptime", String.valueOf(System.currentTimeMillis()));
			if (extraParam != null) {
				int len = extraParam.length();
				// extraParams is a flat key/value list
				for (int i = 0; i < len; i+=2) {
					extraParams.put(extraParam.getString(i), extraParam.getString(i+1));
				}
			}
			SdkBase _sdk = GetSDK(sdkid);
			_sdk.SdkSendData(dataType, serverID, serverName, roleID, roleName, roleLevel, extend, extraParams);
	   		
		} catch (JSONException ex) {
			Event.LOG(ex);
		}
		return null;
	}
	
	public static String SdkEnterPlatform(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkEnterPlatform();
		return null;
	}
	
	public static String SdkSwitchAccount(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		_sdk.SdkSwitchAccount();
		return null;
	}
	
	public static String SdkIsHasSwitchAccount(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return StringUtil.BoolToString(_sdk.SdkIsHasSwitchAccount());
	}
	
	public static String SdkIsHasPlatform(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return StringUtil.BoolToString(_sdk.SdkIsHasPlatform());
	}
	
	public static String get_sdk_image(long sdkid,long typeid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.get_sdk_image(typeid);
	}
	
	public static String GetAppId(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.GetAppId();
	}
	
	public static String GetAppKey(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.GetAppKey();
	}
	
	public static String GetPacketId(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.GetPacketId();
	}
	
	public static String GetAreaId(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.GetAreaId();
	}
	
	public static int GetTpUid(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		return _sdk.GetTpUid();
	}
	
	/**
	 * Falls back to GetMac when the SDK returns null.
	 */
	public static String GetUUID(long sdkid) {
		SdkBase _sdk = GetSDK(sdkid);
		String ret = _sdk.GetUUID();
		if (ret == null) {
			ret = GetMac();
		}
		return ret;
	}
	
	/**
	 * getMethod finds only public methods, including inherited ones, with no parameters. The
	 * result is converted with toString, and any failure is logged and yields null.
	 */
	public static String CallMainActivity(String methodName) {
		if (_mainActivity == null) return null;
		try {
			Class clazz = _mainActivity.getClass();
			java.lang.reflect.Method fun = clazz.getMethod(methodName);
			Object ret = fun.invoke(_mainActivity);
			return ret == null ? null : ret.toString();
		} catch (Exception ex) {
			Event.LOG(ex);
			return null;
		}
	}
	
	public static String CallMainActivity(String methodName,String inparam) {
		if (_mainActivity == null) return null;
		try {
			Class clazz = _mainActivity.getClass();
			java.lang.reflect.Method fun = clazz.getMethod(methodName,String.class);
			Object ret = fun.invoke(_mainActivity,inparam);
			return ret == null ? null : ret.toString();
		} catch (Exception ex) {
			Event.LOG(ex);
			return null;
		}
	}
	
	/**
	 * On failure this returns the exception text instead of null, so a non-null result alone does
	 * not show the call succeeded.
	 */
	public static Object CallSdk(String methodName,long sdkid,String param) throws Exception {
		try {
			SdkBase _sdk = GetSDK(sdkid);
			java.lang.reflect.Method fun = _sdk.getClass().getMethod(methodName, String.class);
			Object ret = fun.invoke(_sdk, param);
			return ret == null ? null : ret.toString();
		} catch (Exception ex) {
			Event.LOG(ex);
			return ex.toString();
		}
	}
	
	public static Object CallSdk(String methodName,long sdkid,long param) throws Exception {
		try {
			SdkBase _sdk = GetSDK(sdkid);
			// The target must declare a primitive long parameter, since getMethod matches exact
			// types.
			java.lang.reflect.Method fun = _sdk.getClass().getMethod(methodName, long.class);
			Object ret = fun.invoke(_sdk, param);
			return ret == null ? null : ret.toString();
		} catch (Exception ex) {
			Event.LOG(ex);
			return ex.toString();
		}
	}
	
	/**
	 * Puts the content on the clipboard as plain text labelled "data".
	 */
	public static void copyTextToClipboard(String content) throws Exception {
		ClipboardManager clipboardManager = (ClipboardManager) _mainActivity.getSystemService(CLIPBOARD_SERVICE);
		ClipData data = ClipData.newPlainText("data",content);
		clipboardManager.setPrimaryClip(data);
	}

    /**
     * 是否在清单文件的 application 中设置了 largeHeap
     */
    private boolean isLargeHeap(Context context) {
        // Tests the FLAG_LARGE_HEAP bit in the application flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }
	
	/**
	 * False until onCreate runs, and false when the cutout field is unavailable.
	 */
	private static boolean _supportCutoutMode;
	public static boolean GetSupportCutoutMode() {
		return _supportCutoutMode;
	}
	
	private static ActivityManager mActivityManager;
	/**
	 * Pid cache for the last process name queried. It is refilled when the name changes or when
	 * the previous lookup found no match.
	 */
	private static int[] myMempid;
	private static String myMempname;
	
	/**
	 * Returns the process's total private dirty memory in MB, or 0 when no running process has
	 * that name. Debug.MemoryInfo reports kB, so integer division by 1024 turns 153600 kB into
	 * 150.
	 */
	public static long GetProcessMemory(String pname) {
		if (myMempid == null || !pname.equals(myMempname)) {
			myMempid = null;
			myMempname = pname;
			List l = mActivityManager.getRunningAppProcesses();
			Iterator i = l.iterator();
			ActivityManager.RunningAppProcessInfo info;
			while (i.hasNext()) {
				info = (ActivityManager.RunningAppProcessInfo)i.next();
				if (info.processName.equals(pname)) {
					myMempid = new int[] {info.pid};
					break;
				}
			}
		}
		if (myMempid == null) return 0;
		return mActivityManager.getProcessMemoryInfo(myMempid)[0].getTotalPrivateDirty()/1024;
	}
	
	/**
	 * A single object, refilled by every GetSystemMemory call.
	 */
	private static ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo(); 
	
	private static String memoryinfoFmt = "{totalMem=%d;availMem=%d;lowMemory=%d;threshold=%d;}";
	/**
	 * Byte counts are divided twice by 1024 to give MB; for example, totalMem 4294967296 becomes
	 * 4096. lowMemory is written as 1 or 0.
	 */
	public static String GetSystemMemory() {
		mActivityManager.getMemoryInfo(info);
		return String.format(memoryinfoFmt, 
			info.totalMem / 1024 / 1024,
			info.availMem / 1024 / 1024,
			info.lowMemory ? 1:0,
			info.threshold / 1024 / 1024);
	}
	
	/**
	 * Returns an empty string when no running process matches.
	 */
	public static String GetProcessMemoryInfo(String pname) {
		String result = "";
		List l = mActivityManager.getRunningAppProcesses();
		Iterator i = l.iterator();
		ActivityManager.RunningAppProcessInfo info;
		int pid = 0,uid = 0;
		boolean found = false;
		while (i.hasNext()) {
			info = (ActivityManager.RunningAppProcessInfo)i.next();
			pid = info.pid;
			uid = info.uid;
			if (info.processName.equals(pname)) {
				found = true;
				break;
			}
		}
		if (!found) return result;
		int[] mempid = new int[] {pid};
		android.os.Debug.MemoryInfo mi = mActivityManager.getProcessMemoryInfo(mempid)[0];
		// Each format call places the text so far before a new " { name = value};\n" entry. For
		// example, the first step turns "" into " { dalvikSharedDirty = 12};\n". strfmt then wraps
		// the whole list in braces. Values are in kB.
		String namefmt = "%s { %s = %d};\n";
		String strfmt = " {\n%s};";
		result = String.format(namefmt,result,"dalvikSharedDirty", mi.dalvikSharedDirty);
		result = String.format(namefmt,result,"nativeSharedDirty", mi.nativeSharedDirty);
		result = String.format(namefmt,result,"otherPrivateDirty", mi.otherPrivateDirty);
		result = String.format(namefmt,result,"otherPss", mi.otherPss);
		result = String.format(namefmt,result,"otherSharedDirty", mi.otherSharedDirty);
		result = String.format(namefmt,result,"getTotalPrivateDirty", mi.getTotalPrivateDirty());
		result = String.format(namefmt,result,"getTotalPss", mi.getTotalPss());
		result = String.format(namefmt,result,"getTotalSharedDirty", mi.getTotalSharedDirty());
		result = String.format(namefmt,result,"getTotalSharedDirty", mi.getTotalSharedDirty());
		result = String.format(strfmt,result);
		return result;
	}
	
	/**
	 * Opens the asset at path and hands the stream, the path and the destination to ZipManager. It
	 * returns ZipManager's result, or the exception message on failure.
	 */
	public static String UZip(String path, String destPath) {
		try {
			return ZipManager.UZip(_mainActivity.getAssets().open(path),path,destPath);
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}
	
	/**
	 * Returns null once the asynchronous unzip has been handed off. Failures opening the asset
	 * return the message, and id is passed through.
	 */
	public static String UZipAsync(String path, String destPath, int id) {
		try {
			ZipManager.UZipAsync(_mainActivity.getAssets().open(path),path,destPath, id);
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}
	
	public static String GetMac() {
		return DeviceManager.GetMac(_mainActivity);
	}
	
	public static String GetIMEI() {
		return DeviceManager.GetIMEI(_mainActivity);
	}
	
	public static String SaveDeviceConfig() {
		try {
			DeviceManager.SaveDeviceConfig(_mainActivity);
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.toString();
		}
	}
	
	public static int GetDeviceNetState() {
		return DeviceManager.GetDeviceNetState(_mainActivity);
	}
	/**
	 * On Wi-Fi the Wi-Fi address is tried first and the general network lookup second; on mobile
	 * data the order is reversed. Returns null when neither network type applies or both lookups
	 * fail.
	 */
	public static String GetLocalIpAddress() {
		String ip = null;
		if (DeviceManager.IsWifi(_mainActivity)) {
			ip = DeviceManager.GetWifiIpAddress(_mainActivity);
			if (ip == null) {
				ip = DeviceManager.GetNetworkIIpAddress();
			}
		} else if (DeviceManager.IsMobile(_mainActivity)) {
			ip = DeviceManager.GetNetworkIIpAddress();
			if (ip == null) {
				ip = DeviceManager.GetWifiIpAddress(_mainActivity);
			}
		}
		return ip;
	}

	public static Object CallMethodByName(String className, String methodName, Object... args) throws Exception{
	    // Parameter types come from the arguments' runtime classes, so boxed values such as
	    // Integer do not match a method declared with int. A null argument throws
	    // NullPointerException.
	    Class[] typeArr = new Class[args.length];
	    for (int i=0; i<args.length; i++) {
	        typeArr[i] = args[i].getClass();
	    }
	    // invoke with a null target works only for static methods. Unlike the other helpers,
	    // exceptions propagate to the caller.
	    return Class.forName(className).getMethod(methodName, typeArr).invoke(null,args);
	} 

	public static Object GetFieldValueByName(String className, String fieldString) {
		try {
			// Builds a static getter name; for example, "level" becomes "getLevel". An empty name
			// makes substring throw, which is logged and returns null.
			String capitalized = fieldString.substring(0,1).toUpperCase() + fieldString.substring(1);
			return Class.forName(className).getMethod("get" + capitalized).invoke(null);
		} catch (Exception ex) {
			Event.LOG(ex);
			return null;
		}
	}
	
	public static SdkBase GetSDK(long id) {
		// The long id is narrowed to int; for example, 4294967299L becomes 3. Returns null for an
		// unregistered id.
		return _sdks.get((int) id);
	}
	
	public static String GetMyActivityTypeName() {
		// Null before onCreate; otherwise the runtime class name, which may be a subclass of
		// GameActivity.
		if (_mainActivity == null) return null;
		return _mainActivity.getClass().getName();
	}
}
