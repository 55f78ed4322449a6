/*
 * Lists subject entries for one link as a column of rows. onCreate titles the screen from the
 * "tittle" extra, shows progress and requests the "link_extra" page. The callback hides progress
 * and runs checkForErrors; when that passes, it gets '#'-separated lines from
 * HTMLParser.getExamsMade and hands them to loadExams. loadExams turns each valid line into a
 * Correlatividad and inflates one correlatividad row for it, falling back to an error dialog when
 * nothing was added.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.logic.Correlatividad;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.NetworkTaskHandler;

import java.util.ArrayList;

public class CorreRendirActivity extends LinkActivity {
    private Spinner spinner;

    private String myCurrentResponse;

    @Override
    protected void onCreate(Bundle i) {
        super.onCreate(i);
        setContentView(R.layout.activity_corre_rendir);

        // The key is spelled "tittle" both in showCorre and here; the two must match or the title
        // is null.
        String extra = getIntent().getStringExtra("tittle");

        setTitle(extra);
        mHomeFormView = findViewById(R.id.home_form);
        mLoginStatusView = findViewById(R.id.loading_content_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitle(getTitle());


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setSubtitle(getString(R.string.app_name));

        // If the extra is absent, getRequest is not replaced and the inherited request is used.
        if (getIntent().getStringExtra("link_extra") != null) {
            getRequest = makeGetRequest(getIntent().getStringExtra("link_extra"));
        }

        Function<String, Void> examenesFunction = new Function<String, Void>() {
            @Override
            public Void apply(String response) {
                myCurrentResponse = response;
                HTMLParser html =HTMLParser.getParserFor(response);
                // Progress is hidden before the error check, so it is cleared for both accepted
                // and rejected responses.
                showProgress(false);
                boolean error = CorreRendirActivity.super.checkForErrors(html, response, CorreRendirActivity.this);
                if (!error) {
                    ArrayList<String> examList = html.getExamsMade();
                    loadExams(examList);

                }
                return null;
            }
        };

        showProgress(true);
        new NetworkTaskHandler(getRequest, examenesFunction).execute(myCurrentResponse);

    }

    /**
     * Each line needs at least four '#'-separated fields, with integers in the first and the
     * fourth. For example "4#A#B#7" builds Correlatividad(4, "A", "B", 7), while "4#A#B" or
     * "x#A#B#7" throws and that line is skipped silently.
     */
    protected void loadExams(ArrayList<String> examList) {

        LinearLayout ll = (LinearLayout) findViewById(R.id.containerViews);
        for (String line : examList) {
            String[] data= line.split("#");
            Correlatividad e = null;
            try{
                e = new Correlatividad(Integer.parseInt(data[0]),data[1],data[2],Integer.parseInt(data[3]));
            }catch(Exception e1){
                continue;
            }

            // A fresh row is inflated per entry with no parent and then added to containerViews;
            // anio shows getPlan, materia getMateria and detalle getEstado.
            View v1 = View.inflate(this, R.layout.correlatividad, null);
            TextView anio =   (TextView)v1.findViewById(R.id.anio);
            anio.setText(String.valueOf(e.getPlan()));
            TextView materia =   (TextView)v1.findViewById(R.id.materia);
            materia.setText(e.getMateria());
            TextView detalle =   (TextView)v1.findViewById(R.id.detalle);
            detalle.setText(e.getEstado());
            ll.addView(v1);
        }



        // An empty container after the loop means the list was empty or every line was skipped. In
        // that case the message is stored in currentError and dialog type 1 from LinkActivity is
        // shown.
        if (ll.getChildCount() == 0) {
            currentError = "No hay materias que ver";
            showMaterialDialog(1);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Starts this activity with the page link and the toolbar title, both read back in onCreate.
     */
    public static void showCorre(Context context, String link,String tittle) {
        Intent intent = new Intent(context, CorreRendirActivity.class);
        intent.putExtra("link_extra", link);
        intent.putExtra("tittle", tittle);
        context.startActivity(intent);
    }
}
