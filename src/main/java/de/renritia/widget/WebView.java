/*
 * Wraps local HTML markup in a fixed page with styles and an onload script, loads it and shows it
 * on a transparent background. The script gives every image a click handler that calls the Java
 * bridge registered as "imgClick", which shows a rotation hint unless the device is in landscape.
 * Downloads started from the page go to another app through an ACTION_VIEW intent.
 */
package de.renritia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import de.cronenbergertg.app.R;

import app.util.HandballUtils;
import app.util.Logger;

public class WebView extends android.webkit.WebView {

   public WebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Lokal verfügbaren HTML Code in das WebView laden.
    */
   public void loadHtml(final String baseUrl, final String htmlCode) {
      // WebView setting
      final WebSettings webSettings = getSettings();
      webSettings.setDefaultTextEncodingName("utf-8");

      // JavaScript and the bridge are enabled only from API 18 up; the name "imgClick" must match
      // the object the page script calls in buildHtml.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
         webSettings.setJavaScriptEnabled(true);
         addJavascriptInterface(new ImageClickBridge(), "imgClick");
      }

      final String html = buildHtml(htmlCode);
      // baseUrl resolves relative image and link URLs inside the markup; no history URL is passed.
      loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
            null);
      setDownloadListener(new FileDownloadListener());
      // set background color
      setBackgroundColor(Color.TRANSPARENT);
   }

   /**
    * creates html structure with css formatted code.
    *
    * @param htmlCode
    *           containing XML/HTML body
    */
   protected String buildHtml(String htmlCode) {
      // htmlCode is passed as a format argument, so its percent signs stay as they are, while the
      // template's own percent is written %% to give max-width 100%; the script strips inline
      // width and height so that rule can scale images.
      return String
            .format("<html><head><style>"
                  + "BODY, HTML {margin:0;padding:0;background:transparent;font-family:Helvetica;font-size:10.5pt;} "
                  + "img{display: inline; height: auto; max-width: 100%%;} "
                  + "hr {height: 1px; background-color: #CCC; border: none;}</style>"
                  + "<script type=\"text/javascript\">window.onload = function() { var allimg = document.getElementsByTagName('img'); for(var i = 0; i<allimg.length; ++i) { allimg[i].onclick = function (event) { imgClick.performClick(); }; if (allimg[i].hasAttribute('style')) { allimg[i].style.removeProperty('height'); allimg[i].style.removeProperty('width'); }}}</script>"
                  + "</head><body>%s</body></html>", htmlCode);
   }

   /**
    * DownloadListener for the WebView.
    */
   private class FileDownloadListener implements DownloadListener {

      @Override
      public void onDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            final long contentLength) {
         Logger.log(this, "onDownloadStart", "test: " + url);

         // The download URL goes to whatever app handles ACTION_VIEW for it.
         final Intent startActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         getContext().startActivity(startActivity);
      }
   }

   /**
    * Called from the page script when an image is tapped.
    */
   private class ImageClickBridge {
      @JavascriptInterface
      public void performClick() {
         if (!HandballUtils.isLandscape()) {
            Toast.makeText(getContext(), getContext().getString(R.string.toast_image_flip), Toast.LENGTH_LONG).show();
         }
      }
   }
}
