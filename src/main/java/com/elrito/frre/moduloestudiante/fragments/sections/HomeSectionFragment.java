/*
 * Shows a paged feed of Parse Incident posts as cards in a recycler list, with pull-to-refresh,
 * endless scrolling and per-card favorite, share and report or delete actions. onCreateView sets
 * up the views, the toolbar and the post button, then starts the first load with doRefresh(false).
 * doRefresh asks a cloud function for the row count and queries one page in the background. Its
 * completion builds a new adapter for a first page or appends to the adapter for a later one. The
 * endless scroll listener is created on each first-page load; it advances currentIncidentsSkip and
 * calls doRefresh(true), so the skip, the total count, the adapter and the listener are shared
 * paging state.
 */
package com.elrito.frre.moduloestudiante.fragments.sections;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.activities.SendPost;
import com.elrito.frre.moduloestudiante.exceptions.NoIncidentsException;
import com.elrito.frre.moduloestudiante.fragments.PlaceholderFragment;
import com.elrito.frre.moduloestudiante.parse.Incident;
import com.elrito.frre.moduloestudiante.ui.MaterialAction;
import com.elrito.frre.moduloestudiante.ui.cards.MaterialLargeImageCardCustom;
import com.elrito.frre.moduloestudiante.ui.cards.lists.EndlessRecyclerOnScrollListener;
import com.elrito.frre.moduloestudiante.ui.toasts.CustomLoadToast;
import com.elrito.frre.moduloestudiante.utils.Utils;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.parse.DeleteCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;
import com.tumblr.remember.Remember;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;
import com.yalantis.phoenix.PullToRefreshView;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.actions.TextSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.recyclerview.internal.CardArrayRecyclerViewAdapter;
import it.gmariotti.cardslib.library.recyclerview.view.CardRecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the home section; it reuses PlaceholderFragment's view creation by setting the
 * layout id before calling super.
 */
public class HomeSectionFragment extends PlaceholderFragment {

    /**
     * Loading toast taken from MainActivity in onCreateView. onLoadMore shows it while a next page
     * loads, and every load that ends closes it with success(), so isShowing() also serves as the
     * guard against starting a second page load.
     */
    private CustomLoadToast lt;

    /**
     * Activity toolbar whose subtitle reports the load state; it has to be set before the first
     * doRefresh, because doRefresh writes the subtitle right away.
     */
    private Toolbar toolbar;
    /**
     * Pull-to-refresh container; a pull reloads from the first page, and each completion path
     * turns its spinner off.
     */
    private PullToRefreshView mPullToRefreshView;
    /**
     * Adapter of the visible cards; each first-page load replaces it with a new one, and each next
     * page is appended to it.
     */
    private CardArrayRecyclerViewAdapter mCardArrayAdapter;

    /**
     * Linear progress bar, started at the beginning of every load and stopped in both completion
     * paths.
     */
    private ProgressView pv_linear_colors;
    /**
     * Post menu; it stays hidden until a load finishes, then it is shown only for a logged-in user
     * who is not banned from chat.
     */
    private FloatingActionsMenu floatingActionsMenu;
    /**
     * This is the number of incidents it will be bring on each entry
     */
    private int numberOfIncidents = 25;


    /**
     * MenuFilter on the PopUp
     */
    private String currentFilter = "Todos";

    /**
     * Current Skip
     */
    private int currentIncidentsSkip = 0;

    /**
     * RecyclerView
     */
    private CardRecyclerView cardRecyclerView;


    /**
     * Endless scroll
     */
    private EndlessRecyclerOnScrollListener theEndLessListener;
    /**
     * Total number of results
     */
    private Integer totalNumberOfIncidents;

    //
    // Content View Elements. Find them by Id's from
    // our inflated layout
    //
    private View loadingStatus, no_issues;

    /**
     * Button inside the post menu that opens the post composer through SendPost.showHome.
     */
    private FloatingActionButton mWritePostButton;

