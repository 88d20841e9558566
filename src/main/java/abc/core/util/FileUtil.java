/*
 * Reads whole files into bytes or UTF-8 text and writes bytes or UTF-8 text to files; the text
 * methods only wrap the byte methods with UTF-8 conversion, and streams close in finally blocks
 * even when I/O throws.
 */
package abc.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{

	static public byte[] ReadBytes(String path) throws IOException
	{
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[128]; // 每次最多读取100字节
		int readLength = 0;
		try
		{
			// read returns -1 at end of stream, ending the loop; a 250-byte file is copied as 100,
			// 100, then 50 bytes.
			while ((readLength = in.read(buff, 0, 100)) > 0)
			{
				out.write(buff, 0, readLength);
			}
		}
		finally
		{
			in.close();
		}
		return out.toByteArray();
	}

	static public String ReadText(String path) throws IOException
	{
		byte[] bytes = ReadBytes(path);
		if (bytes != null)
		{
			return new String(bytes, "UTF-8");
		}
		return null;
	}

	static public void WriteBytes(String path, byte[] bytes) throws IOException
	{
		File file = new File(path);
		if (!file.exists())
			file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try
		{
			fos.write(bytes);
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}

	static public void WriteText(String path, String text) throws IOException
	{
		WriteBytes(path, text.getBytes("UTF-8"));
	}

}
