package abc.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil
{
	public static final String Empty = "";

	public static String BoolToString(boolean value)
	{
		return value ? "1" : "0";
	}

	public static String PrintStackTrace(Throwable e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
