/*
 * Base for platform SDK adapters: the host activity forwards its lifecycle and system callbacks to
 * the public wrappers, each of which calls a matching empty protected hook for subclasses to
 * override. Init, Open and Close drive a running state in _state, with Open and Close guarded so
 * each hook fires once per transition. The Sdk and Get methods are defaults that do nothing or
 * return null, zero or false, and the string constants name outcomes such as init, login, pay and
 * exit.
 */
package abc.game.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class SdkBase
{
	/**
	 * Protected so subclasses can set it; read from outside only through get_error.
	 */
	protected String	_error		= null;
	private int			_id			= 0;
	protected Activity	_mainActivity	= null;
	// -1 未运行
	// 1000 正在运行
	protected int		_state			= -1;

	/**
	 * Event names are public static but not final, so any code can reassign them.
	 */
	public static String	sdk_init_success_event			= "sdk_init_success_event";
	public static String	sdk_init_fail_event				= "sdk_init_fail_event";

	public static String	sdk_login_success_event			= "sdk_login_success_event";
	public static String	sdk_login_fail_event			= "sdk_login_fail_event";
	public static String	sdk_login_cancel_event			= "sdk_login_cancel_event";
	public static String	sdk_login_out_event				= "sdk_login_out_event";
	public static String	sdk_switch_success_event		= "sdk_switch_success_event";

	public static String	sdk_pay_success_event			= "sdk_pay_success_event";
	public static String	sdk_pay_fail_event				= "sdk_pay_fail_event";
	public static String	sdk_pay_cancel_event			= "sdk_pay_cancel_event";

	public static String	sdk_game_exit_event				= "sdk_game_exit_event";

	public static String	sdk_app_exit_event				= "sdk_app_exit_event";

	public static String	sdk_notation_event				= "sdk_notation_event";

	/**
	 * SDK创建，启动，停止，恢复等系统交互
	 * */
	public void Create(Activity activity)
	{
		// Stored before onCreate so the hook and later calls can use _mainActivity; until Create
		// runs it is null.
		this._mainActivity = activity;

		onCreate();
	}

	public void Start()
	{
		onStart();
	}

	public void Restart()
	{
		onRestart();
	}

	public void Resume()
	{
		onResume();
	}

	public void Pause()
	{
		onPause();
	}

	public void Stop()
	{
		onStop();
	}

	public void Destroy()
	{
		onDestroy();
	}

	public void NewIntent(Intent intent)
	{
		onNewIntent(intent);
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
		onActivityResult(requestCode, resultCode, data);
	}

	public void RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void WindowFocusChanged(boolean hasFocus)
	{
		onWindowFocusChanged(hasFocus);
	}

	public void BackPressed()
	{
		onBackPressed();
	}

	/**
	 * SDK生命周期：
	 * */
	public void Init()
	{
		// Resets to not running without calling onClose, even if Open ran before.
		_state = -1;
		onInit();
	}

	public void Open()
	{
		// Any state above -1 means already open, so repeated Open calls run onOpen once.
		if (_state > -1) return;
		_state = 1000;
		onOpen();
	}

	public void Close()
	{
		// Closing when already at -1 is ignored, so onClose runs at most once per Open.
		if (_state < 0) return;
		_state = -1;
		onClose();
	}

	protected void onCreate()
	{
	};

	protected void onStart()
	{
	};

	protected void onRestart()
	{
	};

	protected void onResume()
	{
	};

	protected void onPause()
	{
	};

	protected void onStop()
	{
	};

	protected void onDestroy()
	{
	};

	protected void onInit()
	{
	};

	protected void onOpen()
	{
	};

	protected void onClose()
	{
	};

	protected void onNewIntent(Intent intent)
	{
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	};

	protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	};

	protected void onWindowFocusChanged(boolean hasFocus)
	{
	};

	protected void onBackPressed()
	{
	};

	public String get_error()
	{
		return _error;
	}

	public int get_id()
	{
		return _id;
	}

	public void set_id(int id)
	{
		this._id = id;
	}

	public int get_state()
	{
		return _state;
	}

	/**
	 * Default returns null for every shape.
	 */
	public String get_sdk_image(long shape)
	{
		return null;
	}

	public void SdkLogin()
	{

	}

	public void SdkLogout()
	{

	}

	public void SdkPay(String info)
	{

	}

	public void SdkExit()
	{

	}

	public void SdkSendData(int dataType, String roleId, String roleName, String roleGrade, String server, int diamond, String vip,
			Map<String, String> other)
	{

	}

	public void SdkEnterPlatform()
	{

	}

	// 是否有平台
	public boolean SdkIsHasPlatform()
	{
		// Default is false; a subclass overrides it to report a platform.
		return false;
	}

	// 是否有账号切换
	public boolean SdkIsHasSwitchAccount()
	{
		return false;
	}

	public void SdkSwitchAccount()
	{

	}

	public String GetAppId()
	{
		return null;
	}

	public String GetAppKey()
	{
		return null;
	}

	public int GetTpUid()
	{
		return 0;
	}

	public String GetUUID()
	{
		return null;
	}

	public String GetPacketId()
	{
		return null;
	}

	public String GetAreaId()
	{
		return null;
	}
}
