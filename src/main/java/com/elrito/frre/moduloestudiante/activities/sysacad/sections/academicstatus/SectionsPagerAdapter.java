/*
 * Supplies the three tabs of the academic status screen: a visual status page, the exam table and
 * the subject summary. Each fragment is created on first request and cached, and it receives both
 * response strings at that moment. The setters must therefore be called before the pager first
 * asks for a page, because later changes do not reach fragments already made.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elrito.frre.moduloestudiante.R;

import java.util.Locale;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Activity activity;
    private String myCurrentResponse;
    private String myInternalResponse;
    VisualStatusFragment visualStatusFragment;
    MateriasFragment materiasTabla;
    private ResumentMateriasFragment resumenMaterias;


    public SectionsPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 map to their own fragments, and every other position falls through to
        // the summary.
        Fragment fragment = null;
        if(position == 0){
            if(visualStatusFragment == null) {
                visualStatusFragment = new VisualStatusFragment();
                visualStatusFragment.setMyCurrentResponse(myCurrentResponse);
                visualStatusFragment.setMyInternalResponse(myInternalResponse);
            }
            fragment = visualStatusFragment;
        }else if(position == 1){
            if(materiasTabla == null) {
                materiasTabla = new MateriasFragment();
                materiasTabla.setMyInternalResponse(myInternalResponse);
                materiasTabla.setMyCurrentResponse(myCurrentResponse);
            }
            fragment = materiasTabla;
        }else{
            if(resumenMaterias == null) {
                resumenMaterias = new ResumentMateriasFragment();
                resumenMaterias.setMyCurrentResponse(myCurrentResponse);
                resumenMaterias.setMyInternalResponse(myInternalResponse);
            }
            fragment = resumenMaterias;
        }

        return fragment;
    }

    public String getMyCurrentResponse() {
        return myCurrentResponse;
    }

    public void setMyCurrentResponse(String myCurrentResponse) {
        this.myCurrentResponse = myCurrentResponse;
    }

    @Override
    public int getCount() {
        // Must match the positions handled by getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased in the device locale, and positions outside 0 to 2 get null.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return activity.getString(R.string.title_section1).toUpperCase(l);
            case 1:
                return activity.getString(R.string.title_section2).toUpperCase(l);
            case 2:
                return activity.getString(R.string.title_section3).toUpperCase(l);
        }
        return null;
    }

    public void setMyInternalResponse(String myInternalResponse) {
        this.myInternalResponse = myInternalResponse;
    }


}
