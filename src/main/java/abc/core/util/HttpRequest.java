/*
 * Builds a GET or POST request through the static factories and collects form fields; Send then
 * performs it on a new background thread, so Send returns at once. The response body is stored in
 * _bytes, which get_bytes reads; it is null until a request succeeds, and failures are only
 * printed, never reported to the caller. Timeout and fields should be set before Send, since the
 * thread reads them when it runs.
 */
package abc.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest
{
	private int _timeout = 3000;
	private String _reqType;
	private String _url;
	/**
	 * volatile so the value written by the background thread is seen by callers polling get_bytes.
	 */
	private volatile byte[] _bytes;
	private Map<String, Object> _fields = new HashMap<String, Object>();

	public static HttpRequest Get(String url)
	{
		HttpRequest request = new HttpRequest();
		request._url = url;
		request._reqType = "GET";
		return request;
	}

	public static HttpRequest Post(String url)
	{
		HttpRequest request = new HttpRequest();
		request._url = url;
		request._reqType = "POST";
		return request;
	}

	public static String BuildPara(Map<String, Object> map) throws UnsupportedEncodingException
	{
		String param = "";
		for (Map.Entry<String, Object> item : map.entrySet())
		{
			String key = item.getKey();
			Object val = item.getValue();
			// Only values are URL-encoded; HashMap order is unspecified, so {a=1, b="x y"} may
			// give "a=1&b=x+y" or "b=x+y&a=1".
			String valStr = val == null ? "" : URLEncoder.encode(val.toString(), "utf8");
			if (param == null || param.length() == 0)
				param = key + "=" + valStr;
			else
				param = param + "&" + key + "=" + valStr;
		}
		return param;
	}

	public void Send()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection con = null;
				try
				{
					// a GET carries the fields in its query string, a POST as its form body
					boolean post = "POST".equals(_reqType);
					String para = BuildPara(_fields);
					URL url = new URL(post || para.length() == 0 ? _url : _url + (_url.contains("?") ? "&" : "?") + para);

					con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod(_reqType);
					// Only the read timeout is set, in milliseconds.
					con.setReadTimeout(_timeout);
					con.setDoOutput(post);
					con.setDoInput(true);
					con.setUseCaches (false); 

					con.connect(); // 连接，从上述至此的配置必须要在connect之前完成

					if (post)
					{
						OutputStream os = con.getOutputStream();
						os.write(para.getBytes());
						os.close();
					}

					InputStream in = con.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buff = new byte[128]; // 每次最多读取100字节
					int readLength = 0;
					while ((readLength = in.read(buff, 0, 100)) > 0)
					{
						out.write(buff, 0, readLength);
					}
					in.close();
					_bytes = out.toByteArray();

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (con != null)
						con.disconnect();
				}
			}
		}).start();

	}

	public byte[] get_bytes()
	{
		return _bytes;
	}

	public void set_timeout(int _timeout)
	{
		this._timeout = _timeout;
	}

	public void AddField(String field, String value)
	{
		_fields.put(field, value);
	}
}
