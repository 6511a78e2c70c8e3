/*
 * Tests MCCWebInsert.main against a fresh copy of stubs/home, made in a temporary folder before
 * each test, so edits from one test never reach another. Each test calls main through run with a
 * fixed argument list. It then compares the app's WEB-INF/web.xml either with its own bytes from
 * before the run or with an expected list of lines.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs MCCWebInsert.main at level INFO on a copy of stubs/home.
 */
public class MCCWebInsertTest {
	static final String MARKER = "PLUGIN_INSERT";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Path home;
	Path source;
	Path target;

	@Before
	public void copyHome() throws Exception {
		home = tmp.getRoot().toPath().resolve("home");
		Path stubs = Paths.get("stubs", "home");
		try (Stream<Path> paths = Files.walk(stubs)) {
			// Files.walk lists each folder before its contents, starting with stubs itself. That
			// way Files.copy creates each folder, home first, before files are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator)
				Files.copy(p, home.resolve(stubs.relativize(p).toString()));
		}
		source = home.resolve(Paths.get("tmp", "web.xml"));
		target = home.resolve(Paths.get("tomcat", "webapps", "app", "WEB-INF", "web.xml"));
	}

	void run(String op) {
		// Only op varies between tests, as "add" or "remove"; the level, home, app, file name and
		// marker stay fixed.
		MCCWebInsert.main(new String[] { "INFO", home.toString(), "app", "web.xml", op, MARKER });
	}

	@Test
	public void addTwiceLeavesOneBlockBeforeClosingTag() throws Exception {
		List<String> expected = new ArrayList<String>(Files.readAllLines(target));
		// The expected block goes just before the first closing-tag line, and a second add must
		// not add another copy.
		int end = expected.indexOf("</web-app>");
		List<String> block = new ArrayList<String>();
		block.add("<!--" + MARKER + "-->");
		block.addAll(Files.readAllLines(source));
		block.add("<!--" + MARKER + "-->");
		// For example, if the closing tag sits at index 10, the marker, the source lines and the
		// second marker are inserted there and the tag moves down behind them.
		expected.addAll(end, block);

		run("add");
		run("add");
		assertEquals(expected, Files.readAllLines(target));
	}

	@Test
	public void removeAfterAddRestoresTheFile() throws Exception {
		byte[] before = Files.readAllBytes(target);
		run("add");
		run("remove");
		assertArrayEquals(before, Files.readAllBytes(target));
	}

	@Test
	public void missingSourceLeavesTargetUntouched() throws Exception {
		byte[] before = Files.readAllBytes(target);
		Files.delete(source);
		run("add");
		assertArrayEquals(before, Files.readAllBytes(target));
	}

	@Test
	public void failedCopyKeepsTheTarget() throws Exception {
		byte[] before = Files.readAllBytes(target);
		// A folder where the copy goes makes the writer fail to open.
		Files.createDirectory(target.resolveSibling("web.xml.new"));
		run("add");
		assertArrayEquals(before, Files.readAllBytes(target));
	}

	@Test
	public void addWithoutClosingTagLeavesTargetUnchanged() throws Exception {
		List<String> lines = Files.readAllLines(target);
		// List.remove(Object) drops only the first line exactly equal to the tag.
		lines.remove("</web-app>");
		Files.write(target, lines);
		byte[] before = Files.readAllBytes(target);
		run("add");
		assertArrayEquals(before, Files.readAllBytes(target));
	}
}
