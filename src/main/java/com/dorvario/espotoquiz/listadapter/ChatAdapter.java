/*
 * Binds chat cursor rows to bubble views, using each row's sender, message, time and timeserver
 * columns. The sender id picks the side. Any id other than -1 is drawn on the left, labelled with
 * the team name found in ChatSlave.teamname_mapping. A -1 id is drawn on the right as this
 * device's own team. A nonzero server time shows the row's clock time, while zero shows the
 * operator_will_be_send text. The icon comes from the team's Base64 icon string in
 * TeamsPreference.
 */
package com.dorvario.espotoquiz.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.websockets.ChatSlave;
import com.dorvario.websocket.model.WebSocketTeam;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends CursorAdapter
{
    private static final String LOG_TAG = "ChatAdapter";

    /**
     * Kept from the constructor because setIcon has no context parameter and needs one to load the
     * placeholder drawable.
     */
    private Context context;

    public ChatAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // Stays -1 when reading the sender column throws, and the row is then drawn as this
        // device's own message.
        int teamId_sender = -1;
        try
        {
            teamId_sender = cursor.getInt(cursor.getColumnIndex("sender"));
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.getStackTrace().toString());
        }

        // Stays 0 when the timeserver column can't be read, which sends the row down the
        // operator_will_be_send branch below.
        long serverTime = 0;

        try
        {
            serverTime = cursor.getLong(cursor.getColumnIndex("timeserver"));
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.getStackTrace().toString());
        }

        // HTML tags are stripped before display, so any markup in the stored message shows as
        // plain text.
        String message = cursor.getString(cursor.getColumnIndex("message"));
        message = StringHelper.removeHtmlTags(message);
        // Date reads the time column as epoch milliseconds, and the pattern shows only hours and
        // minutes in 24-hour form, for example 14:05.
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        LinearLayout root = view.findViewById(R.id.chat_item);
        RelativeLayout messageWrapper = view.findViewById(R.id.chat_item_message_wrapper);

        TextView tvFrom = view.findViewById(R.id.chat_item_from);
        // Rows from another team sit left on the plain bubble. An unmapped id or an empty team
        // name falls back to the operator label.
        if (teamId_sender != -1)
        {
            root.setGravity(Gravity.LEFT);
            WebSocketTeam webSocketTeam = ChatSlave.teamname_mapping.get(teamId_sender);
            messageWrapper.setBackgroundResource(R.drawable.chat_bubble);

            if (webSocketTeam != null && webSocketTeam.getName().length() > 0)
            {
                tvFrom.setText(webSocketTeam.getName());
            }
            else
            {
                tvFrom.setText(context.getString(R.string.operator));
            }
        }
        else
        {
            root.setGravity(Gravity.RIGHT);
            tvFrom.setText(context.getString(R.string.operator_call_me));
            messageWrapper.setBackgroundResource(R.drawable.chat_bubble_right);
            // The id is swapped for this device's team id only so that setIcon shows the own
            // team's icon.
            teamId_sender = TeamsPreference.getInstance().getMyTeamId(context);
        }

        // The shown clock time comes from the time column. serverTime only chooses between that
        // time and the operator_will_be_send text.
        if (serverTime != 0)
        {
            TextView tvTime = view.findViewById(R.id.chat_item_time);
            tvTime.setText(sdf.format(date));
        }
        else
        {
            TextView tvTime = view.findViewById(R.id.chat_item_time);
            tvTime.setText(context.getString(R.string.operator_will_be_send));
        }


        TextView tvMessage = view.findViewById(R.id.chat_item_message);
        tvMessage.setText(message);


        setIcon(view.findViewById(R.id.chat_icon), teamId_sender);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; bindView fills in the texts, background and icon for each
        // row.
        return inflater.inflate(R.layout.listitem_chat_bubble, null);
    }

    /**
     * Looks the team up in TeamsPreference by id. A missing team or an empty icon string gives the
     * placeholder. Otherwise the icon string is Base64-decoded and turned into a bitmap.
     */
    private void setIcon(ImageView icon, int webSocketTeamID)
    {
        WebSocketTeam webSocketTeam = TeamsPreference.getInstance().getTeamById(webSocketTeamID);
        if (webSocketTeam == null || webSocketTeam.getIcon().equals(""))
        {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_highscore_team));
            return;
        }
        byte[] imageByte = Base64.decode(webSocketTeam.getIcon().getBytes(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        icon.setImageBitmap(bitmap);
    }
}
