/*
 * Feeds a fragment pager one page per chat room from an ordered list of holders, each of which
 * snapshots a room's token, name, online state and members and caches its ChatRoomFragment. The
 * constructor fills the list once from ChatSlave.teamchat_mapping, sorted by name. When that map
 * is empty it instead holds a single placeholder holder carrying EMPTY_TOKEN; add drops the
 * placeholder and remove restores it when the last room goes. Lookups by token scan the list
 * linearly. Each change calls notifyDataSetChanged, and because getItemPosition returns
 * POSITION_NONE the pager then rebuilds all pages.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.fragments.AbstractFragment;
import com.dorvario.espotoquiz.fragments.ChatRoomFragment;
import com.dorvario.espotoquiz.websockets.ChatSlave;
import com.dorvario.websocket.model.WebSocketChatroom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static String LOG_TAG = ChatFragmentPagerAdapter.class.getSimpleName();
    /**
     * Token of the placeholder holder; getTokenByPosition also returns it for an empty list, and
     * add and remove test the holder at index 0 against it.
     */
    public static final String EMPTY_TOKEN = "EMPTY_TOKEN";

    /**
     * Localized chat_empty text, used as the placeholder's name and as the page title fallback.
     */
    private String noChatrooms;
    private ArrayList<FragmentHolder> fragmentHolders;
    private Context context;
    private AbstractFragment.OnFragmentInteractionListener mListener;

    /**
     * Reads ChatSlave.teamchat_mapping only here; after construction the list changes only through
     * add and remove.
     */
    public ChatFragmentPagerAdapter(FragmentManager fm, Context context, AbstractFragment.OnFragmentInteractionListener listener) {
        super(fm);
        this.context = context;
        mListener = listener;
        noChatrooms = context.getString(R.string.chat_empty);
        fragmentHolders = new ArrayList<FragmentHolder>();

        // insert fragmentHolders for all chatrooms in the ChatMap
        if (ChatSlave.teamchat_mapping.size() <= 0) {
            // insert a dummy FragmentHolder for a pretty view
            WebSocketChatroom dummyChatroom = new WebSocketChatroom(noChatrooms,
                    EMPTY_TOKEN, true, null);
            // The placeholder is named with noChatrooms and marked online, so getPageTitle and
            // getChatRoomState report the empty text and an online state for it.
            FragmentHolder dummyFragmentHolder = new FragmentHolder(dummyChatroom);
            fragmentHolders.add(dummyFragmentHolder);
        } else {
            for (String key : ChatSlave.teamchat_mapping.keySet()) {
                WebSocketChatroom chatroom = ChatSlave.teamchat_mapping.get(key);
                FragmentHolder newFragmentHolder = new FragmentHolder(chatroom);
                fragmentHolders.add(newFragmentHolder);
            }
            // Sorting happens only here; rooms appended later by add stay at the end whatever
            // their name.
            sortChatRoomsByName();
        }
    }

    @Override
    public Fragment getItem(int position) {
        FragmentHolder holder = fragmentHolders.get(position);
        if (holder == null) {
            Log.e(LOG_TAG, "A fragmentHolder for this position does not exist!");
        } else {
            // getTokenByPosition(position) returns the token of the holder at this same index, so
            // with a non-empty list this branch is taken and the cached fragment is reused,
            // created lazily on the first request.
            if (holder.token.equals(getTokenByPosition(position))) {
                // fragment has stayed at the same position
                // use the old instance of the chat_fragment
                if (holder.chatRoomFragment == null) {
                    holder.chatRoomFragment = ChatRoomFragment.newInstance(holder.token);
                }
            } else {
                // fragment has moved to a new position
                // create a new instance of the chat_fragment
                holder.chatRoomFragment = ChatRoomFragment.newInstance(holder.token);
            }
            return holder.chatRoomFragment;
        }
        return null;
    }

    /**
     * Skipping the super call means fragment states saved by FragmentStatePagerAdapter are not
     * restored; each page is built again through getItem from the holders.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // NOP
    }

    @Override
    public int getCount() {
        return fragmentHolders.size();
    }

    /**
     * Returns the new count when the room was appended, which is its index plus one, or the
     * 0-based index of an existing holder with the same token. Example: with only the placeholder,
     * adding room R gives [placeholder, R], then dropping the placeholder leaves [R], and 1 is
     * returned while R sits at index 0.
     */
    public int add(WebSocketChatroom chatroom) {
        Log.d(LOG_TAG, "add chatroom: " + chatroom);
        FragmentHolder newHolder = new FragmentHolder(chatroom);
        boolean exists = false;
        int existInPosition = -1;
        for (int position = 0; position < fragmentHolders.size(); position++) {
            if (fragmentHolders.get(position).token.equals(chatroom.getChatToken())) {
                exists = true;
                existInPosition = position;
                break;
            }
        }
        if (!exists) {
            fragmentHolders.add(newHolder);
            // Checked after the append, so a list that held just the placeholder ends up holding
            // only the new room.
            if (fragmentHolders.get(0).token.equals(EMPTY_TOKEN)) {
                fragmentHolders.remove(0);  // remove empty_token if there were no chat before
            }
            String newChatMessage = String.format(
                    context.getString(R.string.chat_add_chatroom),
                    chatroom.getChatName());
            mListener.onAddNotification(newChatMessage);
            notifyDataSetChanged();
            return getCount();
        }

        // A duplicate token only sends the already-exists text to the listener; the list is
        // unchanged and no data-set notification is sent.
        mListener.onAddNotification(context.getString(R.string.chat_add_chatroom_already_exists));
        Log.d(LOG_TAG, "This chatroom already exists. " + chatroom);
        return existInPosition;
    }

    public void remove(int position) {
        Log.d(LOG_TAG, "remove chatroom: " + position);
        // With at most one holder left, the placeholder is appended before the removal, so
        // removing the last real room leaves only the placeholder: [R], remove(0) gives [R,
        // placeholder] and then [placeholder]. If the sole holder is already the placeholder, the
        // method returns without any notification.
        if (fragmentHolders.size() <= 1) {
            // size <= 1 could mean, that we won't remove the last chatroom
            String token = fragmentHolders.get(0).token;
            if (token.equals(EMPTY_TOKEN)) {
                // Only the dummy is left, so there is nothing to remove.
                return;
            }
            // There was a chatroom in the list and it was the last one.
            // Now put a dummy fragmentHolder for a pretty view
            WebSocketChatroom dummyChatroom = new WebSocketChatroom(noChatrooms,
                    EMPTY_TOKEN, true, null);
            fragmentHolders.add(new FragmentHolder(dummyChatroom));
        }
        Log.d(LOG_TAG, "remove chatroom: " + fragmentHolders.get(position));
        // The name is read before removal, since afterwards the position refers to another holder
        // or to none.
        String newChatMessage = String.format(
                context.getString(R.string.chat_remove_chatroom),
                fragmentHolders.get(position).chatName);
        mListener.onAddNotification(newChatMessage);

        fragmentHolders.remove(position);
        notifyDataSetChanged();
    }

    public void update(WebSocketChatroom chatroom) {
        int pos = getPositionByToken(chatroom.getChatToken());
        // An unknown token leaves the list unchanged, but the refresh is still attempted.
        if (pos != -1) {
            fragmentHolders.get(pos).isChatOnline = chatroom.isChatOnline();
        }
        refreshChatRoom(chatroom.getChatToken());
    }

    /**
     * Returns false for an unknown token and true for a known one, even when its fragment has not
     * been created yet and nothing is redrawn.
     */
    public boolean refreshChatRoom(String token) {
        if(fragmentHolders == null){
            return false;
        }

        int pos = getPositionByToken(token);
        if (pos != -1) {
            if(fragmentHolders.get(pos) != null && fragmentHolders.get(pos).chatRoomFragment != null){
                fragmentHolders.get(pos).chatRoomFragment.refreshView();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the first index whose token equals the argument, or -1.
     */
    public int getPositionByToken(String token) {
        for (int pos = 0; pos < fragmentHolders.size(); pos++) {
            if (fragmentHolders.get(pos).token.equals(token)) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * For an empty list this getter and the two below return defaults (online true, EMPTY_TOKEN,
     * noChatrooms) instead of indexing; a non-empty list still needs an in-range position.
     */
    public boolean getChatRoomState(int position) {
        if (fragmentHolders.size() > 0) {
            return fragmentHolders.get(position).isChatOnline;
        } else {
            return true;
        }
    }

    public String getTokenByPosition(int position) {
        if (fragmentHolders.size() > 0) {
            return fragmentHolders.get(position).token;
        } else {
            return EMPTY_TOKEN;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragmentHolders.size() > 0) {
            return fragmentHolders.get(position).chatName;
        } else {
            return noChatrooms;
        }
    }

    /**
     * Orders holders by chatName ignoring case, e.g. alpha, Beta, gamma; Collections.sort is
     * stable, so equal names keep the map's iteration order.
     */
    private void sortChatRoomsByName() {
        Collections.sort(fragmentHolders, new Comparator<FragmentHolder>() {
            @Override
            public int compare(FragmentHolder f1, FragmentHolder f2) {
                return f1.chatName.compareToIgnoreCase(f2.chatName);
            }
        });
    }

    /**
     * Reporting every page as gone makes the pager destroy and re-request all pages on
     * notifyDataSetChanged, so the pages follow insertions and removals at any index.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Snapshot of a room's fields taken at creation; later changes to the WebSocketChatroom are
     * not copied in, except the online state, which update copies.
     */
    private class FragmentHolder {

        public FragmentHolder(WebSocketChatroom chatroom) {
            this.token = chatroom.getChatToken();
            this.chatName = chatroom.getChatName();
            this.isChatOnline = chatroom.isChatOnline();
            this.chatMember = chatroom.getChatMember();
        }

        String token;
        String chatName;
        boolean isChatOnline;
        ArrayList<Integer> chatMember;
        /**
         * Null until getItem first asks for this holder's position; refreshChatRoom skips holders
         * whose fragment is still null.
         */
        ChatRoomFragment chatRoomFragment;
    }
}
