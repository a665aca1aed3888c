/*
 * Shows a swipeable set of wallpapers passed in through the launching intent, downloads the one on
 * screen and offers the saved file to a "Set as" chooser. A tap on the wallpaper button checks the
 * pager position and asks for both storage permissions through Dexter. Once both are granted, it
 * builds a URL from a stored base value, "wallpaper/" and the item's path, and runs
 * DownloadWallpaperTask on a thread pool. The activity and the task each build the file name the
 * same way: the item path with every "/" turned into "_", appended to the folder path. This lets
 * showDownloadState(false) rebuild the path the task wrote. A Facebook banner loads at start, and
 * an AppLovin banner replaces it if that load fails and a stored flag allows it.
 */
package com.ralnelor.fakecall.bts.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.ads.MaxAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ralnelor.fakecall.bts.R;
import com.ralnelor.fakecall.bts.adapters.WallpaperPagerAdapter;
import com.ralnelor.fakecall.bts.extratools.WallpaperItem;
import com.ralnelor.fakecall.bts.util.Prefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ViewWallpaperActivity extends AppCompatActivity {
   /**
    * Comes from the intent extra "wallpaper" and is indexed by position both for the pager and for
    * downloads.
    */
   ArrayList<WallpaperItem> wallpapers;
   ViewPager pager;
   LinearLayout wallpaperButton;
   /**
    * Index of the wallpaper on screen. It starts from the intent extra "position", follows the
    * pager through onPageSelected, and is read when a download begins.
    */
   int position = 0;
   Prefs prefs;
   /**
    * saveDirectory and fileName are set just before the task starts and read again by
    * showDownloadState(false) to find the finished file.
    */
   String saveDirectory = "";
   String fileName = "";
   private ProgressBar progressBar;
   private TextView progressText;
   private RelativeLayout downloadProgressLayout;
   private FrameLayout adFrame;
   /**
    * Set by the task to the absolute path of a file it starts writing.
    */
   private String downloadedFilePath;

   private void loadBannerAd() {
      this.adFrame = this.findViewById(R.id.adFrame);
      // The placement ID is read from Prefs under firstBannerKey, with R.string.FB_BANNERID given
      // as the default.
      AdView adView = new AdView(this, this.prefs.getStringValue(Prefs.firstBannerKey, this.getString(R.string.FB_BANNERID)), AdSize.BANNER_HEIGHT_50);
      AdListener listener = new AdListener() {
         @Override
         public void onAdClicked(Ad ad) {
         }

         @Override
         public void onAdLoaded(Ad ad) {
         }

         @Override
         public void onError(Ad ad, AdError error) {
            // Fall back to the AppLovin banner when the Facebook banner fails
            if (ViewWallpaperActivity.this.prefs.getStringValue(Prefs.firstAppKey, "yes").equals("yes")) {
               // The AppLovin view is shown only here, after the Facebook banner has failed and
               // the stored flag reads "yes", which is also the default passed in.
               MaxAdView maxAdView = ViewWallpaperActivity.this.findViewById(R.id.maxadview);
               // Only one of the two banner slots is visible at a time.
               ViewWallpaperActivity.this.adFrame.setVisibility(View.GONE);
               maxAdView.setVisibility(View.VISIBLE);
               maxAdView.startAutoRefresh();
               maxAdView.loadAd();
            }

         }

         @Override
         public void onLoggingImpression(Ad ad) {
         }
      };
      // The view goes into the frame before the load starts, so the banner appears there as soon
      // as it loads.
      this.adFrame.addView(adView);
      adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
   }

   public void requestPermissionsAndDownload() {
      // Both storage permissions are requested together, and the combined answer arrives in
      // onPermissionsChecked on the calling thread (onSameThread).
      Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
         @Override
         public void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
            // Continues the request straight away, without showing any rationale of its own.
            token.continuePermissionRequest();
         }

         @Override
         public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Permanent denial is tested first, so one permanently denied permission gives this
            // message even if the other was granted.
            if (report.isAnyPermissionPermanentlyDenied()) {
               Toast.makeText(ViewWallpaperActivity.this, "permanantly denied", Toast.LENGTH_SHORT).show();
            } else if (report.areAllPermissionsGranted()) {
               ViewWallpaperActivity.this.wallpapers.get(ViewWallpaperActivity.this.position).getPath();
               // The base URL below comes from prefs, so prefs is recreated if it is missing.
               if (ViewWallpaperActivity.this.prefs == null) {
                  ViewWallpaperActivity.this.prefs = new Prefs(ViewWallpaperActivity.this);
               }

               // The base value is joined to "wallpaper/" with no separator, so it must end with
               // "/". For example, the path "set1/a.jpg" gives a URL ending in
               // "wallpaper/set1/a.jpg".
               String baseUrl = ViewWallpaperActivity.this.prefs.getStringValue(Prefs.appTag, "notfound");
               String url = baseUrl + "wallpaper/" + ViewWallpaperActivity.this.wallpapers.get(ViewWallpaperActivity.this.position).getPath();
               ViewWallpaperActivity.this.saveDirectory = Prefs.getVideoFolderPath();
               ViewWallpaperActivity.this.fileName = ViewWallpaperActivity.this.wallpapers.get(ViewWallpaperActivity.this.position).getPath();
               // Flattens the path so the file sits directly in the folder: "set1/a.jpg" becomes
               // "set1_a.jpg".
               ViewWallpaperActivity.this.fileName = ViewWallpaperActivity.this.fileName.replace("/", "_");
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                  ViewWallpaperActivity.DownloadWallpaperTask task = new ViewWallpaperActivity.DownloadWallpaperTask();
                  // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                  // queuing behind them. The order of params (URL, item path, folder) matches the
                  // casts in doInBackground.
                  Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                  Object[] params = new Object[3];
                  params[0] = url;
                  params[1] = ViewWallpaperActivity.this.wallpapers.get(ViewWallpaperActivity.this.position).getPath();
                  params[2] = Prefs.getVideoFolderPath();
                  task.executeOnExecutor(executor, params);
               } else {
                  // Pre-Honeycomb fallback
                  ViewWallpaperActivity.DownloadWallpaperTask task = new ViewWallpaperActivity.DownloadWallpaperTask();
                  Object[] params = new Object[4];
                  params[0] = AsyncTask.THREAD_POOL_EXECUTOR;
                  params[1] = url;
                  params[2] = ViewWallpaperActivity.this.wallpapers.get(ViewWallpaperActivity.this.position).getPath();
                  params[3] = Prefs.getVideoFolderPath();
                  task.execute(params);
               }
            } else {
               // Reached when nothing is permanently denied but at least one permission is still
               // not granted.
               Toast.makeText(ViewWallpaperActivity.this, "denied", Toast.LENGTH_SHORT).show();
            }

         }
      }).onSameThread().withErrorListener(new PermissionRequestErrorListener() {
         @Override
         public void onError(DexterError error) {
            // Dexter errors are only logged; the user sees nothing.
            Log.e("ViewWallpaperActivity", error.toString());
         }
      }).check();
   }

   /**
    * true shows the progress overlay. false hides it and offers the saved file to a "Set as"
    * chooser. onPostExecute passes false only after a download that succeeded.
    */
   public void showDownloadState(Boolean inProgress) {
      if (inProgress) {
         this.downloadProgressLayout.setVisibility(View.VISIBLE);
         this.progressText.setText(this.getResources().getString(R.string.downloading) + " 03%");
      } else {
         // fileName has already been flattened, so the replace leaves it unchanged, and the path
         // matches the one the task wrote.
         File file = new File(this.saveDirectory + this.fileName.toString().replace("/", "_"));
         // FileProvider maps the file to a content URI under this authority. The call throws if
         // the file lies outside the paths configured for that provider.
         Uri uri = FileProvider.getUriForFile(this, "com.ralnelor.fakecall.bts.provider", file);
         this.downloadProgressLayout.setVisibility(View.GONE);
         Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
         intent.setDataAndType(uri, "image/*");
         intent.putExtra("jpg", "image/*");
         // Without this flag, the receiving app could not open the content URI.
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         // Wraps the intent in a chooser titled with the set_as string and starts it with request
         // code 1.
         this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.set_as)), 1);
      }

   }

   /**
    * Takes a whole percentage from the task and shows it on the bar and in the text, for example
    * the downloading string followed by " 25 %".
    */
   public void updateProgress(int progress) {
      this.progressBar.setProgress(progress);
      this.progressText.setText(this.getResources().getString(R.string.downloading) + " " + progress + " %");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_view_wallpaper);
      this.wallpapers = new ArrayList();
      this.wallpapers = this.getIntent().getParcelableArrayListExtra("wallpaper");
      // Without the extra, the pager opens on the first wallpaper.
      this.position = this.getIntent().getIntExtra("position", 0);
      Toolbar toolbar = this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowHomeEnabled(true);
      toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
      toolbar.setNavigationIcon(R.drawable.back_black_icon);
      this.getSupportActionBar().setTitle("Wallpaper");
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ViewWallpaperActivity.this.onBackPressed();
         }
      });

      this.prefs = new Prefs(this);
      // The pager is set up only when the list has items; otherwise the user gets a toast and the
      // pager stays empty.
      if (this.wallpapers.size() > 0) {
         this.pager = this.findViewById(R.id.pager);
         this.pager.setAdapter(new WallpaperPagerAdapter(this, this.wallpapers));
         // Opens the pager on the wallpaper the user picked on the previous screen.
         this.pager.setCurrentItem(this.position);
         this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int page) {
            }

            // Keeps the selected wallpaper in sync with the pager
            @Override
            public void onPageSelected(int page) {
               ViewWallpaperActivity.this.position = page;
            }
         });
      } else {
         Toast.makeText(ViewWallpaperActivity.this, "Wallpaper list null", Toast.LENGTH_SHORT).show();
      }

      this.progressBar = this.findViewById(R.id.progress_bar_activity_video);
      this.progressText = this.findViewById(R.id.text_view_progress_activity_video);
      this.downloadProgressLayout = this.findViewById(R.id.download_progress);
      this.wallpaperButton = this.findViewById(R.id.btn_wallpaper);
      this.wallpaperButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Makes sure position still points inside the list before any permission request or
            // download starts.
            if (ViewWallpaperActivity.this.wallpapers.size() > ViewWallpaperActivity.this.position) {
               ViewWallpaperActivity.this.requestPermissionsAndDownload();
            } else {
               Toast.makeText(ViewWallpaperActivity.this, "Not Found", Toast.LENGTH_SHORT).show();
            }

         }
      });
      // Runs last, after every view above has been looked up.
      this.loadBannerAd();
   }

   /**
    * Downloads one wallpaper into the target directory, reports whole-number percentages, then
    * asks the media scanner to index the file. Success ends in onPostExecute with the file's path,
    * every failure with a null result and no partly written file left behind.
    */
   class DownloadWallpaperTask extends AsyncTask<Object, String, String> {
      /**
       * Folder that receives the file, taken from params[2].
       */
      private String targetDir;
      /**
       * "-100" never equals a real percentage, so the first progress update always reaches the UI.
       */
      private String lastProgress = "-100";
      /**
       * Cleared by onCancelled.
       */
      private boolean running = true;
      /** The file being written, until it is whole. */
      private File partFile;

      /**
       * Returns true only when the path exists and is a directory; a plain file at that path
       * counts as missing.
       */
      public boolean isExistingDirectory(String path) {
         File file = new File(path);
         return file.exists() && file.isDirectory();
      }

      @Override
      protected String doInBackground(Object... params) {
         try {
            URL url = new URL((String)params[0]);
            String path = (String)params[1];
            this.targetDir = (String)params[2];
            URLConnection connection = url.openConnection();
            // Asking for the identity encoding keeps the server from compressing the body, so the
            // reported length matches the bytes actually read.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // getContentLength returns -1 when the server does not send a length.
            int contentLength = connection.getContentLength();
            Log.e("lenghtOfFile", "" + contentLength);
            // Reads through an 8192-byte buffer from a stream opened by url.openStream().
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            if (!this.isExistingDirectory(this.targetDir)) {
               File directory = new File(this.targetDir);
               // mkdirs also creates any missing parent folders.
               directory.mkdirs();
               directory.mkdir();
            } else {
               Log.e("dir", "is exist");
            }

            // Same flattened name the activity stores in fileName.
            File file = new File(this.targetDir + path.replace("/", "_"));
            // Only download when the wallpaper is not saved yet
            if (!file.exists()) {
               ViewWallpaperActivity.this.downloadedFilePath = file.getAbsolutePath();
               // partFile is recorded before the output stream opens, so any later exception
               // deletes the partly written file.
               this.partFile = file;
               OutputStream output = new FileOutputStream(this.targetDir + path.replace("/", "_"));
               byte[] buffer = new byte[1024];
               long total = 0L;

               while(true) {
                  int count = input.read(buffer);
                  // A count of -1 marks the end of the stream. partFile is cleared only after
                  // everything is flushed and closed, so a finished file is never deleted.
                  if (count == -1) {
                     output.flush();
                     output.close();
                     input.close();
                     this.partFile = null;
                     break;
                  }

                  total += count;
                  // Integer percentage of bytes read so far. For example, 512000 of 2048000 bytes
                  // gives 25. The multiplication is done in long, so large files do not overflow
                  // before the division. An unknown length (-1) or 0 shows 0.
                  this.publishProgress("" + (contentLength > 0 ? (int)(total * 100L / contentLength) : 0));
                  // Each chunk is written after its percentage has been published.
                  output.write(buffer, 0, count);
                  if (!this.running) {
                     Log.e("v", "not rurning");
                  }
               }
            } else {
               // If the file is already saved, nothing is downloaded and no progress is published,
               // but the method still returns the path and the file is still offered.
               input.close();
            }

            Intent intent;
            // From KitKat on, only this one file is sent to the media scanner. Older versions
            // broadcast a media-mounted event for the whole external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
               intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
               intent.setData(Uri.fromFile(new File(this.targetDir + path.replace("/", "_"))));
               ViewWallpaperActivity.this.sendBroadcast(intent);
            } else {
               intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
               ViewWallpaperActivity.this.sendBroadcast(intent);
            }
            return file.getAbsolutePath();
         } catch (Exception e) {
            e.printStackTrace();
            // partFile is null when the file already existed or finished writing, so only an
            // interrupted download is removed.
            if (this.partFile != null) {
               this.partFile.delete();
            }
         }

         // A null result tells onPostExecute the download failed.
         return null;
      }

      @Override
      protected void onPostExecute(String result) {
         Log.e("dirdownload", "onPostExecute");
         // Runs on the main thread after doInBackground returns. Only a saved file is offered; a
         // failed download just hides the overlay and says so.
         if (result != null) {
            ViewWallpaperActivity.this.showDownloadState(false);
         } else {
            ViewWallpaperActivity.this.downloadProgressLayout.setVisibility(View.GONE);
            Toast.makeText(ViewWallpaperActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
         }
      }

      @Override
      protected void onProgressUpdate(String... values) {
         try {
            Log.e("dirdownload", "onProgressUpdate");
            // Repeated values are dropped. For example, a 2048000-byte file read in 1024-byte
            // chunks publishes 2000 values, but at most 101 different ones reach the UI.
            if (!values[0].equals(this.lastProgress)) {
               this.lastProgress = values[0];
               Log.e("dirdownload", values[0] + "%");
               // Re-shows the overlay and its "03%" text, which updateProgress then replaces with
               // the real value.
               ViewWallpaperActivity.this.showDownloadState(true);
               ViewWallpaperActivity.this.updateProgress(Integer.parseInt(values[0]));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      protected void onCancelled() {
         super.onCancelled();
         // Only the flag changes here; the download loop goes on.
         this.running = false;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         Log.e("dirdownload", "onPreExecute");
         // Runs on the main thread before doInBackground, so the overlay is visible before any
         // bytes arrive.
         ViewWallpaperActivity.this.showDownloadState(true);
      }
   }
}
