/*
 * Lets the signed-in Parse user see the notification channels this installation subscribes to and
 * open one of them. onCreateView sets up the save button and the Facebook link area, and it turns
 * the progress indicator on. onResume checks the user's channel and ban state through checkChannel
 * and, if it passes, lists the installation's channels with a notified flag read from default
 * shared preferences. Selecting a list row opens NotificationsActivity for that channel.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.NotificationsActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;
import com.elrito.frre.moduloestudiante.constants.Carreras;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.logic.ParseChannel;
import com.elrito.frre.moduloestudiante.notifications.DialogsAdapter;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.rey.material.widget.Button;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectChannelsSectionFragment extends PlaceholderFragment
{

    private ListView dialogsListView;
    private ProgressBar progressBar;
    private View newMessage;
    private Button buttonFace;
    private View containerFacebook;
    private View containerProfileFacebook;
    private Button myButton;

    @Override
    public String getRequestURI() {
        return null;
    }

    @Override
    public void onResponse(InputStream result)
    {

    }

    @Override
    public void onResponse(String response)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        setFragmentId(R.layout.fragment_user_select_notifications);
        View theView = super.onCreateView(inflater, container, savedInstanceState);

        dialogsListView = (ListView) theView.findViewById(R.id.roomsList);

        progressBar = (ProgressBar) theView.findViewById(R.id.progressBar);

        // The save button returns to the main screen with 9, the same number SectionsPagerAdapter
        // maps to ChannelsSectionFragment.
        myButton = (Button) rootView.findViewById(R.id.saveChannelConfig);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity.showHomeEspecial(getContext(), 9);

            }
        });

        ParseUser currentUser = ParseUser.getCurrentUser();

        // This also turns the progress on; onResume or the Facebook link callback turns it off.
        setViewAccordingFacebookStatus(currentUser);
        
        return theView;
    }

    /**
     * Fills the list and hides the inline progress bar; a row tap passes that row's channel name
     * to NotificationsActivity.
     */
    void buildListView(List<ParseChannel> dialogs)
    {
        final DialogsAdapter adapter = new DialogsAdapter(dialogs, getActivity());
        dialogsListView.setAdapter(adapter);

        progressBar.setVisibility(ProgressBar.GONE);

        dialogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                               {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                   {

                                                       ParseChannel selectedDialog = (ParseChannel) adapter.getItem(position);
                                                       NotificationsActivity.showHome(getActivity(), selectedDialog.getChannelName());

                                                   }

                                               }
        );
    }

    /**
     * Returns the facebookId string from the user's profile JSON, or null when the profile or key
     * is missing or the read throws a JSONException.
     */
    private String getFacebookId()
    {

        String facebookId = null;

        ParseUser currentUser = ParseUser.getCurrentUser();

        if (currentUser.has("profile"))
        {
            JSONObject userProfile = currentUser.getJSONObject("profile");
            if (userProfile.has("facebookId")) {

                try
                {
                    facebookId = userProfile.getString("facebookId");
                }
                catch (JSONException e)
                {
                    // Unable to get the Facebook ID from the profile.
                }

            }
        }

        return facebookId;

    }

    /**
     * Acts only for users not yet linked. The callback ignores the exception and checks the link
     * state again, refreshing the view and hiding the progress only on success.
     */
    private void linkWithFacebook(final ParseUser user)
    {
        if (!ParseFacebookUtils.isLinked(user))
        {
            ParseFacebookUtils.link(user, getActivity(), new SaveCallback()
            {
                @Override
                public void done(ParseException ex)
                {
                    if (ParseFacebookUtils.isLinked(user))
                    {
                        setViewAccordingFacebookStatus(user);
                        showProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Hides the link button area once Facebook is linked and shows it otherwise. The button is
     * rebound on each call with the given user, and the profile area is always shown.
     */
    private void setViewAccordingFacebookStatus(final ParseUser currentUser)
    {
        boolean hasLinkedFacebook = ParseFacebookUtils.isLinked(currentUser);

        int visibility = hasLinkedFacebook ? View.GONE : View.VISIBLE;

        showProgress(true);

        //First Part, link with faebook
        containerFacebook = rootView.findViewById(R.id.faceButtonContainer);

        containerFacebook.setVisibility(visibility);

        //add onClick listener
        buttonFace = (Button) rootView.findViewById(R.id.faceButton);
        buttonFace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                linkWithFacebook(currentUser);
            }
        });


        //Set current profile facebook
        containerProfileFacebook = rootView.findViewById(R.id.profileContainer);

        containerProfileFacebook.setVisibility(View.VISIBLE);

    }

    /**
     * Returns true only for a user who is not banned, whose canalDescr, after trimming, matches a
     * Carreras title, and whose channel with spaces removed is in this installation's channels.
     * The two other cases show an error dialog and return false; the ban check wins over the
     * channel check. The host activity must be a LinkActivity, or the casts throw.
     */
    private boolean checkChannel(final ParseUser currentUser)
    {
        boolean result = false;

        String channel = currentUser.getString("canalDescr");

        if (channel != null)
        {
            channel = channel.trim();
        }

        Carreras carrera = Carreras.getByTitle(channel);

        // Installation channel names carry no spaces, so "Ingenieria Quimica" is looked up as
        // "IngenieriaQuimica".
        List<String> subscribedChannelsInstallation = ParseInstallation.getCurrentInstallation().getList("channels");

        if (currentUser.getBoolean("bannedFromChat"))
        {
            //user is on bad list :)

            ((LinkActivity) getActivity()).setCurrentError("Fuiste Banneado del chat. Comunicate con el admin en la seccion de contacto si esto es un error.");
            ((LinkActivity) getActivity()).showMaterialDialog(13);
        }
        else if (carrera == null || !subscribedChannelsInstallation.contains(channel.replaceAll(" ", ""))) //need to set the channel for the current selected
        {
            ((LinkActivity) getActivity()).setCurrentError("Debes seleccionar un canal para poder ver y enviar notificacion. Setea esto desde el menu de Usuario.");
            ((LinkActivity) getActivity()).showMaterialDialog(12);
        }
        else
        {
            result = true;

        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ParseUser currentUser = ParseUser.getCurrentUser();

        // currentUser is checked first, so checkChannel never receives null.
        if (currentUser != null && checkChannel(currentUser))
        {
            List<ParseChannel> parseChannels = new ArrayList<>();
            List<String> subscribedChannelsInstallation = ParseInstallation.getCurrentInstallation().getList("channels");

            //The important part
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            List<String> channelToModify = new ArrayList<>();

            for (String string : subscribedChannelsInstallation)
            {
                // Names of one character or less are skipped.
                if (!string.isEmpty() && string.length() > 1)
                {
                    channelToModify.add(string);

                    ParseChannel parseChannel = new ParseChannel();

                    // Each channel name doubles as the preference key; a missing key reads as not
                    // notified.
                    boolean hasNotification = prefs.getBoolean(string, false);

                    parseChannel.setChannelName(string);
                    parseChannel.setNotified(hasNotification);

                    parseChannels.add(parseChannel);
                }
            }//end for

            buildListView(parseChannels);
        }

        // Runs whether or not the list was built, ending the progress started in onCreateView.
        showProgress(false);
    }

}
