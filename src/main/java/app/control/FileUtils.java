/*
 * Static helpers for files in the app's private files directory, either at its top level or in a
 * named subfolder. Top-level files go through the context's openFileInput/openFileOutput, while
 * subfolder files are reached by building a path under getFilesDir(). Image reading builds on
 * openFile and retries with smaller sample sizes when memory runs out. setImage uses that image
 * reading to put a team background into an ImageView, recycling the bitmap it replaces.
 */
package app.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.renritia.activity.Application;

import app.league.model.TeamBackground;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
	
	public static boolean fileExists(String filename, String subfolder) {
		// A null subfolder leaves just the files directory plus a slash, so the file is looked up
		// at the top level.
		String directory = Application.getInstance().getFilesDir() + "/" + (subfolder != null ? subfolder + "/" : "");
		String fullPath = directory + filename;
		return new File(fullPath).exists();
	}
	
	public static String readFile(String filename) throws IOException {
		String result = null;
		FileInputStream fis = null;
		BufferedReader reader = null;
		try {
			fis = Application.getInstance().openFileInput(filename);
			reader = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips each line terminator and a "\n" is added back, so "\r\n" endings
				// become "\n" and the result always ends with a newline when the file is not
				// empty.
				sb.append(line).append("\n");
			}
			reader.close();
			result = sb.toString();
		} finally {
			try {
				if (reader != null) reader.close();
				if (fis != null) fis.close();
			} catch (Exception e) { /* Ignored */ }
		}
		return result;
	}
	
	public static InputStream openFile(String filename, String subfolder) throws FileNotFoundException {
		// Null or empty subfolders are read by name through openFileInput; otherwise existence is
		// checked first, so a missing file fails with a message that holds the full path.
		if (TextUtils.isEmpty(subfolder)) {
			return Application.getInstance().openFileInput(filename);
		} else {
			String fullPath = Application.getInstance().getFilesDir() + "/" + subfolder + "/" + filename; 
			if (new File(fullPath).exists()) {
				return new FileInputStream(fullPath);
			} else {
				throw new FileNotFoundException("Could not find file at " + fullPath);
			}
		}
	}
	
	public static Bitmap readImage(String filename) {
		return readImageFromFolder(filename, null);
	}
	
	public static Bitmap readImageFromFolder(String filename, String foldername) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution; this options object is changed in place
		// by the retries in readImageFromFile.
		options.inSampleSize = 1;
		return readImageFromFile(filename, foldername, options);
	}

	public static Bitmap readImageFromFile(String filename, String foldername, BitmapFactory.Options options) {
		if (filename == null) return null;
		InputStream is = null;
		try {
			is = openFile(filename, foldername);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (FileNotFoundException e) {
			Logger.warn(FileUtils.class, "readImageFromFile", "File \"" + filename + "\" could not be found.");
		} catch (OutOfMemoryError e) {
			// retry with a smaller sample size before falling back to an empty bitmap
			if (options != null && options.inSampleSize < 4) {
				options.inSampleSize *= 2;
				// Each retry opens its own stream, and this call's finally block still closes the
				// stream that failed.
				return readImageFromFile(filename, foldername, options);
			} else {
				return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		// Reached only after FileNotFoundException, so callers get null for a missing file but a
		// 1x1 bitmap after repeated memory failures.
		return null;
	}
	
	public static void writeFile(InputStream source, String filename, String subfolder) throws IOException {
		OutputStream output = null;
		try {
			if (TextUtils.isEmpty(subfolder)) {
				output = Application.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
			} else {
				String path = Application.getInstance().getFilesDir() + "/" + subfolder + "/";
				File file = new File(path);
				// An existing directory is reused and a missing one is created with its parents; a
				// plain file at that path ends in IOException.
				if (file.exists() && file.isDirectory() || (!file.exists() && file.mkdirs())) {
					output = new FileOutputStream(path + filename);
				} else {
					throw new IOException("Could not create directory at " + path);
				}
			}
			
			// The copy runs in 4096-byte chunks until read returns -1; only the output is closed
			// here, so the caller still owns the source stream.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = source.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			if (output != null)
				try { output.close(); } catch (IOException e) { /* Ignore */ }
		}
	}

	public static Bitmap readPngImage(String imageFile) {
		return readImageFromFolder(imageFile + ".png", null);
	}
	
	public static void setImage(Activity forActivity, int resourceId, TeamBackground team) {
		setImage((ImageView) forActivity.findViewById(resourceId), team);
	}
	
	public static void setImage(View forView, int resourceId, TeamBackground team) {
		setImage((ImageView) forView.findViewById(resourceId), team);
	}
	
	private static void setImage(ImageView imgv, TeamBackground team) {
		if (imgv == null) return;
		// The bitmap is recycled before it is replaced, so it must not still be shown by any other
		// view.
		if (imgv.getDrawable() != null
				&& imgv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) imgv.getDrawable()).getBitmap() != null)
			((BitmapDrawable) imgv.getDrawable()).getBitmap().recycle();
		Bitmap bmp = null;
		if (team != null && team.imageUrl != null) {
			try {
				bmp = FileUtils.readImage(team.imageUrl);
			} catch (OutOfMemoryError ooer) {
				bmp = null;
			}
			imgv.setImageBitmap(bmp);
			imgv.setScaleType(team.scaleType);
			imgv.setAlpha(team.opacity);
			return;
		}
		// Without a team or an image URL the view is cleared, and its scale type and alpha stay as
		// they were.
		imgv.setImageBitmap(null);
	}

	public static void writeString(String file, String section) {
		FileOutputStream fos = null;
		try {
		    fos = Application.getInstance().openFileOutput(file, Context.MODE_PRIVATE); 
		    // getBytes uses the platform default charset, and any failure is only printed, so
		    // callers cannot see whether the write worked.
		    fos.write(section.getBytes());
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
				/* Ignored */
			}
		}
	}
}
