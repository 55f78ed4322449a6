/*
 * Loads a course survey page, builds an editable form from it and posts the answers back to the
 * same link. onCreate requests the "link_extra" page. If checkForErrors passes, it shows the
 * subject title and passes the '#'-separated question lines from HTMLParser.getPreguntas to
 * loadForm, which inflates title, separator and question rows into the container. The submit
 * button opens confirmation dialog 6, whose positive button runs send(). send validates the
 * professor-name field, collects one group of fields per row id and posts them, then shows dialog
 * 8, which leads back to MainActivity.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.logic.LineaEncuesta;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.NetworkTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class EncuestaActivity extends LinkActivity {
    /**
     * Raw HTML of the survey page, set by the load callback.
     */
    protected String myCurrentResponse;

    /**
     * Starts this activity; the link is both the page fetched in onCreate and the target of the
     * POST in send().
     */
    public static void showEncuestas(Context sysacadActivity, String link) {
        Intent intent = new Intent(sysacadActivity, EncuestaActivity.class);
        intent.putExtra("link_extra", link);
        sysacadActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle i) {
        super.onCreate(i);
        setContentView(R.layout.activity_encuesta);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitle(getTitle());


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setSubtitle(getString(R.string.app_name));

        mHomeFormView = findViewById(R.id.home_form);
        mLoginStatusView = findViewById(R.id.loading_content_status);

        if (getIntent().getStringExtra("link_extra") != null) {
            getRequest = makeGetRequest(getIntent().getStringExtra("link_extra"));
        }

        Function<String, Void> examenesFunction = new Function<String, Void>() {
            @Override
            public Void apply(String response) {
                myCurrentResponse = response;
                HTMLParser html = HTMLParser.getParserFor(response);
                showProgress(false);
                boolean error = EncuestaActivity.super.checkForErrors(html, response, EncuestaActivity.this);
                if (!error) {
                    String nombreMateria = html.getTituloMateria();
                    TextView nombreMateriaT = (TextView) findViewById(R.id.nombreMateria);
                    nombreMateriaT.setText(nombreMateria);
                    ArrayList<String> preguntero = html.getPreguntas();
                    loadForm(preguntero);

                }
                return null;
            }
        };

        showProgress(true);
        new NetworkTaskHandler(getRequest, examenesFunction).execute(myCurrentResponse);


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Parses each line into a LineaEncuesta, then renders the form. The second constructor
     * argument is field 3 when it parses as an integer, otherwise field 4. For example "P#a#b#12"
     * and "P#a#b#x#12" both give ("P", "12"). A line whose field 3 is not numeric and that has no
     * field 4, such as "P#a", is skipped by the outer catch.
     */
    private void loadForm(ArrayList<String> preguntero) {

        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        ArrayList<LineaEncuesta> lineasEncuesta = new ArrayList<LineaEncuesta>();
        for (String line : preguntero) {
            try {

                String[] lineas = line.split("#");
                LineaEncuesta linea = null;
                try {
                    Integer.parseInt(lineas[3]);
                    linea = new LineaEncuesta(lineas[0], lineas[3]);
                } catch (Exception e) {
                    linea = new LineaEncuesta(lineas[0], lineas[4]);
                }
                lineasEncuesta.add(linea);
            } catch (Exception e) {
                continue;
            }


        }

        // Alternates per question row: true selects spinner_item and the first background color,
        // false selects spinner_item2 and the second. Separator and title rows do not flip it.
        boolean color = true;

        // A fixed "El Profesor" title row always opens the form, before any parsed line.
        View v1 = View.inflate(this, R.layout.tittle_encuesta, null);
        TextView tittle = (TextView) v1.findViewById(R.id.tittle);
        tittle.setText("El Profesor") ;
        ll.addView(v1);
        // Set once a "Cuestionario Abierto" line is seen and never reset, so every later question
        // row gets a free-text answer instead of a spinner.
        boolean useTheOther = false;
        for (LineaEncuesta lineaEncuesta : lineasEncuesta) {

            // The three marker checks run in this order and each ends with continue, so a line
            // matching more than one is rendered only as the first matching kind.
            if (lineaEncuesta.getPregunta().contains("-----")) {

                View v = View.inflate(this, R.layout.separador, null);
                TextView value = (TextView) v.findViewById(R.id.value);

                // The id goes into the value view because send() builds its fields from the value
                // text of every container row, not only question rows.
                value.setText(lineaEncuesta.getIdPregunta());

                ll.addView(v);
                continue;

            }
            if (lineaEncuesta.getPregunta().contains("Cuestionario Abierto")) {

                        View v11 = View.inflate(this, R.layout.tittle_encuesta, null);

                        TextView value1 = (TextView) v11.findViewById(R.id.tittle);

                        value1.setText("Cuestionario Abierto");

                        TextView value = (TextView) v11.findViewById(R.id.value);

                        value.setText(lineaEncuesta.getIdPregunta());
                        ll.addView(v11);
                        useTheOther = true;
                        continue;

            }
            // Same as the open-questionnaire marker but without setting useTheOther, so later rows
            // keep their spinners.
            if (lineaEncuesta.getPregunta().contains("El Estudiante")) {

                View v11 = View.inflate(this, R.layout.tittle_encuesta, null);

                TextView value1 = (TextView) v11.findViewById(R.id.tittle);

                value1.setText("El Estudiante");
                        ll.addView(v11);

                        TextView value = (TextView) v11.findViewById(R.id.value);

                        value.setText(lineaEncuesta.getIdPregunta());
                        continue;

            }
            View v = View.inflate(this, R.layout.pregunta_encuesta, null);

            TextView value = (TextView) v.findViewById(R.id.value);

            value.setText(lineaEncuesta.getIdPregunta());

            TextView detalle = (TextView) v.findViewById(R.id.detallePregunta);
            String pregunta = lineaEncuesta.getPregunta();
            detalle.setText(pregunta);
            int id;
            Spinner spinner = (Spinner) v.findViewById(R.id.change_type_spinner);
            // Score choices are the strings "0" to "4".
            ArrayList<String> array = new ArrayList<String>();
            for (int j=0; j<5; j++) array.add("" + j);
            if (color) {
                id = R.layout.spinner_item;


            } else {
                id = R.layout.spinner_item2;

            }
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, id, array);


            spinner.setAdapter(mAdapter);
            // Index 3 selects "3", which send() posts as the answer if the user changes nothing.
            spinner.setSelection(3);
            spinner.setFocusable(true);
            spinner.requestFocus();
            // The listener does nothing; the chosen value is read from the spinner only when
            // send() runs.
            spinner.setOnItemSelectedListener(spinnerListener);

            // The professor-name question always becomes a text field, checked before useTheOther.
            // send() finds this row again by the same text in detallePregunta for its required
            // check.
            if (pregunta.contains("Apellido y Nombre del Profesor")) {
                spinner.setVisibility(View.GONE);
                TextView laTextView = (TextView) v.findViewById(R.id.labelSpinner);
                laTextView.setVisibility(View.GONE);
                EditText detalleP = (EditText) v.findViewById(R.id.detalle);
                detalleP.setHint("Ingrese Nombre del Profesor");
            } else if (useTheOther) {
                spinner.setVisibility(View.GONE);
                TextView laTextView = (TextView) v.findViewById(R.id.labelSpinner);
                laTextView.setVisibility(View.GONE);
                EditText detalleP = (EditText) v.findViewById(R.id.detalle);
                detalleP.setHint("Ingrese Respuesta");
            }
            // The background follows the same alternation as the spinner layout, so consecutive
            // question rows differ.
            int id1 = color ? Color.parseColor("#12416F") : Color.parseColor("#5B7A99");
            color = !color;
            v.setBackgroundColor(id1);
            ll.addView(v);
        }

        showProgress(false);
    }



    /**
     * Adds dialog 6 (confirm submission; its positive button runs send) and dialog 8 (submission
     * accepted; its positive button opens MainActivity's home). Any other type falls back to
     * LinkActivity's dialogs.
     */
    public MaterialDialog onCreateMaterialDialog(int type) {
        MaterialDialog dialog = null;
        switch (type) {
            case 6:

                dialog = new MaterialDialog.Builder(this)
                        .title(R.string.dialog_tittle_label_ins_exam)
                        .content(getString(R.string.dialog_tittle_label_ins_exam_details_encuesta_detalle))
                        .positiveText(R.string.dialog_confirm_response_has_errors_button)
                        .negativeText(R.string.cancel)
                        .icon(ContextCompat.getDrawable(this, R.drawable.ic_launcher))
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.cancel();
                                send();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        }).build();


                break;
            case 8:

                dialog = new MaterialDialog.Builder(this)
                        .title(R.string.dialog_tittle_label_encuesta_confirm)
                        .content(getString(R.string.dialog_tittle_label_encuesta_confirm_details))
                        .positiveText(R.string.dialog_confirm_response_has_errors_button)
                        .negativeText(R.string.cancel)
                        .icon(ContextCompat.getDrawable(this, R.drawable.ic_launcher))
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.cancel();
                                MainActivity.showHome(EncuestaActivity.this);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.cancel();
                            }
                        }).build();


                break;
            default:
                dialog = super.onCreateMaterialDialog(type);

        }
        return dialog;

    }

    /**
     * Click handler for the submit button; sending happens only after the user confirms dialog 6.
     */
    public void actionBtn(View v) {
        showMaterialDialog(6);
    }

    /**
     * Attached to every question spinner but reacts to nothing.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Validates, then submits. Only the professor-name row is required: the first such row whose
     * detalle field is empty gets the error and focus, and nothing is sent.
     */
    private void send() {
        // The required-field message is built as a span colored white across its full length.
        int ecolor = Color.WHITE; // whatever color you want
        String estring = getString(R.string.error_field_required);
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
        ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);

        View focusView = null;
        boolean cancel = false;
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);

            // Rows without a detallePregunta view yield null and are skipped by the check.
            TextView value = (TextView) v.findViewById(R.id.detallePregunta);

            if (value != null && String.valueOf(value.getText()).contains("Apellido y Nombre del Profesor")) {
                EditText detalleP = (EditText) v.findViewById(R.id.detalle);
                String body = detalleP.getText().toString();
                if (TextUtils.isEmpty(body)) {

                    detalleP.setError(ssbuilder);
                    focusView = detalleP;
                    cancel = true;
                    break;
                }
            }
        }
        if (cancel) {
            // There was an error; don't attempt scraper and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The POST goes back to the same link the form was loaded from.
            final String data = getIntent().getStringExtra("link_extra");

            // Builds the POST body from the container, one group of keys per row with non-empty
            // value text. With id "12", a visible spinner on "3" and note "ok", the row gives
            // pregunta12=12, respuesta12=3, observacion12=ok. A hidden spinner moves the text to
            // respuesta12 and leaves observacion12 empty, and a row without a spinner posts both
            // empty. Rows sharing an id overwrite earlier entries in the map.
            Function<Activity, String> inscribirsePosta = new Function<Activity, String>() {
                @Override
                public String apply(Activity context) {
                    HashMap pairs = new HashMap<>();
                    LinearLayout ll = (LinearLayout) findViewById(R.id.container);
                    for (int i = 0; i < ll.getChildCount(); i++) {

                        View v = ll.getChildAt(i);
                        TextView value = (TextView) v.findViewById(R.id.value);
                        if (value != null) {

                            if (value.getText().length() > 0) {
                                // Each row's keys carry its id, so every answer reaches the server.
                                String id = String.valueOf(value.getText());
                                pairs.put("pregunta" + id, id);
                                Spinner spinner = (Spinner) v.findViewById(R.id.change_type_spinner);
                                if (spinner != null) {
                                    if (spinner.getVisibility() == View.VISIBLE ) {
                                        pairs.put("respuesta" + id, String.valueOf(spinner.getSelectedItem()));
                                        pairs.put("observacion" + id, String.valueOf(((EditText) v.findViewById(R.id.detalle)).getText()));
                                    } else {
                                        pairs.put("respuesta" + id, String.valueOf(((EditText) v.findViewById(R.id.detalle)).getText()));
                                        pairs.put("observacion" + id, "");

                                    }
                                } else {
                                    pairs.put("respuesta" + id, "");
                                    pairs.put("observacion" + id, "");
                                }
                            }

                        }
                    }
                    // scraper comes from LinkActivity; the HTML of the posted page is returned as
                    // this request's result.
                    String myResponse = scraper.fetchPageHtmlPost(data,
                            pairs);

                    return myResponse;
                }
            };

            Function<String, Void> responseFromInscripcion = new Function<String, Void>() {
                @Override
                public Void apply(String response) {
                    // Success dialog 8 appears only when the reply passes checkForErrors; progress
                    // is hidden either way.
                    HTMLParser html = HTMLParser.getParserFor(response);
                    showProgress(false);
                    if (!checkForErrors(html, response, EncuestaActivity.this)) {
                        showMaterialDialog(8);
                    }
                    return null;
                }
            };


            showProgress(true);
            new NetworkTaskHandler(inscribirsePosta, responseFromInscripcion).execute();


        }
    }

}
