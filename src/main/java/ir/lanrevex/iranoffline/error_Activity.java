/*
 * Joins every log file into one text, each as its name, a newline, its contents and a blank line,
 * and shows that text or the no_logs string in tv_log.
 */
package ir.lanrevex.iranoffline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the crash logs that Application.extractLogToFile writes under backupPath/LOGS, newest
 * first, or says that there are none.
 */
public class error_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		// listFiles gives null when the LOGS folder does not exist, and the check below treats
		// that like an empty folder.
		File[] logs = new File(Application.backupPath + "/LOGS/").listFiles();
		StringBuilder text = new StringBuilder();
		if (logs != null) {
			Arrays.sort(logs, Comparator.comparingLong(File::lastModified).reversed());
			for (File log : logs) {
				try {
					// Bytes are decoded with the platform default charset. A file that cannot be
					// read is skipped, and if every file fails, no_logs is shown.
					text.append(log.getName()).append('\n').append(new String(Files.readAllBytes(log.toPath()))).append("\n\n");
				} catch (IOException e) {
				}
			}
		}
		((TextView) findViewById(R.id.tv_log)).setText(text.length() > 0 ? text.toString() : getString(R.string.no_logs));
	}
}
