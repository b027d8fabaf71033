/*
 * Renders each row of an advert cursor as a newly inflated list item showing the banner, current
 * balance and expiration date, and attaches click and long-click listeners that carry that row's
 * values. getView positions the cursor and bindView uses its current row; both go through
 * buildItemView, which reads the columns and passes them on to bindAdvertDetails for display.
 * playIfAllowed gates playback on the host fragment and Session state, and dispatchAdvertClick
 * then either plays an inbox file or opens ShowAdvertActivity. showDeleteMenu offers a single
 * delete button, and deleteMessage removes an advert through Session by its message key.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.NavButton;
import com.peltadex.android.horizoncalllibrary.voicemail.CallState;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AdvertListAdapter extends CursorAdapter implements Filterable {

    /**
     * Recomputed on every buildItemView call from that row's type, so it describes the most
     * recently built row, not any particular one.
     */
    protected boolean           isMedia = false;
    /**
     * Holds the dialog opened by the latest showDeleteMenu call; each call replaces it.
     */
    protected ContactListDialog menu;
    protected android.app.Activity      activity=null;
    protected final Spannable.Factory   spannableFactory = Spannable.Factory.getInstance();
    protected LayoutInflater    inflater=null;

    /**
     * Owning fragment: supplies date formatting, voicemail playback and stopping, resources, and
     * the activity used to start new screens.
     */
    final ActiveAdvertsFragment host;


    /**
     * Flags 0 means CursorAdapter neither auto-requeries nor registers a content observer; the
     * inflater is fetched once here and reused for every row.
     */
    public AdvertListAdapter(ActiveAdvertsFragment host,android.app.Activity activity, Cursor c) {
        super(activity, c,0);
        this.host = host;
        this.activity=activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the cursor's current row and returns a newly inflated item; the incoming row is
     * overwritten rather than reused, so each call allocates a view. Every column read here is
     * expected to exist except Reference2, which is treated as optional.
     */
    protected View buildItemView (Cursor c, View row, ViewGroup parent) {
        int _idCol = c.getColumnIndex("_id");
        int dirCol = c.getColumnIndex("Direction");
        int textCol = c.getColumnIndex("Message");
        int typeCol = c.getColumnIndex("Type");
        int tstampCol = c.getColumnIndex("Date");
        int tstampMsecCol = c.getColumnIndex("Data2");
        int statusCol = c.getColumnIndex("Status");
        int newCol = c.getColumnIndex("Is_New");
        int refCol = c.getColumnIndex("Reference");
        int contactCol = c.getColumnIndex("HeaderId");
        int fMessageIDcol = c.getColumnIndex("fMessageID");
        int isCarbonCopyCol = c.getColumnIndex("Is_CarbonCopy");
        int groupCountCol = c.getColumnIndex("AckCount");
        String refQuery = "";

        int advertIDcol = c.getColumnIndex("AdvertID");
        int durationCol = c.getColumnIndex("Duration");
        int totalBalanceCol = c.getColumnIndex("TotalBalance");
        int currentBalancecol = c.getColumnIndex("CurrentBalance");
        int imageCol = c.getColumnIndex("AdvertBanner");
        int expirationDateCol = c.getColumnIndex("ExpirationDate");
        int largeImageCol = c.getColumnIndex("LargeAdvertImage");

        // -1 marks Reference2 as absent, in which case refQuery stays an empty string.
        int ref2Col = -1;
        try {
            ref2Col = c.getColumnIndexOrThrow("Reference2");
        } catch (IllegalArgumentException e) {

        }

        int id = c.getInt(_idCol);
        int dir = c.getInt(dirCol);
        String text = c.getString(textCol);
        byte type = (byte) c.getInt(typeCol);
        String tstamp = c.getString(tstampCol);
        String tstampMsec = c.getString(tstampMsecCol);
        int status = c.getInt(statusCol);
        boolean isNew = CallUtils.intToBoolean(c.getInt(newCol));
        String refCall = c.getString(refCol);
        long tstampMsec2 = c.getLong(fMessageIDcol);
        long contactid = c.getLong(contactCol);
        boolean isCarbonCopy = c.getInt(isCarbonCopyCol) == 1 ? false : false;
        int groupCount = c.getInt(groupCountCol);

        long advertID = c.getLong(advertIDcol);
        int duration = c.getInt(durationCol);
        int totalBalance = c.getInt(totalBalanceCol);
        int currentBalance = c.getInt(currentBalancecol);
        String image = c.getString(imageCol);
        String expirationDate = c.getString(expirationDateCol);
        String largeImageName = c.getString(largeImageCol);

        if (ref2Col>-1) {
            refQuery = c.getString(ref2Col);
        }

        // True only for the Jpeg, Png and Mp4 type codes.
        isMedia = (type == MessageType.Jpeg.getCode() || type == MessageType.Png.getCode() || type == MessageType.Mp4.getCode());

        // attachToRoot is false, so parent only supplies layout params; when called from bindView,
        // parent is null.
        row = inflater.inflate(LayoutResources.advert_listitem_new,parent,false);

        final TextView totalBalanceView = (TextView) row.findViewById(ViewIds.textViewUnitsValue);
        final TextView expirationDateView = (TextView) row.findViewById(ViewIds.textViewExpirationDate);
        final ProgressBar playbackProgress = (ProgressBar) row.findViewById(ViewIds.progressBarPlayback);
        final ImageView imageView = (ImageView) row.findViewById(ViewIds.imageViewBanner);

        final Button playButton = (Button) row.findViewById(ViewIds.buttonPlay);
        final Button playButtonBig = (Button) row.findViewById(ViewIds.buttonPlayBig);

        Date timeStamp = new Date();
        Date sampleDatetime = new Date();
        host.formatMessageDate(tstamp, tstampMsec, timeStamp);
        // Contact timestamp formatting is skipped when HeaderId is 0.
        if (contactid != 0)
            ActiveAdvertsFragment.formatTimestamp(contactid, sampleDatetime);

        UserSettingsStore.getInt(SettingKey.SendReceivedDelta);

        // INVISIBLE keeps the buttons' space in the layout; they still get listeners below.
        if(largeImageName != null) {
            playButton.setVisibility(View.INVISIBLE);
            playButtonBig.setVisibility(View.INVISIBLE);
        }
        
        playButton.setOnClickListener(new PlayClickListener(this,refCall, id, advertID, type, status, dir, isNew, totalBalance, currentBalance, largeImageName, expirationDate));
        playButtonBig.setOnClickListener(new ActionClickListener(this,refCall, id, advertID, type, status, dir, isNew, totalBalance, currentBalance, largeImageName, expirationDate));
        
        // A view holds one click listener, and bindAdvertDetails sets another on this banner, so
        // whichever is set last stays attached.
        imageView.setOnClickListener(new UserCallClickListener(this,refCall, id, advertID, type, status, dir, isNew, totalBalance, currentBalance, largeImageName, expirationDate));
        
        String from = "";
        // Status is passed as 0 and the contact as an empty string; the fMessageID value travels
        // on as tstampMsec2, the same key showDeleteMenu and deleteMessage take.
        bindAdvertDetails(row, id, tstampMsec2, text, type, 0, dir, isNew, refCall, refQuery, from, advertID, duration, totalBalance, currentBalance, image, expirationDate, largeImageName);
        
        return row;
    }

    /**
     * The branch depends only on url: non-null plays the inbox directory path with url appended by
     * plain string concatenation, so url must carry any separator it needs; null opens the advert
     * screen.
     */
    public void dispatchAdvertClick(int id, long advertID, int type, int status, int status_new, boolean isInPocketSphinx, String url, int totalBalance, int currentBalance, String largeImage, String expiration) {
       String file = MediaStorage.getInboxDir(false);
       if (url != null) {
            file += url;
            host.playVoicemail(host.getActivity(), id, status_new, isInPocketSphinx, status, file);
        }
       else
       {
           startShowAdvertActivity(id, advertID, totalBalance, currentBalance, largeImage, expiration);
       }
    }

    /**
     * Starts the screen from the host's activity, so the host fragment must be attached when this
     * runs; the call option is always sent as false.
     */
    public void startShowAdvertActivity(int id, long advertID, int totalBalance, int currentBalance, String largeImage, String expiration) {
        final Intent intent = new Intent(host.getActivity(), ShowAdvertActivity.class);
        intent.putExtra(ShowAdvertActivity.startingUnitsExtra,totalBalance);
        intent.putExtra(ShowAdvertActivity.currentUnitsExtra,currentBalance);
        intent.putExtra(ShowAdvertActivity.imageFileExtra,largeImage);
        intent.putExtra(ShowAdvertActivity.expirationExtra,expiration);
        intent.putExtra(ShowAdvertActivity.messageIdExtra,id);
        intent.putExtra(ShowAdvertActivity.advertIdExtra,advertID);
        intent.putExtra(ShowAdvertActivity.showCallExtra,false);
        host.getActivity().startActivity(intent);

    }

    /**
     * Each call builds a new one-button menu and overwrites menu; the button's listener receives
     * the message key and media flag.
     */
    protected void showDeleteMenu(long tstampMsec2, boolean isMedia) {

        ArrayList<NavButton> list = new ArrayList<NavButton>();

        String title = host.getResources().getString(StringResourceIds.Text_Delete);
        NavButton btnDelete = new NavButton(activity, title);

        // getDimension returns pixels as a float and the cast truncates, e.g. 47.9 becomes 47; the
        // top margin below is also in pixels.
        int width = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
        int height = (int) activity.getResources().getDimension(DimenResources.MenuButtonHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 3, 0, 0);
        btnDelete.setLayoutParams(params);
        btnDelete.setOnClickListener(new RowClickListener2(this,tstampMsec2, isMedia));
        list.add(btnDelete);
        menu = new ContactListDialog(this, activity,"",list);
        menu.show();
    }

    /**
     * host.stopVoicemail() is always called first, so its effect happens even when play is
     * refused. Play continues only if it returns false and no Session is initialized, and then
     * only for the VoiceMail or Advert types; in every other case nothing happens.
     */
    protected void playIfAllowed(View row, int id, long advertID, int type, int status, int status_new, boolean isInPocketSphinx, String url, int totalBalance, int currentBalance, String largeImage, String expiration) {

        boolean allowPlay = !host.stopVoicemail();

        if (allowPlay) {
            allowPlay = (!Session.isInitialized());

           // type is narrowed to byte, matching how buildItemView casts the Type column before
           // comparing codes.
           if(allowPlay && ((byte) type == MessageType.VoiceMail.getCode() || (byte) type == MessageType.Advert.getCode()))
                dispatchAdvertClick(id, advertID, type, status, status_new, isInPocketSphinx, url, totalBalance,currentBalance,largeImage,expiration);
        }
    }

    /**
     * Only the message key decides what is removed; isMedia does not change the call.
     */
    protected void deleteMessage(long tstampMsec2, boolean isMedia) {
        Session.deleteAdvertByMessageId(tstampMsec2);
    }

    /**
     * Any exception in the try block is logged and the rest of that block is skipped; a null
     * expirationDate therefore leaves both banner listeners unset, while the call-state part after
     * the block still runs.
     */
    protected void bindAdvertDetails(View row, int id, long tstampMsec2, String text, int type,int status, final int dir, boolean isNew, String refCall, String refQuery, String contact, long advertID, int duration, int totalBalance, int currentBalance, String image, String expirationDate, String largeImageName) {


        try {
            final TextView totalBalanceView = (TextView) row.findViewById(ViewIds.textViewUnitsValue);
            final TextView expirationDateView = (TextView) row.findViewById(ViewIds.textViewExpirationDate);
            final ImageView imageView = (ImageView) row.findViewById(ViewIds.imageViewBanner);

            // Balances are stored in hundredths: 1250 becomes 12.5f, and only the current value is
            // shown, so 100 displays as "1.0".
            float balanceValue = totalBalance / 100f;
            float currentValue = currentBalance / 100f;

            String totalText = String.valueOf(currentValue);

            // With no path or no file, the layout's default image stays; decodeFile returns null
            // for an unreadable file, which clears the image.
            if (image != null) {
                File imgFile = new  File(image);
                if(imgFile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    imageView.setImageBitmap(bmp);
                }
            }

            if (largeImageName != null) {
                File imgFile = new  File(largeImageName);
                if(imgFile.exists()){
                    Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                }
            }

            totalBalanceView.setText(totalText);

            // Keeps only the text before the first space, so "D T" gives "D"; a value with no
            // space is kept whole.
            String dateExp = expirationDate.split(" ")[0];

            expirationDateView.setText(dateExp);

            // This listener receives the trimmed date, not the raw expirationDate.
            imageView.setOnClickListener(new ContactRowClickListener(this,row,id,advertID, type, status, dir, isNew, refCall, totalBalance, currentBalance, largeImageName, dateExp));

            imageView.setOnLongClickListener(new ContactLongClickListener3(this,tstampMsec2, isNew));
        }
        catch (Exception e) {
            Session.logError(ActiveAdvertsFragment.logTag, "Error getting advert information", e);
        }

        // A Direction of 0 maps to INBOUND; any other value stays OUTBOUND.
        CallState state = CallState.OUTBOUND;

        if (dir == 0) {
            state = CallState.INBOUND;
        }

        if (refCall != null) {
            VoicemailEntry e = new VoicemailEntry(refCall, state);

            e.getDuration();

        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        buildItemView(cursor,view, null);
    }

    /**
     * Overriding getView bypasses CursorAdapter's own newView/bindView path: the cursor is moved
     * to position and a new item is built every time.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Cursor cursor = super.getCursor();
        cursor.moveToPosition(position);
        return buildItemView(cursor, row, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }
}
