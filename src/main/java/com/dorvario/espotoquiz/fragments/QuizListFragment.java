/*
 * Shows the quiz waypoint list in a RecyclerView grid, reading its data, sort order and update
 * timestamp from the shared QuizListPreference singleton. Creating the view records the current
 * update timestamp and requests the list only if it is empty, with this fragment as the callback.
 * That callback, onQuizListRetrieved, rebuilds the adapter. Each rebuild stores the shared
 * timestamp, so onResume rebuilds only when the shared list was updated while the fragment was
 * away. Menu items either re-sort the shared list and rebuild, or fetch a fresh list, and every
 * rebuild also refreshes the "all done" notice.
 */
package com.dorvario.espotoquiz.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.enums.LoadingBehavior;
import com.dorvario.espotoquiz.enums.SortingColumns;
import com.dorvario.espotoquiz.listadapter.QuizListAdapter;
import com.dorvario.espotoquiz.model.lists.interfaces.IQuizListResponseCallback;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.system.DialogUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.views.GridLayoutManager;

public class QuizListFragment extends AbstractFragment
        implements IQuizListResponseCallback {

    private static final String LOG_TAG = "QuizListFragment";
    private GridLayoutManager gridLayoutManager;
    private QuizListAdapter quizListAdapter;
    private RecyclerView recyclerView;
    private View allQuizziesDone;
    /**
     * Update timestamp of the list version the adapter was last built from; onResume compares it
     * with the shared value to detect newer data.
     */
    private long lastWaypointUpdate = 0L;

    public QuizListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The views are looked up in the inherited layout, which is used only after the superclass
        // call above.
        recyclerView = layout.findViewById(R.id.quizlist_recycler_view);
        allQuizziesDone = layout.findViewById(R.id.quizlist_all_done);

        lastWaypointUpdate = QuizListPreference.INSTANCE.getLastWaypointUpdate();
        // The result arrives through onQuizListRetrieved on this fragment, which then builds the
        // list.
        QuizListPreference.INSTANCE.retrieveWaypointList(getActivity(), LoadingBehavior.LoadListIfEmpty, this);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: the view was built at timestamp 100 and a reload elsewhere set the shared value
        // to 150; 150 > 100, so the list is rebuilt and 150 becomes the local value. Equal values
        // skip the rebuild.
        if (QuizListPreference.INSTANCE.getLastWaypointUpdate() > lastWaypointUpdate) {
            initListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quiz, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Vibrates for any selected item, including ones this method does not handle; super still
        // decides the return value.
        Util.singleButtonVibration(getActivity());
        if (item.getItemId() == R.id.action_reload) {
            reloadQuizList();
        } else if (item.getItemId() == R.id.action_sort_by_number) {
            // Sorting changes the order inside the shared list, so the adapter has to be rebuilt
            // to show the new order.
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.number);
            initListView();
        } else if (item.getItemId() == R.id.action_sort_by_name) {
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.name);
            initListView();
        } else if (item.getItemId() == R.id.action_sort_by_points) {
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.points);
            initListView();
        } else if (item.getItemId() == R.id.action_sort_by_status) {
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.status);
            initListView();
        } else if (item.getItemId() == R.id.action_sort_by_category) {
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.category);
            initListView();
        } else if (item.getItemId() == R.id.action_sort_by_type) {
            QuizListPreference.INSTANCE.sortWaypointListBy(SortingColumns.type);
            initListView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQuizListRetrieved() {
        initListView();
        DialogUtil.checkIfFinishTextShouldShow(DorvarioCoreApplication.getCurrentActivity());
    }

    @Override
    public void errorRetrievingQuizList(ErrorResponse error) {

    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_quiz_list;
    }

    public void initListView() {
        // With no activity attached nothing is touched, including lastWaypointUpdate.
        if (getActivity() != null) {
            lastWaypointUpdate = QuizListPreference.INSTANCE.getLastWaypointUpdate();
            // The first visible position is read from the old layout manager before it is
            // replaced, so the rebuilt list keeps its scroll position. On the first build there is
            // no manager yet, and the list starts at 0.
            int firstPosition = gridLayoutManager != null ? gridLayoutManager.findFirstVisibleItemPosition() : 0;
            initGridLayoutManager();
            // A new layout manager and adapter are created on every rebuild; the adapter gets the
            // base URL from the preference and the inherited mListener.
            quizListAdapter = new QuizListAdapter(getActivity(), QuizListPreference.INSTANCE.getBaseUrl(getContext()), mListener);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(quizListAdapter);

            gridLayoutManager.scrollToPosition(firstPosition);
            setAllDoneVisibility();
        }
    }

    /**
     * The notice is visible only when the event has not ended, no waypoint is active, and editing
     * is not both finished and backed by at least one waypoint. Example: editing not finished with
     * no active waypoints shows it, and editing finished with 0 waypoints and none active also
     * shows it. Every other combination hides it.
     */
    public void setAllDoneVisibility() {
        boolean hasActiveWaypoints = QuizListPreference.INSTANCE.hasActiveWaypoints();

        boolean finishedEditing = EventPreference.INSTANCE.isFinishedEditing();

        if (EventPreference.INSTANCE.eventEnded(getActivity())) {
            allQuizziesDone.setVisibility(View.GONE);
            return;
        }

        if (finishedEditing && QuizListPreference.INSTANCE.getAllWaypointListCount() > 0 && !hasActiveWaypoints) {
            allQuizziesDone.setVisibility(View.GONE);
            return;
        }

        if (hasActiveWaypoints) {
            allQuizziesDone.setVisibility(View.GONE);
            return;
        }

        allQuizziesDone.setVisibility(View.VISIBLE);
    }

    private void initGridLayoutManager() {
        // One column on phones, two on tablets.
        int spanCount = 1;
        if (DorvarioCoreApplication.isTablet()) {
            spanCount = 2;
        }
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
    }

    private void reloadQuizList() {
        // While offline, the dialog's retry callback calls this method again, so the online check
        // repeats before any request. Online, LoadNewList is used rather than the LoadListIfEmpty
        // used on view creation.
        if (!Util.isOnline()) {
            DorvarioDialog.showNotOnlineDialog(getActivity(), new Callback() {
                @Override
                public void call() {
                    reloadQuizList();
                }
            }, null);
        } else {
            QuizListPreference.INSTANCE.retrieveWaypointList(getActivity(), LoadingBehavior.LoadNewList, this);
        }
    }

    private void goToLobbyDialog() {
        // Both the OK button and cancelling the dialog send QUIZ_ALL_DONE, so dismissing it leads
        // to the same interaction. A null listener is skipped.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setIcon(R.mipmap.icon)
                .setTitle(getString(R.string.dialog_lobby))
                .setMessage(getString(R.string.dialog_lobby_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_ALL_DONE);
                        }
                    }
                });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onFragmentInteraction(FragmentInteractionEnum.QUIZ_ALL_DONE);
                }
            }
        });
        // Shown through DorvarioDialog.showDialogSafe rather than by calling show on the builder.
        DorvarioDialog.showDialogSafe(dialogBuilder);
    }
}
