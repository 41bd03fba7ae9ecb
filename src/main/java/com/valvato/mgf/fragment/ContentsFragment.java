/*
 * Shows content in two swipeable tabs, articles first and events second, each backed by a
 * ContentListFragment. The tab strip is styled in onCreateView, and the pager adapter is rebuilt
 * in onResume on the child fragment manager. The search action is hidden while this screen shows.
 */
package com.valvato.mgf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.mgf.R;
import com.valvato.mgf.fragment.content.ContentListFragment;
import com.valvato.mgf.model.Content;

public class ContentsFragment extends BaseFragment {

    /**
     * Also used as the action bar title.
     */
    public static final String TAG                         = "Updates";
    
    private ViewPager mViewPager;
    
    @Override
    public void onBackStackChanged() {
        
        // A back stack of exactly one entry is taken to mean this screen is on top again, so the
        // title is reset.
        if ( fragmentManager.getBackStackEntryCount() == 1 )
            activity.setActionBarTitle( TAG );
    }
    
    @Override
    public View onCreateView( 
                    LayoutInflater inflater, ViewGroup container, 
                    Bundle savedInstanceState) {
        
        View view;
        PagerTabStrip pagerTabStrip;

        view = inflater.inflate( R.layout.fragment_contents, container, false );
        
        mViewPager = (ViewPager) view.findViewById( R.id.contents_pager );
        
        pagerTabStrip = (PagerTabStrip) view.findViewById( R.id.contents_pager_tab_strip );
        
        pagerTabStrip.setDrawFullUnderline( true );
        pagerTabStrip.setTabIndicatorColor( getResources().getColor( R.color.red ) );
        pagerTabStrip.setBackgroundColor( getResources().getColor( R.color.white_dark ) );
        pagerTabStrip.setNonPrimaryAlpha( 0.25f );
        pagerTabStrip.setTextColor( getResources().getColor( R.color.gray ) );
        pagerTabStrip.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );

        // Needed so that onCreateOptionsMenu below is called.
        setHasOptionsMenu( true );
        
        return view;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu( menu, inflater );
        
        MenuItem searchMenuItem;
        searchMenuItem = menu.findItem( R.id.action_recipe_list_search );

        // The search item may be absent from the current menu, hence the null check.
        if ( searchMenuItem != null ) 
            searchMenuItem.setVisible( false );
    }
    
    /**
     * Adapter for the two tabs. As a FragmentStatePagerAdapter, it may destroy off-screen page
     * fragments and keep only their saved state.
     */
    private class ContentSectionsPageAdapter extends FragmentStatePagerAdapter {

        public ContentSectionsPageAdapter( FragmentManager fragmentManager ) {
            super( fragmentManager );
        }

        @Override
        public int getCount() {
            // Fixed at two; getItem and getPageTitle both assume indexes 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem( int index ) {
            
            ContentListFragment fragment;
            
            fragment = new ContentListFragment();
            
            // Index 0 gives articles; any other index, in practice 1, gives events.
            if ( index == 0 ) {
                fragment.mType = Content.ARTICLE; 
            }
            else {
                fragment.mType = Content.EVENT; 
            }
            
            return fragment;
        }
        
        @Override
        public CharSequence getPageTitle( int index ) {
            
            String[] categories;
            
            categories = getResources().getStringArray( R.array.content_categories );
            
            // The content_categories array must hold at least two titles, in the same order as
            // getItem's types, or index 1 goes out of bounds.
            return categories[ index ];
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        ContentSectionsPageAdapter pageAdapter;
        
        // The child fragment manager makes the pages fragments owned by this fragment. A fresh
        // adapter is set on every resume.
        pageAdapter = new ContentSectionsPageAdapter( getChildFragmentManager() );
        mViewPager.setAdapter( pageAdapter );
    }
}
