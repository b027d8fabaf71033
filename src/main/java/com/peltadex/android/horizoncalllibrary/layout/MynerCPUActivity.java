/*
 * Shows the CPU screen inside the same navigation-drawer shell as the main mining screen. onCreate
 * inflates the layout, makes the toolbar the action bar, ties a drawer toggle to it and marks the
 * CPU entry as checked. Drawer selections go through onNavigationItemSelected, where only the home
 * entry launches anything before the drawer closes. Back first closes an open drawer and only
 * leaves the activity when the drawer is already shut.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MenuResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class MynerCPUActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.myner_cpu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == ViewIds.action_settings) {
            // The settings item is consumed here with no action, so the superclass never handles
            // it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.menu_home) {
            // The intent sets no flags, so how the main activity is placed on the back stack is
            // left to its declared launch mode.
            Intent homeIntent = new Intent(this, MynerMainActivity.class);
            startActivity(homeIntent);
        } else if (id == ViewIds.menu_cpu) {

        } else if (id == ViewIds.menu_gpu) {

        } else if (id == ViewIds.menu_temperature) {

        } else if (id == ViewIds.menu_io) {

        } else if (id == ViewIds.menu_hashrate) {

        } else if (id == ViewIds.menu_ethereum) {

        }

        // The drawer closes after every selection, including entries that do nothing, and
        // returning true tells NavigationView to show the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        //noinspection ConstantConditions
        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.myner_activity_cpu);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // Making the toolbar the support action bar is what lets onCreateOptionsMenu place its
        // items on it.
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, StringResourceIds.navigation_drawer_open, StringResourceIds.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toggle's indicator match whether the drawer is currently open or
        // closed.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(ViewIds.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The CPU entry is highlighted because this screen is that entry.
        navigationView.setCheckedItem(ViewIds.menu_cpu);
    }

}
