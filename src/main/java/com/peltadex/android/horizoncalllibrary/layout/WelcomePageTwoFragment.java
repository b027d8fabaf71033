/*
 * Shows the middle welcome page: inflates the welcome_2 layout and passes every touch on it to a
 * gesture detector. That detector's listener moves forward to page three or back to page one.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomePageTwoFragment extends Fragment
{ 
    /**
     * The detector is created along with the fragment, so the touch listener set in onCreateView
     * can reach it through the fragment.
     */
    final GestureDetector gestureDetector = new GestureDetector(new WelcomePageTwoGestureListener(this));

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) 
    { 
        View v = inflater.inflate(LayoutResources.welcome_2, container, false);

        v.setOnTouchListener(new WelcomePageTwoTouchListener(this));
        
        return v;  
    } 

}
