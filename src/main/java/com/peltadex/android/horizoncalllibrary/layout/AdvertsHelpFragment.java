/*
 * Fragment that shows a static help screen by inflating one layout resource, with no state or
 * logic of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class AdvertsHelpFragment extends Fragment{

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {  

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself, and attaching it here as well would give the view two parents.
        return inflater.inflate(LayoutResources.adverts_help_fragment, container, false);
    }

}
