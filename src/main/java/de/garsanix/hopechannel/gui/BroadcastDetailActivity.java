/*
 * Shows the details of one broadcast, looked up by the broadcast_id extra. All the work happens in
 * onCreate, which reads the broadcast row and fills the title, time, language and description
 * views. When the row has an image URL it loads the image, and it adds a share action and three
 * tracking dimensions. Without extras, or when no row matches the id, the views keep their layout
 * defaults and only the database handles are closed. createShareIntent turns the channel name and
 * the title built in onCreate into a share chooser.
 */
package de.garsanix.hopechannel.gui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.common.helpers.DisplayHelpers;
import de.garsanix.common.imageloader.ImageManager;
import de.garsanix.hopechannel.db.BroadcastsAdapter;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class BroadcastDetailActivity extends BaseActivity {
	
	private ImageManager mImageManager;
	/**
	 * Screen width in pixels. It is both the maximum image width given to the image manager and
	 * the switch for the small-screen image sizing below.
	 */
	private int mScreenWidth;
	
	private ImageView mBroadcastImage;
	private TextView mBroadcastTime;
	private TextView mBroadcastLanguage;
	private TextView mBroadcastDescription;
	private TextView mBroadcastTitle;
	private long mBroadcastId;
	private String mChannelName;
	private Bitmap mMediaStoryBitmap;
	private String mShowTitle;
	private String mBroadcastTitleText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_detail);
		
		// Everything below depends on the extras, so a launch without them shows an empty detail
		// layout.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Get the screen width
			mScreenWidth = DisplayHelpers.getScreenWidth(this);
			
			// Get the broadcast id from the Intent
			mBroadcastId = extras.getLong("broadcast_id");
			
			// Define an image manager
			mImageManager = new ImageManager(
					this,
					"schedule",
					R.drawable.img_vod_mediastory);
			mImageManager.setMaxImageWidth(mScreenWidth);
			
			// Get references to the views
			mBroadcastTitle = (TextView) findViewById(R.id.txt_broadcastDetailTitle);
			mBroadcastTime = (TextView) findViewById(R.id.txt_broadcastDetailTime);
			mBroadcastLanguage = (TextView) findViewById(R.id.txt_broadcastDetailLanguage);
			mBroadcastDescription = (TextView) findViewById(R.id.txt_broadcastDetailDescription);

			// Initialize the Broadcasts adapter
			BroadcastsAdapter adapter = new BroadcastsAdapter(this);
			
			// Get the broadcast
			Cursor cursor = adapter.getBroadcast(mBroadcastId);
			
			// Only proceed if the current broadcast was found 
			if (cursor.moveToFirst()) {
				// Get the column indices
				int columnIndexBroadcastStart = cursor.getColumnIndex("broadcast_start");
				int columnIndexBroadcastEnd = cursor.getColumnIndex("broadcast_end");
				int columnIndexLanguageName = cursor.getColumnIndex("language_name");
				int columnIndexShowTitle = cursor.getColumnIndex("show_title");
				int columnIndexShowDescription = cursor.getColumnIndex("show_description");
				int columnIndexBroadcastUrl = cursor.getColumnIndex("channel_broadcast_url");
				int columnIndexShowImage = cursor.getColumnIndex("show_image");
				int columnIndexMediaStoryTitle = cursor.getColumnIndex("mediastory_title");
				int columnIndexMediaStoryDescription = cursor.getColumnIndex("mediastory_description");
				int columnIndexMediaStoryImage = cursor.getColumnIndex("mediastory_image");
				
				// Get the values
				long broadcastStart = cursor.getLong(columnIndexBroadcastStart);
				long broadcastEnd = cursor.getLong(columnIndexBroadcastEnd);
				mShowTitle = cursor.getString(columnIndexShowTitle);
				mBroadcastTitleText = cursor.getString(columnIndexMediaStoryTitle);
				
				// Joins the show and media story titles. For example, show "Hope" and story
				// "Episode 3" give "Hope: Episode 3". An empty show title leaves just "Episode 3".
				String broadcastTitle;
				if(!mShowTitle.equals(""))
					broadcastTitle = String.format("%s: %s", mShowTitle, mBroadcastTitleText);
				else
					broadcastTitle = mBroadcastTitleText;
				
				// Set the title for the current broadcast 
				mBroadcastTitle.setText(broadcastTitle);
				
				// Try to find an image url for this broadcast
				String imageUrl = cursor.getString(columnIndexMediaStoryImage);
				// The media story image comes first and the show image is the fallback. If both
				// are empty, the image view is never made visible.
				if(imageUrl.equals(""))
					// Fall back to the Show image
					imageUrl = cursor.getString(columnIndexShowImage);
				
				// If an image url was found display it
				if(!imageUrl.equals("")) {
					// Get a reference to the ImageView
					mBroadcastImage = (ImageView) findViewById(R.id.img_broadcastDetailImage);
					mBroadcastImage.setVisibility(View.VISIBLE);
					
					// On screens up to 540 px wide, the image fills the full width at 4:3. For
					// example, 480 px gives 480 × 360, stretched with FIT_XY and with the left
					// padding removed. Wider screens keep the layout's own sizing.
					if(mScreenWidth <= 540) {
						// Set the width and height
						mBroadcastImage.getLayoutParams().width = mScreenWidth;
						mBroadcastImage.getLayoutParams().height = (int)(mScreenWidth * 0.75);
						mBroadcastImage.setScaleType(ImageView.ScaleType.FIT_XY);
						mBroadcastImage.setPadding(0,
								mBroadcastImage.getPaddingTop(),
								mBroadcastImage.getPaddingRight(),
								mBroadcastImage.getPaddingBottom());
					}
					
					// Add the image url as tag to the ImageView
					mBroadcastImage.setTag(imageUrl);
					
					// Prefix the cached file name with the broadcast date (yyMMdd_)
					String imagePrefix = String.format(
							"%1$ty%1$tm%1$td_",
							DateHelpers.getDateFromTimestamp(broadcastStart));
					
					// The prefix is the broadcast start's two-digit year, month and day plus an
					// underscore. The same image URL therefore gets a separate cached name for
					// each broadcast date.
					mImageManager.displayImage(imageUrl, mBroadcastImage, imagePrefix);
				}
				
				// Format and display: Time
				mBroadcastTime.setText(String.format(
						"%s: %s - %s",
						getResources().getString(R.string.txt_broadcastTime),
						DateHelpers.getTimeAsString(this, broadcastStart),
						DateHelpers.getTimeAsString(this, broadcastEnd)));
				
				// Format and display: Language
				mBroadcastLanguage.setText(String.format(
						"%s: %s",
						getResources().getString(R.string.txt_broadcastLanguage),
						cursor.getString(columnIndexLanguageName)));
				
				// Format and display: Description
				String description = cursor.getString(columnIndexShowDescription);
				// A blank line separates the two parts only when the show description is
				// non-empty. Otherwise the text is just the media story description.
				if(!description.equals(""))
					description += "\n\n";
					
				description += cursor.getString(columnIndexMediaStoryDescription);
				mBroadcastDescription.setText(description);

				// Initialize the ActionBar
				final String broadcastUrl = String.format(
						cursor.getString(columnIndexBroadcastUrl),
						mBroadcastId);
				// The channel name is used three times: in the share subject, as the action bar
				// title, and as tracking dimension 1.
				mChannelName = extras.getString("channel_name");
				
				// Create an intent to share the Mediastory
				Intent shareIntent = createShareIntent(
						mChannelName,
						broadcastUrl,
						broadcastTitle,
						description,
						(String)mBroadcastTime.getText(),
						(String)mBroadcastLanguage.getText());
				
				// Create an actionbar item with the intent
				ActionBar.Action shareAction = new ActionBar.IntentAction(
						this,
						shareIntent,
						R.drawable.ic_action_share);
				
				// Update the action bar
				ActionBar actionbar = (ActionBar)findViewById(R.id.widget_actionbar);
				actionbar.setTitle(mChannelName);
				actionbar.addAction(shareAction);
				
				// All three dimensions use the same screen name: 1 is the channel, 2 is the show
				// title or "No show" when it is empty, and 3 is the media story title.
				setTrackingDimension(
						"TV Schedule: Broadcast Detail",
						1,
						mChannelName);
				
				setTrackingDimension(
						"TV Schedule: Broadcast Detail",
						2,
						mShowTitle.equals("") ? "No show" : mShowTitle);				
	
				setTrackingDimension(
						"TV Schedule: Broadcast Detail",
						3,
						mBroadcastTitleText);
			}
				
			// Close the database connections
			adapter.closeDatabase();
			// This sits outside the row check, so the database and the cursor are closed whether
			// or not the broadcast was found.
			cursor.close();
		}
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		
    	if(mMediaStoryBitmap != null && !mMediaStoryBitmap.isRecycled()) {
    		mMediaStoryBitmap.recycle();
    	}
	}
	
    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled txt_share, so the
     * user picks the target app each time.
     */
    private Intent createShareIntent(String channel,
    		String broadcastUrl,
    		String broadcastTitle,
    		String broadcastDescription,
    		String broadcastTime,
    		String broadcastLanguage) {
    	
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject fills the channel name and then the combined title into the
        // txt_shareMediastorySubject format string, in that order.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
        		String.format((String)getResources().getText(R.string.txt_shareMediastorySubject),
        				channel,
        				broadcastTitle));
        
        // The shared body is only the broadcast URL, built earlier by putting the broadcast id
        // into the channel's channel_broadcast_url format.
        shareIntent.putExtra(Intent.EXTRA_TEXT, broadcastUrl);
        
        return Intent.createChooser(shareIntent, getResources().getText(R.string.txt_share));
    }
}
