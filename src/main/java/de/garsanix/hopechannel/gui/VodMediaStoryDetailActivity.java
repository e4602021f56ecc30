package de.garsanix.hopechannel.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DisplayHelpers;
import de.garsanix.common.imageloader.ImageManager;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.VODMediaStoriesAdapter;
import de.garsanix.hopechannel.db.VODShows;
import de.garsanix.hopechannel.utils.ActivityHelper;
import de.garsanix.hopechannel.utils.VitamioUtils;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

/**
 * Tv or radio media story detail screen of the hopechannel OnDemand concept
 * 
 */
public class VodMediaStoryDetailActivity extends BaseActivity {

  /** Player type: The device player */
  private final static int PLAYER_DEVICE = 1;
  /** Player type: The Vitamio player */
  private final static int PLAYER_VITAMIO = 2;

  /** The title of the selected library */
  private String mLibraryTitle;
  /** The title of the selected show */
  private String mShowTitle;
  /** The title of the current media story */
  private String mMediaStoryTitleText;
  /** The title of the current media story */
  private TextView mMediaStoryTitle;
  /** Details of the media story */
  private TextView mMediaStoryDescription;
  /** The language of the media story */
  private TextView mMediaStoryLanguage;
  /** The image of media story descriptions */
  private ImageView mMediaStoryImage;
  /** The image of media story icons */
  private ImageView mMediaStoryImageIcon;
  /** The URL of the current media story */
  private String mMediaUrl;
  /** Activity helper for Android player tracking */
  private ActivityHelper mAndroidPlayer;
  /** The application's screen width */
  private int mScreenWidth;
  /** The image manager */
  private ImageManager mImageManager;
  /** A flag indicating if the application is the free version */
  private boolean mIsFreeVersion;
  /** A flag indicating is the media story is viewable (only free app) */
  private boolean mIsMediaStoryViewable;

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os .Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vod_mediastory_detail);

    // try tv or radio media story detail creation
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // Get library name, show title, and media url
      mMediaUrl = bundle.getString("media_url");
      mLibraryTitle = bundle.getString("library_name");
      mShowTitle = bundle.getString("show_title");

      // Get display width and package type
      mScreenWidth = DisplayHelpers.getScreenWidth(this);
      // The free variant is recognised only by a package name ending in "free", case ignored; for
      // example "...hopechannelfree" gives true.
      mIsFreeVersion = this.getPackageName().toLowerCase()
          .endsWith("free");
      // Only the story at list position 0 counts as viewable. A missing position defaults to 1, so
      // a story opened without it is treated as locked.
      mIsMediaStoryViewable = bundle.getInt("list_item_position",
          1) == 0;

      // The id is -1 when the extra is missing. It is also used as the second placeholder value of
      // the share URL.
      long mediaStoryId = bundle.getLong("mediastory_id", -1);

      // Get the screens image manager and set it max image width
      mImageManager = new ImageManager(this, "medialibrary",
          R.drawable.img_vod_mediastory);
      // Caps loaded images at the screen width so they are not decoded wider than can be shown.
      mImageManager.setMaxImageWidth(mScreenWidth);

      // Description views
      mMediaStoryTitle = (TextView) findViewById(R.id.txt_mediaStoryDetailTitle);
      mMediaStoryImage = (ImageView) findViewById(R.id.img_mediaStoryDetailImage);
      mMediaStoryImageIcon = (ImageView) findViewById(R.id.img_mediaStoryDetailImageIcon);
      mMediaStoryLanguage = (TextView) findViewById(R.id.txt_mediaStoryDetailLanguage);
      mMediaStoryDescription = (TextView) findViewById(R.id.txt_mediaStoryDetailDescription);

      // show lock icon for not viewable media stories of the free app
      if (mIsFreeVersion && !mIsMediaStoryViewable) {
        // This uses the same condition as imageClicked, so a story shown with the lock icon always
        // opens the purchase dialog instead of a player.
        mMediaStoryImageIcon.setImageResource(R.drawable.img_vod_mediastory_lock);
      }

      // Open the database
      VODMediaStoriesAdapter mediaStoryAdapter = new VODMediaStoriesAdapter(
          VodMediaStoryDetailActivity.this);

      // Get the requested media story
      Cursor cursor = mediaStoryAdapter.getMediaStory(mediaStoryId);

      // Create cursor on database data, get first media story record,
      // get columns and map them to the views
      if (cursor.moveToFirst()) {
        int indexMediaStoryLanguage = cursor
            .getColumnIndex("vod_mediastory_language");
        int indexShowImage = cursor.getColumnIndex("vod_show_image");
        int indexMediaStoryTitle = cursor.getColumnIndex("vod_mediastory_title");
        int indexMediaStoryDescription = cursor
            .getColumnIndex("vod_mediastory_description");
        int indexMediaStoryUrl = cursor
            .getColumnIndex("vod_library_mediastory_url");
        int indexMediaStoryImage = cursor.getColumnIndex("vod_mediastory_image");
        int indexShowId = cursor.getColumnIndex(VODShows.COLUMN_ID_WITH_ALIAS);

        mMediaStoryTitleText = cursor.getString(indexMediaStoryTitle);
        mMediaStoryTitle.setText(mMediaStoryTitleText);

        String imageUrl = cursor.getString(indexMediaStoryImage);
        // An empty story image URL falls back to the image of the show.
        if (imageUrl.equals("")) {
          imageUrl = cursor.getString(indexShowImage);
        }

        // resize image depending on screen size
        // Only for screens 540 pixels wide or narrower
        if (mScreenWidth <= 540) {
          // we are on a normal screen. Reduce the image's size
          mMediaStoryImage.getLayoutParams().width = mScreenWidth;
          // This keeps a 4:3 aspect ratio; for example, a 480 px wide screen gives a 480 x 360
          // image.
          mMediaStoryImage.getLayoutParams().height = (int) (mScreenWidth * 0.75);
          mMediaStoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
          // Only the left padding is zeroed, so the image starts at the screen edge while the
          // other paddings stay as laid out.
          mMediaStoryImage.setPadding(0, mMediaStoryImage.getPaddingTop(),
              mMediaStoryImage.getPaddingRight(),
              mMediaStoryImage.getPaddingBottom());
        }
        // Load the image
        mMediaStoryImage.setTag(imageUrl);
        mImageManager.displayImage(imageUrl, mMediaStoryImage);

        // Show the video language
        mMediaStoryLanguage.setText(String.format("%s: %s", getResources()
            .getString(R.string.txt_mediaStoryLanguage),
            cursor.getString(indexMediaStoryLanguage)));

        mMediaStoryDescription.setText(cursor
            .getString(indexMediaStoryDescription));

        // Get a reference to the action bar
        ActionBar actionBar = (ActionBar) findViewById(R.id.widget_actionbar);
        actionBar.setTitle(mShowTitle);

        // add share button
        long showId = cursor.getLong(indexShowId);
        // The stored URL is a format template: the show id fills its first placeholder and the
        // story id its second, for example "%d/%d" with 12 and 345 gives "12/345".
        String shareUrl = String.format(cursor.getString(indexMediaStoryUrl),
            showId, mediaStoryId);
        Intent shareIntent = createShareIntent(
            bundle.getString("library_name"), shareUrl,
            mMediaStoryTitleText);
        ActionBar.Action shareAction = new ActionBar.IntentAction(this, shareIntent,
            R.drawable.ic_action_share);
        actionBar.addAction(shareAction);

        // set tracking dimensions
        setTrackingDimension("Medialibrary: Episode Detail", 1,
            mLibraryTitle);
        setTrackingDimension("Medialibrary: Episode Detail", 2,
            mShowTitle);
        setTrackingDimension("Medialibrary: Episode Detail", 3,
            mMediaStoryTitleText);
      }
      // Close the database
      mediaStoryAdapter.closeDatabase();
      // Close the cursor
      cursor.close();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStart()
   */
  @Override
  protected void onStart() {
    super.onStart();

    // track Android player if it exists
    if (mAndroidPlayer != null) {
      // mAndroidPlayer is set only when the device player was launched, so this ends that tracking
      // when the screen becomes visible again. On the first start it is still null.
      mAndroidPlayer.trackActivityStop();
      mAndroidPlayer = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    // destroy the activity's image manager
    if (mImageManager != null)
      mImageManager.onDestroy();
  }

  /**
   * Creates an intent to share actions or messages
   * 
   * @param libraryTitle
   *          The title of the library
   * @param mediaStoryUrl
   *          The URL of the media story
   * @param mediaStoryTitle
   *          The title of the media story
   * @return Intent The created intent
   */
  private Intent createShareIntent(String libraryTitle, String mediaStoryUrl,
      String mediaStoryTitle) {
    // send application link
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(
        Intent.EXTRA_SUBJECT,
        String.format(
            (String) getResources().getText(R.string.txt_shareMediastorySubject),
            libraryTitle, mediaStoryTitle));
    intent.putExtra(Intent.EXTRA_TEXT, mediaStoryUrl);

    // The chooser lets the user pick the sharing app each time instead of using a default.
    return Intent.createChooser(intent, getResources().getText(R.string.txt_share));
  }

  /**
   * Starts the configured player for the media story, or offers the paid
   * version for locked media stories
   * 
   * @param src
   *          The clicked view
   */
  public void imageClicked(View src) {
    // Show player for viewable media stories only
    if (mIsFreeVersion && !mIsMediaStoryViewable) {
      // Locked stories never reach a player; the user is offered the paid package instead.
      new AlertDialog.Builder(VodMediaStoryDetailActivity.this)
          .setTitle(R.string.txt_purchasePaidVersionTitle)
          .setMessage(R.string.txt_purchasePaidVersion)
          .setPositiveButton(R.string.btn_purchase,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  // Opens the store listing of the paid package through the market URI scheme.
                  startActivity(new Intent(
                      Intent.ACTION_VIEW,
                      Uri.parse("market://details?id=de.garsanix.hopechannel")));
                }
              }).setNegativeButton(R.string.btn_cancel, null).create().show();
    } else {
      // Check internet connection
      if (ConnectivityHelpers.isNetworkAvailable(this)) {
        // Get configured player type
        int playerType = AppSettings.getVodPlayerType(this);
        Intent intent;
        // Player types other than PLAYER_DEVICE and PLAYER_VITAMIO match no case, so nothing
        // starts.
        switch (playerType) {
          // Use Android player (device specific)
          case PLAYER_DEVICE:
            // Prepare the intent
            String extension = MimeTypeMap.getFileExtensionFromUrl(mMediaUrl);
            // MimeTypeMap returns null for an unknown extension, and the intent is then sent with
            // a null type.
            String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mMediaUrl), mimeType);
            intent.putExtra("title", mMediaStoryTitle.getText());
            // Create the activity helper for player tracking
            mAndroidPlayer = new ActivityHelper(this);
            mAndroidPlayer.setTrackingDimension(
                "Medialibrary: Episode Player (Android)",
                1,
                mLibraryTitle);
            mAndroidPlayer.setTrackingDimension("Medialibrary: Episode Player (Android)",
                2, mShowTitle);
            mAndroidPlayer.setTrackingDimension("Medialibrary: Episode Player (Android)",
                3, mMediaStoryTitleText);
            mAndroidPlayer.trackActivityStart();
            // Start the player activity
            startActivity(intent);
            break;
          // Use Vitamio player
          case PLAYER_VITAMIO:
            // Both the player and the installer receive the same four extras.
            if (VitamioUtils.isVitamioPluginInstalled(getApplicationContext())) {
              // Vitamio has been correctly installed. Continue
              intent = new Intent(this, VodPlayerVitamioActivity.class);
            } else {
              // Vitamio has not yet been installed. Ask the user to install it
              intent = new Intent(this, VitamioInstallerActivity.class);
            }
            // Show installation or player activity
            intent.putExtra("media_url", mMediaUrl);
            intent.putExtra("library_name", mLibraryTitle);
            intent.putExtra("show_title", mShowTitle);
            intent.putExtra("mediastory_title",
                mMediaStoryTitle.getText());
            startActivity(intent);
        }
      } else {
        // Without a network only this dialog is shown; no player or installer is started.
        new AlertDialog.Builder(VodMediaStoryDetailActivity.this)
            .setTitle(R.string.txt_errNoConnectionTitle)
            .setMessage(R.string.txt_errNoConnectionMessage)
            .setPositiveButton(R.string.btn_ok, null).create().show();
      }
    }
  }
}
