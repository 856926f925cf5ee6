/*
 * Hosts one fragment at a time in the container and swaps it when a bottom navigation item is
 * picked. Each pick builds a fresh fragment, so a fragment's state is not kept between tabs.
 */
package com.ralnolia.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralnolia.R;
import com.ralnolia.fragment.HomeFragment;
import com.ralnolia.fragment.LeaderBoardFragment;
import com.ralnolia.fragment.ProfileFragment;
import com.ralnolia.fragment.ReferFragment;

/**
 * Home, Leaderboard, Refer and Profile behind a bottom navigation bar; Home comes first.
 */
public class MainScreen extends AppCompatActivity {
    public BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                if (item.getItemId() == R.id.nav_leaderboard) {
                    fragment = new LeaderBoardFragment();
                } else if (item.getItemId() == R.id.nav_refer) {
                    fragment = new ReferFragment();
                } else if (item.getItemId() == R.id.nav_profile) {
                    fragment = new ProfileFragment();
                } else {
                    // Any item id not matched above, including the home item, gives HomeFragment.
                    fragment = new HomeFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                // Returning true lets the bar show the picked item as selected.
                return true;
            }
        });
        // On recreation the fragment manager restores the fragment that was showing, so Home is
        // added only on the first start; adding it again would replace the restored tab.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }
}
