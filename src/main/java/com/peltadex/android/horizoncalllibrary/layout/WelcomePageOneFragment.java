/*
 * Shows the first welcome page: inflates the welcome_1 layout and passes every touch on it to a
 * gesture detector. That detector's listener turns a left swipe or a confirmed tap into the move
 * to page two.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomePageOneFragment extends Fragment
{ 
    /**
     * The detector is created along with the fragment, so the touch listener set in onCreateView
     * can reach it through the fragment.
     */
    final GestureDetector gestureDetector = new GestureDetector(new WelcomePageOneGestureListener(this));


    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) 
    { 
        View v = inflater.inflate(LayoutResources.welcome_1, container, false); 

        v.setOnTouchListener(new WelcomePageOneTouchListener(this));

        return v;  
    } 

}
