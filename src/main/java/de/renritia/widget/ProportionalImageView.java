package de.renritia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Für Bilder, die die volle Breite einnehmen. Die Höhe wird proportional zur
 * Breite berechnet.  Especially useful for Bitmap images for which a given
 * width & height score won't work.
 */
public class ProportionalImageView extends AppCompatImageView {

    /**
     * Initialisiert das ImageView.
     *
     * @param context
     *            Context, in welchem das View benutzt wird.
     * @param attrs
     *            XML Attribute für das View
     */
    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Berechnet die Dimension so, dass die Proportionen nicht verzogen werden.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // only if drawable available
        if (d != null && d.getIntrinsicWidth() != 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
