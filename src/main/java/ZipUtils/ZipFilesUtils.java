package ZipUtils;

public class ZipFilesUtils {

	private ZipFilesUtils() {

	}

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

	public static String ZipAsync(String unZipPath, String zipPath, int level) {
		Zip zip = new Zip(unZipPath, zipPath, level);

		zip.Do();
		return zip.get_error();
	}

	public static String UZipAsync(String zipPath, String unZipPath) {
		UZip zip = new UZip(zipPath, unZipPath);

		zip.DoAsync();
		return zip.get_error();
	}

}
