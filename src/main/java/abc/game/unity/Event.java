package abc.game.unity;

import abc.core.util.StringUtil;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Event
{
	static String	game_exception_event	= "game_exception_event";

	public static void Send(String type, String data)
	{
		// With null data only the type is sent. Otherwise type and data are joined by '#', e.g.
		// "sdk_pay_success_event#abc".
		if (data == null)
		{
			UnityPlayer.UnitySendMessage("gameRoot", "sdk_event", type);
			return;
		}
		data = type + "#" + data;
		UnityPlayer.UnitySendMessage("gameRoot", "sdk_event", data);

	}

	public static void Send(String type)
	{
		Send(type, StringUtil.Empty);
	}

	// a value as a JSON string for the data of a message ("null" for none), its '/' left as it is
	public static String Quote(Object value)
	{
		return JSONObject.quote(String.valueOf(value)).replace("\\/", "/");
	}

	public static void LOG(Throwable e)
	{
		// The stack trace text travels as the data of game_exception_event.
		String str = StringUtil.PrintStackTrace(e);
		Send(game_exception_event, str);
	}
}
