import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.cynotor.ivr.util.LoggerConfigure.LoggerBean;
import com.cynotor.ivr.util.LoggerConfigure.LoggerConfigure;

/**
 * The Class LoggerExample, a caller of the library: it configures both loggers from a properties
 * file and logs through them.
 */
public class LoggerExample
{

	/**
	 * The main method.
	 *
	 * @param args the path of the properties file
	 * @throws Exception if the file cannot be read
	 */
	public static void main (String[] args) throws Exception
	{
		Properties ivrLoggerProps = new Properties();
		try (Reader reader = new FileReader(args[0]))
		{
			ivrLoggerProps.load(reader);
		}
		LoggerConfigure.loggerConfiguration(ivrLoggerProps);

		LoggerBean.Logger_Name = ivrLoggerProps.getProperty("AppLogger_LoggerName");
		Logger appLogger = LogManager.getLogger(LoggerBean.Logger_Name);
		Logger dbLogger = LogManager.getLogger(ivrLoggerProps.getProperty("DbLogger_LoggerName"));

		appLogger.debug("Call started");
		appLogger.info("Caller entered menu 1");
		dbLogger.debug("Query plan details, left out at INFO");
		dbLogger.info("Call record stored");
		LogManager.getLogger(LoggerExample.class).error("An error from a logger without its own config");

		System.out.println("Wrote " + ivrLoggerProps.getProperty("AppLogger_filePath") + ".log and "
				+ ivrLoggerProps.getProperty("DbLogger_filePath") + ".log");
	}
}
