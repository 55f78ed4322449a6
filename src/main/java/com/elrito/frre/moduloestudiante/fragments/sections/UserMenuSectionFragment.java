/*
 * Shows an edit form for the signed-in ParseUser: name, email, a "userSysacad" login, a locally
 * kept password, three spinners and two check boxes. It then saves the edits to the user and the
 * push installation. onCreateView fills each widget from the user's fields, with spinner choices
 * stored as position strings, and falls back to a device account when no email is stored. It also
 * wires the save button. On save, the email is validated, all fields are written, and the push
 * subscription moves to the chosen channel while adjusting the "user_count" of matching "Canales"
 * objects. Name and password go to default SharedPreferences, and the save button's progress goes
 * 0, 20, then 100 or -1. A Facebook section is also set up: it links the account on request,
 * fetches the Graph profile when none is stored, and keeps it under "profile".
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.CircularProgressButton;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.elrito.frre.moduloestudiante.widget.CustomSpinnerAdapter;
import com.elrito.frre.moduloestudiante.widget.SpinnerModel;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rey.material.widget.Button;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMenuSectionFragment extends PlaceholderFragment {

	private String loggedInUserName;
	private String loggedInUserPassword;

    private CircularProgressButton buttonSave;
    private CheckBox receivedNotificationsCheckBox;
    private CheckBox playGoogle;
    private Button buttonFace;
    private View containerFacebook;
    private View containerProfileFacebook;

    private ProfilePictureView userProfilePictureView;

    /**
     * Rebuilt from resource arrays on each onCreateView and used as the backing list of the
     * notification spinner's adapter.
     */
    public ArrayList<SpinnerModel> customListViewValuesArr = new ArrayList<SpinnerModel>();

    public UserMenuSectionFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // The layout id is set before super.onCreateView, whose returned view is searched for most
        // widgets below.
        setFragmentId(R.layout.fragment_user_menu);

        View theView = super.onCreateView(inflater, container, savedInstanceState);

        // get the info
        final ParseUser currentUser = ParseUser.getCurrentUser();

        // Nombre
        final EditText text = (EditText) theView.findViewById(R.id.userName);
        text.setText(currentUser.getString("nombre"));

        // profile pic
        this.userProfilePictureView = (ProfilePictureView) this.rootView.findViewById(R.id.userProfilePicture);

        final EditText email = (EditText) theView.findViewById(R.id.userEmail);

        String currentMail = currentUser.getEmail();

        // When the user has no stored email, the first device account whose name matches
        // Patterns.EMAIL_ADDRESS prefills the field. If none match, the field is set to null text.
        if (currentMail == null) {
            final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

            Account[] accounts = AccountManager.get(getActivity()).getAccounts();

            String possibleEmail = null;

            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    possibleEmail = account.name;
                    break;
                }
            }

            email.setText(possibleEmail);
        } else {
            email.setText(currentMail);
        }

        // Usuario sysacad

        final EditText userSysacad = (EditText) theView.findViewById(R.id.sysacadUsername);
        // Only filled when the user has a stored value, so a fresh field keeps its layout default.
        if (currentUser.getString("userSysacad") != null)
            userSysacad.setText(currentUser.getString("userSysacad"));

        final EditText passSysacad = (EditText) theView.findViewById(R.id.userSysacadPassword);
        // The Sysacad password stays on the device, out of the user record on the server.
        String savedPassSysacad = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("passwordSysacad", null);
        if (savedPassSysacad != null)
            passSysacad.setText(savedPassSysacad);

		// Carrera
        final Spinner carreras = (Spinner) theView
                .findViewById(R.id.change_type_spinner);

        // Year
        final Spinner anio = (Spinner) theView
                .findViewById(R.id.change_type_spinner_level);

        final Spinner notificationsChanel = (Spinner) theView
                .findViewById(R.id.change_type_spinner_notifications);


        // Parallel arrays: entry i of each gives the title, image and description of one channel
        // choice.
        String[] arrayNotif = getActivity().getResources().getStringArray(R.array.valores);
        String[] arrayNotifSub = getActivity().getResources().getStringArray(R.array.sub_valores);
        String[] arrayNotifIMG = getActivity().getResources().getStringArray(R.array.imagenes);


        customListViewValuesArr.clear();
        // The loop is bounded by the sub-values array, so the title and image arrays must be at
        // least as long.
        for (int i = 0; i < arrayNotifSub.length; i++) {
            SpinnerModel channelModel = new SpinnerModel();
            channelModel.setTittle(arrayNotif[i]);
            channelModel.setImage(arrayNotifIMG[i]);
            channelModel.setDescrip(arrayNotifSub[i]);

            customListViewValuesArr.add(channelModel);
        }

        Resources res = getActivity().getResources();
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                getActivity(), R.layout.cutstom_spinner_item, customListViewValuesArr, res);
        notificationsChanel.setAdapter(adapter);

        // Spinner positions are stored as strings, so "2" here selects the third carrera. The save
        // handler writes them back with String.valueOf.
        String posCarrera = currentUser.getString("carerra");

        // Usar google play
        final boolean inGooglePlay = currentUser.getBoolean("googlePlay");

        playGoogle = (CheckBox) theView.findViewById(R.id.useGooglePlay);
        if (inGooglePlay) {
            playGoogle.setChecked(true);
        } else {
            playGoogle.setChecked(false);
        }

        // Receivednotifications..
        final boolean receivedNotifications = currentUser.getBoolean("receiveNotifications");


        receivedNotificationsCheckBox = (CheckBox) theView.findViewById(R.id.receivedNotifications);
        if (receivedNotifications) {
            receivedNotificationsCheckBox.setChecked(true);
        } else {
            receivedNotificationsCheckBox.setChecked(false);
        }

        // With no stored carrera, all three spinners start at their first entry. Otherwise "anio"
        // must also hold a numeric string, while "canal" is optional and leaves its spinner
        // untouched when absent.
        if (posCarrera == null) {
            carreras.setSelection(0);
            notificationsChanel.setSelection(0);
            anio.setSelection(0);
        } else {
            String posAnio = currentUser.getString("anio");

            carreras.setSelection(Integer.parseInt(posCarrera));
            anio.setSelection(Integer.parseInt(posAnio));

            String posCanal = currentUser.getString("canal");
            if (posCanal != null) {
                notificationsChanel.setSelection(Integer.parseInt(posCanal));
            }
        }


        buttonSave = (CircularProgressButton) theView.findViewById(R.id.saveContent);
        buttonSave.setProgress(0);

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logica del seteo .. agregar mas campos
                String mail = String.valueOf(email.getText()).trim();

                // Nothing is written unless the email passes isValidEmailAddress; the else branch
                // marks the field with an error instead.
                if (isValidEmailAddress(mail)) {
                    // The channel name is the selected title with spaces removed, so a title "A B"
                    // becomes "AB". The same name serves as the push channel and as the
                    // "canal_name" searched in "Canales".
                    final String channel = ((SpinnerModel) notificationsChanel.getSelectedItem()).getTittle().replaceAll(" ", "");

                    String name = String.valueOf(text.getText());
                    currentUser.put("nombre", name);
                    currentUser.put("carerra",
                            String.valueOf(carreras.getSelectedItemPosition()));
                    currentUser.put("anio", String.valueOf(anio.getSelectedItemPosition()));

                    currentUser.put("googlePlay", playGoogle.isChecked());

                    currentUser.put("receiveNotifications", receivedNotificationsCheckBox.isChecked());

                    // Both the position, used to restore the spinner, and the display title are
                    // stored.
                    currentUser.put("canal", String.valueOf(notificationsChanel.getSelectedItemPosition()));
                    currentUser.put("canalDescr", ((SpinnerModel) notificationsChanel.getSelectedItem()).getTittle());

                    // Tratar los channels
                    if (notificationsChanel.getSelectedItemPosition() != 0) {

                        // Get the objects..
                        List<String> subscribedChannels = ParseInstallation
                                .getCurrentInstallation().getList("channels");

                        // Subscribe to the selected channel if not yet subscribed
                        if (subscribedChannels.indexOf(channel) == -1) {
                            // On a successful subscription, a welcome message is shown and the
                            // first "Canales" object with this canal_name gets its user_count
                            // raised by one. If none is found or the query fails, no counter
                            // changes.
                            ParsePush.subscribeInBackground(channel,
                                    new SaveCallback() {

                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Utils.showWelcomeMessage(getActivity(), channel);

                                                // Hacer la l(gica para incrementar el contador global de canal

                                                ParseQuery<ParseObject> channelQuery = ParseQuery.getQuery("Canales");
                                                channelQuery.whereEqualTo("canal_name", channel);

                                                channelQuery.findInBackground(new FindCallback<ParseObject>() {
                                                    @Override
                                                    public void done(List<ParseObject> objects, ParseException e) {
                                                        //update counter..

                                                        if (e == null && objects.size() > 0) {
                                                            ParseObject currentChannel = objects.get(0);

                                                            currentChannel.increment("user_count");

                                                            currentChannel.saveInBackground();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }

                        // Unsubscribe from the other channels
                        for (String string : subscribedChannels) {
                            // Empty names are skipped. Every other subscribed channel not equal to
                            // the selection, ignoring case, is unsubscribed and the first matching
                            // "Canales" object's user_count is lowered by one.
                            if (!string.isEmpty()) {
                                if (!string.equalsIgnoreCase(channel)) {
                                    ParsePush.unsubscribeInBackground(string);

                                    ParseQuery<ParseObject> channelQuery = ParseQuery.getQuery("Canales");
                                    channelQuery.whereEqualTo("canal_name", string);

                                    channelQuery.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> objects, ParseException e) {
                                            //update counter..

                                            if (e == null && objects.size() > 0) {
                                                ParseObject currentChannel = objects.get(0);

                                                currentChannel.increment("user_count", -1);

                                                currentChannel.saveInBackground();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // Unsub for everything...
                        List<String> subscribedChannels = ParseInstallation
                                .getCurrentInstallation().getList("channels");

                        // Position 0 means no channel, so every non-empty subscription is dropped
                        // and no counters are changed.
                        for (String string : subscribedChannels) {
                            if (!string.isEmpty()) {
                                Utils.saveToFile("", string);
                                ParsePush.unsubscribeInBackground(string);
                            }
                        }
                    }

                    if (mail != null && mail.length() != 0) {
                        currentUser.setEmail(mail);
                    }

                    // Subscription calls change the current installation; it is saved here so the
                    // channel list is persisted.
                    ParseInstallation.getCurrentInstallation().saveInBackground();

                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(UserMenuSectionFragment.this.getActivity());

                    // The name and password are kept in default SharedPreferences on the device.
                    // commit() writes synchronously before the server save starts.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("username", name);
                    editor.putString("passwordSysacad", passSysacad.getText().toString());
                    editor.commit();

                    // Show progress
                    buttonSave.setProgress(20);

                    currentUser.put("userSysacad", userSysacad.getText().toString());
                    // Removes any password field from the user record before it is saved.
                    currentUser.remove("passwordSysacad");

                    // Progress reaches 100 with a confirmation dialog on success, or -1 on
                    // failure. Both are guarded by the buttonSave null check, and closing the
                    // dialog resets progress to 0.
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                if (buttonSave != null) {
                                    buttonSave.setProgress(100);

                                    new MaterialDialog.Builder(getContext()).title(R.string.dialog_tittle_label).content("Se actualizo con exito!")
                                            .positiveText(R.string.dialog_confirm_response_has_errors_button)
                                            .icon(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher))
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(final MaterialDialog dialog) {
                                                    dialog.cancel();

                                                    // Reset progress
                                                    buttonSave.setProgress(0);
                                                }
                                            }).build().show();
                                }

                            } else {
                                if (buttonSave != null) {
                                    buttonSave.setProgress(-1);
                                }
                            }
                        }
                    });

                } else {
                    // Error
                    email.setFocusable(true);
                    email.requestFocus();
                    // Focus moves to the email field and its error is shown, while the button
                    // returns to idle progress 0.
                    email.setError(getString(R.string.error_invalid_mail_app));

                    // Reset progress
                    buttonSave.setProgress(0);
                }
            }
        });

        // Check if is attached to FB.
        setViewAccordingFacebookStatus(currentUser);

        // Show all this
        showProgress(false);

		return theView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Quick hack to check if matches..
	 *
	 * @param email
	 * @return
	 */
	public static boolean isValidEmailAddress(String email){
		// The address must be a local part of letters, digits, underscores, dots or hyphens, then
		// "@", one or more "label." groups, and a final run of at least two letters, ignoring
		// case. So "a@b" fails because no dot follows the "@".
		boolean validation;

			String emailRegex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        if(matcher.matches()){
            validation=true;
        }else{
            validation=false;
        }
        return validation;
    }

	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	/**
	 * Acts only when the user is not linked yet. After the link attempt, the view is refreshed
	 * only if the user is now linked; otherwise nothing visible changes.
	 */
	private void linkWithFacebook(final ParseUser user) {
		// If we are not linked...

		if (!ParseFacebookUtils.isLinked(user)) {
			ParseFacebookUtils.link(user, getActivity(), new SaveCallback() {
				@Override
				public void done(ParseException ex) {
					if (ParseFacebookUtils.isLinked(user)) {
						UserMenuSectionFragment.this.setViewAccordingFacebookStatus(user);
					}
				}
			});
		}
	}
	
	
	/**
	 * Shows the link button when the user is not linked, and the profile picture container when
	 * linked. If linked with no stored "profile", the Graph profile is fetched through an open
	 * session. If a profile is stored, its facebookId sets the picture, or the blank picture when
	 * it is absent or unreadable.
	 */
	private void setViewAccordingFacebookStatus (final ParseUser currentUser) {
        int visibility = View.VISIBLE;


		if (ParseFacebookUtils.isLinked(currentUser)) {
            visibility = View.GONE;
        }

        // Progress is shown first; the unlinked branch and the no-session branch hide it directly,
        // and makeMeRequest hides it when its callback ends.
        showProgress(true);

        containerFacebook = this.rootView.findViewById(R.id.faceButtonContainer);

        containerFacebook.setVisibility(visibility);

        // Get the button for setting facebook
        buttonFace = (Button) this.rootView.findViewById(R.id.faceButton);
        // A new listener is attached on each call, replacing any earlier one on the same button.
        buttonFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkWithFacebook(currentUser);
            }
        });

        // Profile pic container
        containerProfileFacebook = this.rootView.findViewById(R.id.profileContainer);
        containerProfileFacebook.setVisibility(ParseFacebookUtils.isLinked(currentUser) ? View.VISIBLE : View.GONE); // hide or show

        if (ParseFacebookUtils.isLinked(currentUser)) {
            if (!currentUser.has("profile")) {
                // The SDK is initialized with the app id before the session is read, since the
                // fetch needs it.
                ParseFacebookUtils.initialize(getString(R.string.facebook_app_id));

                Session session = ParseFacebookUtils.getSession();

                if (session != null && session.isOpened()) {
                    makeMeRequest();

                } else {
                    // No open session
                    showProgress(false);
                }

            } else {
                JSONObject userProfile = currentUser.getJSONObject("profile");

                try {
                    if (userProfile.has("facebookId")) {
                        userProfilePictureView.setProfileId(userProfile.getString("facebookId"));
                    } else {
                        userProfilePictureView.setProfileId(null);
                    }
                } catch (JSONException e) {
                    userProfilePictureView.setProfileId(null);
                }
            }
        } else {
            // hey dont do nothing..
            showProgress(false);
        }
    }

	   /**
	    * Asynchronously requests the signed-in Graph user for the current session and stores the
	    * reply on the ParseUser. In every outcome the callback ends by hiding progress.
	    */
	   private void makeMeRequest() {
	        Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
	                new Request.GraphUserCallback() {
	                    @Override
	                    public void onCompleted(GraphUser user, Response response) {
	                        if (user != null) {

	                        	// The profile keeps facebookId and name always, and gender and
	                        	// email only when the Graph user has them. It is saved under
	                        	// "profile" and then copied into the views.
	                        	JSONObject userProfile = new JSONObject();

	                            try {
	                                userProfile.put("facebookId", user.getId());
	                                userProfile.put("name", user.getName());
	                                
	                                if (user.getProperty("gender") != null) {
	                                    userProfile.put("gender", user.getProperty("gender"));
	                                }

	                                if (user.getProperty("email") != null) {
	                                    userProfile.put("email", user.getProperty("email"));
	                                }

	                                // Save the user profile info in a user property
	                                ParseUser currentUser = ParseUser.getCurrentUser();
	                                currentUser.put("profile", userProfile);
	                                currentUser.saveInBackground();

	                                // Show the user info
	                                updateViewsWithProfileInfo();
	                            } catch (JSONException e) {
	                            }

	                        } else if (response.getError() != null) {
	                            // Retry and reopen-session authentication errors log the user out
	                            // before the error dialog. Any other error only shows the dialog.
	                            // Both paths expect the host activity to be a LinkActivity.
	                            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
	                                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {

	                                LinkActivity act = ((LinkActivity) getActivity());
	                                act.setCurrentError("La session de facebook es invalida " + response.getError());
	                                logout();
	                                act.showMaterialDialog(0);
	                            } else {
	                                // something went wrong but not auth
	                            	LinkActivity act = ((LinkActivity) getActivity());
	                            	act.setCurrentError("Algo paso :S " + response.getError());
	                            	act.showMaterialDialog(0);

	                            }
	                        }

	                        showProgress(false);
	                    }
	                });
	        request.executeAsync();
	    }

	    /**
	     * Copies the stored profile into the picture, name and email views, and does nothing when
	     * no "profile" is stored. A malformed profile surfaces as JSONException to the caller.
	     */
	    private void updateViewsWithProfileInfo() throws JSONException {
	        // Fill the views with the stored Facebook profile

	    	 ParseUser currentUser = ParseUser.getCurrentUser();

	         if (currentUser.has("profile")) {
	             JSONObject userProfile = currentUser.getJSONObject("profile");

	             if (userProfile.has("facebookId")) {
	                 userProfilePictureView.setProfileId(userProfile.getString("facebookId"));
	             } else {
	                 // Show the default, blank user profile picture
	                 userProfilePictureView.setProfileId(null);
	             }

	             
	             if (userProfile.has("name")) {
	            	 final EditText text = (EditText) this.rootView.findViewById(R.id.userName);
        		        text.setText(userProfile.getString("name"));
	            }
	             
	             if (userProfile.has("email")) {
	            	 final EditText email = (EditText) this.rootView.findViewById(R.id.userEmail);
        		       
	            	 email.setText(userProfile.getString("email"));
	            }

	             showProgress(false);
	         }
	    }
	    
	    /**
	     * Ends the Parse session and then sends the activity to the home screen.
	     */
	    private void logout() {
	           ParseUser.logOut();
	           MainActivity.showHome(getActivity());
	           
	    }

		/**
		 * No request URI is given to the base class; this screen loads its data from the current
		 * ParseUser instead.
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
			// No usado
		}

}
