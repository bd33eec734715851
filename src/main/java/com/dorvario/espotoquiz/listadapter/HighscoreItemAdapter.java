/*
 * Shows a ranked list of teams, one row per Team. A real entry gets a badge background by place:
 * gold, silver and bronze for places 1 to 3, and a generic badge beyond that. It also shows its
 * place number, name and points, plus the team icon looked up in TeamsPreference by id. Entries
 * flagged as dummy become empty filler rows with the etc badge and the placeholder icon. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.dorvario.espotoquiz.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.model.Team;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.websocket.model.WebSocketTeam;

import java.util.ArrayList;

public class HighscoreItemAdapter extends ArrayAdapter<Team>
{
    private static final String LOG_TAG = "HighscoreItemAdapter";

    /**
     * The same list handed to the ArrayAdapter; getView reads its entries by position.
     */
    private ArrayList<Team> highscore;
    private LayoutInflater inflater;
    /**
     * Drawable ids for the rank badge, resolved once in the constructor. etc is used for dummy
     * rows and further for any place outside 1 to 3.
     */
    private int gold, silver, bronze, further, viewResourceId, etc;

    public HighscoreItemAdapter(Context context, int resource, ArrayList<Team> objects)
    {
        super(context, resource, objects);
        this.highscore = objects;
        this.viewResourceId = resource;

        gold = R.drawable.platz_01;
        silver = R.drawable.platz_02;
        bronze = R.drawable.platz_03;
        further = R.drawable.platz_xx;
        etc = R.drawable.platz_etc;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view;
        final ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            // Passing the parent without attaching keeps the item layout's own layout parameters,
            // while the list attaches the row itself.
            view = inflater.inflate(viewResourceId, parent, false);
            holder.icon = view.findViewById(R.id.highscore_icon);
            holder.rank = view.findViewById(R.id.highscore_rank);
            holder.name = view.findViewById(R.id.highscore_name);
            holder.points = view.findViewById(R.id.highscore_points);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Team highscoreEntry = highscore.get(position);

        //is this entry a dummy?
        if (highscoreEntry.isDummy())
        {
            holder.rank.setBackgroundResource(etc);
            holder.icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_highscore_team));
            holder.rank.setText("");
            holder.name.setText("");
            // Points are hidden rather than cleared, and the other branch makes them visible
            // again, because a recycled view may come from either kind of row.
            holder.points.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Any place other than 1, 2 or 3, such as 7 or 0, gets the further badge; place 2 gets
            // silver.
            switch (highscoreEntry.getPlatz())
            {
                case 1:
                    holder.rank.setBackgroundResource(gold);
                    break;
                case 2:
                    holder.rank.setBackgroundResource(silver);
                    break;
                case 3:
                    holder.rank.setBackgroundResource(bronze);
                    break;
                default:
                    holder.rank.setBackgroundResource(further);
                    break;
            }

            setIcon(holder.icon, highscoreEntry.getId());

            holder.rank.setText(String.valueOf(highscoreEntry.getPlatz()));
            holder.name.setText(highscoreEntry.getName());
            holder.points.setText(highscoreEntry.getPunkte());

            holder.points.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The placeholder is set first so a recycled row never keeps the previous team's icon. It
     * stays when the team is unknown or has an empty icon string. Otherwise it is replaced by a
     * bitmap decoded from the Base64 icon.
     */
    private void setIcon(ImageView icon, int webSocketTeamID)
    {
        WebSocketTeam webSocketTeam = TeamsPreference.getInstance().getTeamById(webSocketTeamID);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.placeholder_highscore_team));
        if (webSocketTeam == null || webSocketTeam.getIcon().equals(""))
        {
            return;
        }
        byte[] imageByte = Base64.decode(webSocketTeam.getIcon().getBytes(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        icon.setImageBitmap(bitmap);
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    static class ViewHolder
    {
        ImageView icon;
        TextView rank;
        TextView name;
        TextView points;
    }
}
