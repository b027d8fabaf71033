/*
 * Button showing the given title in the TopNavColor colour. setupButton runs from the constructor,
 * so an override runs before a subclass's fields are initialised.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.ColorResources;

public class NavButton extends Button{
	
	public NavButton(Context context, String titleText)
	{
		super(context);
		setupButton(context, titleText);
	}
	
	protected void setupButton(Context context, String titleText)
	{
		setText(titleText);
		setTextColor(context.getResources().getColor(ColorResources.TopNavColor));
	}
}
