/*
 * Shows one academic calendar entry fetched from Parse: a query for the "CalendarFile" row titled
 * "Calendario Academico 2015" fills in the title text and the photo. The photo comes from a local
 * bitmap lookup by file name when one exists; otherwise it is downloaded through the
 * ParseImageView and saved under that name. Tapping a loaded image opens it full size through
 * StandardImageProgrammatic. The send button hands off to the activity's camera feature. The
 * request URI and response callbacks are left empty.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class CalendarioSectionFragment extends PlaceholderFragment {

    public static final String USER_NAME_LABEL="example_text";
    private Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before super.onCreateView runs, and the views below are looked up
        // in rootView after that call.
        setFragmentId(R.layout.fragment_calendario);
        final View theView = super.onCreateView(inflater, container, savedInstanceState);
        // The progress indicator is hidden at once and the query's callback never shows it, so the
        // title and image simply appear when the result arrives.
        showProgress(false);
        ParseQuery<ParseObject> calendarQuery =
                ParseQuery.getQuery("CalendarFile");
        // Only the first matching row is used. On an error or with no match, the callback does
        // nothing and the layout keeps its defaults.
        calendarQuery.whereEqualTo("title", "Calendario Academico 2015");
        calendarQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects,
                             ParseException e) {
                if (e == null){
                    if (objects.size() > 0) {
                        // The cast succeeds only when Parse returns this row as a CalendarFile
                        // instance, that is, when that subclass is registered for the class name.
                        final CalendarFile calendarFile = (CalendarFile) objects.get(0);
                        TextView textView = (TextView) rootView.findViewById(R.id.txtUsr);
                        textView.setText(calendarFile.getTitle());
                        final ParseImageView photoImage =(ParseImageView)rootView.findViewById(R.id.icon);
                        final ParseFile photoFile = calendarFile.getParseFile("photo");
                        // A null bitmap from the lookup means there is no local copy, which sends
                        // control to the download branch. With no photo file the lookup is skipped
                        // and bmp stays null.
                        Bitmap bmp = photoFile != null ? Utils.getImageFromFileExtension(photoFile.getName(), false) : null;
                        if (photoFile != null && bmp == null) {
                            photoImage.setParseFile(photoFile);
                            photoImage.loadInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] bytes, ParseException e) {
                                    // A failed download, or one cancelled by the view leaving the screen
                                    // (no bytes and no error), leaves the image empty.
                                    if (e != null || bytes == null) {
                                        return;
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                                            bytes.length);
                                    // The decoded bitmap is saved under the same file name the
                                    // earlier lookup uses. The click handler is attached only
                                    // after a successful download, so taps before then do nothing.
                                    Utils.saveToFileWithExtension(photoFile.getName(), bitmap, getActivity(), false);
                                    photoImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ImageView t = (ImageView) v;
                                            Bitmap bitmap = null;
                                            if(t.getDrawable() != null) {
                                                // The bitmap is read back from the view's drawable
                                                // at click time, so the viewer gets whatever the
                                                // view currently displays.
                                                bitmap = ((BitmapDrawable) t.getDrawable()).getBitmap();
                                            }
                                            if (bitmap != null) {
                                                StandardImageProgrammatic.showHome(getActivity(), calendarFile.getTitle(), bitmap);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // This branch also covers a missing photo file, where bmp is null; the
                            // bitmap null check in the click handler then keeps a tap from opening
                            // the viewer.
                            photoImage.setImageBitmap(bmp);
                            photoImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImageView t = (ImageView) v;
                                    Bitmap bitmap = null;
                                    if(t.getDrawable() != null) {
                                        bitmap = ((BitmapDrawable) t.getDrawable()).getBitmap();
                                    }
                                    if (bitmap != null) {
                                        StandardImageProgrammatic.showHome(getActivity(), calendarFile.getTitle(), bitmap);
                                    }
                                }
                            });
                        }
                    }

                }
            }
        });
        // The send button assumes the host activity is a MainActivity.
        button = (Button) rootView.findViewById(R.id.sendBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).createCameraFUntionalities();
            }
        });
		return theView;
    }

    @Override
    public String getRequestURI() {
        // Returns null, and both onResponse callbacks are empty; this section gets its data only
        // from the Parse query in onCreateView.
        return null;
    }

    @Override
    public void onResponse(String response) {

    }

	@Override
	public void onResponse(InputStream result) {
		
	}

}
