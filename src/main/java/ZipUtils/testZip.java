package ZipUtils;

public class testZip {
	public static void main(String[] args) {
		String op = getArg(args, "-op");
		if (isEmpty(op)) {
			System.out.println("===没有可执行的操作===");
			return;
		}
		if (op.equals("zip")) {
			// -i <input> -o <output> -a <async = 0> -l <level>
			String unZipPath = getArg(args, "-i"), zipPath = getArg(args, "-o");
			int level = 0;
			String levelStr = getArg(args, "-l");

			if (!isEmpty(levelStr))
				level = Integer.parseInt(levelStr);
			String asyncStr = getArg(args, "-a");

			if (isEmpty(asyncStr) || asyncStr.equals("0")) {
				String back = ZipUtils.ZipFilesUtils.Zip(unZipPath, zipPath, level);
				if (back == null)
					System.out.println("压缩成功=======" + zipPath);
				else
					System.out.println("压缩失败=======" + back);
			} else if (asyncStr.equals("1")) {
				ZipUtils.ZipFilesUtils.ZipAsync(unZipPath, zipPath, level);
			}
		} else if (op.equals("uzip")) {
			// -i <input> -o <output> -a <async = 0>
			String zipPath = getArg(args, "-i"), unZipPath = getArg(args, "-o");
			String asyncStr = getArg(args, "-a");
			if (isEmpty(asyncStr) || asyncStr.equals("0")) {
				String back = ZipUtils.ZipFilesUtils.UZip(zipPath, unZipPath);
				if (back == null)
					System.out.println("解压成功=======" + unZipPath);
				else
					System.out.println("解压失败=======" + back);
			} else if (asyncStr.equals("1")) {
				ZipUtils.ZipFilesUtils.UZipAsync(zipPath, unZipPath);
			}
		} else {
			System.out.println("===没有可执行的操作===");
		}
	}

	static String getArg(String[] args, String key) {
		if (args == null)
			return null;
		int len = args.length - 1;

		for (int i = 0; i < len; i++) {
			if (args[i].equals(key))
				return args[i + 1];
		}
		return null;
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
