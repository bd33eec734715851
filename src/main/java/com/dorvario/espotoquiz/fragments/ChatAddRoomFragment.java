/*
 * Lets the user pick teams for a chat room, either to create a new room or to add teams to, or
 * leave, an existing room named by a chat token. The mode is set again on each resume from the
 * fragment arguments: an arguments bundle means editing, and no bundle means creating. onResume
 * sets the mode, adjusts the buttons and the name field, attaches listeners and fills the list
 * from ChatSlave's shared team and chat maps, and onPause detaches those listeners. Selections
 * live in the Team objects' checked flags, which the row handler and the nested adapter both write
 * and the create and edit actions read. Every result goes to the host through mListener.
 */
package com.dorvario.espotoquiz.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.model.Team;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.ChatSlave;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatAddRoomFragment extends AbstractFragment implements View.OnClickListener {

    private final static String LOG_TAG = ChatAddRoomFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the token that readChatToken reads back.
     */
    private static final String CHAT_TOKEN = "CHAT_TOKEN";

    /**
     * Teams offered for selection, rebuilt on every resume. The adapter shows this same list, so
     * the checked flags set in the UI are what editChatRoom and createNewChatRoom read.
     */
    private ArrayList<Team> teamList;
    private ListView listView;
    private ArrayAdapter<Team> listAdapter;
    private EditText chatRoomName;
    private String chatToken;
    /**
     * True when creating a new room and false when editing one. readChatToken sets it before
     * anything else in onResume uses it.
     */
    private boolean isAddChatRoom = false;

    /**
     * Creates the fragment in edit mode, because storing the token in an arguments bundle makes
     * readChatToken choose editing.
     */
    public static ChatAddRoomFragment newInstance(String chatToken) {
        ChatAddRoomFragment fragment = new ChatAddRoomFragment();
        Bundle args = new Bundle();
        args.putString(CHAT_TOKEN, chatToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayoutId() { return R.layout.fragment_chat_add_room; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState); // BaseClass method

        // The views are assigned only if both ids resolve to the expected widget types; otherwise
        // both fields stay unset.
        if (layout.findViewById(R.id.chat_room_name) instanceof EditText &&
                layout.findViewById(R.id.team_list) instanceof ListView) {
            chatRoomName = layout.findViewById(R.id.chat_room_name);
            listView = layout.findViewById(R.id.team_list);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The mode must be decided before validateView and setOnClickListeners, because both
        // branch on isAddChatRoom.
        readChatToken();

        validateView();

        setOnClickListeners();

        populateListView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches all three buttons and the list, including those not wired in the current mode.
        // Any exception here is logged, not thrown.
        try {
            layout.findViewById(R.id.leave_chatroom).setOnClickListener(null);
            layout.findViewById(R.id.edit_chatroom).setOnClickListener(null);
            layout.findViewById(R.id.create_chatroom).setOnClickListener(null);
            listView.setOnItemClickListener(null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    public void onClick(View v) {
        Util.singleButtonVibration(getActivity());

        // Clicks are ignored while no host listener is attached, since every action reports
        // through it.
        if (mListener != null) {
            if (v.getId() == R.id.leave_chatroom) {
                showLeaveMessage(v);
            } else if (v.getId() == R.id.edit_chatroom) {
                editChatRoom();
            } else if (v.getId() == R.id.create_chatroom) {
                createNewChatRoom();
            }
        }
    }

    /**
     * An arguments bundle, which newInstance always sets, selects edit mode with its token.
     * Without a bundle the token is empty and add mode is chosen.
     */
    private void readChatToken() {
        if (getArguments() != null) {
            chatToken = getArguments().getString(CHAT_TOKEN);
            isAddChatRoom = false;
        } else {
            chatToken = "";
            isAddChatRoom = true;
        }
    }

    /**
     * In edit mode the field shows the existing room's name from ChatSlave.teamchat_mapping,
     * cannot be clicked or focused, and only the leave and edit buttons show. Add mode clears the
     * name and shows only the create button.
     */
    private void validateView() {
        if (isAddChatRoom) {
            chatRoomName.setText("");
            chatRoomName.setClickable(true);
            chatRoomName.setFocusable(true);
            layout.findViewById(R.id.leave_chatroom).setVisibility(View.GONE);
            layout.findViewById(R.id.edit_chatroom).setVisibility(View.GONE);
            layout.findViewById(R.id.create_chatroom).setVisibility(View.VISIBLE);
        } else {
            chatRoomName.setText(ChatSlave.teamchat_mapping.get(chatToken).getChatName());
            chatRoomName.setClickable(false);
            chatRoomName.setFocusable(false);
            layout.findViewById(R.id.leave_chatroom).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.edit_chatroom).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.create_chatroom).setVisibility(View.GONE);
        }
    }

    private void setOnClickListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap flips the team's checked flag and copies it to the row's checkbox
                // through the view holder the adapter stored in the row tag.
                Team currTeam = listAdapter.getItem(position);
                currTeam.toggleChecked();
                TeamIDViewHolder viewHolder = (TeamIDViewHolder) view.getTag();
                viewHolder.getCheckBox().setChecked(currTeam.isChecked());
            }
        });

        // Only the buttons visible in the current mode get this fragment as their click listener.
        if (isAddChatRoom) {
            layout.findViewById(R.id.create_chatroom).setOnClickListener(this);
        } else {
            layout.findViewById(R.id.leave_chatroom).setOnClickListener(this);
            layout.findViewById(R.id.edit_chatroom).setOnClickListener(this);
        }
    }

    /**
     * Builds the selectable teams from ChatSlave.teamname_mapping, leaving out the user's own team
     * and id 0, then sorts them by name ignoring case, so 'beta' comes before 'Gamma'. Each team
     * starts unchecked.
     */
    private void populateListView() {
        teamList = new ArrayList<>();

        if (ChatSlave.teamname_mapping != null) {
            for (int i : ChatSlave.teamname_mapping.keySet()) {
                if (i != WebSocketMaster.getInstance().getMyTeam().getId() && i != 0) {
                    teamList.add(new Team(i, ChatSlave.teamname_mapping.get(i).getName(), false));
                }
            }
        }

        Collections.sort(teamList, new Comparator<Team>() {
            public int compare(Team team1, Team team2) {
                return team1.getName().compareToIgnoreCase(team2.getName());
            }
        });

        Log.i(LOG_TAG, "Populated list: " + teamList);

        // Stays null in add mode, or when the token has no room; the adapter then marks no
        // existing members.
        ArrayList<Integer> chatMembers = null;

        if (!isAddChatRoom && ChatSlave.teamchat_mapping.get(chatToken) != null) {
            chatMembers = ChatSlave.teamchat_mapping.get(chatToken).getChatMember();
        }
        listAdapter = new TeamIDArrayAdapter(getActivity(), teamList, chatMembers);
        listView.setAdapter(listAdapter);
    }

    /**
     * Asks for confirmation. Only Yes reports leaving, through onEditChatRoom with the leave flag
     * true and no team ids.
     */
    private void showLeaveMessage(final View v) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
        dialogBuilder.setTitle(v.getContext().getString(R.string.chat_leave));
        dialogBuilder.setMessage(v.getContext().getString(R.string.chat_leave_sure));
        dialogBuilder.setPositiveButton(v.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Util.singleButtonVibration(getActivity());
                mListener.onEditChatRoom(true, chatToken, null, "" /*dummy*/);
            }
        });

        dialogBuilder.setNegativeButton(v.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Util.singleButtonVibration(getActivity());
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Collects the checked teams that are not already members. With members [0, 3, 5] and teams 5
     * and 8 checked, 5 is skipped and teamsToAdd becomes [8]. The current text of the name field
     * is passed along with the ids.
     */
    private void editChatRoom() {
        ArrayList<Integer> chatMember = ChatSlave.teamchat_mapping.get(chatToken).getChatMember();
        boolean found;
        ArrayList<Integer> teamsToAdd = new ArrayList<>();

        for (int index = 0; index < teamList.size(); index++) {
            if (teamList.get(index).isChecked()) {
                // found stays true only when the checked team's id matches no member id.
                found = true;
                for (int memberIndex = 0; memberIndex < chatMember.size(); memberIndex++) {
                    if (teamList.get(index).getId() == chatMember.get(memberIndex)) {
                        found = false;
                    }
                }
                if (found) {
                    teamsToAdd.add(teamList.get(index).getId());
                }
            }
        }

        Log.i(LOG_TAG, "Teams to add: " + teamsToAdd);

        Integer[] teamIds = new Integer[teamsToAdd.size()];
        teamsToAdd.toArray(teamIds);

        mListener.onEditChatRoom(false, chatToken, teamIds, chatRoomName.getText().toString());
    }

    private void createNewChatRoom() {
        // Leading and trailing spaces are trimmed, so a name of only spaces counts as empty and
        // brings up the name prompt.
        String title = chatRoomName.getText().toString().trim();
        if (!title.equals("")) {
            ArrayList<Integer> selectedTeams = new ArrayList<>();
            // If the own team cannot be read, the NullPointerException is logged and only 0 comes
            // before the picked teams.
            selectedTeams.add(0);
            try {
                selectedTeams.add(WebSocketMaster.getInstance().getMyTeam().getId());
            } catch (NullPointerException npe) {
                Log.e(LOG_TAG, "Did not get myTeamID!");
            }
            for (int index = 0; index < teamList.size(); index++) {
                if (teamList.get(index).isChecked()) {
                    selectedTeams.add(teamList.get(index).getId());
                }
            }
            Log.i(LOG_TAG, "Selected teams: " + selectedTeams);

            // With own team 4 and picks 7 and 9 the list is [0, 4, 7, 9], size 4, which passes.
            // With no pick it stays [0, 4] and the select prompt shows instead.
            if (selectedTeams.size() > 2) { // 0 and the own team id are added before the selected teams
                Integer[] teamIds = new Integer[selectedTeams.size()];
                mListener.onAddChatRoom(title, selectedTeams.toArray(teamIds));

            } else {
                Toast.makeText(getActivity(), getString(R.string.chat_add_select), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.chat_add_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * List adapter that draws each team as a name and a checkbox, and locks teams already in the
     * edited room as checked.
     */
    private static class TeamIDArrayAdapter extends ArrayAdapter<Team> {

        private LayoutInflater inflater;
        /**
         * Member ids of the edited room, or null in add mode.
         */
        private ArrayList<Integer> chatMember;

        public TeamIDArrayAdapter(Context context, List<Team> list, ArrayList<Integer> chatMember) {
            super(context, R.layout.listitem_chat_add_room, R.id.row_text_view, list);
            this.chatMember = chatMember;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Team currTeam = getItem(position);
            CheckBox checkBox;
            TextView textView;

            // A new row is inflated and its views are cached in a view holder tag. A recycled row
            // reuses that holder, so findViewById runs only once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_chat_add_room, null);
                textView = convertView.findViewById(R.id.row_text_view);
                checkBox = convertView.findViewById(R.id.row_checkbox);
                convertView.setTag(new TeamIDViewHolder(textView, checkBox));
                // Tapping the checkbox itself copies its new state into the team model.
                checkBox.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Team team = (Team) cb.getTag();
                        team.setChecked(cb.isChecked());
                    }
                });
            } else {
                TeamIDViewHolder viewHolder = (TeamIDViewHolder) convertView.getTag();
                checkBox = viewHolder.getCheckBox();
                textView = viewHolder.getTextView();
            }
            // The checkbox tag names the team now shown, also in a recycled row, for the
            // checkbox click listener above.
            checkBox.setTag(currTeam);
            checkBox.setChecked(currTeam.isChecked());
            textView.setText(currTeam.getName());
            // The enabled state comes from the team model, so a team locked by an earlier render
            // stays disabled.
            checkBox.setEnabled(currTeam.isEnabled());
            checkBox.setFocusable(false);

            // A team whose id is a room member is forced to checked in both view and model and is
            // disabled, so it cannot be unselected here. editChatRoom also skips members.
            if (chatMember != null) {
                for (int chatMemberIndex = 0; chatMemberIndex < chatMember.size(); chatMemberIndex++) {
                    if (chatMember.get(chatMemberIndex).equals(currTeam.getId())) {
                        checkBox.setChecked(true);
                        currTeam.setChecked(true);
                        checkBox.setFocusable(true);
                        checkBox.setEnabled(false);
                        currTeam.setEnabled(false);
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Holds a row's checkbox and text view; it is stored as the row tag so the views are not
     * looked up again.
     */
    private static class TeamIDViewHolder {
        private CheckBox checkBox;
        private TextView textView;

        public TeamIDViewHolder(TextView textView, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.textView = textView;
        }

        public CheckBox getCheckBox() {
            return this.checkBox;
        }

        public TextView getTextView() {
            return this.textView;
        }
    }

}