    /**
     * Sets the layout id first, because the parent's onCreateView inflates from it, and then finds
     * the views. The visibility changes here leave the refresh view shown, the loading panel
     * hidden and the post menu hidden. The progress bar and the refresh spinner stay on until the
     * first load completes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        setFragmentId(R.layout.fragment_home);
        View theView = super.onCreateView(inflater, container, savedInstanceState);

        no_issues = theView.findViewById(R.id.no_issues);
        no_issues.setVisibility(View.GONE);
        mPullToRefreshView = (PullToRefreshView) theView.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setVisibility(View.GONE);
        loadingStatus = theView.findViewById(R.id.loading_content_status);
        loadingStatus.setVisibility(View.VISIBLE);
        pv_linear_colors = (ProgressView) theView.findViewById(R.id.progress_pv_linear_colors);
        pv_linear_colors.start();

        floatingActionsMenu = (FloatingActionsMenu) theView
                .findViewById(R.id.multiple_actions);

        floatingActionsMenu.setVisibility(View.VISIBLE);

        /**
         * Stop the animation and show the real view
         */
        loadingStatus.setVisibility(View.GONE);
        mPullToRefreshView.setVisibility(View.VISIBLE);

        // The toolbar must be fetched before doRefresh runs below, because doRefresh sets its
        // subtitle at once; the cast requires the host activity to be a MainActivity.
        toolbar = (((MainActivity) this.getActivity())).getToolBar();

        floatingActionsMenu.setVisibility(View.GONE);

        mWritePostButton = ((FloatingActionButton) theView.findViewById(R.id.action_a));

