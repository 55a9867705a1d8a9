/*
 * Plays a location's audio clip, from a locally cached file when one exists or from a remote URL
 * otherwise, with a seek bar, a play/pause button and a button to download or delete the cached
 * copy. onCreate reads the location from the arguments and starts a cursor loader. onLoadFinished
 * replaces it with the stored row, then builds a MediaPlayer that prepares asynchronously.
 * onPrepared enables the controls, and a Handler-posted runnable keeps the seek bar in step with
 * playback. Play and end-of-audio events go to an analytics tracker.
 */
package com.cyvilor.centralpark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.media.DownloadAudioToCacheTask;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.cyvilor.centralpark.Utility.DurationFormat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.DateFormat;

public class SiteDetailAudioFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, LoaderManager.LoaderCallbacks<Cursor> {

	private View rootView;
	private MediaPlayer mediaPlayer;
	private Handler seekBarHandler;
	private SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton cacheButton;

	private Location location;
	/**
	 * Argument key under which the caller supplies the Parcelable Location that onCreate reads.
	 */
	public static final String LOCATION_KEY = "location";

	private Tracker googleTracker;
	/**
	 * Set by any sent event, after which further "play" events are skipped, so repeated play taps
	 * on one screen count once.
	 */
	private boolean playRecordedWithTracker;
	private static final String GOOGLE_TRACKER_ACTION_END = "audio played to end", GOOGLE_TRACKER_ACTION_START = "play",
	GOOGLE_TRACKER_CATEGORY = "audio button";

	/**
	 * Id of the single loader; onCreateLoader builds a loader for no other id.
	 */
	private static final int LOCATION_LOADER = 0;

	private TextView durationTextView;
	private static final DateFormat durationFormat = new DurationFormat("H:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CPCApplication application = (CPCApplication) getActivity().getApplication();
		googleTracker = application.getTracker(CPCApplication.TrackerName.APP_TRACKER);
		seekBarHandler = new Handler();
		location = getArguments().getParcelable(LOCATION_KEY);

		// An existing, non-reset loader is restarted so its data is queried again; otherwise a new
		// loader is created.
		Loader<Cursor> loader = getLoaderManager().getLoader(LOCATION_LOADER);
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(LOCATION_LOADER, null, this);
		} else {
			getLoaderManager().initLoader(LOCATION_LOADER, null, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.location_detail_audio, container, false);

		durationTextView = (TextView) rootView.findViewById(R.id.audio_length_txt);
		TextView celebrity = (TextView) rootView.findViewById(R.id.speaker_name);
		celebrity.setText(location.getAudioCelebrity());

		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(this);

		playButton = (ImageButton) rootView.findViewById(R.id.play_icon);
		// The seek bar and the play and cache buttons stay disabled until onPrepared, so none can
		// be used before a player is ready.
		seekBar.setEnabled(false);
		playButton.setEnabled(false);
		playButton.setOnClickListener(this);

		cacheButton = (ImageButton) rootView.findViewById(R.id.cache_icon);
		cacheButton.setEnabled(false);
		cacheButton.setOnClickListener(this);
		setUpCacheButtonForLocation();

		return rootView;
	}

	/**
	 * The icon follows the location's cached flag: delete when a local copy exists, download
	 * otherwise.
	 */
	private void setUpCacheButtonForLocation() {
		int drawableID = R.drawable.download_icon;
		if (location.getAudioCached()) {
			drawableID = R.drawable.delete_icon;
		}
		cacheButton.setImageResource(drawableID);
	}

	@SuppressWarnings("deprecation")
	private void initializeMediaPlayer() {
		// Release old media player if one is still around
		if (mediaPlayer != null) {
			// Each load result builds a new player, so the previous one is released first to free
			// its native resources.
			mediaPlayer.release();
		}

		// Create a new media player
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (location.getAudioCached()) {
				// Cached audio is read from the app's private files directory under the name the
				// location supplies.
				File filePath = getActivity().getFileStreamPath(location.getAudioSaveFileName(getActivity()));
				mediaPlayer.setDataSource(filePath.getPath());
			} else {
				Uri remoteUri = Uri.parse(location.getFormattedAudioURL(getActivity()));
				mediaPlayer.setDataSource(getActivity(), remoteUri);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A player without a source cannot be prepared; handled as a playback error.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}

		// Listeners are attached before prepareAsync, so the prepared or error callback reaches
		// this fragment.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		seekBar.setEnabled(true);
		cacheButton.setEnabled(true);
		playButton.setEnabled(true);
		playButton.setImageResource(R.drawable.play);

		// The duration is in milliseconds, and the seek bar's max uses the same unit as the
		// positions later set as progress, so a bar at 30000 means 30 seconds.
		int milli_duration = mediaPlayer.getDuration();
		seekBar.setMax(milli_duration);

		// Set the duration text view
		String formattedTime = durationFormat.format(milli_duration);
		// The text shows the duration formatted with the "H:mm:ss" pattern.
		durationTextView.setText(formattedTime);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		((View) rootView.getParent()).setVisibility(View.GONE);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion; instead the parent view holding the audio section is hidden.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		trackPlayerEvent(GOOGLE_TRACKER_ACTION_END);
		seekBarHandler.removeCallbacks(mUpdateTimeTask);
		// Rewinding to 0 and clearing the bar means the next play tap starts the clip from the
		// beginning.
		mp.seekTo(0);
		seekBar.setProgress(0);
		playButton.setImageResource(R.drawable.play);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops while the user drags, so the updater does not move the thumb against the
		// finger.
		seekBarHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBarHandler.removeCallbacks(mUpdateTimeTask);
		// The bar's progress is already in milliseconds, so it is passed to seekTo unchanged
		// before polling resumes.
		mediaPlayer.seekTo(seekBar.getProgress());
		updateProgressBar();
	}

