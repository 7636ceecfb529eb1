/*
 * Inflates a prompt layout with a signup button and a login button, each passing a different
 * fragment class to the inherited swap method, so the next screen depends only on which button is
 * tapped.
 */
package com.dormefen.android.apps.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;

public class ShortlistLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework; the container only
        // supplies layout parameters.
        View v = inflater.inflate(R.layout.popup_shortlist_fragment, container, false );
        v.findViewById(R.id.btnSignup).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                swap( RegisterFragment.class );
            }
        });

        v.findViewById(R.id.btnLogin).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                swap( LoginFragment.class );
            }
        });

        return v;
    }

}
