/*
 * Shows the detail screen for one park location taken from the host activity's intent: its title,
 * image, favorite toggle, photo-op marker, HTML description with expand and collapse, an optional
 * audio player, a donation link and the next upcoming event held there. onCreate reads the
 * parcelled location and starts a cursor loader, and onLoadFinished swaps in the database copy and
 * refreshes the views through updateViewForLocation. onCreateView binds every view field before
 * anything reads them. A one-shot global layout listener then measures how many description lines
 * fit and chooses between the ellipsized and the full text. MatchEventTask reads a cached
 * week-by-week event map from private storage and fills in the event section.
 */
package com.cyvilor.centralpark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvilor.centralpark.Data.contract.LocationContract;
import com.cyvilor.centralpark.Data.model.Event;
import com.cyvilor.centralpark.Data.model.Location;
import com.cyvilor.centralpark.Events.EventDisplayActivity;
import com.cyvilor.centralpark.Translator.DataTranslator;
import com.cyvilor.centralpark.Translator.LocationTranslator;
import com.cyvilor.centralpark.viewHolder.SiteDetailImageViewHolder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SiteDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * The only loader id; onCreateLoader and onLoadFinished both check for it.
     */
    private static final int LOCATION_LOADER = 0;
	/**
	 * Starts as the parcel from the intent and is replaced by the database row in onLoadFinished;
	 * click listeners read this field when clicked, so they act on whichever copy is current.
	 */
	private Location location;
    private ImageButton favorite_btn;
    private ImageButton event_btn;
	private View rootView;
    private TextView titleText;
    private RelativeLayout photoOp_layout;
    private TextView event_title;
    private TextView event_detail;
    private Button readmore_btn;
    private RelativeLayout event_section;

    private TextView body;
    /**
     * Number of description lines that fit in the body's laid-out height. It stays 0 until the
     * first layout pass measures it, and then serves as both the collapse target and the ellipsis
     * cut-off line.
     */
    private int maxLines = 0;
    /**
     * True while the full description is shown; the Read More button picks expand or collapse from
     * it.
     */
    private Boolean expanded = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The intent must carry extras with a "Location" parcel; without extras, getExtras()
        // returns null and this line throws.
        location = intent.getExtras().getParcelable("Location");

        Loader loader = getLoaderManager().getLoader(LOCATION_LOADER);

        // restart the loader if it already exists, otherwise create it
        if(loader == null || loader.isReset()) {
            getLoaderManager().initLoader(LOCATION_LOADER, null, this);
        } else {
            getLoaderManager().restartLoader(LOCATION_LOADER,null, this);
        }
	}

    private void setFavoritesButtonImage(boolean favorite){
        int imageRes = favorite ? R.drawable.favorites_on : R.drawable.favorites_off;
        this.favorite_btn.setImageResource(imageRes);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.location_detail_main, container, false);

        titleText = (TextView) rootView.findViewById(R.id.title_txt);
        TextView donateText = (TextView) rootView.findViewById(R.id.donate_text);
        favorite_btn = (ImageButton) rootView.findViewById(R.id.favorite_btn);
		 Button view_map_btn = (Button) rootView.findViewById(R.id.map_btn);

        body = (TextView) rootView.findViewById(R.id.site_item_body);
		readmore_btn = (Button) rootView.findViewById(R.id.read_more_btn);
        photoOp_layout = (RelativeLayout) rootView.findViewById(R.id.photo_op_layout);

        event_title = (TextView) rootView.findViewById(R.id.event_title);
        event_detail = (TextView) rootView.findViewById(R.id.event_detail);
        event_btn = (ImageButton) rootView.findViewById(R.id.event_btn);
        event_section = (RelativeLayout) rootView.findViewById(R.id.next_event);

		// Must run after all the findViewById calls above, because it writes into those fields.
		updateViewForLocation();

        // Needs rootView, since it either hides the audio_tour container or places a fragment into
        // it.
        setUpAudioPlayer();

		// Favorites Button
		favorite_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// flip the button image and toggle the stored favorite status
                setFavoritesButtonImage(!location.getFavorite());
				LocationContract.toggleFavoriteForLocation(getActivity(), location);
			}
		});

		view_map_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mapIntent = new Intent(getActivity(), MapSingleItemActivity.class);
				mapIntent.putExtra("target", "map_detail");

				Bundle mapBundle = new Bundle();
				mapBundle.putString("target", "map_detail");
				mapBundle.putString("menu_title", "Map");
				mapBundle.putString("MapType", "Single");
				mapBundle.putParcelable("Location", location);

				// The bundle repeats the "target" extra set above with the same value, so merging
				// it changes nothing for that key.
				mapIntent.putExtras(mapBundle);

				startActivity(mapIntent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			}
		});


        // Fires on each layout pass until it removes itself. On the first pass, for example, a
        // height of 300 and a line height of 20 give 15 lines. setMaxLines(15) causes another
        // layout, and that pass compares the real line count against 15 to choose between the
        // ellipsis and the full text. If the division gives 0 (height below one line), maxLines
        // stays 0 and the measuring branch runs again on the next pass.
        ViewTreeObserver mod_vto = body.getViewTreeObserver();
        mod_vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if(maxLines == 0) {
                            // Integer division drops any partial line, so only lines that fit
                            // completely are counted.
                            maxLines = body.getHeight() / body.getLineHeight();
                            body.setMaxLines(maxLines);
                        } else {
                            // maxLines > 0 keeps getLineEnd(maxLines - 1) in enableBodyEllipsis at
                            // a valid line index; before Honeycomb the text is always fully
                            // expanded.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && maxLines > 0 && body.getLineCount() > maxLines)
                            {
                                enableBodyEllipsis();
                                readmore_btn.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                expandDescription();
                                readmore_btn.setVisibility(View.INVISIBLE);
                            }

                            //prevent redrawing the view after it gets initialized
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                body.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                body.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });


		// Read More Button
		readmore_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!expanded){
					expandDescription();
				}
                else {
                    collapseDescription();
                }
			}

		});

        // Passes the location's id to the background search for the next event at this site.
        new MatchEventTask().execute(location.getId());

        Button support_btn = (Button) rootView.findViewById(R.id.support_launch);
        support_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent donateIntent
                        = new Intent(getActivity(), DonateActivity.class);
                startActivity(donateIntent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        String donationText = getString(R.string.donate_text);
        // The donate string holds HTML markup, so it is parsed before display.
        donateText.setText(Html.fromHtml(donationText));

		return rootView;
		
	}

    /**
     * On Honeycomb and later this animates maxLines back to the measured count over one second,
     * and only when the animation ends does it swap in the truncated "..." text and relabel the
     * button. Older versions clip directly without an ellipsis. expanded is cleared at once rather
     * than on animation end, so a tap during the animation expands again.
     */
    private void collapseDescription() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ObjectAnimator animation = ObjectAnimator.ofInt(body, "maxLines", maxLines);
            animation.setDuration(1000);
            animation.start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    enableBodyEllipsis();
                    readmore_btn.setText("Read More");
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            body.setMaxLines(maxLines);
            readmore_btn.setText("Read More");
        }
        expanded = false;
    }

    /**
     * Switches the height to WRAP_CONTENT so the view can grow past the measured height, and
     * restores the full description to undo any ellipsis cut. It then animates maxLines up to 100
     * over 1.5 seconds, or sets 100 directly if the animator throws. Text longer than 100 lines
     * stays clipped.
     */
    private void expandDescription() {
        // The cast requires the body's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) body.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        body.setLayoutParams(lp);
        resetBodyText(location.getDescription());
        try {
            ObjectAnimator animation = ObjectAnimator.ofInt(body, "maxLines",100);
            animation.setDuration(1500);
            animation.start();
        } catch (Exception e){
            body.setMaxLines(100);
        }
        readmore_btn.setText("Read Less");
        expanded = true;
    }

    /**
     * Needs a finished layout, because body.getLayout() is read. getLineEnd gives the
     * rendered-text offset where the last visible line ends, and that offset is mapped back into
     * the HTML source. Three characters are cut before that index to make room for "..."; for
     * example, a mapped index of 135 keeps source characters 0 to 131 and then appends "...". A
     * mapped index below 3 makes substring throw.
     */
    private void enableBodyEllipsis() {
        int endPos = body.getLayout().getLineEnd(maxLines - 1);
        int endPositionCharacters = getEndPositionInHtml(location.getDescription(),endPos);
        String ellipsisText = "...";

        String text = location.getDescription().substring(0, endPositionCharacters - ellipsisText.length()) + ellipsisText;
        resetBodyText(text);
    }

    // maps a character position in the rendered text to the matching index in the html source
    private int getEndPositionInHtml(String html, int endPositionWithoutTags)
    {
        int positionWithoutTags = 0;
        boolean insideTag = false;
        for(int i=0; i<html.length(); i++)
        {
            if(html.charAt(i)=='<')
            {
                insideTag=true;
            }
            else if(html.charAt(i)=='>')
            {
                insideTag=false;
            }
            else if(!insideTag)
            {
                positionWithoutTags++;
            }
            if(positionWithoutTags==endPositionWithoutTags)
            {
                return i;
            }
        }
        return html.length();
    }


    /**
     * Wraps the fragment in html and body tags before parsing. LinkMovementMethod makes links in
     * the description clickable.
     */
    private void resetBodyText(String text) {
        String simpleHtml = "<html><head></head><body>" + text + "</body></html>";
        body.setText(Html.fromHtml(simpleHtml));
        body.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs from onCreateView and again after each load. The photo-op and description sections are
     * only ever hidden here, never shown again, so a section hidden for one copy of the location
     * stays hidden. getDescription() must not return null, or isEmpty throws.
     */
    private void updateViewForLocation(){
        titleText.setText(location.getName());
        setFavoritesButtonImage(location.getFavorite());
        setViewImage();

		boolean is_photoOp = location.isPhotoOp();
		
		if (!is_photoOp){
            this.photoOp_layout.setVisibility(View.GONE);
		}
		
		String description = location.getDescription();
		
		if (description.isEmpty()){
			
			LinearLayout desc_text = (LinearLayout) rootView.findViewById(R.id.body_layout);
			desc_text.setVisibility(View.GONE);
		}

        // The body text is set even when its layout was just hidden.
        resetBodyText(location.getDescription());
    }
	

	private void setViewImage(){
        SiteDetailImageViewHolder imageHolder = new SiteDetailImageViewHolder(getActivity(), rootView);
        imageHolder.setImage(location.getIcon(), location.getLargeImage());
	}

    /**
     * The player fragment gets the location under the lowercase key "location" and replaces
     * whatever is in the audio_tour container, using the fragment manager from getFragmentManager.
     */
    private void setUpAudioPlayer(){
        if(shouldHideAudioPlayer()){
            View audioPlayer = rootView.findViewById(R.id.audio_tour);
            audioPlayer.setVisibility(View.GONE);
        } else {
            Fragment playerFragment = new SiteDetailAudioFragment();

            Bundle args = new Bundle();
            args.putParcelable("location", location);
            playerFragment.setArguments(args);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.audio_tour, playerFragment).commit();
        }
    }

    private boolean shouldHideAudioPlayer(){
        String audioURL = location.getAudioURL();
        // A null URL or one of 4 characters or fewer hides the player; a URL of 5 or more
        // characters shows it.
        return audioURL == null || audioURL.length() <= 4;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id){
            case LOCATION_LOADER:
                // The loader queries the database by the parcelled location's id.
                return LocationContract.getCursorLoaderById(getActivity(), location.getId());
        }

        return null;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the current location and views unchanged; only the first
        // row is read.
        if(loader.getId() == LOCATION_LOADER && cursor != null && cursor.getCount() != 0) {
            DataTranslator<Location> locationTranslator = new LocationTranslator();

            cursor.moveToFirst();
            location = locationTranslator.fromCursor(cursor);
            updateViewForLocation();
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    // finds the next upcoming event at this site in the cached weekly event map
    private class MatchEventTask extends AsyncTask<Integer, Void, String[]> {

        // Taken on the UI thread when the task is made: once the fragment is left, getActivity()
        // is null on the background thread.
        private final Context context = getActivity().getApplicationContext();

        /**
         * Result slots: [0] title, [1] start as M/d/yyyy h:mma joined by "-" to the end as h:mma,
         * or the start alone when the end is missing or fails to parse, [2] "open" when an event
         * was found. [2] is "close" when none was found or the cache could not be read, and null
         * when the current week is not in the map.
         */
        @Override
        protected String[] doInBackground(Integer... site_id_array) {

            // All three slots start null. Slot [2] stays null only when the cache was read but the
            // current week has no key.
            String[] title_detail = new String[3];
            final int site_id = site_id_array[0];

            LinkedHashMap<String,List<Event>> map = null;

            // try-with-resources closes the file stream. A read or class failure is swallowed and
            // leaves map null, which the check below turns into an empty map marked "close".
            try (FileInputStream fis = context.openFileInput("EventsByWeek")) {

                ObjectInputStream objectStream =new ObjectInputStream(fis);
                map =  (LinkedHashMap) objectStream.readObject();
                objectStream.close();

            } catch (IOException | ClassNotFoundException e1) {
            }

            if (map == null) {
                map = new LinkedHashMap<>();
                title_detail[2] = "close";
            }

            Calendar cal = Calendar.getInstance();
            // Keys carry no year, so stepping past the last week of the year continues from week
            // 1; each week is taken out of the map as it is searched, so none is searched twice.
            int week = cal.get(Calendar.WEEK_OF_YEAR);
            Date nowTime = cal.getTime();

            // Keys are week numbers as decimal strings, for example "23".
            Boolean week_in_map = map.containsKey(String.valueOf(week));

            Event ei_match = null;

            // Walks forward one week at a time from the current week and stops at the first week
            // missing from the map or already searched, so a gap ends the search even if later
            // weeks have events.
            while (week_in_map) {

                final List<Event> listToSearch = map.remove(String.valueOf(week));

                for (Event ei : listToSearch) {

                    if (ei.getLocationId() != site_id){
                        continue;
                    }

                    // Stored times are parsed as "yyyy-MM-dd HH:mm:ss". Locale.US keeps the AM/PM
                    // marker produced by "a" in English.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    SimpleDateFormat dfd = new SimpleDateFormat("M/d/yyyy h:mma", Locale.US);
                    SimpleDateFormat dfd_e = new SimpleDateFormat("h:mma", Locale.US);

                    try {
                        Date date = df.parse(ei.getStartTime());

                        // Events at or before the current moment are skipped. The first later
                        // event in list order is taken, which is the earliest one only if the list
                        // is sorted by start.
                        if (date.compareTo(nowTime) <= 0) {
                            continue;
                        }

                        title_detail[0] = ei.getTitle();
                        Date date_end = null;

                        try {
                            // A missing or unparseable end time leaves date_end null, so only the
                            // start is shown.
                            date_end = df.parse(ei.getEndTime());
                        } catch (Exception ignored){
                        }

                        String event_date = dfd.format(date);
                        String event_end = date_end != null ? "-" + dfd_e.format(date_end) : "";

                        event_date = event_date + event_end;

                        title_detail[1] = event_date;
                        ei_match = ei;
                        break;

                    } catch (Exception e1) {
                    }
                }

                final Event ei_match_i = ei_match;

                // On a match, event_btn opens EventDisplayActivity with the event under
                // "EventItem", and the week loop stops.
                if (ei_match != null){

                    event_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            Intent eventDetail
                                    = new Intent(getActivity(), EventDisplayActivity.class);
                            eventDetail.putExtra("EventItem", ei_match_i);

                            startActivity(eventDetail);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        }
                    });


                    title_detail[2] = "open";
                    break;

                } else {
                    // No match this week: the slot is marked "close", and the loop moves on to the
                    // next week if the map has it.
                    title_detail[2] = "close";
                }

                cal.add(Calendar.WEEK_OF_YEAR,1);
                week = cal.get(Calendar.WEEK_OF_YEAR);
                week_in_map = map.containsKey(String.valueOf(week));

            }

            return title_detail;

        }


        protected void onPostExecute(String[] title_detail) {

            super.onPostExecute(title_detail);

            // Only "open" passes this check. Otherwise the section keeps the visibility it had in
            // the layout.
            if(title_detail[2] != null && !title_detail[2].equals("close")){
                event_section.setVisibility(View.VISIBLE);
                event_title.setText(title_detail[0]);
                event_detail.setText(title_detail[1]);
            }

        }

    }

}
