package com.cyvilor.centralpark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import com.cyvilor.centralpark.Data.model.Event;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

/**
 * The share item's pick: Facebook, through the Facebook app's share dialog, or any other app that
 * takes a sent text. The screen hands over the item to share, its activity and its Facebook helper
 * each time the share item is selected, before the pick opens.
 */
public class SharePickActionProvider extends ActionProvider {

	public enum Category { Event }

	public Event event;
	public Category type;
	public UiLifecycleHelper uiHelper;

	private Activity activity;

	public SharePickActionProvider(Context context) {
		super(context);
	}

	public void passActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		subMenu.add(R.string.share_facebook).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				shareOnFacebook();
				return true;
			}
		});
		subMenu.add(R.string.share_other_apps).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				shareWithOtherApps();
				return true;
			}
		});
	}

	private void shareOnFacebook() {
		if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
					.setName(event.getTitle())
					.setLink(event.getUrl())
					.build();
			// The helper hands the dialog's result back in the activity's onActivityResult.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Toast.makeText(activity, R.string.share_facebook_missing, Toast.LENGTH_SHORT).show();
		}
	}

	private void shareWithOtherApps() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, event.getTitle() + "\n" + event.getUrl());
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
	}
}
