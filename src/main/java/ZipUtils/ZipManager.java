package ZipUtils;

import java.io.InputStream;
import java.util.HashMap;

public class ZipManager {

	private ZipManager() {

	}
	private static ZipManager _instance = null;
	
	
	private HashMap<String, ZBase> _zipMap = new HashMap<String, ZBase>();

	public static String Zip(String unZipPath, String zipPath, int level) {
		Zip zip = new Zip(unZipPath, zipPath, level);

		zip.Do();
		return zip.get_error();
	}

	public static String UZip(String zipPath, String unZipPath) {
		UZip zip = new UZip(zipPath, unZipPath);

		zip.Do();
		return zip.get_error();
	}

	public static String UZip(InputStream fileStream, String zipPath, String unZipPath) {
		UZip zip = new UZip(fileStream, zipPath, unZipPath);

		zip.Do();
		return zip.get_error();
	}

	public static void ZipAsync(String unZipPath, String zipPath, int level, int index) {
		Zip zip = new Zip(unZipPath, zipPath, level);

		zip.DoAsync(index);
		get_instance()._zipMap.put(unZipPath, zip);
	}

	public static void UZipAsync(String zipPath, String unZipPath, int index) {
		UZip zip = new UZip(zipPath, unZipPath);

		zip.DoAsync(index);
		get_instance()._zipMap.put(zipPath, zip);
	}

	public static void UZipAsync(InputStream fileStream, String zipPath, String unZipPath, int index) {
		UZip zip = new UZip(fileStream, zipPath, unZipPath);

		zip.DoAsync(index);
		get_instance()._zipMap.put(zipPath, zip);
	}

	public static String get_error(String key) {
		ZBase zBase = get_instance()._zipMap.get(key);
		if(zBase != null)
			return zBase.get_error();
		return null;
	}

	public static boolean is_done(String key) {
		ZBase zBase = get_instance()._zipMap.get(key);
		if(zBase != null)
			return zBase.is_done();
		return true;
	}

	public static float get_process(String key) {
		ZBase zBase = get_instance()._zipMap.get(key);
		if(zBase != null)
			return zBase.get_process();
		return -1;
	}

	public static void RemoveZip(String key) {
		get_instance()._zipMap.remove(key);
	}
	
	private static ZipManager get_instance() {
		if(_instance == null)
			_instance = new ZipManager();
		return _instance;
	}
}
