/*
 * Shows the academic section: it hides three panels, wires the action buttons, then logs in with
 * stored credentials. getNewToken runs a SessionKeyGetter whose callback parses the returned page,
 * stores the session id in MainActivity.CURRENT_ID, reveals the panels whose links the home page
 * offers, and starts a SessionChecker. That timer shows the time left each second and logs in
 * again when it expires. It is cancelled in onPause and rebuilt, or replaced by a new login, in
 * onResume. Each button opens an activity on homeLink plus a page path, "?" and the session id.
 */
package com.elrito.frre.moduloestudiante.fragments.sections.sysacad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.sysacad.AcademicStatusActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.ConectionRequired;
import com.elrito.frre.moduloestudiante.activities.sysacad.CorreRendirActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.EncuestasNotasActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.Function;
import com.elrito.frre.moduloestudiante.activities.sysacad.IncsripcionAExamen;
import com.elrito.frre.moduloestudiante.activities.sysacad.InscripcionCursadoActivity;
import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;
import com.elrito.frre.moduloestudiante.comps.MyButton;
import com.elrito.frre.moduloestudiante.constants.Constants;
import com.elrito.frre.moduloestudiante.constants.HomePageImages;
import com.elrito.frre.moduloestudiante.constants.HomePageLinks;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.SessionKeyGetter;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.parse.ParseUser;
import com.rey.material.widget.Button;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SysacadSectionFragment extends PlaceholderFragment {

    String homeLink = "http://sysacadweb.frre.utn.edu.ar/";
    private View inscripcion_cursado;
    private View inscripcion_examenes;
    private View estado_academico;
    private Button correrendirs_btn_action;
    private Button cursados_btn_action;
    private Button btn_academic_status;
    private Button btn_incr_status;
    private Button btn_encuestas_status;
    private View correcursadas_btn_action;
    private View main_container_icons;

    /**
     * Start time of the last successful login in ms; the initial -1 makes the first 60-second
     * check in getNewToken always pass.
     */
    private long lastTimeLoggedIn = -1;

    private ProgressDialog progressDialog;
    private String loggedInUserName;
    /**
     * Both credentials are read once in init and reused for every later login, including those
     * started by the timer and by onResume.
     */
    private String loggedInUserPassword;
    /**
     * Non-null only after a successful login; onResume uses that to tell whether there is a
     * session to resume.
     */
    private SessionChecker sessionChecker;

    private TextView sessionStatusText;
    private TextView sysacadMobileStatusUsr;
    private TextView current_session_key;
    private TextView current_session_key_label;
    private TextView current_time_label;
    private TextView currentTime;
    private ImageView sessionStatusIconBad;
    private ImageView sessionStatusIconOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentId(R.layout.activity_sysacad);
        View theView = super.onCreateView(inflater, container, savedInstanceState);

        inscripcion_cursado = theView.findViewById(R.id.inscripcion_cursado);
        inscripcion_examenes = theView.findViewById(R.id.inscripcion_examenes);
        estado_academico = theView.findViewById(R.id.estado_academico);

        main_container_icons = theView.findViewById(R.id.main_container_icons);
        // Stays disabled until a login succeeds; the login callback enables it.
        main_container_icons.setEnabled(false);

        // These panels stay hidden until the login callback shows the ones whose links appear on
        // the home page.
        inscripcion_cursado.setVisibility(View.GONE);
        estado_academico.setVisibility(View.GONE);
        inscripcion_examenes.setVisibility(View.GONE);

        sessionStatusText = (TextView) theView.findViewById(R.id.session_status);
        sysacadMobileStatusUsr = (TextView) theView.findViewById(R.id.current_user);
        current_session_key = (TextView) theView.findViewById(R.id.current_session_key);

        current_time_label = (TextView) theView.findViewById(R.id.current_time_label);
        current_session_key_label = (TextView) theView.findViewById(R.id.current_session_key_label);
        currentTime = (TextView) theView.findViewById(R.id.current_time);

        sessionStatusIconOk = (ImageView) theView.findViewById(R.id.session_status_icon_ok);
        sessionStatusIconBad = (ImageView) theView.findViewById(R.id.session_status_icon_bad);

        btn_academic_status = (Button) theView.findViewById(R.id.btn_academic_status);
        btn_academic_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                academicStatus(v);
            }
        });
        btn_incr_status = (Button) theView.findViewById(R.id.inscripcion_examenes_btn);
        btn_incr_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBtnExams(v);
            }
        });
        btn_encuestas_status = (Button) theView.findViewById(R.id.encuestas_btn_action);
        btn_encuestas_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEncuesta(v);
            }
        });

        cursados_btn_action = (Button) theView.findViewById(R.id.cursados_btn_action);
        cursados_btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBtnCursado(v);
            }
        });


        correrendirs_btn_action = (Button) theView.findViewById(R.id.correrendirs_btn_action);
        correrendirs_btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCorreRendir(v);
            }
        });
        correcursadas_btn_action = (Button) theView.findViewById(R.id.correcursadas_btn_action);
        correcursadas_btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCorreCursado(v);
            }
        });
        theView.findViewById(R.id.about_btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                about(v);
            }
        });
        // Runs after every view is bound, because the login path writes to the status labels and
        // panels.
        init();

        return theView;
    }

    private void init() {
        showProgress(false);
        // Without an active network the user is sent to the connection-required screen and the
        // hosting activity is closed, so no login is tried.
        if (!isNetworkAvailable()) {
            ConectionRequired.showHome(getActivity());
            getActivity().finish();
        } else {
            loggedInUserName = ParseUser.getCurrentUser().getString("userSysacad");
            loggedInUserPassword = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("passwordSysacad", null);

            // The dialog appears only when both the username and the password are empty; any
            // button opens the home screen through showHomeEspecial with 1. Otherwise login goes
            // ahead with whatever values were read.
            if (Utils.isEmpty(loggedInUserName) && Utils.isEmpty(loggedInUserPassword)) {
                new MaterialDialog.Builder(getContext()).title(R.string.dialog_tittle_label)
                        .content("Debes guardar tus credenciales de sysacad en el menu de usuario para poder acceder aqui.")
                        .positiveText(R.string.dialog_confirm_response_has_errors_button)
                        .icon(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onAny(MaterialDialog dialog) {
                                dialog.cancel();
                                MainActivity.showHomeEspecial(getContext(), 1);
                            }
                        })
                        .build()
                        .show();
            } else {
                getNewToken();
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts any reported active network as available; it does not look at whether that
        // network is connected.
        return activeNetworkInfo != null;
    }

    /**
     * true shows the ready state from CURRENT_ID; false resets the labels to their placeholder
     * strings and swaps the icons.
     */
    private void setSessionCheckerStatus(boolean b) {
        if (b) {
            sessionStatusText.setText(R.string.sysacad_mobile_status_ready);
            // Splits CURRENT_ID at its first dash: characters from index 3 up to the dash are
            // shown as the user and the rest as the key, so "xyz77-k1" gives "77" and "k1"; an
            // empty id shows blanks.
            sysacadMobileStatusUsr.setText(MainActivity.CURRENT_ID.equalsIgnoreCase("") ? "" : MainActivity.CURRENT_ID.substring(3, MainActivity.CURRENT_ID.indexOf("-")));
            sysacadMobileStatusUsr.setVisibility(View.VISIBLE);
            current_session_key.setText(MainActivity.CURRENT_ID.equalsIgnoreCase("") ? "" : MainActivity.CURRENT_ID.substring(MainActivity.CURRENT_ID.indexOf("-") + 1));
            current_session_key.setVisibility(View.VISIBLE);
            sessionStatusIconBad.setVisibility(View.GONE);
            sessionStatusIconOk.setVisibility(View.VISIBLE);
        } else {
            sessionStatusText.setText(R.string.sysacad_mobile_status_getting_token);
            current_session_key.setText(R.string.sysacad_mobile_status_key);
            currentTime.setText(R.string.sysacad_mobile_status_time);

            sysacadMobileStatusUsr.setVisibility(View.GONE);
            current_session_key.setVisibility(View.GONE);
            sessionStatusIconBad.setVisibility(View.VISIBLE);
            sessionStatusIconOk.setVisibility(View.GONE);
        }
    }

    private void getNewToken() {

        final long now = System.currentTimeMillis();
        // Allows at most one login per 60 seconds: a call within a minute of the last success, or
        // while the activity is finishing, does nothing.
        if (now - lastTimeLoggedIn > 60000 && !getActivity().isFinishing()) {
            setSessionCheckerStatus(false);
            // The dialog can be cancelled, and cancelling it sends the user to the home screen
            // instead of waiting for the login.
            progressDialog = ProgressDialog.show(getActivity(), "Aguanta...", "Accediendo a Sysacad...", false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MainActivity.showHome(getActivity());
                }
            });

            // Runs with the page returned after login; the response may arrive after the user
            // left, which is why the activity is checked before any view is touched.
            Function<String, Void> afterLogin = new Function<String, Void>() {
                @Override
                public Void apply(String response) {
                    HTMLParser parser = HTMLParser.getParserFor(response);
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return null;//fragment detached or activity finishing
                    }
                    progressDialog.dismiss();
                    // Empty responses and pages the parser flags as errors both go to the hosting
                    // LinkActivity, which shows dialog 2 with the parser's message or a fixed one.
                    if (response == null || response.length() == 0 || parser.containsError()) {
                        LinkActivity activity = ((LinkActivity) getActivity());
                        if (parser.getError() != null) {
                            activity.setCurrentError(parser.getError());
                        } else {
                            activity.setCurrentError("El servidor del Sysacad no funciona momentaneamente");
                        }
                        activity.showMaterialDialog(2);
                    } else {
                        // Stores the time captured when this login began, not when the response
                        // came, so the 60-second and 180-second windows count from the request.
                        lastTimeLoggedIn = now;
                        MainActivity.CURRENT_ID = parser.getSessionID();
                        setSessionCheckerStatus(true);
                        // Any running timer is cancelled before a fresh 180-second one ticking
                        // every second starts, so only one countdown at a time can call
                        // getNewToken.
                        if (sessionChecker != null) {
                            sessionChecker.cancel();
                        }
                        ((MainActivity) getActivity()).unlockAchievement(Constants.sysacad);
                        main_container_icons.setEnabled(true);
                        sessionChecker = new SessionChecker(180000, 1000);
                        sessionChecker.start();

                        HashMap<HomePageLinks, List<String>> links = parser.getHomeLinks();
                        parser.getNameFromHome();

                        // Each panel is shown only if its key is among the parsed home links; a
                        // home page without the exam-registration link leaves inscripcion_examenes
                        // hidden.
                        inscripcion_cursado.setVisibility(links.containsKey(HomePageLinks.INSCRIPCION_A_CURSADO) ? View.VISIBLE : View.GONE);
                        estado_academico.setVisibility(links.containsKey(HomePageLinks.ESTADO_ACADEMICO) ? View.VISIBLE : View.GONE);
                        inscripcion_examenes.setVisibility(links.containsKey(HomePageLinks.INSCRIPCION_A_EXAMEN) ? View.VISIBLE : View.GONE);

                    }
                    return null;

                }

            };

            LinkActivity activity = ((LinkActivity) getActivity());
            new SessionKeyGetter(activity, activity.getScraper(), afterLogin).execute(loggedInUserName, loggedInUserPassword);
        }
    }


    @Override
    public void onPause() {
        // Stops the countdown so its ticks and its expiry login don't run while paused; onResume
        // builds a new one.
        if (sessionChecker != null) {
            sessionChecker.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (sessionChecker != null) {
            // For example, resuming 45000 ms after login builds a timer for the remaining 135000
            // ms; past 60000 ms a fresh login runs instead.
            long sinceLogin = System.currentTimeMillis() - lastTimeLoggedIn;
            if (sinceLogin > 60000) {
                getNewToken();
            } else {
                // The session is still fresh: count down what is left of it again.
                sessionChecker = new SessionChecker(180000 - sinceLogin, 1000);
                sessionChecker.start();
            }
        }
        super.onResume();
    }


    public void actionBtnExams(View view) {
        // Every address builder below appends CURRENT_ID from the most recent successful login as
        // the query string.
        IncsripcionAExamen.showExamsView(getActivity(), homeLink + HomePageLinks.INSCRIPCION_A_EXAMEN.getLink() + "?" + MainActivity.CURRENT_ID);
    }

    public void actionBtnCursado(View view) {
        InscripcionCursadoActivity.showExamsView(getActivity(), homeLink + HomePageLinks.INSCRIPCION_A_CURSADO.getLink() + "?" + MainActivity.CURRENT_ID);
    }

    public void academicStatus(View view) {
        // Academic status opens the EXAMENES page, not ESTADO_ACADEMICO.
        AcademicStatusActivity.showExamsView(getActivity(), homeLink + HomePageLinks.EXAMENES.getLink() + "?" + MainActivity.CURRENT_ID);
    }

    public void showEncuesta(View view) {
        EncuestasNotasActivity.showEncuestas(getActivity(), homeLink + HomePageLinks.CURSADO_NOTAS_ENCUESTAS.getLink() + "?" + MainActivity.CURRENT_ID);
    }

    public void showCorreRendir(View view) {
        // The clicked button's label is passed along with the address; the cast expects the click
        // to come from a Button.
        CorreRendirActivity.showCorre(getActivity(), homeLink + HomePageLinks.CORRELATIVIDAD_PARA_RENDIR.getLink() + "?" + MainActivity.CURRENT_ID, String.valueOf(((Button)view).getText()));
    }

    public void showCorreCursado(View view) {
        CorreRendirActivity.showCorre(getActivity(), homeLink + HomePageLinks.CORRELATIVIDAD_PARA_CURSAR.getLink() + "?" + MainActivity.CURRENT_ID, String.valueOf(((Button)view).getText()));
    }

    public void about(View view) {
        ((LinkActivity) getActivity()).showMaterialDialog(4);
    }

    protected int getImageByEnum(MyButton btn) {
        // Maps the button's link enum to an image resource through HomePageImages.
        return HomePageImages.getImageByLink(btn.getEnumLink());
    }

    /**
     * As in the login section, there is no request address and both response callbacks below are
     * empty, so responses handed here are ignored.
     */
    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onResponse(InputStream result) {

    }

    /**
     * Countdown started after each login; every second it shows the time left, and on expiry it
     * starts a new login.
     */
    public class SessionChecker extends CountDownTimer {

        public SessionChecker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // By expiry at least 180 seconds have passed since the login began, so getNewToken's
            // 60-second check passes unless the activity is finishing.
            getNewToken();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are wrapped in a Date and formatted with
            // Utils.DATE_HOUR_FORMATTER for display.
            Date d = new Date(millisUntilFinished);
            currentTime.setText(Utils.DATE_HOUR_FORMATTER.format(d));
        }
    }
}
