package ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip extends ZBase {
	private int _level = 0;
	ZipOutputStream _zipOutputStream = null;

	public Zip(String unZipPath, String zipPath) {
		this._unZipPath = unZipPath;
		this._zipPath = zipPath;
	}

	public Zip(String unZipPath, String zipPath, int level) {
		this._unZipPath = unZipPath;
		this._zipPath = zipPath;
		this._level = level;
	}

	void getList(List<ZipEntry> list, String parent, File path) {
		if (path.isDirectory()) {
			File[] files = path.listFiles();

			if (files == null || files.length == 0) {
				list.add(new ZipEntry(parent + "/"));
			} else {
				for (File file : files) {
					getList(list, parent + "/" + file.getName(), file);
				}
			}
		} else {
			list.add(new ZipEntry(parent));
			this._index++;
			this._length += path.length();
		}
	}

	@Override
	protected void onUnDo() {
		try {
			if (this._zipOutputStream != null) {

				this._zipOutputStream.close();
				this._zipOutputStream = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	protected void onExitZip() {
		try {
			if (this._zipOutputStream != null) {

				this._zipOutputStream.close();
				this._zipOutputStream = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	protected void onExcute() throws Exception {
		this._index = 0;
		this._length = 0;
		File file = new File(this._unZipPath);
		List<ZipEntry> list = new ArrayList<ZipEntry>();

		getList(list, file.getName(), file);
		File zipFile = createFile(this._zipPath);
		FileOutputStream out = new FileOutputStream(zipFile);
		this._zipOutputStream = new ZipOutputStream(out);

		this._zipOutputStream.setLevel(this._level);
		// leading entry storing the total uncompressed size, read back by UZip
		ZipEntry ze = new ZipEntry("");

		this._zipOutputStream.putNextEntry(ze);
		byte[] context = toBytes(this._length);

		this._zipOutputStream.write(context, 0, context.length);
		this._zipOutputStream.closeEntry();
		int listLength = list.size();

		float length = this._length * 0.001f;
		float currLen = 0;
		if (length <= 0)
			length = 0.001f;
		for (int i = 0; i < listLength; i++) {
			currLen += zip(list.get(i), this._zipOutputStream) * 0.001f;
			this._process = currLen / length;
		}
		this._process = 1;
		if (this._zipOutputStream != null)
			this._zipOutputStream.close();
		out.close();
	}

	long zip(ZipEntry zipEntry, ZipOutputStream out) throws IOException {
		out.putNextEntry(zipEntry);
		if (zipEntry.isDirectory()) {
			out.closeEntry();
			return 0;
		}

		FileInputStream input = new FileInputStream(new File(new File(this._unZipPath).getParentFile(), zipEntry.getName()));
		try {
			int size = 0;

			while ((size = input.read(this._buff)) > 0) {
				out.write(this._buff, 0, size);
			}
			out.closeEntry();
			return zipEntry.getSize();
		} finally {
			input.close();
		}
	}

	static byte[] toBytes(int num) {
		byte[] bytes = new byte[4];

		bytes[0] = (byte) (num & 0x0f);
		bytes[1] = (byte) ((num >> 8) & 0xFF);
		bytes[2] = (byte) ((num >> 16) & 0xFF);
		bytes[3] = (byte) ((num >> 24) & 0xFF);
		return bytes;
	}

	static byte[] toBytes(long num) {
		byte[] bytes = new byte[8];

		bytes[0] = (byte) (num & 0xFFL);
		bytes[1] = (byte) ((num >> 8) & 0xFFL);
		bytes[2] = (byte) ((num >> 16) & 0xFFL);
		bytes[3] = (byte) ((num >> 24) & 0xFFL);
		bytes[4] = (byte) ((num >> 32) & 0xFFL);
		bytes[5] = (byte) ((num >> 40) & 0xFFL);
		bytes[6] = (byte) ((num >> 48) & 0xFFL);
		bytes[7] = (byte) ((num >> 56) & 0xFFL);
		return bytes;
	}
}
