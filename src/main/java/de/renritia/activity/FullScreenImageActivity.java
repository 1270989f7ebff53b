/*
 * Shows one stored image full screen. The file name and folder come from the launching intent, and
 * the image is read through FileUtils. The window switches to immersive mode by toggling system UI
 * flags, and nothing is shown when the file is missing.
 */
package de.renritia.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import de.cronenbergertg.app.R;

import app.control.FileUtils;
import app.util.Logger;

/** Eine Activity die einzelne Bilder als Vollbild anzeigt. */
public class FullScreenImageActivity extends AppCompatActivity {
	private ImageView imageView;

	/**
	 * Each call flips the flags. For example, from 0 on Android 4.4 or later the result is
	 * HIDE_NAVIGATION | FULLSCREEN | IMMERSIVE_STICKY, and a second call clears all three. Below
	 * Honeycomb it does nothing.
	 */
	public void toggleFullScreen() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility(); // get current flag variable

		// ORing in the bit leaves the value unchanged only when IMMERSIVE_STICKY is already set;
		// that is the test for the current mode.
		final boolean immersive = ((uiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiFlags);
		if (immersive) {
			Logger.log(this, "fullScreen", "Turning immersive mode mode off.");
		} else {
			Logger.log(this, "fullScreen", "Turning immersive mode mode on.");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Each flag is XOR-ed only on releases that define it, so older devices get the subset
			// they support.
			uiFlags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiFlags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiFlags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        this.setContentView(R.layout.activity_fullscreen_image);

		// Both extras may be null; FileUtils.fileExists decides whether they point at a stored
		// file.
		final String filename = this.getIntent().getStringExtra("filename");
		final String folder = this.getIntent().getStringExtra("folder");

		// check if file exists
		if (!FileUtils.fileExists(filename, folder)) {
			return;
		}

		this.toggleFullScreen();
		this.imageView = this.findViewById(R.id.image);

		// load image
		final Bitmap bitmap = FileUtils.readImageFromFolder(filename, folder);
		this.imageView.setImageBitmap(bitmap);
    }
}
