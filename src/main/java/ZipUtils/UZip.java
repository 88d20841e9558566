package ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UZip extends ZBase {
	InputStream _fileStream = null;
	ZipInputStream _zipInputStream = null;

	public UZip(InputStream fileStream, String zipPath, String unZipPath) {
		this._fileStream = fileStream;
		this._zipPath = zipPath;
		this._unZipPath = unZipPath;
	}

	public UZip(String zipPath, String unZipPath) {
		this._zipPath = zipPath;
		this._unZipPath = unZipPath;
	}

	@Override
	protected void onUnDo() {
		try {
			if (this._zipInputStream != null) {

				this._zipInputStream.close();
				this._zipInputStream = null;
			}
			this._fileStream = null;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	protected void onExitZip() {
		try {
			if (this._zipInputStream != null) {

				this._zipInputStream.close();
				this._zipInputStream = null;
			}
			this._fileStream = null;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	protected void onExcute() throws Exception {
		if (this._fileStream == null) {
			this._fileStream = new FileInputStream(this._zipPath);
		}
		ZipInputStream zis = null;
		FileOutputStream out = null;
		File file = null;

		createFileDir(this._unZipPath);
		zis = new ZipInputStream(this._fileStream);
		this._zipInputStream = zis;
		// the first entry holds the total uncompressed size written by Zip
		zis.getNextEntry();
		int buflen = this._buff.length;

		zis.read(this._buff, 0, buflen);
		int indexSize = 0;
		this._length = toInt64(_buff);
		float length = this._length * 0.001f;
		float currLen = 0;

		if (length <= 0) {
			length = 0.001f;
		}
		ZipEntry zipEntry;
		for (; (zipEntry = zis.getNextEntry()) != null;) {
			String name = zipEntry.getName();
			String pa = resolveEntryPath(this._unZipPath, name);

			if (zipEntry.isDirectory()) {
				File dir = new File(pa);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				continue;
			} else {
				file = createFileDir(pa);
				out = new FileOutputStream(file);
				while (true) {
					indexSize = zis.read(this._buff, 0, buflen);
					if (indexSize == -1) {
						break;
					} else {
						out.write(this._buff, 0, indexSize);
					}
				}
				out.close();
				this._index++;
				currLen += zipEntry.getSize() * 0.001f;
				this._process = currLen / length;
				continue;
			}
		}
		this._process = 1;
		zis.close();
	}

	private static String resolveEntryPath(String base, String name) throws IOException {
		File baseDir = new File(base + "/").getCanonicalFile();
		File target = new File(base + "/" + name).getCanonicalFile();
		String basePath = baseDir.getPath();

		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(baseDir) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return target.getPath();
	}

	static int toInt(byte[] bytes) {
		int a = 0;
		int k = 0;

		for (int i = 0; i < 4; ++i) {
			k = i * 8;
			a += (bytes[i] & 0x00ff) << k;
		}
		return a;
	}

	static long toInt64(byte[] bytes) {
		long a = 0;
		int k = 0;

		for (long i = 0; i < 8; ++i) {
			k = (int) (i * 8);
			a += (long) (bytes[(int) i] & 0x00ff) << k;
		}
		return a;
	}
}
