/*
 * Supplies a view built only by inflating the fragment_aqicomponent layout, unattached to the
 * container; the fragment keeps no state and adds no behaviour of its own.
 */
package sti.com.ewhsa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sti.com.ewhsa.R;

public class AQIComponentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_aqicomponent, container, false);
    }

}
