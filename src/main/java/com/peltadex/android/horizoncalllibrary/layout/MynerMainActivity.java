/*
 * Drives the main mining dashboard. onCreate sends a user who has not configured the app to
 * registration, then wires up the drawer header, swipe-to-refresh, both buttons and two
 * RecyclerViews fed by row lists, and creates a single-thread executor. Refreshes go through
 * startRefresh, which lets only one MiningStatisticsCallable run at a time on that executor and
 * first posts either a connection-error or a progress runnable to the UI thread. resetMiningInfo
 * rebuilds the mining rows and notifies their adapter. A static instance gives getInstance and the
 * dialogs the current activity; onResume starts the polling thread, and onStop cancels an
 * unfinished refresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.MipmapRes;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.MenuResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MynerMainActivity extends AppCompatActivity
	implements NavigationView.OnNavigationItemSelectedListener, ItemClickListener4 {

    /**
     * userInfoAdapter shows the phone and PIN rows; miningInfoAdapter shows the mining statistics
     * rows.
     */
    RowAdapter userInfoAdapter, miningInfoAdapter;

    /**
     * Each row is three strings: a drawable or mipmap id written in decimal, a label, and a value.
     */
    ArrayList<String[]> miningInfoRows;

    TextView pcNameView, ethereumBalanceView, miningStatusView, connectionErrorView;

    LinearLayout balanceLayout;

    SwipeRefreshLayout swipeRefresh;

    Button startMiningButton, requestPayoutButton;

    ImageView logoView;

    /**
     * Built once in onCreate around a StatisticsPollingRunnable and started from onResume.
     */
    Thread internetThread = null;

    /**
     * Set in onCreate to the newest activity; getInstance returns it, and it is passed to dialogs
     * as their context.
     */
    static MynerMainActivity instance;

    OkDialog errorDialog, internetDialog;

    ExecutorService executor;

    /**
     * The result of the last submitted statistics task: startRefresh checks it to avoid
     * overlapping runs, and onStop cancels it.
     */
    Future<Integer> refreshFuture;

    /**
     * isResumed is set true in onResume and false in onStop.
     */
    boolean isActive = true, isResumed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.myner_main);
        instance = this;

        // When AlreadyConfigured is false, registration opens on top while this activity still
        // finishes its own setup below.
        if(!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
            Intent registerIntent = new Intent(this, NewRegisterActivity.class);
            startActivity(registerIntent);
        }

        // The stored time of the last internet connection error is reset to 0 on every creation.
        UserSettingsStore.setLong(SettingKey.MynerErrorInternetConnectionTime, 0L);

        if(internetThread == null) {
            internetThread = new Thread(new StatisticsPollingRunnable(this));
        }

        internetDialog = new OkDialog(instance, getString(StringResourceIds.Error_Error), getString(StringResourceIds.Text_No_Internet_Connection));

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // The number is stored as a long, so a plus sign is prefixed: a stored 441234 is shown as
        // "+441234".
        String phoneNumber = "+" + String.valueOf(UserSettingsStore.getLong(SettingKey.PhoneNumber));
        String pin = String.valueOf(UserSettingsStore.getLong(SettingKey.UserPIN));

        NavigationView navigationView = (NavigationView) findViewById(ViewIds.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(ViewIds.menu_home);

        // Header view 0 is the drawer header, which holds the phone number and the balance views.
        View header = navigationView.getHeaderView(0);
        pcNameView = (TextView)header.findViewById(ViewIds.pcNameTextView);
        pcNameView.setText(phoneNumber);

        balanceLayout = (LinearLayout)header.findViewById(ViewIds.linearLayoutNavBalance);

        ethereumBalanceView = (TextView) header.findViewById(ViewIds.textViewEthereumBalance);

        swipeRefresh = (SwipeRefreshLayout) findViewById(ViewIds.swipeRefreshLayoutMain);
        swipeRefresh.setColorSchemeResources(ColorResources.colorPrimary);
        swipeRefresh.setOnRefreshListener(new RefreshListener(this));

        logoView = (ImageView) findViewById(ViewIds.imageViewMynerLogo);

        miningStatusView = (TextView) findViewById(ViewIds.textViewMiningStatus);

        startMiningButton = (Button) findViewById(ViewIds.buttonStartMining);
        startMiningButton.setOnClickListener(new MiningButtonClickListener(this));

        requestPayoutButton = (Button) findViewById(ViewIds.buttonRequestPayout);
        requestPayoutButton.setOnClickListener(new PayPalAddressClickListener(this));

        connectionErrorView = (TextView) findViewById(ViewIds.textViewConnectionError);

        ArrayList<String[]> userInfoRows = new ArrayList<String[]>();
        // The phone row has an empty label; the number itself is the value.
        userInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_phone_number), "", phoneNumber});
        userInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_pin_number), getString(StringResourceIds.Text_PIN), pin});

        RecyclerView userRecyclerView = (RecyclerView) findViewById(ViewIds.userInfoList);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userInfoAdapter = new RowAdapter(this, userInfoRows);
        userInfoAdapter.setItemClickListener(this);
        userRecyclerView.setAdapter(userInfoAdapter);

        miningInfoRows = new ArrayList<String[]>();
        // Until the first refresh fills it, the mining list shows a single "loading" row with no
        // icon and no value.
        miningInfoRows.add(new String[] {"", getString(StringResourceIds.Text_Loading), ""});

        RecyclerView miningRecyclerView = (RecyclerView) findViewById(ViewIds.miningInfoList);
        miningRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        miningInfoAdapter = new RowAdapter(this, miningInfoRows);
        miningInfoAdapter.setItemClickListener(this);
        miningRecyclerView.setAdapter(miningInfoAdapter);

        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, StringResourceIds.navigation_drawer_open, StringResourceIds.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // A single worker thread runs submitted tasks one at a time, off the UI thread, in the
        // order they were submitted.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.myner_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == ViewIds.action_refresh) {
            // The action-bar refresh passes false for displaySpinner, while refresh() passes true.
            startRefresh(false);
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == ViewIds.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == ViewIds.menu_home) {
            //already in the home activity
        } else if (id == ViewIds.menu_cpu) {
            Intent cpuIntent = new Intent(this, MynerCPUActivity.class);
            startActivity(cpuIntent);
        } else if (id == ViewIds.menu_gpu) {

        } else if (id == ViewIds.menu_temperature) {

        } else if (id == ViewIds.menu_io) {

        } else if (id == ViewIds.menu_hashrate) {

        } else if (id == ViewIds.menu_ethereum) {

        } else if (id == ViewIds.menu_about) {
            MainActivity.showAbout(instance);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * val is a count of minutes, narrowed to int. For 1505: days = 1505/60/24 = 1, hours = 25 % 24
     * = 1, minutes = 1505 % 60 = 5, giving "1" plus the days text plus " 1h 5m". For 45 it gives
     * "45m".
     */
    public String formatDuration(long val) {
        int minutes = (int)val;
        String timeString = "";
        int days = minutes / 60 / 24;
        int hours = (minutes / 60) % 24;
        minutes = minutes % 60;
        if(days > 0) {
            timeString = days + getString(StringResourceIds.Text_Days) + " "
                    + hours + "h "
                    + minutes + "m";
        }
        else if(hours > 0) {
            timeString = hours + "h "
                    + minutes + "m";
        }
        else {
            timeString = minutes + "m";
        }
        return timeString;
    }

    /**
     * Larger rates get fewer decimals, values are rounded up, and trailing zeros are dropped
     * because the pattern uses '#'. 123.456 becomes "123.46", 12.34567 becomes "12.3457", and
     * 100.0 becomes "100". mh must not be null, because it is unboxed for the comparisons.
     */
    public String formatHashRate(Double mh) {
        String pattern = "#.######";
        if(mh > 99.0) {
            pattern = "#.##";
        }
        else if(mh > 9.0) {
            pattern = "#.####";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        df.setRoundingMode(RoundingMode.CEILING);
        String hashRate = df.format(mh);
        return hashRate;
    }

    public void refresh() {
        startRefresh(true);
    }

    /**
     * Restores the idle display: empty status in the secondary colour, the dull logo, the start
     * label, eight placeholder rows, and the swipe spinner stopped. It touches views, so it must
     * run on the UI thread.
     */
    final void resetMiningInfo() {
        miningStatusView.setText("");
        miningStatusView.setTextColor(getResources().getColor(ColorResources.colorSecondary));
        logoView.setBackground(getResources().getDrawable(MipmapRes.myner_transparent_dull));
        startMiningButton.setText(getString(StringResourceIds.Text_Start_Mining));

        // The list is cleared and refilled rather than replaced, because miningInfoAdapter was
        // built with this list object.
        miningInfoRows.clear();

        miningInfoRows.add(new String[] {String.valueOf(MipmapRes.hash_icon), getString(StringResourceIds.Text_Hashes_Computed), "0"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_time_mining), getString(StringResourceIds.Text_Time_Mining), "-"});
        miningInfoRows.add(new String[] {String.valueOf(MipmapRes.ethereum_icon), getString(StringResourceIds.Text_Ethereum_Balance), "-"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_avg_hash_rate), getString(StringResourceIds.Text_Average_HashRate), "0 Mh/s"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_avg_hash_rate), getString(StringResourceIds.Text_Current_HashRate), "0 Mh/s"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_usd_rate), getString(StringResourceIds.Text_Fiat_Rate), "-"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_pool_fee), getString(StringResourceIds.Text_Pool_Fee), "-"});
        miningInfoRows.add(new String[] {String.valueOf(DrawableIds.ic_usd_earned), getString(StringResourceIds.Text_Fiat_Earned), "-"});

        miningInfoAdapter.notifyDataSetChanged();

        swipeRefresh.setRefreshing(false);
    }

    public void startRefresh(boolean displaySpinner) {
        // A new task starts only if none has been submitted yet or the previous one has finished,
        // so repeated requests during a refresh are ignored.
        if (refreshFuture== null || refreshFuture.isDone()) {
            // With no network, only the error runnable is posted and nothing is submitted, so
            // refreshFuture still holds the previous, finished task.
            if (!Session.isNetworkConnected()) {
                instance.runOnUiThread(new ConnectionErrorRunnable(this));
            } else {
                instance.runOnUiThread(new ProgressVisibilityRunnable(this, displaySpinner));
                // The callable runs on the executor thread; the progress runnable was only queued
                // on the UI thread.
                refreshFuture = executor.submit(new MiningStatisticsCallable(this));
            }
        }
    }

    public void requestPayout(String errorMessage) {
        String threshold = UserSettingsStore.getString(SettingKey.MynerPayoutThreshold);
        String message = getString(StringResourceIds.Text_Request_PayPal_Address);
        // The stored payout threshold replaces the {THRESHOLD} token; if the text has no token,
        // the message stays unchanged.
        message = message.replace("{THRESHOLD}", threshold);
        PayPalAddressDialog paypalDialog = new PayPalAddressDialog(this, instance, null, message);
        paypalDialog.setErrorMessage(errorMessage);
        paypalDialog.show();
    }

    final void startMining() {
        // Starting and stopping use the same dialog class, told apart by their text and by the
        // boolean, true here and false in stopMining.
        new MynerMiningDialog(this, instance, getString(StringResourceIds.Text_Starting_Mining), true).show();
    }

    final void stopMining() {
        new MynerMiningDialog(this, instance, getString(StringResourceIds.Text_Stopping_Mining), false).show();
    }

    public static MynerMainActivity getInstance() { return instance; }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The thread is started only while it is not alive.
        if(!internetThread.isAlive()) {
            internetThread.start();
        }
        // Both payout settings are read again on every resume, so changes made elsewhere show up
        // when the user returns. The button is enabled once MynerHasMined is set, and removed from
        // the layout unless AllowMynerPayout is set.
        requestPayoutButton.setEnabled(UserSettingsStore.getBoolean(SettingKey.MynerHasMined));

        if(UserSettingsStore.getBoolean(SettingKey.AllowMynerPayout)) {
            requestPayoutButton.setVisibility(View.VISIBLE);
        }
        else {
            requestPayoutButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(refreshFuture != null && !refreshFuture.isDone()) {
            // cancel(true) interrupts the statistics task if it is running when the activity
            // stops.
            refreshFuture.cancel(true);
        }
        isResumed = false;
    }

    @Override
    public void onBackPressed() {
        //noinspection ConstantConditions
        DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Leaving through back records that the mining screen was the previous activity before
            // the superclass finishes it.
            UserSettingsStore.setBoolean(SettingKey.wasMynerPreviousActivity, true);
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(View view, int i) {

    }
}
