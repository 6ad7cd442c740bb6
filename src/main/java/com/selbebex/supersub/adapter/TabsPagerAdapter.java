/*
 * Supplies the tab pages: posted games, find games, my teams, on bench and profile. Each is built
 * fresh whenever the pager asks for a page, and the page count is fixed by the constructor
 * argument.
 */
package com.selbebex.supersub.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbebex.supersub.fragments.FindGames;
import com.selbebex.supersub.fragments.MyTeams;
import com.selbebex.supersub.fragments.OnBench;
import com.selbebex.supersub.fragments.PostedGames;
import com.selbebex.supersub.fragments.Profile_frag;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * The page count returned by getCount. Only indices 0 to 4 map to fragments.
	 */
	int length;

    public TabsPagerAdapter(FragmentManager fm, int length) {
        super(fm);
        
        this.length = length;
    }
 
    @Override
    public Fragment getItem(int index) {
        
        Fragment fragment=null;
		// Creates a new fragment on every call. Any index outside 0 to 4 returns null.
		switch (index) {
        case 0:
            fragment = new PostedGames();
            break;
        case 1:
        	 fragment = new FindGames();
            break;
        case 2:
        	fragment = new MyTeams();
            break;
        case 3:
        	fragment = new OnBench();
            break;
        case 4:
        	fragment = new Profile_frag();
            break;
     
        }
 
        return fragment;
    }
 
    @Override
    public int getCount() {
 
        return length;
    }
 
}