        // Opens the post composer; the button lives in the post menu, which loads hide for a
        // banned or logged-out user.
        mWritePostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SendPost.showHome(getActivity());
            }
        });


        pv_linear_colors.start();
        pv_linear_colors.setVisibility(View.VISIBLE);
        // A pull always reloads from skip 0 and replaces the whole list.
        mPullToRefreshView
                .setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        doRefresh(false);
                    }

                });

        // Turns the spinner on for the first load; both completion paths clear it.
        mPullToRefreshView.setRefreshing(true);
        //
        // First run
        //
        doRefresh(false);


        // lt is assigned after doRefresh has been started, and the completion callbacks and
        // onLoadMore read it, so it has to be in place before those callbacks run.
        lt = ((MainActivity) this.getActivity()).getLt();

        lt.setTextColor(Color.WHITE).setBackgroundColor(Color.parseColor("#002955"))
                .setProgressColor(Color.parseColor("#E41A18"));
        lt.setText(this.getString(R.string.loading_home));

        lt.setTranslationY(450);
        return theView;

    }

    /**
     * Resets the endless listener with page 0, but only when the listener exists; it stays null
     * until the first successful load builds it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (theEndLessListener != null) {
            theEndLessListener.reset(0, true);
        }
    }

    /**
     * Loads one page of incidents in the background. With increment false the skip goes back to 0,
     * and the result replaces the list and its scroll listeners. With increment true, onLoadMore
     * has already moved currentIncidentsSkip forward, and the new cards are appended.
     */
    private void doRefresh(final boolean increment) {

        if (!increment) {
            this.currentIncidentsSkip = 0;
        }
        pv_linear_colors.setVisibility(View.VISIBLE);
        pv_linear_colors.start();

        // Change the title of the action bar
        toolbar.setSubtitle("Cargando noticias...");


        // ParseCloud.callFunction and find() are blocking calls, which is why both run inside
        // doInBackground; the view updates wait for the completion.
        Tasks.executeInBackground(this.getActivity(),
                new BackgroundWork<Map<String, Object>>() {

                    @Override
                    public Map<String, Object> doInBackground()
                            throws Exception {


                        // The cloud function receives the current filter. Its result map is reused
                        // as the return value, and its "answer" entry is read later as the total
                        // count.
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("filter", currentFilter);

                        Map<String, Object> mapObject = ParseCloud.callFunction("getRowCount", params);


                        // One page holds at most numberOfIncidents rows starting at
                        // currentIncidentsSkip, newest update first, with favs breaking ties. For
                        // example, skip 25 with limit 25 asks for rows 26 to 50 in that order.
                        ParseQuery<Incident> query = ParseQuery
                                .getQuery(Incident.class);

                        List<Incident> incidents = query
                                .setLimit(numberOfIncidents)
                                .setSkip(currentIncidentsSkip)
                                .addDescendingOrder("updatedAt")
                                .addDescendingOrder("favs").find();


                        if (incidents.size() > 0) {
                            // Fetches each incident's user while still in the background work,
                            // from the last incident to the first, so the user data read when the
                            // cards are built is already loaded.
                            for (int i = incidents.size() - 1; i > -1; i--) {
                                Incident parseObject = incidents.get(i);
                                fetchUser(parseObject);
                            }

                            // The page reaches onSuccess inside the same map as the count.
                            mapObject.put("incidents", incidents);
                        } else if (!increment) {
                            // Only an empty first page is turned into an error; it goes to
                            // onError, which shows the no_issues view. An empty next page returns
                            // the map without an "incidents" entry, read as no cards.
                            throw new NoIncidentsException("No cards");
                        }

                        return mapObject;

                    }
                }, new Completion<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Context context,
                                          Map<String, Object> callResults) {
                        // A detached fragment has no activity, so the callback returns before
                        // touching any view.
                        if (getActivity() == null) {
                            return;
                        }

                        // The count is read through toString and Integer.valueOf; it becomes the
                        // bound that onLoadMore checks before asking for another page.
                        totalNumberOfIncidents = Integer.valueOf(callResults
                                .get("answer").toString());
                        // A next page that came back empty has no "incidents" key and yields an
                        // empty list, so no cards are added.
                        final List<Incident> incidents = callResults.containsKey("incidents")
                                ? (List<Incident>) callResults.get("incidents") : new ArrayList<Incident>();

                        // Populate the cards
                        final ArrayList<Card> cards = new ArrayList<Card>();
                        // Builds one card per incident. The try around each body means that a
                        // failure while building one card drops only that incident.
                        for (int i = 0; i < incidents.size(); i++) {
                            try {
                                final Incident theIncident = incidents.get(i);
                                theIncident.getWarrior();

                                final String tittle = theIncident.getTittle();
                                final String source = theIncident.getSource();
                                final String description = theIncident
                                        .getDescription();

                                ArrayList<BaseSupplementalAction> actions = new ArrayList<BaseSupplementalAction>();

                                // Favorite toggle; the button's state after the click decides
                                // whether the count goes up or down.
                                MaterialAction favoriteAction = new MaterialAction(getActivity(),
                                        R.id.text0);
                                favoriteAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {

                                    @Override
                                    public void onClick(Card card, View view) {
                                        MaterialLargeImageCardCustom theCard = (MaterialLargeImageCardCustom) card;

                                        MaterialFavoriteButton theView = ((MaterialFavoriteButton) view);

                                        // When favorited, favs goes up by one, the object id is
                                        // stored locally as "fav" and the card's counter shows the
                                        // new value. When unfavorited, both steps are reversed.
                                        if (theView.isFavorite()) {
                                            theIncident.increment("favs");
                                            Remember.putString(theIncident.getObjectId(), "fav");
                                            theCard.getmFavs().setText(theIncident.getFavs() + "");

                                        } else {
                                            theIncident.increment("favs", -1);
                                            Remember.remove(theIncident.getObjectId());
                                            theCard.getmFavs().setText(theIncident.getFavs() + "");
                                        }

                                        // Not new
                                        theIncident.put("isNew", false);
                                        // saveEventually queues the favs change and the isNew flag
                                        // to be saved later, without blocking the click.
                                        theIncident.saveEventually();

                                    }

                                });
                                actions.add(favoriteAction);

                                // Adding share action
                                TextSupplementalAction shareAction = new TextSupplementalAction(getActivity(),
                                        R.id.text1);
                                // Share action; sends the title and the description as plain text
                                // through the system chooser.
                                shareAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {

                                    @Override
                                    public void onClick(Card card, View view) {
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, theIncident.getTittle() + " \n " + theIncident.getDescription() + " enviado por Ingeniero 2.0");
                                        sendIntent.setType("text/plain");
                                        getContext().startActivity(Intent.createChooser(sendIntent, getContext().getResources().getText(R.string.send_to)));
                                    }
                                });
                                actions.add(shareAction);

                                // Adding report post


                                TextSupplementalAction reportAction = new TextSupplementalAction(getActivity(),
                                        R.id.text2);
                                // Report or delete action; it asks for confirmation in two
                                // dialogs, and their wording depends on who wrote the post.
                                reportAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {

                                    @Override
                                    public void onClick(final Card card, View view) {
                                        final MaterialLargeImageCardCustom theCard = (MaterialLargeImageCardCustom) card;

                                        final String denunciarDialog1 = "El post te parece malo u ofensivo? Puedes realizar una denuncia!";
                                        final String denunciarDialog2 = "Estas seguro de denunciar el post?";
                                        // isPropio becomes true only when the card's incident has
                                        // a writer id equal to the current user's object id,
                                        // ignoring case. A missing user, incident or writer keeps
                                        // the report path.
                                        boolean isPropio = false;

                                        // Confirm?
                                        String message = denunciarDialog1;
                                        String message2 = denunciarDialog2;

                                        // Check if this is your
                                        if (ParseUser.getCurrentUser()!=null && theCard.getIncident() != null && theCard.getIncident().getString("writer") != null && theCard.getIncident().getString("writer").equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
                                            message = "Si no te gusto el post puedes borrarlo y crear otro.";
                                            message2 = "Estas seguro de borrar el post?";
                                            isPropio = true;
                                        }

                                        // Copied into final variables so the nested dialog
                                        // callbacks can read them.
                                        final String finalMessage = message2;
                                        final boolean finalIsPropio = isPropio;
                                        // The first dialog explains the action; only its positive
                                        // button opens the second dialog, which carries the action
                                        // out.
                                        new MaterialDialog.Builder(getContext())
                                                .title(R.string.dialog_tittle_label)
                                                .content(message)
                                                .positiveText(R.string.dialog_confirm_response_has_errors_button)
                                                .negativeText(R.string.cancel)
                                                .icon(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher))
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {

                                                        dialog.cancel();

                                                        // Confirm?
                                                        new MaterialDialog.Builder(getContext())
                                                                .title(R.string.dialog_tittle_label)
                                                                .content(finalMessage)
                                                                .positiveText(R.string.dialog_confirm_response_has_errors_button)
                                                                .negativeText(R.string.cancel)
                                                                .icon(ContextCompat.getDrawable(getContext(), R.drawable.ic_launcher))
                                                                .callback(new MaterialDialog.ButtonCallback() {
                                                                    @Override
                                                                    public void onPositive(MaterialDialog dialog) {
                                                                        dialog.cancel();

                                                                        // For the owner, the incident is deleted and the
                                                                        // list reloads. For anyone else, the incident gets
                                                                        // "denunciado" set and is saved eventually, and the
                                                                        // card stays in the list.
                                                                        if (finalIsPropio) {
                                                                            // Not new
                                                                            theIncident.put("isNew", false);
                                                                            // Once the delete is done, the list reloads from skip
                                                                            // 0 so the removed card disappears and paging restarts.
                                                                            theCard.getIncident().deleteInBackground(new DeleteCallback() {
                                                                                @Override
                                                                                public void done(ParseException e) {
                                                                                    doRefresh(false);
                                                                                }
                                                                            });
                                                                            // The spinner goes on right after the delete
                                                                            // request; the completion of doRefresh turns it off.
                                                                            mPullToRefreshView.setRefreshing(true);

                                                                        } else {
                                                                            // Mark the post as reported
                                                                            theCard.getIncident().put("denunciado", true);
                                                                            // Not new
                                                                            theIncident.put("isNew", false);
                                                                            theCard.getIncident().saveEventually();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onNegative(MaterialDialog dialog) {
                                                                        dialog.cancel();
                                                                    }
                                                                })
                                                                .build()
                                                                .show();
                                                    }


                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }
                                });
                                actions.add(reportAction);

                                // The Facebook id comes from the incident's user; with no user, no
                                // picture URL is passed to the card.
                                ParseUser user = theIncident.getWarrior();
                                String facebookId = null;
                                if (user != null) {
                                    facebookId = Utils.getFacebookId(user);
                                }
                                // Card layout: the title goes over the image, the source is the
                                // card title and the description the subtitle. The incident is
                                // attached so that the report action can read its writer.
                                MaterialLargeImageCardCustom card = MaterialLargeImageCardCustom.
                                        with(getActivity())
                                        .setTextOverImage(tittle)
                                        .setTitle(source)
                                        .withIncident(theIncident)
                                        .setSubTitle(description)
                                        .withUserPicture(user != null ? "https://graph.facebook.com/" + facebookId + "/picture?type=large" : null)
                                        .useDrawableExternal(new MaterialLargeImageCardCustom.DrawableExternal() {
                                            @Override
                                            public void setupInnerViewElements(ViewGroup parent,
                                                                               final View viewImage) {

                                                // When the incident has an "img" file, the incident
                                                // is fetched again and the file bytes are downloaded
                                                // in the background, then decoded into the card's
                                                // image view. If that fails, or there is no file,
                                                // Picasso loads a fixed header image, with the logo
                                                // as placeholder and the launcher icon on error.
                                                if (theIncident.getParseFile("img") != null) {
                                                    Tasks.executeInBackground(
                                                            getActivity(),
                                                            new BackgroundWork<byte[]>() {
                                                                @Override
                                                                public byte[] doInBackground()
                                                                        throws Exception {
                                                                    theIncident
                                                                            .fetch();
                                                                    ParseFile file = theIncident.getParseFile("img");
                                                                    return file.getData();

                                                                }
                                                            },
                                                            new Completion<byte[]>() {

                                                                @Override
                                                                public void onSuccess(
                                                                        Context context,
                                                                        byte[] bitmapdata) {
                                                                    // decodeByteArray reads the whole array, from offset
                                                                    // 0 to its full length.
                                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                                                                            bitmapdata, 0, bitmapdata.length);
                                                                    ((ImageView) viewImage)
                                                                            .setImageBitmap(bitmap);
                                                                }

                                                                @Override
                                                                public void onError(
                                                                        Context context,
                                                                        Exception e) {
                                                                    Picasso.with(getActivity())
                                                                            .load("https://lh4.googleusercontent.com/-de7R2K9o-B8/VhmedPS772I/AAAAAAABDLk/OYNLl_xXR00/w1024-h500-no/header.jpg")
                                                                            .error(R.drawable.ic_launcher)
                                                                            .placeholder(
                                                                                    R.drawable.logo_top)
                                                                            .into((ImageView) viewImage);
                                                                }
                                                            });
                                                } else {
                                                    Picasso.with(getActivity())
                                                            .load("https://lh4.googleusercontent.com/-de7R2K9o-B8/VhmedPS772I/AAAAAAABDLk/OYNLl_xXR00/w1024-h500-no/header.jpg")
                                                            .error(R.drawable.ic_launcher)
                                                            .placeholder(R.drawable.logo_top)
                                                            .into((ImageView) viewImage);
                                                }
                                            }
                                        })
                                        .setupSupplementalActions(R.layout.carddemo_native_material_supplemental_actions_large, actions)
                                        .build();

                                cards.add(card);

                            } catch (Exception e) {

                            }
                        }


                        // A next page is appended to the current adapter; a first page gets a new
                        // adapter holding only these cards.
                        if (increment) {
                            mCardArrayAdapter.addAll(cards);
                            mCardArrayAdapter.notifyDataSetChanged();

                        } else {
                            mCardArrayAdapter = new CardArrayRecyclerViewAdapter(
                                    getContext(), cards);
                        }
                        if (!increment) {


                            // The list is looked up among the activity's views and set up again on
                            // each first-page load, with a fresh layout manager that the new
                            // endless listener tracks.
                            cardRecyclerView = (CardRecyclerView) getActivity().findViewById(R.id.myList);

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                            cardRecyclerView.setLayoutManager(mLayoutManager);



                            cardRecyclerView.setAdapter(mCardArrayAdapter);
                            // The listeners of the previous first page go with it.
                            cardRecyclerView.clearOnScrollListeners();

                            theEndLessListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                                // Checks whether another page exists, shows the toast, advances
                                // the skip and loads with appending. Trace with a total of 60 and
                                // a page size of 25: at skip 0 the remainder is 35, numberToSkip
                                // is 25 and 25 < 60, so the load starts at 25. At skip 25 the
                                // remainder is 10, numberToSkip is 60-10-25 = 25 and 50 < 60, so
                                // the load starts at 50. At skip 50 it is 60+15-50 = 25, and 75 >=
                                // 60 stops.
                                @Override
                                public void onLoadMore(int current_page) {

                                    int numberToSkip = numberOfIncidents;
                                    // If the remaining number of incidents is less than the number of incidents
                                    if ((totalNumberOfIncidents - (currentIncidentsSkip + numberOfIncidents)) < numberOfIncidents) {
                                        numberToSkip = totalNumberOfIncidents - (totalNumberOfIncidents - (currentIncidentsSkip + numberOfIncidents)) - currentIncidentsSkip;
                                    }


                                    // Return if already loading
                                    if (lt.isShowing()) return;
                                    // if remaining to bring is less or equals zero, then do not bring
                                    if (currentIncidentsSkip + numberToSkip >= totalNumberOfIncidents) {
                                        return;
                                    }

                                    lt.show();
                                    // Pull
                                    currentIncidentsSkip = currentIncidentsSkip + numberToSkip;

                                    doRefresh(true);
                                }
                            };

                            cardRecyclerView.addOnScrollListener(theEndLessListener);


                            // A new jazzy listener is added after the endless one, and
                            // setupJazziness applies the stored effect to it.
                            jazzyScrollListener = new JazzyRecyclerViewScrollListener();
                            cardRecyclerView.addOnScrollListener(jazzyScrollListener);

                            setupJazziness(mCurrentTransitionEffect);
                        } else {
                            // After appending, scrolls to the first new card. With 25 old and 25
                            // new cards the count is 50, and position 50-25 = 25 is the first
                            // appended card.
                            cardRecyclerView.scrollToPosition(mCardArrayAdapter.getItemCount() - cards.size());
                        }

                        // Show the post menu unless the user is banned from chat
                        if (ParseUser.getCurrentUser() != null && !ParseUser.getCurrentUser().getBoolean("bannedFromChat")) {
                            floatingActionsMenu.setVisibility(View.VISIBLE);
                        } else {
                            floatingActionsMenu.setVisibility(View.GONE);
                        }

                        // Change the title of the action bar
                        toolbar.setSubtitle("Mostrando: " + currentFilter);
                        // Both loading indicators are cleared, and the toast, if open, ends with
                        // success, which lets onLoadMore start the next page.
                        pv_linear_colors.setVisibility(View.GONE);
                        pv_linear_colors.stop();

                        // Set to false
                        mPullToRefreshView.setRefreshing(false);
                        no_issues.setVisibility(View.GONE);
                        if (lt.isShowing()) {
                            lt.success();
                        }


                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        // This is true when the runtime class of e is NoIncidentsException or one
                        // of its supertypes, so an exception whose class is exactly Exception also
                        // takes this branch. Other errors stop the loading views, and a failed next
                        // page gives its skip back so that it loads again.
                        if (e.getClass().isAssignableFrom(NoIncidentsException.class)) {
                            // Empty first page: the no_issues view is shown, and the post menu
                            // follows the same login and ban rule as on success.
                            if (lt.isShowing()) {
                                lt.success();
                            }
                            floatingActionsMenu.setVisibility(ParseUser.getCurrentUser() != null && !ParseUser.getCurrentUser().getBoolean("bannedFromChat") ? View.VISIBLE : View.GONE);
                            toolbar.setSubtitle("No issues found");
                            pv_linear_colors.setVisibility(View.GONE);
                            pv_linear_colors.stop();

                            // Set to false
                            mPullToRefreshView.setRefreshing(false);
                            no_issues.setVisibility(View.VISIBLE);
                        } else {
                            // For example, a failed load at skip 50 puts the skip back to 25, so
                            // the next onLoadMore moves it to 50 again.
                            if (increment) {
                                currentIncidentsSkip = currentIncidentsSkip - numberOfIncidents;
                                theEndLessListener.reset(0, true);
                            }
                            if (lt.isShowing()) {
                                lt.success();
                            }
                            toolbar.setSubtitle("No se pudieron cargar las noticias");
                            pv_linear_colors.setVisibility(View.GONE);
                            pv_linear_colors.stop();
                            mPullToRefreshView.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Jazzy list view
     */
    private JazzyRecyclerViewScrollListener jazzyScrollListener;
    /**
     * Effect index that setupJazziness passes to the jazzy listener on each first-page load.
     */
    private int mCurrentTransitionEffect = 14;

    /**
     * Must run after jazzyScrollListener has been created, because it calls the listener directly.
     */
    private void setupJazziness(int effect) {
        mCurrentTransitionEffect = effect;
        jazzyScrollListener.setTransitionEffect(mCurrentTransitionEffect);
    }

    /**
     * Blocking fetch of the incident's user, called only from doInBackground because fetch()
     * blocks. A ParseException leaves the user unfetched, and the incident still becomes a card.
     */
    private void fetchUser(Incident theIncident) {

        try {
            final ParseUser theUser = theIncident.getWarrior();
            if (theUser != null) {
                theUser.fetch();
            }

        } catch (ParseException e) {
        }
    }

    /**
     * Response hook required by PlaceholderFragment, left empty; this fragment gets its data
     * through Parse.
     */
    @Override
    public void onResponse(String response) {

    }

    /**
     * Stream form of the same response hook, also left empty.
     */
    @Override
    public void onResponse(InputStream result) {

    }

    /**
     * Returns no request URI.
     */
    @Override
    public String getRequestURI() {
        return null;
    }
}
