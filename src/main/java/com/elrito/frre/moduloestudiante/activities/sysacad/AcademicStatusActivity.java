/*
 * Shows a student's academic status in swipeable tabs, filled from two pages fetched one after the
 * other. onCreate wires a tab strip to a ViewPager backed by SectionsPagerAdapter. It then
 * requests the page named by the "link_extra" extra. When that response passes checkForErrors, it
 * is handed to the adapter and callInternalPage fetches the plan-subjects page, whose response
 * also goes to the adapter. The progress view stays up across both requests and is hidden only
 * after the second one passes the error check.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.astuetz.PagerSlidingTabStrip;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus.SectionsPagerAdapter;
import com.elrito.frre.moduloestudiante.constants.HomePageLinks;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.NetworkTaskHandler;

public class AcademicStatusActivity extends LinkActivity {

    /**
     * Starts this activity; the link is the first page requested in onCreate, before the fixed
     * plan-subjects page.
     */
    public static void showExamsView(Context context, String link) {
        Intent intent = new Intent(context, AcademicStatusActivity.class);
        intent.putExtra("link_extra", link);
        context.startActivity(intent);
    }

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    /**
     * Raw HTML of the first and second page, kept so the callbacks can pass them to the adapter;
     * each stays null until its request answers.
     */
    public  String myCurrentResponse = null, myInternalResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitle("Estado Academico");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setSubtitle(getString(R.string.app_name));

        mHomeFormView = findViewById(R.id.home_form);
        mLoginStatusView = findViewById(R.id.loading_content_status);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) mHomeFormView;
        // The home_form view is used as the pager, so the layout must declare it as a ViewPager or
        // the cast above throws ClassCastException.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setTextColor(Color.WHITE);
        // Keeps the pager in step with the page the tab strip reports as selected.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
            }
        });

        // Keeps up to three pages on each side of the current one alive, so tab fragments are not
        // rebuilt while swiping between them.
        mViewPager.setOffscreenPageLimit(3);
        // Without the extra, getRequest keeps the value it already had in LinkActivity.
        if (getIntent().getStringExtra("link_extra") != null) {
            getRequest = makeGetRequest(getIntent().getStringExtra("link_extra"));
        }

        // First-page callback: the follow-up request starts only when the error check passes, so
        // the adapter never gets the second page without the first.
        Function<String, Void> examenesFunction = new Function<String, Void>() {
            @Override
            public Void apply(String response) {
                myCurrentResponse = response;
                HTMLParser html = HTMLParser.getParserFor(response);
                boolean error = AcademicStatusActivity.super.checkForErrors(html, response, AcademicStatusActivity.this);
                if (!error) {
                    mSectionsPagerAdapter.setMyCurrentResponse(myCurrentResponse);
                    callInternalPage();
                }
                return null;
            }
        };

        // Progress stays visible until internalExamenFunction succeeds; if either page fails its
        // check, this activity does not hide it itself.
        showProgress(true);
        new NetworkTaskHandler(getRequest, examenesFunction).execute(myCurrentResponse);



    }

    /**
     * Fetches the plan-subjects page by joining the fixed site root with the MATERIAS_DEL_PLAN
     * relative link. It reuses makeGetRequest so it goes through the same request path as the
     * first page.
     */
    private void callInternalPage() {

        String url = "http://sysacadweb.frre.utn.edu.ar/" + HomePageLinks.MATERIAS_DEL_PLAN.getLink();
        Function<Activity, String> getInternalRequest = makeGetRequest(url);
        Function<String, Void> internalExamenFunction = new Function<String, Void>() {
            @Override
            public Void apply(String response) {
                myInternalResponse = response;
                HTMLParser html = HTMLParser.getParserFor(response);
                boolean error = AcademicStatusActivity.super.checkForErrors(html, response, AcademicStatusActivity.this);
                if (!error) {
                    showProgress(false);
                    mSectionsPagerAdapter.setMyInternalResponse(myInternalResponse);
                }
                return null;
            }
        };
        new NetworkTaskHandler(getInternalRequest, internalExamenFunction).execute(myInternalResponse);
    }



    /**
     * Adds no items; returning true still lets the system show the empty options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
