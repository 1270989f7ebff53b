/*
 * Holds a background image address, its opacity and an ImageView scale type decoded from a numeric
 * code.
 */
package app.league.model;

import android.widget.ImageView;

import java.io.Serializable;

public class TeamBackground implements Serializable {

    public String imageUrl;
    public ImageView.ScaleType scaleType;
    public float opacity;

    public TeamBackground(String imageUrl, int scaleType, float opacity) {
        this.imageUrl = imageUrl;
        applyScaleType(scaleType);
        this.opacity = opacity;
    }

    private void applyScaleType(int code) {
        // Code 0 gives FIT_END, 1 gives CENTER_CROP and 2 gives FIT_CENTER; any other code leaves
        // scaleType null.
        switch (code) {
            case 0:
                this.scaleType = ImageView.ScaleType.FIT_END; break;
            case 1:
                this.scaleType = ImageView.ScaleType.CENTER_CROP; break;
            case 2:
                this.scaleType = ImageView.ScaleType.FIT_CENTER; break;
        }
    }

}
