/*
 * Lets a student pick a career, a schedule type and, for any type past the first, a year. It then
 * queries the Parse class "CalendarFile" with those choices and shows one image per matching
 * record. An image comes from the local cache when Utils already holds a file under the Parse
 * file's name. Otherwise ParseImageView downloads it, and the decoded bitmap is saved back under
 * that name so later searches skip the download. Tapping a loaded image opens it zoomed through
 * StandardImageProgrammatic, and a separate button hands off to MainActivity's
 * createCameraFUntionalities.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.StandardImageProgrammatic;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.parse.CalendarFile;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.rey.material.widget.Button;

import java.io.InputStream;
import java.util.List;

public class CursadoSectionFragment extends PlaceholderFragment {

    public static final String USER_NAME_LABEL = "example_text";

    /**
     * The spinners are fields so the listeners below read the current selection at click time, not
     * the selection at view creation.
     */
    private Spinner anio;
    private Spinner carreras;
    private Spinner type;
    private Button button;
    private Button buttonDownload;

    public CursadoSectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout id is set before super.onCreateView runs, and rootView, held by the
        // superclass, is only read after that call returns.
        setFragmentId(R.layout.fragment_cursada);

        View theView = super.onCreateView(inflater, container, savedInstanceState);

        showProgress(false);

        anio = (Spinner) rootView.findViewById(R.id.spinner_anio);
        anio.setSelection(0);
        // The year spinner starts disabled to match the type spinner's initial position 0, which
        // the listener below treats as needing no year.
        anio.setEnabled(false);

        carreras = (Spinner) rootView.findViewById(R.id.spinner_carreras);
        carreras.setSelection(0);

        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.containerPictureFrame);
        // The results frame stays hidden until the first search starts.
        frameLayout.setVisibility(View.GONE);

        type = (Spinner) rootView.findViewById(R.id.spinner_type);
        type.setSelection(0);

        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 of the type spinner needs no year, so the year spinner is usable only
                // for the other types; the download query below follows the same rule.
                if (position == 0) {
                    anio.setEnabled(false);
                } else {
                    anio.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonDownload = (Button) rootView.findViewById(R.id.getImage);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ParseQuery<ParseObject> calendarQuery = ParseQuery.getQuery("CalendarFile");

                // The frame is shown before the query finishes; the failure branch hides it again.
                frameLayout.setVisibility(View.VISIBLE);

                calendarQuery.whereEqualTo("carrera", carreras.getSelectedItem().toString());

                // Example: with type at position 0 the query filters only on carrera and tipo and
                // ignores whatever the disabled year spinner shows; with any other type it also
                // requires anio to match.
                if (type.getSelectedItemPosition() != 0) {
                    calendarQuery.whereEqualTo("anio", anio.getSelectedItem().toString());
                }

                calendarQuery.whereEqualTo("tipo", type.getSelectedItem().toString());

                // The callback runs once the background query finishes; a query error and an empty
                // result both take the else branch.
                calendarQuery.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> objects, ParseException e) {
                        if (e == null && objects.size() > 0) {

                            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.containerResults);
                            // Clearing first stops images from an earlier search from piling up
                            // under the new ones.
                            ll.removeAllViews();

                            for (ParseObject parseObject : objects) {
                                final CalendarFile calendarFile = (CalendarFile) parseObject;

                                final ParseImageView photoImage = new ParseImageView(MainActivity.getInstance());

                                ll.addView(photoImage);

                                // A record without a "photo" file skips both the cache lookup and
                                // the download, so bmp stays null.
                                final ParseFile photoFile = calendarFile.getParseFile("photo");
                                // Cached copy of the image, if it was already downloaded
                                final Bitmap bmp = photoFile != null
                                        ? Utils.getImageFromFileExtension(photoFile.getName(), false)
                                        : null;

                                // The image is downloaded only when a file exists and no cached
                                // copy was found; a cached copy, or no file at all, goes to the
                                // else branch.
                                if (photoFile != null && bmp == null) {
                                    photoImage.setParseFile(photoFile);
                                    photoImage.loadInBackground(new GetDataCallback() {
                                        public void done(byte[] data, ParseException e) {
                                            // A failed download, or one cancelled by the view leaving the screen
                                            // (no bytes and no error), leaves the image empty.
                                            if (e != null || data == null) {
                                                return;
                                            }

                                            final Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                                            // Storing under the Parse file name is what lets the
                                            // cache lookup above find this image on the next
                                            // search.
                                            Utils.saveToFileWithExtension(photoFile.getName(), bmp, getActivity(), false);

                                            // The zoom listener is attached only after a
                                            // successful download, so an image that never loaded
                                            // has no tap action.
                                            photoImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    ImageView imageView = (ImageView) v;

                                                    Bitmap bitmap = null;
                                                    if (imageView.getDrawable() != null) {
                                                        // The drawable is read back as a BitmapDrawable so
                                                        // its bitmap can be handed to the zoom view.
                                                        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                    }

                                                    if (bitmap != null)
                                                        StandardImageProgrammatic.showHome(getActivity(), "Zoom Imagen Cursado", bitmap);
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    // When the record has no photo file, bmp is null here, so the
                                    // view is added but shows nothing.
                                    photoImage.setImageBitmap(bmp);

                                    photoImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            ImageView imageView = (ImageView) v;

                                            Bitmap bitmap = null;
                                            if (imageView.getDrawable() != null) {
                                                bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                            }

                                            // This branch titles the zoom with the record's own
                                            // title, while the download branch uses a fixed title.
                                            if (bitmap != null)
                                                StandardImageProgrammatic.showHome(getActivity(), calendarFile.getTitle(), bitmap);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Hiding the frame undoes the setVisibility(VISIBLE) done when the
                            // search started.
                            frameLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "No existen horarios con esos parametros aun", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        button = (Button) rootView.findViewById(R.id.sendBtn);
        // Passes control to the host activity's camera handling; the cast requires the host to be
        // MainActivity.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).createCameraFUntionalities();
            }
        });

        return theView;
    }

    @Override
    public String getRequestURI() {
        // This fragment loads through the Parse query above, so it supplies no request URI, and
        // both onResponse handlers do nothing.
        return null;
    }

    @Override
    public void onResponse(String result) {

    }

    @Override
    public void onResponse(InputStream result) {

    }
}
