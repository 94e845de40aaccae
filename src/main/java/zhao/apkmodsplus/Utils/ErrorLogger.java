/*
 * Appends an exception's localized message, under a timestamp banner, to a log file in the
 * external storage root; write failures are only printed, never rethrown.
 */
package zhao.apkmodsplus.Utils;

import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class ErrorLogger
{
	private static final String LOG_FILE = "ApkModifier.log";

	private static String logDir = Environment.getExternalStorageDirectory().getPath();

	public static void logException(Exception e)
	{

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		try
		{
			// The true flag opens the file in append mode, so each call adds to the log instead of
			// replacing it.
			FileWriter log = new FileWriter(logDir + "/" + LOG_FILE, true);
			log.write("\n\n\n\n----------------------------------------------------------------\n             " + c.getTime().toString()
					+ "                   \n---------------------------------------------------------\n\n" + e.getLocalizedMessage());
			log.close();

		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

	}
}
