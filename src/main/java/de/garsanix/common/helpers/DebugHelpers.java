package de.garsanix.common.helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugHelpers {

	private static final String TAG = "DebugHelpers";
	
	public static void copyDatabaseToExternalStorage(Context context, String databaseName) {
		FileInputStream fis = null;
		OutputStream output = null;
		try {
			// The source is the app's private databases directory.
			String inFileName = context.getDatabasePath(databaseName).getPath();
			File dbFile = new File(inFileName);
			fis = new FileInputStream(dbFile);

			// The copy goes to the root of external storage under the same name, and an existing
			// file there is overwritten.
			String outFileName = Environment.getExternalStorageDirectory() + "/" + databaseName;

			// Open the backup file as the output stream
			output = new FileOutputStream(outFileName);

			// Transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			output.flush();

		} catch (IOException e) {
			// Failures are only logged, so the caller gets no signal.
			Log.w(TAG, "Couldn't backup database. " + e.getMessage());
		} catch(Exception e) {
			Log.w(TAG, "Couldn't backup database. " + e.getMessage());
		} finally {
			// Close the streams, on every path
			try { if (output != null) output.close(); } catch (IOException e) {}
			try { if (fis != null) fis.close(); } catch (IOException e) {}
		}
	}
}
