package ZipUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File gameFolder() throws Exception {
        File src = tmp.newFolder("game");
        new File(src, "levels").mkdirs();
        new File(src, "empty").mkdirs();
        Files.write(new File(src, "levels/one.txt").toPath(), "level one".getBytes());
        Files.write(new File(src, "readme.txt").toPath(), new byte[1000]);
        return src;
    }

    @Test
    public void zipWritesTheSizeHeaderFirstAndUnzipsBackInTheBackground() throws Exception {
        File src = gameFolder();
        File zip = new File(tmp.getRoot(), "game.zip");
        assertNull(ZipManager.Zip(src.getPath(), zip.getPath(), 9));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry header = in.getNextEntry();
            assertEquals("", header.getName());
            byte[] size = new byte[8];
            assertEquals(8, in.read(size));
            assertEquals(1009L, ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getLong());
        }
        File out = tmp.newFolder("out");
        ZipManager.UZipAsync(zip.getPath(), out.getPath(), 3);
        for (int i = 0; i < 200 && !ZipManager.is_done(zip.getPath()); i++) Thread.sleep(10);
        assertNull(ZipManager.get_error(zip.getPath()));
        assertEquals(1f, ZipManager.get_process(zip.getPath()), 0f);
        assertEquals("level one", new String(Files.readAllBytes(new File(out, "game/levels/one.txt").toPath())));
        assertTrue(new File(out, "game/empty").isDirectory());
        ZipManager.RemoveZip(zip.getPath());
        assertEquals(-1f, ZipManager.get_process(zip.getPath()), 0f);
    }

    @Test
    public void zipsOneFileAndTakesBareNamesInTheWorkingFolder() throws Exception {
        File one = new File(tmp.getRoot(), "one.txt");
        Files.write(one.toPath(), "just one".getBytes());
        String zip = "ziptest-" + System.nanoTime() + ".zip", out = zip + ".out"; // no folder: the working one
        try {
            assertNull(ZipManager.Zip(one.getPath(), zip, 5));
            assertNull(ZipManager.UZip(zip, out));
            assertEquals("just one", new String(Files.readAllBytes(new File(out, "one.txt").toPath())));
        } finally {
            new File(out, "one.txt").delete();
            new File(out).delete();
            new File(zip).delete();
        }
    }

    @Test
    public void unzipRefusesEntriesThatLeaveTheTargetFolder() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(""));
            out.write(new byte[8]);
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
        }
        File dest = tmp.newFolder("dest");
        assertNotNull(ZipManager.UZip(zip.getPath(), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void testZipPacksAndUnpacksFromTheCommandLine() throws Exception {
        File src = gameFolder();
        File zip = new File(tmp.getRoot(), "cli.zip");
        File out = new File(tmp.getRoot(), "cli");
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            testZip.main(new String[]{"-op", "zip", "-i", src.getPath(), "-o", zip.getPath(), "-l", "5"});
            testZip.main(new String[]{"-op", "uzip", "-i", zip.getPath(), "-o", out.getPath()});
            testZip.main(new String[]{"-op", "uzip", "-i", new File(tmp.getRoot(), "none.zip").getPath(), "-o", out.getPath()});
        } finally {
            System.setOut(stdout);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("压缩成功") && text.contains("解压成功") && text.contains("解压失败"));
        assertEquals(1000, new File(out, "game/readme.txt").length());
    }
}
