/*
 * Turns a cursor of advert message rows into list items, inflating a new item layout for every row
 * and filling it with the sponsor, balance, expiration day and banner image. getView moves the
 * adapter's cursor to the requested position and hands it to populateItemView, which also attaches
 * per-row click listeners that capture that row's values. Building a row can also open an advert
 * on its own: once when the balance is zero and row 0 is built, and once when exactly one advert
 * is above the minimum balance. Two private flags stop each of these from repeating as rows are
 * rebuilt while scrolling, for as long as this adapter lives.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.File;

public class AdvertListAdapter3 extends CursorAdapter implements Filterable {
  protected LayoutInflater inflater = null;
  protected AdvertActivity activity = null;
  protected View.OnClickListener clickListener = new AdvertNoOpClickListener(this);
  /**
   * Set the first time row 0 is built while the balance is zero, so the zero-balance advert opens
   * at most once per adapter.
   */
  private boolean zeroBalanceAdvertShown = false;
  /**
   * Set when the single-advert dialog is first shown, so later rows built under the same balance
   * conditions don't show it again.
   */
  private boolean singleAdvertDialogShown = false;

  public AdvertListAdapter3(AdvertActivity activity, Cursor c) {
    // Flags 0 set neither auto-requery nor content-observer registration, so changes to the
    // cursor's data reach the list only if a new cursor is supplied.
    super(activity, c, 0);
    this.activity = activity;
    // The string is the same key as Context.LAYOUT_INFLATER_SERVICE.
    this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
  }

  /**
   * These hold the views of the most recently built row and are overwritten on every
   * populateItemView call, so they don't refer to any particular row afterwards.
   */
  TextView messageText;
  TextView sponsorText;
  TextView unitsText;
  TextView expirationText;
  RelativeLayout headerLayout;
  ImageView bannerImage;

  /**
   * Expects the cursor to be already positioned on the row to show; convertView is not reused, and
   * every column except Reference2 is read as if present.
   */
  protected View populateItemView(Cursor cursor, View convertView, ViewGroup parent) {
    int columnIndex_msgId = cursor.getColumnIndex("_id");
    int columnIndex_direction = cursor.getColumnIndex("Direction");
    int columnIndex_message = cursor.getColumnIndex("Message");
    int columnIndex_messagetype = cursor.getColumnIndex("Type");
    int columnIndex_date = cursor.getColumnIndex("Date");
    int columnIndex_data2 = cursor.getColumnIndex("Data2");
    int columnIndex_status = cursor.getColumnIndex("Status");
    int columnIndex_creditused = cursor.getColumnIndex("Is_New");
    int columnIndex_couponid = cursor.getColumnIndex("Reference");
    int columnIndex_advertid = cursor.getColumnIndex("AdvertID");
    int columnIndex_duration = cursor.getColumnIndex("Duration");
    int columnIndex_totalbalance = cursor.getColumnIndex("TotalBalance");
    int columnIndex_currentbalance = cursor.getColumnIndex("CurrentBalance");
    int columnIndex_advertbanner = cursor.getColumnIndex("AdvertBanner");
    int columnIndex_expirationdate = cursor.getColumnIndex("ExpirationDate");
    int columnIndex_largeAdvertImage = cursor.getColumnIndex("LargeAdvertImage");
    int columnIndex_sponsorName = -1;
    // Reference2 is optional: getColumnIndexOrThrow throws IllegalArgumentException when it is
    // absent, the catch leaves the index at -1, and the sponsor name stays empty.
    try{
      columnIndex_sponsorName = cursor.getColumnIndexOrThrow("Reference2");
    }catch(IllegalArgumentException e){}


    int msgId = cursor.getInt(columnIndex_msgId);
    int direction = cursor.getInt(columnIndex_direction);
    String message = cursor.getString(columnIndex_message);
    int messageType = cursor.getInt(columnIndex_messagetype);
    final String dateString = cursor.getString(columnIndex_date);
    final String data2 = cursor.getString(columnIndex_data2);
    int status = cursor.getInt(columnIndex_status);
    boolean credit_used = CallUtils.intToBoolean(cursor.getInt(columnIndex_creditused));
    String couponId = cursor.getString(columnIndex_couponid);
    long advertId = cursor.getLong(columnIndex_advertid);
    int duration = cursor.getInt(columnIndex_duration);
    int totalBalance = cursor.getInt(columnIndex_totalbalance);
    int currentBalance = cursor.getInt(columnIndex_currentbalance);
    String advertBannerFilename = cursor.getString(columnIndex_advertbanner);
    String expirationDate = cursor.getString(columnIndex_expirationdate);
    String largeAdvertImage = cursor.getString(columnIndex_largeAdvertImage);
    String sponsorName = "";
    if(columnIndex_sponsorName > -1){
      sponsorName = cursor.getString(columnIndex_sponsorName);
    }

    View view = null;
    String advertBalance = "";


    // attachToRoot is false so the list, not the inflater, attaches the new item to the parent.
    view = this.inflater.inflate(LayoutResources.advert_listitem, parent, false);
    // Only the row at cursor position 0 can trigger this, and only once; without a large image a
    // dialog opens, with one a separate advert screen opens and this activity is finished.
    if(AdvertActivity.isBalanceZero() && cursor.getPosition() == 0 && !zeroBalanceAdvertShown){
      zeroBalanceAdvertShown = true;
      if(largeAdvertImage == null){
        AdvertActivity.showAdvertDialog(activity, msgId, advertId, direction, credit_used, status, couponId, sponsorName, message, duration, totalBalance, currentBalance, advertBannerFilename, expirationDate);
      }else{
        AdvertActivity.openShowAdvertActivity(activity, msgId, advertId, totalBalance, currentBalance, largeAdvertImage, expirationDate);
        // Finishing is skipped when the activity is already finishing, so a repeat call does no
        // harm.
        if(activity!=null && !activity.isFinishing()){
          activity.finish();
        }
      }
    }

    headerLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutHeader);
    sponsorText = (TextView) view.findViewById(ViewIds.textViewSponsor);
    unitsText = (TextView) view.findViewById(ViewIds.textViewUnitsValue);
    messageText = (TextView) view.findViewById(ViewIds.textViewMessage);
    expirationText = (TextView) view.findViewById(ViewIds.textViewExpirationDate);
    bannerImage = (ImageView) view.findViewById(ViewIds.imageViewBanner);

    // Each listener is given this row's values, so a click acts on its own row even though the
    // view fields above are reused by the next row.
    headerLayout.setOnClickListener(new AdvertClickListener4(this,msgId,direction,credit_used,status,couponId));

    bannerImage.setOnClickListener(new AdvertClickListener5(this,largeAdvertImage,msgId,advertId,direction,credit_used,status,couponId, sponsorName,message,duration,totalBalance,currentBalance,advertBannerFilename,expirationDate));
    headerLayout.setOnLongClickListener(new LongClickDeleteListener(this,msgId));

    // Balances are stored in hundredths: a current balance of 250 and a total of 1000 become 2.5
    // and 10.0, shown as "2.5/10.0".
    advertBalance = currentBalance/ 100.0f +"/" + totalBalance/100.0f;
    // Only the text before the first space is shown, so an expiration value with a time after a
    // space displays just its day part.
    String[] dayExpDate = expirationDate.split(" ");
    String dateExp = dayExpDate[0];

    sponsorText.setText(sponsorName);
    unitsText.setText(advertBalance);
    expirationText.setText(dateExp);

    // The banner is decoded in full each time a row is built; when the file is missing, the
    // layout's default image stays in place.
    File advertBanner = new File(advertBannerFilename);
    if(advertBanner.exists()){
      Bitmap advertBannerBM = BitmapFactory.decodeFile(advertBanner.getAbsolutePath());
      bannerImage.setImageBitmap(advertBannerBM);
    }

    // The single-advert dialog needs both a positive account balance and exactly one advert
    // counted above the minimum balance.
    if(CallSignaling.userAccount.getBalance() > 0.0f){
      if(Session.getAdvertCountAboveMinBalance() == 1 && !singleAdvertDialogShown){
        singleAdvertDialogShown = true;
        AdvertActivity.showAdvertDialog(activity, msgId, advertId, direction, credit_used, status, couponId, sponsorName, message, duration, totalBalance, currentBalance, advertBannerFilename, expirationDate);
      }
    }

    return view;
  }

  /**
   * getView is overridden and never calls newView, so rows come from populateItemView instead of
   * this method.
   */
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return null;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    // The view passed in is not filled; populateItemView builds and returns a new item, which is
    // discarded here.
    populateItemView(cursor, view, null);
  }

  /**
   * Builds the view for the row at the given position, or inflates an
   * empty item when the cursor has no such row
   */
  @Override
  public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
    View rv = null;
    Cursor cursor = super.getCursor();
    // moveToPosition returns false when the position is outside the cursor's rows, which leads to
    // the blank item below.
    if (cursor.moveToPosition(position)) {
      rv = populateItemView(cursor, convertView, parent);
    }
    else{
      Session.logError(AdvertActivity.TAG, "The requested index in the message cursor wasn't found. Returning an empty message...");
      // A blank item of the same layout is returned so the list still receives a view for that
      // position.
      LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rv = inflater.inflate(LayoutResources.advert_listitem, parent, false);
    }
    return rv;
  }
}
