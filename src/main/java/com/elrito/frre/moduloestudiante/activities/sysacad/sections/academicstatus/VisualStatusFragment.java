/*
 * Shows a student's academic status from the exam records in the fragment's current response.
 * loadExams splits each "#"-separated record, sorts it as absent (grade 0), failed (below 4) or
 * passed, and fills in the counts and two averages. It then turns the passed count, measured
 * against the subject total from getCantMaterias, into a progress percentage and one of the six
 * badges, and saves level flags on the current Parse user. loadExams also stores the current
 * badge's image in currentBadgeDrawable. The share button links the user to Facebook if needed,
 * gets publish permission, then uploads that image.
 */
package com.elrito.frre.moduloestudiante.activities.sysacad.sections.academicstatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.comps.NotaTableRow;
import com.elrito.frre.moduloestudiante.constants.Constants;
import com.elrito.frre.moduloestudiante.constants.LevelBadge;
import com.elrito.frre.moduloestudiante.constants.Notas;
import com.elrito.frre.moduloestudiante.logic.Materia;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rey.material.widget.Button;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisualStatusFragment extends InternalPlaceholderFragment {
	
	private TextView aprobaText;
	private TextView promedio;
	private TextView desaprobaText;
	private TextView ausenteText;
	private Button shareOnFace;
	/**
	 * Indexed by level 0 to 5, so badges.length-1 (5) is the top level and INGENIERO is the last
	 * badge.
	 */
	public static LevelBadge[] badges =  { LevelBadge.INGRESANTE, LevelBadge.PEQUENIO_SALTAMONTES, LevelBadge.APRENDIZ_DE_NINJA, LevelBadge.CANCHERO, LevelBadge.CASI_INGE, LevelBadge.INGENIERO };

	/**
	 * Resource id of the badge at the computed level. It stays 0 until loadExams runs, and
	 * uploadPhoto decodes it.
	 */
	private int currentBadgeDrawable;

	public VisualStatusFragment() {
		Bundle args = new Bundle();
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is set before the superclass call that produces rootView.
		setFragmentId(R.layout.fragment_academic_status);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		aprobaText = (TextView) rootView
				.findViewById(R.id.aprobadasTextView);
		promedio = (TextView) rootView
				.findViewById(R.id.promedio);
		desaprobaText = (TextView) rootView
				.findViewById(R.id.desaprobadasTextView);
		ausenteText = (TextView) rootView
				.findViewById(R.id.ausentesTextView);
		shareOnFace = (Button) rootView.findViewById(R.id.shareOnFace);
		// An unlinked user is linked first, and permissions are requested only if the link
		// callback finds the user now linked. A linked user goes straight to the permission
		// request.
		shareOnFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ParseUser user = ParseUser.getCurrentUser();
				ParseFacebookUtils.initialize(getString(R.string.facebook_app_id));
				// This session is read before linking, and the link callback reuses it.
				final Session session = ParseFacebookUtils.getSession();
				if (!ParseFacebookUtils.isLinked(user)) {
					ParseFacebookUtils.link(user,getActivity(), new SaveCallback() {
						@Override
						public void done(ParseException ex) {
							if (ParseFacebookUtils.isLinked(user)) {
								requestPublishPermissions(session);
							}
						}
					});
				} else {
					requestPublishPermissions(session);
				}
			}
		});
        // The records here come from getMyCurrentResponse; getCantMaterias reads
        // getMyInternalResponse instead.
        HTMLParser parser = HTMLParser.getParserFor(getMyCurrentResponse());
        ArrayList<String> examList = parser.getExamsMade();
        loadExams(examList,rootView);
		return rootView;
	}
	
	/**
	 * Shares the drawable stored in currentBadgeDrawable, which loadExams sets to the current badge's
	 * image.
	 */
	private void uploadPhoto(Session session) {
		 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), currentBadgeDrawable);
		// The upload uses Session.getActiveSession() rather than the session argument. The
		// setCallback call below replaces this callback, so only the toast callback runs.
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				response.toString();
			}
		});
		Bundle parameters = request.getParameters();
		parameters.putString("message", "Este es mi nivel actual en Ingeniero 2.0!!");
		request.setParameters(parameters);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Only success is reported; an error response shows nothing.
				if(response.getError()==null) {
					Toast.makeText(getActivity(), "Se publico con exito en tu perfil!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		request.executeAsync();
	}

	private void requestPublishPermissions(Session session) {
		List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
		// Only publish_actions is checked, even though two permissions are requested.
		if (!session.getPermissions().contains("publish_actions")) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getActivity(), PERMISSIONS);
			// The callback is registered before the request so it sees the grant. It removes
			// itself once publish_actions is present, so the photo is uploaded only once.
			session.addCallback(new Session.StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.getPermissions().contains("publish_actions")) {
						//share the stuff to facebook, once.
						session.removeCallback(this);
						uploadPhoto(session);
					}		
				}
			});
			session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			uploadPhoto(session); 
		}
	}

	/**
	 * Re-parses the current response and returns the passed subjects as Materia objects. loadExams
	 * uses the result to look for the final project.
	 */
	private ArrayList<Materia> getAprobados(){
		HTMLParser parser = HTMLParser.getParserFor(getMyCurrentResponse());
		ArrayList<String> examList = parser.getExamsMade();
		ArrayList<Materia> aprobados = new ArrayList<Materia>();
		for(String s : examList){
			// Record fields: 0 and 1 go to Materia, 2 is the grade text, 3 is ignored and 4 is
			// kept. Records with five or more fields count; shorter ones are skipped.
			String[] data = s.split(Constants.DELIMITER);
			if(data.length>=3){
				// The grade text becomes an int through Notas, and field 2 is replaced by its
				// decimal string.
				int value = Notas.getNotaByValue(data[2]);
				data[2] = String.valueOf(value);
				if(data.length>4){
					Materia output = new Materia(data[0],data[1],data[2],data[4]);
					if(!data[2].equalsIgnoreCase("0") && value >= 4){
						aprobados.add(output);
					}
				}
			}
		}
		return aprobados;
	}
	
	
	/**
	 * Works from the exam records to the view: counts by category, averages, level and progress,
	 * badge row, then the Parse flags.
	 */
	private void loadExams(ArrayList<String> examList,View rootView){ 
		ArrayList<String> ausentes = new ArrayList<String>();
		ArrayList<String> aprobados = new ArrayList<String>();
		ArrayList<String> desaprobados = new ArrayList<String>();
		for(String exam : examList){
			String[] data = exam.split(Constants.DELIMITER);
			if(data.length>=3){
				int value = Notas.getNotaByValue(data[2]);
				data[2] = String.valueOf(value);
				if(data.length>4){
					// The record is rebuilt with four fields and field 3 dropped, so field 2 now
					// holds the numeric grade that getTableRowView parses.
					String output=data[0]+Constants.DELIMITER+
							data[1]+Constants.DELIMITER+
							data[2]+Constants.DELIMITER+
							data[4];
					// 0 is absent, any other value below 4 is failed, and 4 or more is passed.
					// Example: 7 is passed, 2 is failed.
					if(data[2].equalsIgnoreCase("0")){
						ausentes.add(output);
					}else if(value < 4){
						desaprobados.add(output);
					}else {
						aprobados.add(output);
					}
				}
			}
		}
		aprobaText.setText(String.valueOf(aprobados.size()));
		desaprobaText.setText(String.valueOf(desaprobados.size()));
		ausenteText.setText(String.valueOf(ausentes.size()));
		Double nota = 0.0 ;
		// Each passed record is built into a NotaTableRow only to read its grade back through
		// getNota; the row is never added to a view.
		for(String exam : aprobados){
			NotaTableRow notaR = getTableRowView(exam);
			nota += notaR.getNota();
		}
		// This copies the passed sum before nota is divided, so the second average covers passed
		// plus failed grades.
		Double notaAplazos = nota;
		nota = aprobados.size()>0?nota/aprobados.size():0.0;
		for(String exam : desaprobados){
			NotaTableRow notaR = getTableRowView(exam);
			notaAplazos += notaR.getNota();
		}
		// Example: passed 8 and 6, failed 2, gives nota 14/2 = 7 and notaAplazos 16/3 = 5.33. With
		// no passed subjects both are 0, even when failed ones exist.
		notaAplazos = aprobados.size()>0?notaAplazos/(aprobados.size()+desaprobados.size()):0.0;
		// Shown as "average - average with failures", each with up to two decimals, e.g. "7 -
		// 5.33".
		promedio.setText(new DecimalFormat("##.##").format(nota)+" - "+new DecimalFormat("##.##").format(notaAplazos));
		//SETIAR PROGRESSO
		int cantMat = getCantMaterias();
		// Passed count, at most the total, as a share of the total in five levels, using integer
		// division. Example: 40 subjects and 17 passed give 17*5/40 = level 2 and progress 42%.
		// Without subjects both stay 0.
		int aprobadas = Math.min(aprobados.size(), cantMat);
		int level = cantMat > 0 ? aprobadas*(badges.length-1)/cantMat : 0;
		int progress = cantMat > 0 ? aprobadas*100/cantMat : 0;
		// If getAprobados holds a Materia that Materia's equals treats as equal to this one,
		// progress and level jump to the maximum.
		Materia m = new Materia("Proyecto Final",5);
		if(getAprobados().indexOf(m)!=-1){
			progress = 100;
			level = 5;
		}
		final ParseUser currentUser = ParseUser.getCurrentUser();
		// Passing every counted subject also forces level 5 and sets the currentlevel5 flag.
		if(cantMat > 0 && aprobados.size()>=cantMat){
			level = 5;
			currentUser.put("currentlevel5", true);
		}
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.containerImages);
		// Every badge except the current one is fixed at 90x90 px. Badges below the level are
		// disabled and add a flag. Example: level 3 sets currentlevel0 to currentlevel2 and stores
		// badge 3's drawable for sharing.
		for(int i = 0 ; i < badges.length; i++){
			ImageView img = new ImageView(getActivity());
			img.setImageResource(badges[i].getDrawable());
			if(level !=  i){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90, 90);
				img.setLayoutParams(layoutParams);
			}else {
				currentBadgeDrawable = badges[i].getDrawable();
			}
			if(level>i){
				img.setEnabled(false);
				currentUser.put("currentlevel"+i, true);
			}
			ll.addView(img);
		}
		// The flags put above are only persisted by this background save.
		currentUser.saveInBackground();
		TextView text = (TextView) rootView.findViewById(R.id.nivel);
		text.setText(badges[level].getLevel());
		TextView progressoText = (TextView) rootView.findViewById(R.id.progressoText);
		progressoText.setText(progress+"%");
		ProgressBar mProgress = (ProgressBar) rootView.findViewById(R.id.progreso);
		mProgress.setProgress(progress);
		showProgress(false);
	}
	
	/**
	 * Counts the subjects from getMyInternalResponse that have five or more fields, leaving out
	 * those whose Materia name contains "(Elec.)". loadExams uses this count as the total for
	 * level and progress.
	 */
	private int getCantMaterias(){
		ArrayList<Materia> todos = new ArrayList<Materia>();
		HTMLParser parser = HTMLParser.getParserFor(getMyInternalResponse());
        ArrayList<String> examList = parser.getExamsMade();
        for(String s : examList){
            String[] data = s.split(Constants.DELIMITER);
            if(data.length>=3){
            	if(data.length>4){
		            // Builds the Materia from field 2 and the integer in field 0; a field 0 that
		            // is not numeric throws NumberFormatException.
		            Materia output = new Materia(data[2],Integer.parseInt(data[0]));
		            if(!output.getMateria().contains("(Elec.)"))
		            	todos.add(output);
            	}
            }
        }
        return todos.size();
	}

	/**
	 * Does no background work; when it finishes, it only calls showProgress(false).
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			showProgress(false);
		}
	}

    /**
     * Builds a row with one white, padded TextView per field. Its grade comes from Integer.valueOf
     * on field 2, which fails unless field 2 is an integer, as loadExams guarantees.
     */
    private NotaTableRow getTableRowView(String value){
    	String[] data = value.split(Constants.DELIMITER);
		NotaTableRow newRow = new NotaTableRow(getActivity(),Integer.valueOf(data[2]));
        for (String string : data) {
			TextView text = new TextView(getActivity());
			text.setText(string);
			text.setPadding(5, 5, 5, 5);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(layoutParams);
			text.setTextColor(Color.WHITE);
			newRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            newRow.addView(text);
        }
		return newRow;
    }
	
}
