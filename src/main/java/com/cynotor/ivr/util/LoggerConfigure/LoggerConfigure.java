/*
 * Builds two size-rolled Log4j2 file loggers, an application logger and a database logger, from
 * keys in a Properties object. It rebuilds them only when the given properties differ from the
 * last set this class accepted, which it keeps in the static field. For each logger it reads its
 * keys, maps the level text, and builds a pattern layout and a rolling file appender. It then
 * swaps the appender into the running LoggerContext configuration under the logger's name and
 * writes a DEBUG header. The two blocks run one after the other, each in its own try, so a failure
 * in the first still lets the second run.
 */
package com.cynotor.ivr.util.LoggerConfigure;

import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * The Class LoggerConfigure.
 */
public class LoggerConfigure
{

	/** The ivr logger props check. */
	static Properties ivrLoggerPropsCheck = null;
	
	/**
	 * Logger configuration.
	 *
	 * @param ivrLoggerProps the ivr logger props
	 */
	@SuppressWarnings("deprecation")
	public static void loggerConfiguration (Properties ivrLoggerProps)
	{
		// Set by the comparison below; when false, neither logger is touched and the call returns
		// without doing anything.
		boolean isChange = false;

		// The Log4j core package whose manifest title and version are printed in each header.
		Package pkg = Layout.class.getPackage();
		
		// The first call always counts as a change; later calls compare the trimmed toString text
		// of the new and stored sets. The stored value is the caller's own object, so passing that
		// same object again after editing it compares it with itself and finds no change.
		if (ivrLoggerPropsCheck == null)
		{
			ivrLoggerPropsCheck = ivrLoggerProps;
			isChange = true;
		}
		else if (!ivrLoggerProps.toString().trim().equals(ivrLoggerPropsCheck.toString().trim()))
		{
			ivrLoggerPropsCheck = ivrLoggerProps;
			isChange = true;
		}
		else
		{
			isChange = false;
		}

		if (isChange)
		{

			// Each of these is overwritten by getProperty, which gives null for a missing key.
			String debugLoggerFilePath = "";
			String debugLoggerFileSize = "";
			String debugLoggerFileCount = "";
			String debugLoggerLoggerName = "";
			String debugLoggerLevel = "";
			String debugLoggerEnvType = "";
			String debugLoggerPattern = "";

			try
			{
				debugLoggerFilePath = ivrLoggerProps.getProperty("AppLogger_filePath");
				debugLoggerFileSize = ivrLoggerProps.getProperty("AppLogger_fileSize");
				debugLoggerFileCount = ivrLoggerProps.getProperty("AppLogger_fileCount");
				debugLoggerLoggerName = ivrLoggerProps.getProperty("AppLogger_LoggerName");
				debugLoggerLevel = ivrLoggerProps.getProperty("AppLogger_level");
				debugLoggerEnvType = ivrLoggerProps.getProperty("AppLogger_envType");
				debugLoggerPattern = ivrLoggerProps.getProperty("AppLogger_pattern");

				// A missing, empty or literal "null" pattern falls back to the level padded to
				// four characters, then the message, e.g. "[INFO] - started".
				if (debugLoggerPattern == null || debugLoggerPattern.isEmpty() || "null".equalsIgnoreCase(debugLoggerPattern))
				{
					debugLoggerPattern = "[%-4p] - %m%n";
				}

				Level level = null;

				// Matching ignores case, so "warn" gives WARN; any other value, including a
				// missing key or "TRACE", falls to DEBUG.
				if ("ALL".equalsIgnoreCase(debugLoggerLevel))
				{
					level = Level.ALL;
				}
				else if ("DEBUG".equalsIgnoreCase(debugLoggerLevel))
				{
					level = Level.DEBUG;
				}
				else if ("INFO".equalsIgnoreCase(debugLoggerLevel))
				{
					level = Level.INFO;
				}
				else if ("WARN".equalsIgnoreCase(debugLoggerLevel))
				{
					level = Level.WARN;
				}
				else if ("ERROR".equalsIgnoreCase(debugLoggerLevel))
				{
					level = Level.ERROR;
				}
				else{ level = Level.DEBUG; }

				// With AppLogger_filePath "logs/app", the live file is "logs/app.log" and rolled
				// files are "logs/app.log.1", "logs/app.log.2" and so on, up to the file count.
				final String strCombinedFileName = debugLoggerFilePath + ".log";

				// The configuration of this context is edited in place, so the new appender and
				// logger take effect without reloading any configuration file.
				final LoggerContext loggerContext = LoggerContext.getContext(false);
				final Configuration configuration = loggerContext.getConfiguration();
				
				PatternLayout layout = PatternLayout.newBuilder()
										.withConfiguration(configuration)
										.withPattern(debugLoggerPattern)
										.build();
				
				// The appender takes the logger's name so the next changed call can find and
				// remove it by that same name. The size string, e.g. "10 MB", sets the roll point,
				// and the count string is the highest index kept.
				final RollingFileAppender rollingFileAppender = RollingFileAppender.newBuilder()
						.withName(debugLoggerLoggerName)
						.withFileName(strCombinedFileName)
						.withAppend(true)
						.setConfiguration(configuration)
						.withBufferedIo(true)
						.withFilePattern(debugLoggerFilePath + ".log.%i")
						.withLayout(layout)
						.withPolicy(SizeBasedTriggeringPolicy.createPolicy(debugLoggerFileSize))
						.withStrategy(DefaultRolloverStrategy.createStrategy(debugLoggerFileCount, 
								null, "max", null, null, false, configuration))
						.build();

				// Started before it is attached, so the header lines below can be written at once.
				rollingFileAppender.start();

				// Non-additive, so events on this named logger reach only the file appender and
				// are not passed up to the root logger's appenders.
				LoggerConfig loggerConfig = new LoggerConfig();
				loggerConfig.setLevel(level);
				loggerConfig.addAppender(rollingFileAppender, null, null);
				loggerConfig.removeAppender("DefaultConsole-2");
				loggerConfig.setAdditive(false);

				// A changed call first stops and drops what the last call registered under this name,
				// then registers the new appender so the root logger lookup finds it.
				((AbstractConfiguration) configuration).removeAppender(debugLoggerLoggerName);
				configuration.getRootLogger().removeAppender(debugLoggerLoggerName);
				configuration.removeLogger(debugLoggerLoggerName);
				configuration.addAppender(rollingFileAppender);

				configuration.addLogger(debugLoggerLoggerName, loggerConfig);
				// The root logger also writes to this file, so events from loggers without their
				// own configuration land here as well.
				loggerContext.getRootLogger().addAppender(configuration.getAppender(debugLoggerLoggerName));
				// Pushes the edited configuration to loggers already handed out, so they use the
				// new level and appender.
				loggerContext.updateLoggers();

				// The header is logged at DEBUG, so it is written only when the level resolved to
				// ALL or DEBUG.
				Logger debugLogger = LogManager.getLogger(debugLoggerLoggerName);

				debugLogger.debug("------------------------------------------------------------------");
				debugLogger.debug("Header Details ");
				debugLogger.debug("------------------------------------------------------------------");
				debugLogger.debug("Log Name : "+debugLoggerLoggerName);
				debugLogger.debug("Log title and version : "+pkg.getImplementationTitle()+ "- " + pkg.getImplementationVersion());
				debugLogger.debug("------------------------------------------------------------------");
				debugLogger.debug("Environment  : "+debugLoggerEnvType);
				debugLogger.debug("------------------------------------------------------------------");

			} catch (final Exception e){
				// Any failure in building the application logger is printed and skipped, and the
				// database block still runs.
				e.printStackTrace();
			}
			
			String dbLoggerFilePath = "";
			String dbLoggerFileSize = "";
			String dbLoggerFileCount = "";
			String dbLoggerLoggerName = "";
			String dbLoggerLevel = "";
			String dbLoggerEnvType = "";
			String dbLoggerPattern = "";

			try
			{
				// Same steps as the block above, driven by the DbLogger_ keys. If both logger
				// names are the same, this block replaces the appender that the first block
				// registered.
				dbLoggerFilePath = ivrLoggerProps.getProperty("DbLogger_filePath");
				dbLoggerFileSize = ivrLoggerProps.getProperty("DbLogger_fileSize");
				dbLoggerFileCount = ivrLoggerProps.getProperty("DbLogger_fileCount");
				dbLoggerLoggerName = ivrLoggerProps.getProperty("DbLogger_LoggerName");
				dbLoggerLevel = ivrLoggerProps.getProperty("DbLogger_level");
				dbLoggerEnvType = ivrLoggerProps.getProperty("DbLogger_envType");
				dbLoggerPattern = ivrLoggerProps.getProperty("DbLogger_pattern");

				if (dbLoggerPattern == null || dbLoggerPattern.isEmpty() || "null".equalsIgnoreCase(dbLoggerPattern))
				{
					dbLoggerPattern = "[%-4p] - %m%n";
				}

				Level level = null;

				if ("ALL".equalsIgnoreCase(dbLoggerLevel))
				{
					level = Level.ALL;
				}
				else if ("DEBUG".equalsIgnoreCase(dbLoggerLevel))
				{
					level = Level.DEBUG;
				}
				else if ("INFO".equalsIgnoreCase(dbLoggerLevel))
				{
					level = Level.INFO;
				}
				else if ("WARN".equalsIgnoreCase(dbLoggerLevel))
				{
					level = Level.WARN;
				}
				else if ("ERROR".equalsIgnoreCase(dbLoggerLevel))
				{
					level = Level.ERROR;
				}
				else{ level = Level.DEBUG; }

				final String strCombinedFileName = dbLoggerFilePath + ".log";

				final LoggerContext loggerContext = LoggerContext.getContext(false);
				final Configuration configuration = loggerContext.getConfiguration();
				
				PatternLayout layout = PatternLayout.newBuilder()
										.withConfiguration(configuration)
										.withPattern(dbLoggerPattern)
										.build();
				
				final RollingFileAppender rollingFileAppender = RollingFileAppender.newBuilder()
						.withName(dbLoggerLoggerName)
						.withFileName(strCombinedFileName)
						.withAppend(true)
						.setConfiguration(configuration)
						.withBufferedIo(true)
						.withFilePattern(dbLoggerFilePath + ".log.%i")
						.withLayout(layout)
						.withPolicy(SizeBasedTriggeringPolicy.createPolicy(dbLoggerFileSize))
						.withStrategy(DefaultRolloverStrategy.createStrategy(dbLoggerFileCount, 
								null, "max", null, null, false, configuration))
						.build();

				rollingFileAppender.start();

				LoggerConfig loggerConfig = new LoggerConfig();
				loggerConfig.setLevel(level);
				loggerConfig.addAppender(rollingFileAppender, null, null);
				loggerConfig.removeAppender("DefaultConsole-2");
				loggerConfig.setAdditive(false);

				((AbstractConfiguration) configuration).removeAppender(dbLoggerLoggerName);
				configuration.getRootLogger().removeAppender(dbLoggerLoggerName);
				configuration.removeLogger(dbLoggerLoggerName);
				configuration.addAppender(rollingFileAppender);
				configuration.addLogger(dbLoggerLoggerName, loggerConfig);
				loggerContext.getRootLogger().addAppender(configuration.getAppender(dbLoggerLoggerName));
				loggerContext.updateLoggers();

				// Same header as the application logger; it also appears only at ALL or DEBUG.
				Logger dbLogger = LogManager.getLogger(dbLoggerLoggerName);

				dbLogger.debug("------------------------------------------------------------------");
				dbLogger.debug("Header Details ");
				dbLogger.debug("------------------------------------------------------------------");
				dbLogger.debug("Log Name : "+dbLoggerLoggerName);
				dbLogger.debug("Log title and version : "+pkg.getImplementationTitle()+ "- " + pkg.getImplementationVersion());
				dbLogger.debug("------------------------------------------------------------------");
				dbLogger.debug("Environment  : "+dbLoggerEnvType);
				dbLogger.debug("------------------------------------------------------------------");

			} catch (final Exception e){
				// A failure here leaves the application logger built above in place; the stored
				// properties still record this call.
				e.printStackTrace();
			}
		}
	}
}
