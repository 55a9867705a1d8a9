package com.cyvilor.centralpark.Data.media;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

// Async task to download some audio files from the web based on their URL
public class DownloadAudioToCacheTask extends AsyncTask<Location, Void, Integer> {

    /**
     * Result codes handed from doInBackground to onPostExecute.
     */
    private static final int DOWNLOAD_SUCCESSFUL = 0;
    private static final int DOWNLOAD_FAILED = 1;

    private Context context;
    private ImageButton cacheButton;
    private Location location;

    public DownloadAudioToCacheTask(Context ctx, ImageButton button) {
        context = ctx;
        cacheButton = button;
    }

    @Override
    protected Integer doInBackground(Location... params) {
        // Check to see if there is a location object
        if(params == null || params.length == 0) {
            // location stays null here; the failure branch of onPostExecute never reads it.
            return DOWNLOAD_FAILED;
        }

        // Runs onProgressUpdate on the UI thread, so the button shows the busy icon before the
        // download starts.
        publishProgress();
        // Kept in a field because onPostExecute toggles this location's audio status on success.
        location = params[0];
        String mp3path = location.getFormattedAudioURL(context);
        // This name is passed to openFileOutput, so it must not contain a path separator.
        String cachePath = location.getAudioSaveFileName(context);

        try {
            // Get the URL and input stream
            URL url = new URL(mp3path);
            URLConnection connection = url.openConnection();
            // Both streams are closed when this block is left, by a failure too.
            try (InputStream input = connection.getInputStream();
                 // Setup output stream and buffer
                 OutputStream outputStream = context.openFileOutput(cachePath, Context.MODE_PRIVATE)) {
                byte[] buffer = new byte[1024];

                // Loop and download
                int bytesRead = 1;
                // read() returns -1 at end of stream. Only bytesRead bytes are written because the
                // last chunk is usually partial.
                while((bytesRead = input.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                // Release resources
                outputStream.flush();
                outputStream.close();
                input.close();

                return DOWNLOAD_SUCCESSFUL;
            }
        } catch (IOException e) {
            // Only the partial file is removed, an alert will be displayed
            context.deleteFile(cachePath);
        }

        // Any IOException from connecting, reading or writing ends here, giving the failure toast
        // and the download icon.
        return DOWNLOAD_FAILED;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        cacheButton.setImageResource(android.R.drawable.presence_away);
    }

    @Override
    protected void onPostExecute(Integer result) {
        String message;
        if(result == DOWNLOAD_SUCCESSFUL) {
            message = context.getString(R.string.cache_toast_download_success);
            // The stored audio status changes only after a complete download.
            LocationContract.toggleAudioStatusForLocation(context, location);
            cacheButton.setImageResource(R.drawable.delete_icon);
        }
        else {
            message = context.getString(R.string.cache_toast_download_failed);
            cacheButton.setImageResource(R.drawable.download_icon);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // Hides the progress shown when the download was asked for.
        if (context instanceof Activity) {
            ((Activity) context).setProgressBarIndeterminateVisibility(false);
        }
    }
}
