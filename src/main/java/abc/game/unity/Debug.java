/*
 * Writes any object's toString to the Android log at debug or error level, using "null" for null.
 */
package abc.game.unity;

import android.util.Log;

public class Debug
{
	public static void Log(Object object)
	{
		if (object == null)
		{
			Log.d("Log", "null");
		}
		else
		{
			Log.d("Log", object.toString());
		}
	}

	public static void Err(Object object)
	{
		if (object == null)
		{
			Log.e("Error", "null");
		}
		else
		{
			Log.e("Error", object.toString());

		}
	}

}
