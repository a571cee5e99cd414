/*
 * Recursively prints the path of every non-directory file under c:/. If listing a directory
 * throws, it prints that directory's read, write and execute permissions, then waits for Enter and
 * exits.
 */
import java.io.File;
import java.io.IOException;

public class TestDir {
	public static void stop() {
		System.out.println("請按 Enter 鍵結束....");
		boolean run = true;
		while (run) {
			try {
				// Any byte read, end of input or a read error exits.
				System.in.read();
				System.exit(0);
			} catch (IOException e) {
				System.exit(0);
			}
		}
	}

	public void check(File dir) {
		try {
			// listFiles returns null for an unreadable directory, which throws here and reaches
			// the catch.
			for (File f : dir.listFiles()) {
				if (!f.isDirectory()) {
					System.out.println(f.getPath());
				} else {
					check(f);
				}
			}
		} catch (Exception e) {
			System.out.println(dir.getPath() + " errorMessage:"
					+ e.getMessage());
			System.out.println(dir.getPath() + " canRead():" + dir.canRead());
			System.out.println(dir.getPath() + " canWrite():" + dir.canWrite());
			System.out.println(dir.getPath() + " canExecute():"
					+ dir.canExecute());
			stop();
		}
	}

	public static void main(String[] args) {
		TestDir test = new TestDir();
		File dir = new File("c:/");
		test.check(dir);

	}

}
