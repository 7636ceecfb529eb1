/*
 * Shows a prompt with two buttons that swap the host to the registration or the login fragment; it
 * holds no state and sends no requests.
 */
package com.dormefen.android.apps.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;

public class SaveSearchLoginFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.popup_savesearch_fragment, container, false);
        view.findViewById(R.id.btnSignup)
                .setOnClickListener(view1 -> swap(RegisterFragment.class));
        view.findViewById(R.id.btnLogin).setOnClickListener(view12 -> swap(LoginFragment.class));

        return view;
    }
}
