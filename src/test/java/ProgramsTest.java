/*
 * Starts the main of TestDir and PST in a child JVM whose working directory is a fresh temporary
 * folder, and checks what each prints and writes there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Starts the class's main with the same Java, the same class path, UTC time zone and UTF-8
	 * encoding, so that printed dates and non-ASCII names do not vary by machine; the child's
	 * standard error is merged into the returned lines.
	 */
	List<String> run(Class<?> main, String input) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.timezone=UTC",
				"-Dfile.encoding=UTF-8", main.getName()).directory(folder.getRoot())
				.redirectErrorStream(true).start();
		// Closing the input right after writing gives the child end of input, so a program that
		// reads standard input cannot wait forever.
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		// All output is read before waitFor, so a child that prints a lot is not blocked on a full
		// pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a non-zero exit shows what the child printed.
		assertEquals(out, 0, p.waitFor());
		// Splitting an empty string yields one empty element, so empty output is mapped to an
		// empty list; split also drops trailing empty pieces.
		return out.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(out.split("\n")));
	}

	Path file(String name, byte[] content) throws Exception {
		Path path = folder.getRoot().toPath().resolve(name);
		// Parent folders are created first, so nested names such as c:/a/b/deep.bin can be
		// written.
		Files.createDirectories(path.getParent());
		return Files.write(path, content);
	}

	static byte[] sized(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Gives a fixed, varied pattern with every value below 251, for example i=0 gives 3,
			// i=1 gives 10 and i=36 gives 4, so a shifted or truncated copy cannot match.
			b[i] = (byte) ((i * 7 + 3) % 251);
		}
		return b;
	}

	@Test
	public void testDirPrintsEveryFileOnce() throws Exception {
		file("c:/top.txt", new byte[0]);
		file("c:/a/b/deep.bin", new byte[] { 1 });
		file("c:/a/文件.txt", new byte[] { 2 });
		new File(folder.getRoot(), "c:/empty").mkdirs();
		List<String> out = run(TestDir.class, "");
		// Sorting makes the check independent of the order in which the folders are walked.
		Collections.sort(out);
		assertEquals(Arrays.asList("c:/a/b/deep.bin", "c:/a/文件.txt", "c:/top.txt"), out);
	}

	@Test
	public void testDirReportsUnlistableFolderAndWaitsForEnter() throws Exception {
		// The newline answers the final prompt, so the child can exit.
		List<String> out = run(TestDir.class, "\n");
		assertEquals(5, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("c: errorMessage:"));
		assertEquals(Arrays.asList("c: canRead():false", "c: canWrite():false",
				"c: canExecute():false", "請按 Enter 鍵結束...."), out.subList(1, 5));
	}

	@Test
	public void pstListsAttachmentsWithListedExtensions() throws Exception {
		String inbox = "資料夾:Inbox 日期時間:2025/03/14 09:26:53 主旨:Budget 2025 附件:";
		String backup = "資料夾:Inbox 日期時間:2025/12/31 23:59:59 主旨:資料 backup 附件:";
		String old = "資料夾:專案 日期時間:2024/02/29 12:00:00 主旨:舊系統 附件:";
		String odd = "資料夾:專案 日期時間:2025/07/04 00:00:01 主旨:Odd names 附件:";
		assertEquals(Arrays.asList(old + "legacy.mdb", old + "memo.rtf", odd + "../escape.txt",
				odd + "Straße.doc", inbox + "notes.txt", inbox + "Budget.XLS",
				inbox + "report.Doc", backup + "data.csv", backup + "empty.txt"), runPst());
	}

	@Test
	public void pstCopiesBytesOnlyIntoTmp() throws Exception {
		// This file sits one level above c:/tmp, where the ../escape.txt attachment would land if
		// its name were followed.
		Path escape = file("c:/escape.txt", "keep".getBytes(StandardCharsets.UTF_8));
		runPst();
		Path tmp = folder.getRoot().toPath().resolve("c:/tmp");
		assertArrayEquals("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(tmp.resolve("notes.txt")));
		assertArrayEquals(sized(100000), Files.readAllBytes(tmp.resolve("data.csv")));
		assertArrayEquals(sized(64), Files.readAllBytes(tmp.resolve("Straße.doc")));
		assertEquals(0, Files.size(tmp.resolve("empty.txt")));
		// Nine attachments are listed but eight entries are expected, one fewer than the listing.
		assertEquals(8, tmp.toFile().list().length);
		assertEquals("keep", Files.readString(escape));
	}

	List<String> runPst() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/attachments.pst")) {
			file("E:/outlook/data.pst", in.readAllBytes());
		}
		return run(PST.class, "");
	}

	@Test
	public void pstPrintsOnlyTheMessageWhenFileIsMissing() throws Exception {
		// No data.pst is written here, so only one line of output is expected.
		List<String> out = run(PST.class, "");
		assertEquals(1, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("E:/outlook/data.pst"));
	}
}
