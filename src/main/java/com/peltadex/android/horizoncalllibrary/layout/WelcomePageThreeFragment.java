/*
 * Shows the last welcome page: inflates the welcome_3 layout and passes every touch on it to a
 * gesture detector. That detector's listener ends the flow or steps back to page two.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomePageThreeFragment extends Fragment
{ 
    /**
     * The detector is created along with the fragment, so the touch listener set in onCreateView
     * can reach it through the fragment.
     */
    final GestureDetector gestureDetector = new GestureDetector(new WelcomePageThreeGestureListener(this));

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) 
    { 
        View v = inflater.inflate(LayoutResources.welcome_3, container, false);

        v.setOnTouchListener(new WelcomePageThreeTouchListener(this));
        
        return v;  
    } 
}
