/*
 * Base map fragment that adds a location menu item, visible only while
 * GoogleMapWrapper.hasLocationPermissions is false. Tapping the item requests both location
 * permissions. Once the request returns, the fragment turns on my-location on mMap and invalidates
 * the menu so onPrepareOptionsMenu checks visibility again. mMap is never assigned here, so it
 * must be set before a permission result arrives.
 */
package com.dormefen.android.apps.ui.map;

import android.Manifest;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.BaseFragment;

public class BaseMapFragment extends BaseFragment {
    public static final String EXTRA_INITIAL_MENU_VISIBILITY = BaseMapFragment.class.getName() + ".EXTRA_INITIAL_MENU_VISIBILITY";
    protected IMapView mMap;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu(true);
        // The menu shows by default; it starts hidden only when arguments exist and set this extra
        // to false.
        setMenuVisibility( getArguments() == null || getArguments().getBoolean( EXTRA_INITIAL_MENU_VISIBILITY, true ) );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        if ( getActivity() != null ) {
            inflater.inflate( R.menu.menu_location, menu );
        }
    }

    @Override
    public void onPrepareOptionsMenu( Menu menu ) {
        if ( getActivity() != null ) {
            menu.findItem( R.id.menu_location ).setVisible( !GoogleMapWrapper.hasLocationPermissions( getActivity() ) );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == R.id.menu_location ) {
            requestPermissions( new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0 );
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // This runs for every request code and grant outcome, always passing true.
        mMap.toggleMyLocation( getActivity(), true );
        getBaseActivity().supportInvalidateOptionsMenu();
    }
}