	@Override
	public void onClick(View button) {
		// We tap the play button - start/stop the audio
		if (button == playButton) {
			// Sent on both play and pause taps, but trackPlayerEvent sends it at most once.
			trackPlayerEvent(GOOGLE_TRACKER_ACTION_START);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				seekBarHandler.removeCallbacks(mUpdateTimeTask);
				playButton.setImageResource(R.drawable.play);
			} else {
				mediaPlayer.start();
				playButton.setImageResource(R.drawable.pause);
				updateProgressBar();
			}
		} else if (button == cacheButton) {
			// The dialog decides between download and delete; the activity's indeterminate
			// progress is turned off again by Cancel or by a finished delete.
			showDialogForCacheAction();
			// while download is backgrounded, show that action was received
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

	}

	/**
	 * The message matches the action the OK button will take: delete for cached audio, download
	 * otherwise.
	 */
	public void showDialogForCacheAction() {
		int messageID = R.string.cache_dialog_message;
		if (location.getAudioCached()) {
			messageID = R.string.cache_dialog_message_delete;
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.cache_dialog_title)
		.setMessage(messageID).setPositiveButton(R.string.ok, this)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}).create();
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses here, and the next play tap posts the seek bar updates again.
		seekBarHandler.removeCallbacks(mUpdateTimeTask);
		// Pause playback when we go away
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playButton.setImageResource(R.drawable.play);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop playback when we go away
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The screen is left for good, so the player's resources are freed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** Updating seekbar */
	private Runnable mUpdateTimeTask = new Runnable() {
		
		@Override
		public void run() {
			// Progress is set to the player's position in milliseconds, the unit of the max set in
			// onPrepared.
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
			// Re-posts itself, so polling continues every 100 ms until its callbacks are removed
			// when playback pauses or ends, or the screen pauses.
			seekBarHandler.postDelayed(this, 100);
		}
	};

	private void trackPlayerEvent(String action) {
		// "Play" is sent only while no event has been recorded; any other action, such as the end
		// event, is sent every time.
		if (!action.equals(GOOGLE_TRACKER_ACTION_START) || !playRecordedWithTracker) {
			googleTracker.send(new HitBuilders.EventBuilder().setCategory(GOOGLE_TRACKER_CATEGORY).setAction(action)
					.setLabel(location.getName()).build());
			playRecordedWithTracker = true;
		}
	}

	/**
	 * The first update runs 100 ms later; the runnable then re-posts itself.
	 */
	private void updateProgressBar() {
		seekBarHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs for the OK button only; the cached flag picks between deleting the local file and
		// starting a background download.
		if (location.getAudioCached()) {
			deleteAudioCache();
		} else {
			new DownloadAudioToCacheTask(getActivity(), cacheButton).execute(location);
		}
	}

	private void deleteAudioCache() {
		String fileName = location.getAudioSaveFileName(getActivity());
		getActivity().deleteFile(fileName);
		getActivity().setProgressBarIndeterminateVisibility(false);
		Toast.makeText(getActivity(), R.string.cache_toast_deleted, Toast.LENGTH_SHORT).show();
		// The contract's toggle is called before the icon is refreshed from the location's cached
		// flag.
		LocationContract.toggleAudioStatusForLocation(getActivity(), location);
		setUpCacheButtonForLocation();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		switch (id) {
			case LOCATION_LOADER:
				// Queries the single row whose id matches the current location.
				return LocationContract.getCursorLoaderById(getActivity(), location.getId());
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Wait until we have data to host
		if (loader.getId() == LOCATION_LOADER && cursor != null && cursor.getCount() != 0) {
			DataTranslator<Location> translator = new LocationTranslator();

			cursor.moveToFirst();
			// Only the first row is used, and it replaces the location from the arguments, so
			// later cache checks use the stored state.
			location = translator.fromCursor(cursor);

			setUpCacheButtonForLocation();
			initializeMediaPlayer();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	/**
	 * Replaces the location without refreshing any view or the player.
	 */
	protected void setLocation(Location location) {
		this.location = location;
	}
}
