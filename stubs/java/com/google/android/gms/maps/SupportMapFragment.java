// Stand-in for Google Maps' SupportMapFragment: a fragment (inflated from a <fragment> tag) whose
// view is an empty View and which holds one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** The same GoogleMap on every call. */
    public GoogleMap getMap() {
        if (map == null) {
            Context context = getActivity();
            map = new GoogleMap(context == null ? null : context.getApplicationContext());
        }
        return map;
    }
}
