/*
 * Exercises LoggerConfigure.loggerConfiguration end to end: each test builds properties for the
 * AppLogger and DbLogger sections, applies them, logs through the named loggers and then reads the
 * written files back. The props helper supplies a complete baseline that a test overrides key by
 * key, while read and count let assertions check exact file contents or the number of matching
 * lines. Tests that call the method twice check whether a second, equal or changed set of
 * properties is applied.
 */
package com.cynotor.ivr.util.LoggerConfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Class LoggerConfigureTest. Log4j's context and the last applied properties are shared by
 * all tests, so each test uses its own logger names and folder.
 */
public class LoggerConfigureTest
{

	/** The temporary folder of each test. */
	@TempDir
	Path dir;

	/**
	 * Properties for both loggers, named after the tag, with the given key and value pairs on
	 * top; a null value removes the key.
	 */
	private Properties props (Path folder, String tag, String... keyValues)
	{
		Properties props = new Properties();
		for (String logger : new String[] { "AppLogger", "DbLogger" })
		{
			// The path has no extension; the tests read it back with ".log" added, so
			// folder/AppLogger is expected as folder/AppLogger.log.
			props.setProperty(logger + "_filePath", folder.resolve(logger).toString());
			props.setProperty(logger + "_fileSize", "10 MB");
			props.setProperty(logger + "_fileCount", "5");
			// The tag keeps names apart between tests, e.g. tag "db" gives "DbLogger.db", which
			// the test then passes to LogManager.getLogger.
			props.setProperty(logger + "_LoggerName", logger + "." + tag);
			props.setProperty(logger + "_level", "DEBUG");
			props.setProperty(logger + "_envType", "Test");
		}
		// Arguments are read in pairs, key at i and value at i + 1, so an odd count would index
		// past the end.
		for (int i = 0; i < keyValues.length; i += 2)
		{
			if (keyValues[i + 1] == null)
			{
				props.remove(keyValues[i]);
			}
			else
			{
				props.setProperty(keyValues[i], keyValues[i + 1]);
			}
		}
		return props;
	}

	/** Reads a file that the loggers wrote. */
	private String read (Path folder, String name) throws Exception
	{
		return Files.readString(folder.resolve(name));
	}

	/** Counts the lines of a text that equal the given line. */
	private long count (String text, String line)
	{
		// Only whole lines that are equal count, so a message that appears inside a longer line is
		// not counted.
		return text.lines().filter(line::equals).count();
	}

	@Test
	public void appLoggerWritesHeaderAndMessagesInDefaultLayoutAtDebugFallback () throws Exception
	{
		// A missing key (null removes it), an empty value and the literal text "null" must all
		// give the default "[LEVEL] - message" layout; the unknown level "verbose" must still let
		// DEBUG lines through.
		String[] patterns = { null, "", "null" };
		for (int i = 0; i < patterns.length; i++)
		{
			// Each pattern gets its own folder, so every pass of the loop reads a file of its own.
			Path folder = Files.createDirectory(dir.resolve("f" + i));
			LoggerConfigure.loggerConfiguration(props(folder, "app" + i, "AppLogger_pattern", patterns[i], "AppLogger_level", "verbose"));
			Logger logger = LogManager.getLogger("AppLogger.app" + i);
			logger.debug("debug line");
			logger.info("info line");

			String log = read(folder, "AppLogger.log");
			assertEquals(1, count(log, "[DEBUG] - Log Name : AppLogger.app" + i), log);
			assertEquals(1, count(log, "[DEBUG] - Environment  : Test"), log);
			assertEquals(1, count(log, "[DEBUG] - debug line"), log);
			assertEquals(1, count(log, "[INFO] - info line"), log);
		}
	}

	@Test
	public void dbLoggerUsesItsPatternAndLevel () throws Exception
	{
		// At INFO the debug line is dropped, so the file holds exactly two lines in the custom
		// pattern.
		LoggerConfigure.loggerConfiguration(props(dir, "db", "DbLogger_pattern", "db %p: %m%n", "DbLogger_level", "INFO"));
		Logger logger = LogManager.getLogger("DbLogger.db");
		logger.debug("debug line");
		logger.info("info line");
		logger.error("error line");

		assertEquals("db INFO: info line\ndb ERROR: error line\n", read(dir, "DbLogger.log"));
	}

