/*
 * Shows the highscore table, loading it from the server on every resume and whenever the reload
 * action is chosen. onCreateView reads the inherited layout field after super.onCreateView
 * returns, and getFragmentLayoutId supplies the highscore layout resource to the base class. The
 * card stays hidden until an enabled response has been put into the list; a null response or a
 * disabled highscore is reported to the host through mListener. Tapping a row passes that row's
 * team id to one of two statistic callbacks, or, when the player is logged out or offline, asks
 * for login or shows a dialog instead.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.SimpleServerRequestController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.listadapter.HighscoreItemAdapter;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.response.HighscoreResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class HighscoreFragment
    extends AbstractFragment
{

    private static final String         LOG_TAG = "HighscoreFragment";
    /**
     * Team id for each list position, in the same order as the highscore entries given to the
     * adapter.
     */
    private ArrayList<Integer>          teamIds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enables the options menu, whose reload action is handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // INVISIBLE hides the card but keeps its space in the layout until data is shown.
        layout.findViewById(R.id.highscore_card_view).setVisibility(View.INVISIBLE);
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume keeps the table current after the player returns from another
        // screen.
        loadHighScore();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.highscore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Util.singleButtonVibration(getActivity());
        if (item.getItemId() == R.id.action_reload) {
            loadHighScore();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadHighScore()
    {
        new SimpleServerRequestController<HighscoreResponse>(getActivity(), UseCase.LOAD_HIGHSCORE, new CallbackResponse<HighscoreResponse>()
        {
            @Override
            public void call(final HighscoreResponse response)
            {
                // A response that arrives after the user left the screen has nothing to show on.
                if (getContext() == null)
                {
                    return;
                }

                // No response at all is reported to the host as STATISTIC_TEAM_NO_DATA.
                if(response==null)
                {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.STATISTIC_TEAM_NO_DATA);
                    return;
                }

                if(!response.isEnabled())
                {
                    // When the event has no highscore, a dialog is shown, and the host is told
                    // HIGHSCORE_NOT_ENABLED through the dialog's callback.
                    DorvarioDialog.showNoHighscoreDialog(getContext(), new Callback()
                    {
                        @Override
                        public void call()
                        {
                            mListener.onFragmentInteraction(FragmentInteractionEnum.HIGHSCORE_NOT_ENABLED);
                        }
                    });
                } else {
                    // Each response builds a new adapter, which replaces the one from an earlier
                    // load.
                    final ListView listView = layout.findViewById(R.id.highscore_listview);
                    HighscoreItemAdapter adapter = new HighscoreItemAdapter(getContext(),
                            R.layout.listitem_highscore,
                            response.getHighscore());
                    listView.setAdapter(adapter);

                    // The id list is rebuilt with every response so that positions match the new
                    // adapter.
                    teamIds = new ArrayList<>();

                    int i = 0;
                    // Copies the id of each highscore entry in order; entries with ids 5, 9 and 2
                    // give teamIds [5, 9, 2], and tapping position 1 then passes 9.
                    while (i<response.getHighscore().size())
                    {
                        teamIds.add(response.getHighscore().get(i).getId());
                        i++;
                    }

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // only go on if the pos is != 10
                            if (position != 10) {
                                Util.singleButtonVibration(view.getContext());
                                // A logged-out player is asked to log in through NEEDLOGIN.
                                if(SettingsPreference.isLoggedIn()) {
                                    // When offline, a dialog is shown with no follow-up callback.
                                    if(Util.isOnline())
                                    {
                                        // The single statistic is chosen when the response says
                                        // the player is not in the highscore, or when the tapped
                                        // row is the player's own team; with my team id 9, tapping
                                        // the row with id 9 gives the single statistic, while the
                                        // row with id 5 passes 5 to onStatisticSelected.
                                        if (response.iAmNotInHighScore() || (response.getMyTeamId() != -1 && response.getMyTeamId() == teamIds.get(position)) )
                                        {
                                            mListener.onSingleStatisticSelected(teamIds.get(position));
                                        } else {
                                            mListener.onStatisticSelected(teamIds.get(position));
                                        }
                                    } else {
                                        DorvarioDialog.showNoStatisticsDialog(getContext(), null);
                                    }
                                } else {
                                    mListener.onFragmentInteraction(FragmentInteractionEnum.NEEDLOGIN);
                                }
                            }
                        }
                    });
                    // The card is shown only after the adapter and the click listener are in
                    // place.
                    layout.findViewById(R.id.highscore_card_view).setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public HighscoreResponse createResponse(JsonObject jsonObject)
            {
                // Wraps the server's JSON in a HighscoreResponse for the callback above.
                return new HighscoreResponse(jsonObject);
            }
        }.executeSimpleRequest();
    }

    @Override
    protected int getFragmentLayoutId()
    {
        // Layout resource the base class inflates into layout for this fragment.
        return R.layout.fragment_highscore;
    }
}
