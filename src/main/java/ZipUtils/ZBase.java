package ZipUtils;

import java.io.File;
import java.io.IOException;

public class ZBase implements Runnable {
	private String _error = null;
	private boolean _done = false;

	String _zipPath = null;
	String _unZipPath = null;
	int _index = 0;
	long _length = 0;
	float _process = 0;

	byte[] _buff = new byte[1024];

	public void DoAsync() {
		if (this._done)
			return;
		this._index = 0;
		Thread thread = new Thread(this);

		thread.start();
	}

	public void DoAsync(int index) {
		if (this._done)
			return;
		this._index = index;
		Thread thread = new Thread(this);

		thread.start();
	}

	public void Do() {
		if (this._done)
			return;
		this._index = 0;
		excute();
	}

	public void Do(int index) {
		if (this._done)
			return;
		this._index = index;
		excute();
	}

	public void UnDo() {
		if (this._done)
			return;
		onUnDo();
	}

	@Override
	public void run() {
		try {
			excute();
		} catch (Exception e) {
			onExitZip();
			System.out.println(e.getMessage());
		}
	}

	private void excute() {
		try {
			onExcute();
		} catch (Exception e) {
			e.printStackTrace();
			this._error = e.getMessage();
		}
		this._done = true;
	}

	protected void onUnDo() {

	}

	protected void onExitZip() {

	}

	protected void onExcute() throws Exception {

	}

	protected java.io.File createFile(String filePath) throws IOException {
		java.io.File file = new java.io.File(filePath);
		java.io.File tmpFile = file.getParentFile();

		if (tmpFile != null && !tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	protected java.io.File createFileDir(String filePath) throws IOException {
		java.io.File file = new java.io.File(filePath);
		java.io.File tmpFile = file.getParentFile();

		if (tmpFile != null && !tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		return file;
	}

	public String get_error() {
		return _error;
	}

	public String get_unZipPath() {
		return _unZipPath;
	}

	public String get_zipPath() {
		return _zipPath;
	}

	public boolean is_done() {
		return _done;
	}

	public int get_index() {
		return _index;
	}

	public float get_process() {
		return _process;
	}

}