	@Test
	public void dbLoggerIsConfiguredWhenAppSectionFails () throws Exception
	{
		// Without an AppLogger name the app section cannot be set up; the test only checks that
		// DbLogger still writes.
		LoggerConfigure.loggerConfiguration(props(dir, "fail", "AppLogger_LoggerName", null));
		LogManager.getLogger("DbLogger.fail").info("still here");

		assertEquals(1, count(read(dir, "DbLogger.log"), "[INFO] - still here"));
	}

	@Test
	public void filesRollBySizeUpToFileCount () throws Exception
	{
		// With 200 lines of about 60 bytes, over ten kilobytes are written against a 1 KB limit,
		// yet only .1 and .2 may be kept beside the active file.
		LoggerConfigure.loggerConfiguration(props(dir, "roll", "AppLogger_fileSize", "1 KB", "AppLogger_fileCount", "2"));
		Logger logger = LogManager.getLogger("AppLogger.roll");
		for (int i = 0; i < 200; i++)
		{
			logger.info("line " + i + " of a log that grows past one kilobyte several times");
		}

		assertTrue(Files.exists(dir.resolve("AppLogger.log.1")));
		assertTrue(Files.exists(dir.resolve("AppLogger.log.2")));
		assertFalse(Files.exists(dir.resolve("AppLogger.log.3")));
	}

	@Test
	public void equalPropertiesChangeNothing () throws Exception
	{
		LoggerConfigure.loggerConfiguration(props(dir, "same"));
		// A second call with equal properties must not reconfigure; otherwise the header would be
		// written twice.
		LoggerConfigure.loggerConfiguration(props(dir, "same"));

		assertEquals(1, count(read(dir, "AppLogger.log"), "[DEBUG] - Header Details "));
		assertEquals(1, count(read(dir, "DbLogger.log"), "[DEBUG] - Header Details "));
	}

	@Test
	public void rootLoggerWritesToBothFiles () throws Exception
	{
		LoggerConfigure.loggerConfiguration(props(dir, "root"));
		// This caller has no config of its own, so it falls to the root logger, whose ERROR must
		// reach both files while its INFO is dropped.
		LogManager.getLogger("some.other.Caller").error("other error");
		LogManager.getLogger("some.other.Caller").info("other info");
		LogManager.getLogger("AppLogger.root").info("app line");
		LogManager.getLogger("DbLogger.root").info("db line");

		String app = read(dir, "AppLogger.log");
		String db = read(dir, "DbLogger.log");
		assertEquals(1, count(app, "[ERROR] - other error"), app);
		assertEquals(1, count(db, "[ERROR] - other error"), db);
		assertFalse(app.contains("other info") || db.contains("other info"));
		assertEquals(1, count(app, "[INFO] - app line"), app);
		assertEquals(1, count(db, "[INFO] - db line"), db);
		// Each named logger writes only to its own file.
		assertFalse(app.contains("db line") || db.contains("app line"));
	}

	@Test
	public void changedPropertiesAreApplied () throws Exception
	{
		Path one = Files.createDirectory(dir.resolve("one"));
		Path two = Files.createDirectory(dir.resolve("two"));
		LoggerConfigure.loggerConfiguration(props(one, "change"));
		// The second call moves both files to folder two, at level WARN with a compact pattern.
		LoggerConfigure.loggerConfiguration(props(two, "change", "AppLogger_level", "WARN", "AppLogger_pattern", "%p|%m%n",
				"DbLogger_level", "WARN", "DbLogger_pattern", "%p|%m%n"));
		String appBefore = read(one, "AppLogger.log");
		String dbBefore = read(one, "DbLogger.log");
		for (String name : new String[] { "AppLogger.change", "DbLogger.change", "some.other.Caller" })
		{
			LogManager.getLogger(name).info("info after change");
			LogManager.getLogger(name).error("error after change");
		}

		// Each new file gets the error of its own logger and the one of the other caller.
		assertEquals("ERROR|error after change\nERROR|error after change\n", read(two, "AppLogger.log"));
		assertEquals("ERROR|error after change\nERROR|error after change\n", read(two, "DbLogger.log"));
		// The files in folder one must stay as they were, so nothing logged after the change may
		// reach them.
		assertEquals(appBefore, read(one, "AppLogger.log"));
		assertEquals(dbBefore, read(one, "DbLogger.log"));
	}
}
