/*
 * Lists user-created push channels from the "CanalesUsuario" Parse class in a pull-to-refresh
 * list, five rows per page, checking the rows whose channel the device's Parse installation
 * already subscribes to. onResume rejects banned users and installations with fewer than two
 * channels, then init resets paging and loads the first page; each pull fetches the next page
 * through addNextFive. The save button runs LongOperation, which subscribes or unsubscribes to
 * match the checked rows and keeps each channel's userCount in step through tryToAdd, tryToRemove
 * and updateValue. The popup runs AddChannelLong to create or join a channel, and both tasks call
 * init when done.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.sysacad.LinkActivity;
import com.elrito.frre.moduloestudiante.constants.Constants;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.widget.Channel;
import com.elrito.frre.moduloestudiante.widget.ChannelsListViewAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.rey.material.widget.Button;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChannelsSectionFragment extends PlaceholderFragment {

    private Button myButton;
    private Button saveContent;
    private PullToRefreshListView myListView;
    private ChannelsListViewAdapter myAdapter;
    private int count;
    private int newSkip;
    private ArrayList<Channel> myChannels;
    private ArrayList<Channel> mySuscribedChannels;
    private RadioGroup radioSexGroup;
    private Button btnAddChannel;
    private Button btnCloseAddChannel;

    @Override
    public void onResume() {
        super.onResume();
        List<String> subscribedChannels =
                ParseInstallation.getCurrentInstallation().getList("channels");
        ParseUser currentUser = ParseUser.getCurrentUser();
        // The ban check comes first, so a banned user sees the ban dialog even with valid
        // subscriptions. Both dialog paths require the host activity to be a LinkActivity, and the
        // message is stored before the dialog is requested.
        boolean isBanned = currentUser.getBoolean("bannedFromChat");
        if(isBanned){
            ((LinkActivity)getActivity()).setCurrentError("Fuiste Banneado del chat. Comunicate con el admin en la seccion de contacto si esto es un error.");
            ((LinkActivity)getActivity()).showMaterialDialog(13);
        } else if (subscribedChannels.size() > 1) {
            // The list loads only when the installation lists at least two channels; with one or
            // none, the setup dialog is shown instead.
            init(subscribedChannels);
            View addChannelPopup = rootView.findViewById(R.id.popUpAddChannel);
		    // The add-channel popup and the home form are shown one at a time. This keeps the form
		    // hidden when the fragment resumes with the popup still open.
		    if (addChannelPopup.getVisibility() == View.VISIBLE) {
			    View homeForm = rootView.findViewById(R.id.home_form);
			    homeForm.setVisibility(View.GONE);
		    } else {
			    View homeForm = rootView.findViewById(R.id.home_form);
                homeForm.setVisibility(View.VISIBLE);
		    }
        }else{
            ((LinkActivity)getActivity()).setCurrentError("Debes seleccionar un canal para poder ver y enviar notificacion. Setea esto desde el menu de Usuario.");
            ((LinkActivity)getActivity()).showMaterialDialog(12);
        }
    }

    private void init(List<String> subscribedChannels) {
        // Each subscribed name is wrapped in a Channel so that addNextFive can match list rows
        // with indexOf, which compares through Channel's equals.
        mySuscribedChannels = new ArrayList<>();
        for(String suscribedChannel:subscribedChannels){
            Channel channel = new Channel();
            channel.setChannel(suscribedChannel);
            mySuscribedChannels.add(channel);
        }
        // Page size is 5 and the offset starts at 0. Because myChannels is replaced by an empty
        // list, every call to init restarts the list from the first page and sets the refresh
        // listener again.
        count = 5;
        newSkip = 0;
        myChannels = new ArrayList<>();
        myListView = (PullToRefreshListView)rootView.findViewById(R.id.channelsContainer);
        addNextFive();
        myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull advances the offset by one page. Pulls fetch rows 0-4, then 5-9, then
                // 10-14, appending each page to myChannels.
                newSkip = newSkip + 5;
                addNextFive();
            }
        });
    }

    private void addNextFive() {
        ParseQuery<ParseObject> channelQuery =
                ParseQuery.getQuery("CanalesUsuario");
        // Limit and skip select one page: with count 5 and newSkip 10, rows 10 to 14 of the class
        // are requested.
        channelQuery.setLimit(count);
        channelQuery.setSkip(newSkip);
        final View bttns = rootView.findViewById(R.id.buttons);
	    // The action buttons stay hidden while a page loads. The callback shows them again, hides
	    // progress and ends the refresh gesture in every case, including errors and empty pages.
	    bttns.setVisibility(View.GONE);
        View listTip = rootView.findViewById(R.id.listTip);
        channelQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects,
                             ParseException e) {
                if (e == null) {
                    if (objects.size() > 0) {
                        for(ParseObject parseObject : objects){
                            Channel channel = new Channel();
                            channel.setChannel(parseObject.getString("nombre"));
                            channel.setChannelDesp(parseObject.getString("descripcion"));
                            channel.setNumberOfParticipants(parseObject.getInt("userCount"));
                            // The creator line replaces the description set just above, and a row
                            // without createdby shows as Anonimo.
                            String creator =  parseObject.getString("createdby");
                            if(creator == null){
                                creator = "Anonimo";
                            }
                            channel.setChannelDesp("Creado por: "  + creator);
                            myChannels.add(channel);
                        }
                        // A new adapter over the whole accumulated myChannels list is set after
                        // each page, so the check marks below are reapplied to every loaded row,
                        // not only the new ones.
                        myAdapter = new ChannelsListViewAdapter(getActivity(),
                                R.layout.row_team_layout,
                                myChannels);
                        myListView.setAdapter(myAdapter);
                        // Mark the channels the user is already subscribed to
                        int sizeOfList = myListView.getRefreshableView().getCount();
                        for(int i=0;i<sizeOfList;i++){
                            Channel channel = (Channel) myListView.getRefreshableView().getItemAtPosition(i);
                            // A row is checked when it equals one of the subscribed wrappers built
                            // in init.
                            int index = mySuscribedChannels.indexOf(channel);
                            if(index != -1){
                                myListView.getRefreshableView().setItemChecked(i, true);
                            }
                        }
                    }
                }
                listTip.setVisibility(View.VISIBLE);
                bttns.setVisibility(View.VISIBLE);
                showProgress(false);
                myListView.onRefreshComplete();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentId(R.layout.fragment_channels);
        final View theView = super.onCreateView(inflater, container, savedInstanceState);
        myButton = (Button) rootView.findViewById(R.id.saveChannelConfig);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown here and hidden in LongOperation.onPostExecute; the task never
                // reads the string argument.
                showProgress(true);
                new LongOperation().execute("");
            }
        });
        final ParseUser currentUser = ParseUser.getCurrentUser();
        btnCloseAddChannel = (Button) rootView.findViewById(R.id.btnClose);
        btnCloseAddChannel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing plays animAlpha and releasing plays animScale. Returning false leaves
                // the event unconsumed, so the click listener set below still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.startAnimation(animAlpha);
                }
                if (event.getAction() == MotionEvent.ACTION_UP){
                    v.startAnimation(animScale);
                }
                return false;
            }
        });
        btnAddChannel = (Button) rootView.findViewById(R.id.addChannel);
        btnAddChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View addChannelPopup = rootView.findViewById(R.id.popUpAddChannel);
                addChannelPopup.setVisibility(View.VISIBLE);
                View homeForm = rootView.findViewById(R.id.home_form);
                homeForm.setVisibility(View.GONE);
            }
        });
        btnCloseAddChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View addChannelPopup = rootView.findViewById(R.id.popUpAddChannel);
                addChannelPopup.setVisibility(View.GONE);
                View homeForm = rootView.findViewById(R.id.home_form);
                homeForm.setVisibility(View.VISIBLE);
            }
        });
        saveContent = (Button) rootView.findViewById(R.id.saveContent);
        saveContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText newChannelName = (EditText)rootView.findViewById(R.id.newChannel);
                String nameToPut = String.valueOf(newChannelName.getText());
                // Only ASCII letters are accepted: "Fisica" passes, while "", "Fisica 1" or
                // "Fisica2" get the error.
                if(nameToPut == null || nameToPut.isEmpty() || !nameToPut.matches("[a-zA-Z]+")){
                    newChannelName.setError("Los canales no pueden ser vacios, contener numeros o espacios");
                }else{
                    newChannelName.setError(null);
                    ((MainActivity)getActivity()).unlockAchievement(Constants.grupocreado);
                    new AddChannelLong().execute(nameToPut.trim().replaceAll("\n","").replaceAll(" ","_"));
                }
            }
        });
        return theView;
    }

    private class AddChannelLong extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The add runs synchronously on the task's thread, then the installation is saved once
            // more in the background.
            tryToAddEspecial(params[0]);
            ParseInstallation.getCurrentInstallation().saveInBackground();
            return null;
        }

        private void tryToAddEspecial(final String channel) {
            // Nothing happens when the installation already lists the channel. Otherwise the
            // subscription is started without waiting. If no row has the channel's name, one is
            // created with userCount 1 and the current user's nombre as creator; otherwise the
            // first existing row's userCount rises by one. The installation is then saved.
            boolean notSubscribed = false;
            List<String> subscribedChannelsInstallation =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            if(subscribedChannelsInstallation.indexOf(channel) == -1){
                notSubscribed = true;
            }
            try{
                if(notSubscribed){
                    ParsePush.subscribeInBackground(channel);
                    ParseQuery<ParseObject> channelQuery =
                            ParseQuery.getQuery("CanalesUsuario");
                    channelQuery.whereEqualTo("nombre", channel);
                    List<ParseObject> existing = channelQuery.find();
                    if(existing.isEmpty()){
                        ParseObject newChannel= new ParseObject("CanalesUsuario");
                        newChannel.put("nombre",channel);
                        newChannel.put("createdby", ParseUser.getCurrentUser().getString("nombre"));
                        newChannel.put("userCount",1);
                        newChannel.save();
                    } else{
                        ParseObject parseObject = existing.get(0);
                        parseObject.increment("userCount",1);
                        parseObject.save();
                    }
                    ParseInstallation.getCurrentInstallation().save();

                }
            } catch (ParseException e) {
                // On a failed connection, the whole step is retried while a network is reported.
                // Without one, or on any other error, it gives up silently.
                if(e.getCode() == ParseException.CONNECTION_FAILED && isNetworkAvailable())
                    tryToAddEspecial(channel);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: it closes the popup, rebuilds the list from the
            // installation's current channels through init, and shows the toast only while the
            // fragment is still attached.
            showProgress(false);
            View addChannelPopup = rootView.findViewById(R.id.popUpAddChannel);
            addChannelPopup.setVisibility(View.GONE);
            View homeForm = rootView.findViewById(R.id.home_form);
            homeForm.setVisibility(View.VISIBLE);
            List<String> subscribedChannels =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            init(subscribedChannels);
            if(getActivity()!=null)
                Toast.makeText(getActivity(), "Configuracion guardada con Exito", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    private class LongOperation extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<Channel> selectedChannels = new ArrayList<>();
            SparseBooleanArray checkedItems =
                    myListView.getRefreshableView().getCheckedItemPositions();
            int checkedItemsCount = checkedItems.size();
            // getCheckedItemPositions keeps entries for rows that were checked and then unchecked,
            // with value false, so valueAt filters them out.
            for(int i=0; i<checkedItemsCount; i++) {
                // Checked positions are ListView positions. Subtracting one maps them to adapter
                // indices, which assumes one row ahead of the adapter's first item.
                int key = checkedItems.keyAt(i) - 1;
                // Item position in adapter
                if(checkedItems.valueAt(i)) // Item is Selected
                    selectedChannels.add(myAdapter.getItem(key));
            }
            int sizeOfList = myListView.getRefreshableView().getCount();
            List<String> subscribedChannelsInstallation =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            for(int i=0;i<sizeOfList;i++){
                Channel channel = (Channel) myListView.getRefreshableView().getItemAtPosition(i);
                if(channel != null) {
                    boolean subscribed = false;
                    if (subscribedChannelsInstallation.indexOf(channel.getChannel()) != -1) {
                        subscribed = true;
                    }
                    // Each row is matched to the installation by name and to the selection through
                    // Channel's equals. Unchecked but subscribed is removed, checked but
                    // unsubscribed is added, and anything else is left alone. With installation
                    // [A, B] and B and C checked, A is removed, C is added and B is untouched.
                    int index = selectedChannels.indexOf(channel);
                    if (index == -1 && subscribed) {
                        tryToRemove(channel.getChannel());
                    } else if (index != -1 && !subscribed) {
                        // selected but not subscribed yet
                        tryToAdd(channel.getChannel());
                    }
                }
            }
            // A final background save of the installation after all the per-channel saves.
            ParseInstallation.getCurrentInstallation().saveInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the progress shown by the save button and rebuilds the list from the first
            // page. The toast is skipped when the fragment is detached.
            showProgress(false);
            List<String> subscribedChannels =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            init(subscribedChannels);
	        if(getActivity()!=null)
            	Toast.makeText(getActivity(), "Configuracion guardada con Exito", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {}
    }

    /**
     * The count is incremented only once the saved installation actually lists the channel. Until
     * then, the whole step repeats; a failed connection repeats it while a network is reported.
     */
    private void tryToAdd(final String channel) {
        try {
            // waitForCompletion blocks this background thread until the subscription finishes, so
            // the save and the recheck below see its result.
            ParsePush.subscribeInBackground(channel).waitForCompletion();
            ParseInstallation.getCurrentInstallation().save();
            List<String> subscribedChannels =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            if(subscribedChannels.indexOf(channel) != -1){
                updateValue(channel, 1);
            } else {
                tryToAdd(channel);
            }
        } catch (ParseException e) {
            if(e.getCode() == ParseException.CONNECTION_FAILED && isNetworkAvailable())
                tryToAdd(channel);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; on this path the channel's count is left unchanged.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Adds value to the userCount of the first row named after the channel: +1 after a subscribe,
     * -1 after an unsubscribe. A ParseException is ignored, so a failed find or save leaves the
     * count as it was.
     */
    private void updateValue(final String channel,int value) {
        ParseQuery<ParseObject> channelQuery =
                ParseQuery.getQuery("CanalesUsuario");
        channelQuery.whereEqualTo("nombre", channel);
        try {
            ParseObject objectToUpdate = channelQuery.find().get(0);
            objectToUpdate.increment("userCount", value);
            objectToUpdate.save();
        }catch(ParseException e){}
    }

    private void tryToRemove(final String channel) {
        try {
            // Mirrors tryToAdd: the count drops by one only once the saved installation no longer
            // lists the channel. The step repeats until then, or after a failed connection while a
            // network is reported.
            ParsePush.unsubscribeInBackground(channel).waitForCompletion();
            ParseInstallation.getCurrentInstallation().save();
            List<String> subscribedChannels =
                    ParseInstallation.getCurrentInstallation().getList("channels");
            if(subscribedChannels.indexOf(channel) == -1){
                updateValue(channel, -1);
            } else{
                tryToRemove(channel);
            }
        } catch(ParseException ex) {
            if(ex.getCode() == ParseException.CONNECTION_FAILED && isNetworkAvailable())
                tryToRemove(channel);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean isNetworkAvailable() {
        // Reports true whenever an active network is listed, without checking that it is
        // connected. It is used only to decide whether to retry after CONNECTION_FAILED.
        ConnectivityManager connectivityManager = (ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public String getRequestURI() {
        // Returns null, and both onResponse callbacks are empty; this class gets its data only
        // from its own Parse queries.
        return null;
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onResponse(InputStream result) {        
    }

}
