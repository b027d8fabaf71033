/*
 * Profile step of registration, where the user sets a display name and a profile picture, with an
 * optional EULA section and a wallet import. Tapping the picture opens an image chooser, and the
 * picked image goes to the uCrop screen. The cropped result is scaled, saved as
 * profile_picture.png in the images directory, shown rounded and uploaded under the stored user
 * extension. If cropping cannot start, the picked image is instead rotated by its MediaStore
 * orientation and handled the same way, while onActivityResult routes each result by request and
 * result code.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.yalantis.ucrop.UCrop;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterProfileFragment extends Fragment {
	/**
	 * Static, filled from resources on each onCreateView and shared by every instance of the
	 * class.
	 */
	protected static String enterAppText;

	protected static String shortNameError;
	protected static String longNameError;
	private static final String TAG = RegisterProfileFragment.class.getName();
	protected ImageView profileImage;
	protected Button enterAppButton;
	protected EditText friendlyNameEdit;
	protected LinearLayout passwordLayout;
	protected EditText passwordEdit;
	protected ImageButton showPasswordButton;

	protected LinearLayout eulaLayout;
	protected TextView viewEulaText;
	protected ToggleButton agreeToggle;
	
	

	/**
	 * Joins lines with no separator, so line breaks are dropped: a file holding "ab" then "cd"
	 * gives "abcd".
	 */
	private String readStreamToString(Uri uri) throws IOException {
		StringBuilder data = new StringBuilder();
		InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			data.append(line);
		}
		bufferedReader.close();
		return data.toString();
	}

	// Returns the first positive orientation stored for the image, -1 if none, -2 without a file name
	protected int getImageOrientation(String fileName)
	{
		if (fileName == null)
		{
			Session.logError(TAG, "No filename returned from the camera!");
    			return -2;
		}
    	try
    	{
    		// Blocks the calling thread for one second before the query; if interrupted, the error
    		// is logged and the query still runs.
    		Thread.sleep(1000);
    	}
    	catch (InterruptedException e)
    	{
    		Session.logError(TAG, "Sleep error", e);
    	}
    	    	
		String[] filePathColumn =
			{ MediaStore.Images.Media.ORIENTATION,
					MediaStore.Images.Media.DISPLAY_NAME };

		// Matches by display name only, newest first, so when names repeat the most recently added
		// image is checked first.
		Cursor cur = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,
				MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {fileName}, "date_added desc");
		if (cur != null && cur.getCount() != 0)
		{
			while (cur.moveToNext())
			{
				int orientation = cur.getInt(0);
				// Rows with orientation 0 or less are skipped, so an unrotated match lets later,
				// older rows decide.
				if(orientation > 0)
				{
					return orientation;
				}
			}
		}
		return -1;

	}
    
	protected Bitmap rotateAndSaveImage(Bitmap bm, String fileName)
	{
		int orientation = getImageOrientation(fileName);
		
		// Only a positive orientation rotates; -1 and -2 return the bitmap unchanged and write
		// nothing.
		if(orientation > 0)
		{
			Matrix matrix = new Matrix();
			// For example, orientation 90 applied to a 400x300 bitmap produces a 300x400 bitmap.
			matrix.postRotate(orientation);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);
			// The rotated copy is written as JPEG over the file of that name in the public DCIM
			// folder; a write failure is only logged and the rotated bitmap is still returned.
			String imagePath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
					+ "/" + fileName;
			try
			{
				FileOutputStream out;
				out = new FileOutputStream(imagePath);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			catch (Exception e)
			{
				Session.logError(TAG, "Saving Bitmap Error", e);
			}
		}
		
		return bm;
	}
	
	protected void showPassword() {
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setSelection(passwordEdit.getText().length());
        showPasswordButton.setBackgroundResource(DrawableIds.show_password);
    }
	
	public void pickImage(View v) 
	{
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		// Returns without any feedback when no app can handle the intent, so nothing is launched.
		if(!SettingsFragment.canHandleIntent(photoPickerIntent))
		{
			return;
		}
		// Request code 12302 routes the picked image to the first branch of onActivityResult.
		startActivityForResult(Intent.createChooser(photoPickerIntent, Strings.chooseImageTitle), 12302);
	}
	
	public boolean cropImage(Uri inUri)
	{
		boolean returnVal = false;
		try
		{
			MediaStorage.createFileIfMissing(MediaStorage.getImagesDir(), "profile_picture.png");
			// The path is joined by plain string concatenation, so it names the file created above
			// only when getImagesDir ends with a separator; the upload calls below build the path
			// the same way.
			final Uri outUri = Uri.fromFile(new File(MediaStorage.getImagesDir() +"profile_picture.png"));
			UCrop.Options options = new UCrop.Options();
			options.setStatusBarColor(getResources().getColor(ColorResources.TopNavColor));
			options.setToolbarColor(getResources().getColor(ColorResources.TopNavColor));
			options.setActiveWidgetColor(getResources().getColor(ColorResources.TopNavColor));
			// Square crop, with output at most 300 by 300 pixels.
			options.withAspectRatio(1f, 1f);
			int dim = 300;
			options.withMaxResultSize(dim, dim);
			options.setToolbarTitle(Strings.cropImageTitle);

			// Starting uCrop with this fragment delivers the crop result to this fragment's
			// onActivityResult.
			UCrop.of(inUri,
					outUri)
					.withOptions(options)
					.start(getActivity(), this);
			// True means only that the crop screen was launched; false comes from a caught
			// IOException, and the caller then processes the image itself.
			returnVal = true;
		}
		catch(IOException e)
		{
			Session.logError(TAG, "Failed to crop image.", e);
		}
		return returnVal;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String selectedImagePath;
		// This branch runs for request 12302 whatever the result code; a cancelled pick that
		// returns no data does nothing.
		if(requestCode == 12302) {
			Uri selectedImage = null;
			if (null != data){
				selectedImage = data.getData();
				String selectedImageStr = selectedImage.getPath();
				String fullImagePath = CallUtils.getPathFromUri(getActivity(), selectedImage);
				// Path resolution: the CallUtils path, else the URI's own path, and on KitKat and
				// newer Session.getMediaPath overrides both whenever it returns non-null.
				if (fullImagePath == null)
				{
					fullImagePath = selectedImageStr;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					selectedImagePath = Session.getMediaPath(getActivity(), selectedImage);
					if(selectedImagePath != null)
					{
						fullImagePath = selectedImagePath;
					}
				}
				File ifile = new File(fullImagePath);
				// Files that are too large stop here with a toast, before any crop or decode.
				if(!MessagesActivity.hasEnoughMemory(ifile.length())){
					MainActivity.showToast(getActivity(), Strings.fileTooLargeMessage);
					return;
				}
				// When the crop screen launches, the rest happens in the crop-result branch; this
				// block is the fallback for when cropping could not start.
				if(!cropImage(selectedImage)) {
					Bitmap bitmap = DataMessageUploader.loadScaledBitmap(fullImagePath, 200);

					// The last path segment serves as the display name for the orientation lookup,
					// so "/sdcard/DCIM/Camera/IMG_1.jpg" gives "IMG_1.jpg".
					String[] fileNameSplit = fullImagePath.split("/");
					bitmap = this.rotateAndSaveImage(bitmap, fileNameSplit[fileNameSplit.length - 1]);
					File f = new File(MediaStorage.getImagesDir(), "profile_picture.png");

					if (f.exists()) {
						f.delete();
					}

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] bitmapBytes = bos.toByteArray();
						MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), "profile_picture.png", bitmapBytes);
					} catch (Exception e) {
						Session.logError(TAG, "Failed to save profile picture: ", e);
					}
					Bitmap rounded = Session.createRoundedBitmap(bitmap);
					profileImage.setImageBitmap(rounded);
					// The upload reads the file written above and is keyed by the stored user
					// extension; the metadata is then flagged for sending.
					Session.uploadMedia(getActivity(), UserSettingsStore.getLong(SettingKey.UserExt), MediaStorage.getImagesDir() + "profile_picture.png", "CONTACT");
					com.peltadex.android.horizoncalllibrary.Session.markMetaDataNeedsToBeSent();
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 69) {
			// result of the crop screen
			if (null != data){
				Uri resultUri =  UCrop.getOutput(data);
				// Unlike the pick branch, a non-null CallUtils path replaces the URI path here,
				// and getMediaPath still wins on KitKat and newer.
				String fullImagePath = resultUri.getPath();
				String fullImagePathPrivateDir = CallUtils.getPathFromUri(getActivity(), resultUri);
				if (fullImagePathPrivateDir == null)
				{
					fullImagePathPrivateDir = fullImagePath;
				}
				else{
					fullImagePath = fullImagePathPrivateDir;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					selectedImagePath = Session.getMediaPath(getActivity(), resultUri);
					if (selectedImagePath != null) {
						fullImagePath = selectedImagePath;
					}
				}

				File ifile = new File(fullImagePath);
				if(!MessagesActivity.hasEnoughMemory(ifile.length())){
					MainActivity.showToast(getActivity(), Strings.fileTooLargeMessage);
				}
				else {
					// The cropped output is loaded through loadScaledBitmap with 200 and saved
					// without the orientation step used by the fallback path.
					Bitmap bitmap = DataMessageUploader.loadScaledBitmap(fullImagePath, 200);
					File f = new File(MediaStorage.getImagesDir(), "profile_picture.png");

					if (f.exists()) {
						f.delete();
					}

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] bitmapBytes = bos.toByteArray();
						MediaStorage.writeBytesToFile(MediaStorage.getImagesDir(), "profile_picture.png", bitmapBytes);
					} catch (Exception e) {
						Session.logError(TAG, "Failed to save cropped profile picture post rego: ", e);
					}
					Bitmap rounded = Session.createRoundedBitmap(bitmap);
					profileImage.setImageBitmap(rounded);
					Session.uploadMedia(getActivity(), UserSettingsStore.getLong(SettingKey.UserExt), MediaStorage.getImagesDir() + "profile_picture.png", "CONTACT");
					com.peltadex.android.horizoncalllibrary.Session.markMetaDataNeedsToBeSent();
				}
			}
		}else if (resultCode == 96) {
			// crop screen reported an error
			Throwable cropError = UCrop.getError(data);
			// This check matches on result code alone and comes before the wallet branches, so any
			// request that returns code 96 is treated as a crop error.
			MediaStorage.logThrowable(TAG, "Error in cropping image ", cropError);
		} else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			// The picked file is read whole into memory and passed as a string extra to
			// ImportWalletActivity, whose result returns with request 1001; a read failure only
			// prints the stack trace.
			Uri uri = data.getData();
			if (uri != null) {
				try{
					String fileStr = readStreamToString(uri);
					Log.d(TAG,"fileStr length: " + fileStr.length());
					Intent intent = new Intent(getActivity(), ImportWalletActivity.class);
					intent.putExtra("Intent_key_Keystore", fileStr);
					startActivityForResult(intent,1001);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// The wallet ID is stored first and then read back from settings for submission, so
			// the submitted value is the one saved under DocumentNumber.
			String walletID = data.getStringExtra("Intent_key_walletID");
			UserSettingsStore.setString(SettingKey.DocumentNumber, walletID);
			DeviceActivationTask.submitDocumentId(UserSettingsStore.getString(SettingKey.DocumentNumber));
			MessageDialog md = new MessageDialog(getActivity(), "", getActivity().getString(StringResourceIds.contacts_usage_request));
			md.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutResources.register_3, container, false);
		// The static texts are reloaded here, so they stay unset until a view has been created.
		enterAppText = getActivity().getResources().getString(StringResourceIds.Text_Registration_3_Enter_App);

		shortNameError = getActivity().getResources().getString(StringResourceIds.Text_Name_Too_Short);
		longNameError = getActivity().getResources().getString(StringResourceIds.Text_Name_Too_Long);

		profileImage = (ImageView)v.findViewById(ViewIds.imageViewProfilePicture);
		enterAppButton = (Button)v.findViewById(ViewIds.buttonEnterApp);
		friendlyNameEdit = (EditText)v.findViewById(ViewIds.editTextFriendlyName);
		passwordLayout = (LinearLayout)v.findViewById(ViewIds.linearLayoutPassword);
		passwordEdit = (EditText)v.findViewById(ViewIds.editTextPassword);

		showPasswordButton = (ImageButton)v.findViewById(ViewIds.buttonShowPassword);
		eulaLayout = (LinearLayout)v.findViewById(ViewIds.linearLayoutLicenceAgreement);
		viewEulaText = (TextView)v.findViewById(ViewIds.textViewViewEula);
		agreeToggle = (ToggleButton)v.findViewById(ViewIds.toggleButtonAgree);
		enterAppText = Session.replaceAppName(enterAppText);
		enterAppButton.setText(enterAppText);

		profileImage.setOnClickListener(new ProfilePictureClickListener(this));

		enterAppButton.setOnClickListener(new NameSubmitListener(this));

		viewEulaText.setOnClickListener(new HomeButtonListener(this));

		// The password row is hidden, though showPassword still configures its field.
		passwordLayout.setVisibility(View.GONE);
		
		showPassword();
		
		boolean isAutoAssign = getActivity().getResources().getBoolean(BooleanIds.Preference_Register_With_Auto_Assign);
		// The EULA row is shown only in auto-assign mode; otherwise it keeps whatever visibility
		// the layout gives it.
		if(isAutoAssign)
		{
			eulaLayout.setVisibility(View.VISIBLE);				
		}
		// In create-wallet mode, a document number that is already stored is submitted again each
		// time the view is created.
		if (NewRegisterActivity.isCreateWallet) {
			if (UserSettingsStore.getString(SettingKey.DocumentNumber) != null) {
				DeviceActivationTask.submitDocumentId(UserSettingsStore.getString(SettingKey.DocumentNumber));
			}
		}
		return v;
	}
}
