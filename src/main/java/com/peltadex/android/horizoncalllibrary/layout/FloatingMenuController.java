/*
 * Controls a floating options bar and its popup menus. The constructor looks up the option buttons
 * and labels by id in the given layout view, the setters show or collapse them, and showMenu opens
 * a ListPopupWindow anchored to a view. selectedMenu records which menu is open, so showMenu works
 * as a toggle: the same non-zero id closes the menu, and any other id builds and shows a new
 * popup. Callers must pass a layout that contains every looked-up id, since a missing view leaves
 * its field null.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.support.MenuOption;
import com.peltadex.android.horizoncalllibrary.support.ItemArrayAdapter;

import java.util.List;

public class FloatingMenuController
{
	protected LinearLayout container;
	
	protected Button messageButton;
	protected Button smsButton;
	protected Button voicemailButton;
	
	protected Button cameraButton;
	protected Button videoButton;
	protected Button galleryButton;
	protected Button locationButton;
	protected Button sendFileButton;
	protected Button addButton;
	
	protected Button callButton;
	protected TextView callLabel;
	protected Button freeCallButton;
	protected TextView freeCallLabel;
	protected TextView smsLabel;

	/**
	 * Id of the open menu; 0 means no menu is open.
	 */
	protected int selectedMenu = 0;

	/**
	 * The most recently created popup; null until showMenu first builds one.
	 */
	protected ListPopupWindow popupWindow;
	
	public FloatingMenuController(Activity activity, View layoutView, LinearLayout container)
	{
		this.container = container;
		
		messageButton = (Button) layoutView.findViewById(ViewIds.buttonOptionMessage);
		smsButton = (Button) layoutView.findViewById(ViewIds.buttonOptionSMS);
		voicemailButton = (Button) layoutView.findViewById(ViewIds.buttonOptionVoicemail);
		cameraButton = (Button) layoutView.findViewById(ViewIds.buttonOptionCamera);
		videoButton = (Button) layoutView.findViewById(ViewIds.buttonOptionVideo);
		galleryButton = (Button) layoutView.findViewById(ViewIds.buttonOptionGallery);
		locationButton = (Button) layoutView.findViewById(ViewIds.buttonOptionLocation);
		sendFileButton = (Button) layoutView.findViewById(ViewIds.buttonOptionSendFile);
		addButton = (Button) layoutView.findViewById(ViewIds.buttonOptionAdd);
		callButton = (Button) layoutView.findViewById(ViewIds.buttonOptionCall);
		callLabel = (TextView) layoutView.findViewById(ViewIds.textViewOptionCall);
		freeCallButton = (Button) layoutView.findViewById(ViewIds.buttonOptionFreeCall);
		freeCallLabel = (TextView) layoutView.findViewById(ViewIds.textViewOptionFreeCall);
		smsLabel = (TextView) layoutView.findViewById(ViewIds.textViewOptionSMS);
		
		setSelectedMenu(0);
	}

	@SuppressLint("NewApi")
	public void dismissMenu()
	{
		// Dismisses without resetting selectedMenu, so a following showMenu with the same id takes
		// the dismiss branch instead of reopening.
		if(popupWindow != null)
		{
			popupWindow.dismiss();
		}
	}
	
	protected void setSelectedMenu(int selectedMenu)
	{
		this.selectedMenu = selectedMenu;
	}
	
	/**
	 * Example: showMenu(..., 2) on a fresh controller builds and shows a popup and sets
	 * selectedMenu to 2. Calling it again with 2 dismisses it and resets selectedMenu to 0, and a
	 * later call with 3 builds a new popup. A menuSelected of 0 always builds a new popup.
	 */
	@SuppressLint("NewApi")
	public void showMenu(Activity activity, int anchorViewId, List<MenuOption> data, AdapterView.OnItemClickListener menuClickListener, int menuSelected)
	{
		/**** if a menu has been selected and the same button has been clicked then dismiss the menu ****/
		if(popupWindow != null && selectedMenu != 0 && selectedMenu == menuSelected)
		{
			selectedMenu = 0;
			popupWindow.dismiss();
		}
		else
		{
			/**** create menu with correct options ****/
			selectedMenu = menuSelected;
			
			View anchorView = activity.findViewById(anchorViewId);
			// A new adapter and popup are built on every opening, each using the
			// floating_menu_popup row layout.
			ItemArrayAdapter adapter = new ItemArrayAdapter(activity, LayoutResources.floating_menu_popup, data);
			
			popupWindow = new ListPopupWindow(activity);
			popupWindow.setAnchorView(anchorView);
			popupWindow.setAdapter(adapter);
			popupWindow.setOnItemClickListener(menuClickListener);
			
			popupWindow.show();
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so hidden buttons give up their space in the layout.
	 */
	protected void setViewVisible(View view, boolean isVisible)
	{
		if(isVisible)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(View.GONE);
		}
	}
	
	public void setMessageVisible(boolean isVisible)
	{
		setViewVisible(messageButton, isVisible);
	}
	
	/**
	 * Applies all nine flags in order; the video, call and free-call buttons and the labels are
	 * left as they are.
	 */
	public void setOptionsVisible(boolean container, boolean message, boolean sms, boolean voicemail, boolean camera, boolean gallery, boolean location, boolean sendFile, boolean add)
	{
		setContainerVisible(container);
		setMessageVisible(message);
		setSmsVisible(sms);
		setVoicemailVisible(voicemail);
		setCameraVisible(camera);
		setGalleryVisible(gallery);
		setLocationVisible(location);
		setSendFileVisible(sendFile);
		setAddVisible(add);
	}
	
	/**
	 * The getters return the views found in the constructor, which are null if the layout lacked
	 * the id.
	 */
	public Button getMessageButton()
	{
		return messageButton;
	}
	
	public void setSmsVisible(boolean isVisible)
	{
		setViewVisible(smsButton, isVisible);
	}
	
	public Button getSmsButton()
	{
		return smsButton;
	}
	
	public void setVoicemailVisible(boolean isVisible)
	{
		setViewVisible(voicemailButton, isVisible);
	}
	
	public Button getVoicemailButton()
	{
		return voicemailButton;
	}
	
	public void setCameraVisible(boolean isVisible)
	{
		setViewVisible(cameraButton, isVisible);
	}
	
	public Button getCameraButton()
	{
		return cameraButton;
	}
	
	public void setGalleryVisible(boolean isVisible)
	{
		setViewVisible(galleryButton, isVisible);
	}
	
	public Button getVideoButton()
	{
		return videoButton;
	}
	
	public void setLocationVisible(boolean isVisible)
	{
		setViewVisible(locationButton, isVisible);
	}
	
	public Button getGalleryButton()
	{
		return galleryButton;
	}
	
	public void setSendFileVisible(boolean isVisible)
	{
		setViewVisible(sendFileButton, isVisible);
	}
	
	public Button getLocationButton()
	{
		return locationButton;
	}
	
	public void setAddVisible(boolean isVisible)
	{
		setViewVisible(addButton,isVisible);
	}
	
	public Button getSendFileButton()
	{
		return sendFileButton;
	}

	/**
	 * Shows or collapses the container passed to the constructor, not the layout view used for the
	 * lookups.
	 */
	public void setContainerVisible(boolean isVisible)
	{
		setViewVisible(container, isVisible);
	}

	public Button getCallButton()
	{
		return callButton;
	}
	
	public TextView getCallLabel()
	{
		return callLabel;
	}
	
	public Button getFreeCallButton()
	{
		return freeCallButton;
	}
	
	public TextView getFreeCallLabel()
	{
		return freeCallLabel;
	}
	
	public TextView getSmsLabel()
	{
		return smsLabel;
	}
}
