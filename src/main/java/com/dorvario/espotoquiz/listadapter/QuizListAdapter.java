/*
 * Displays the quiz list held by QuizListPreference and routes taps on its items. No list of its
 * own is kept: the item count, binding and clicks all read
 * QuizListPreference.INSTANCE.getQuizzieList() by position, so changes to that list need a
 * matching notify call. Binding fills in the name, waypoint number, points and categories. It
 * stamps a tilted status label on failed, solved and inactive quizzes and loads the first
 * description picture through UtilGlide. A tap on a non-inactive quiz passes its waypoint id to
 * the fragment listener, while a tap on an inactive one names the previous waypoint in a toast.
 */
package com.dorvario.espotoquiz.listadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.espotoquiz.Constants;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.fragments.AbstractFragment;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.system.DrawableUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.pixcore.model.ImageData;
import com.dorvario.pixcore.model.ImageToLoadSettings;
import com.dorvario.pixcore.utils.UtilGlide;

public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.ViewHolder>
{
    private static final String LOG_TAG = "QuizListAdapter";

    /**
     * Used for strings, colours, drawables, dialogs and Glide in every bind and click.
     */
    private Context context;
    /**
     * Base location handed to UtilGlide as the file URL for each quiz's first picture.
     */
    private String baseUrl;
    /**
     * Receives the waypoint id of any tapped quiz whose status is not inactive.
     */
    private AbstractFragment.OnFragmentInteractionListener mListener;

    public QuizListAdapter(Context context, String baseUrl, AbstractFragment.OnFragmentInteractionListener mListener)
    {
        this.context = context;
        // Strips only one trailing slash, so "x/y/" becomes "x/y" and "x//" becomes "x/". A null
        // baseUrl throws here.
        if (baseUrl.endsWith("/"))
        {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        this.baseUrl = baseUrl;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public QuizListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.listitem_quiz_list, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // One listener per created holder; it stays with the holder across every later rebind.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Util.singleButtonVibration(context);

                // A paused event blocks every tap with an alert before any quiz is looked up.
                if (EventPreference.INSTANCE.isEventPaused(context))
                {
                    DorvarioDialog.showAlertOkayWithoutTitle(context
                            , context.getString(R.string.error_code_event_is_paused));
                    return;
                }

                // The position is read at click time so it stays right after items move; during a
                // layout change it may be NO_POSITION (-1), and then the tap is ignored.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                {
                    return;
                }
                // The position indexes the same preference list that onBindViewHolder and
                // getItemCount read.
                DorvarioQuizzie dorvarioQuizzie = QuizListPreference.INSTANCE.getQuizzieList().get(position);

                // Every status except inactive, including failed and solved, opens the quiz
                // through the listener.
                if (!dorvarioQuizzie.getStatus().equals(QuizzieStatus.inactive))
                {
                    mListener.onQuizzieSelected(dorvarioQuizzie.getWaypointId());
                }
                else
                {
                    // The previous waypoint is taken as the obstacle to report; getting this
                    // quiz's own id back ends the tap below.
                    int obstacleId = QuizListPreference.INSTANCE.getPreviousWaypointId(dorvarioQuizzie.getWaypointId());
                    if (obstacleId == dorvarioQuizzie.getWaypointId())
                    {
                        // An inactive quiz without a different previous waypoint
                        Log.wtf(LOG_TAG, "This Should not happen in a route!: " + dorvarioQuizzie + " \tgetNextId: " + dorvarioQuizzie.getNextAvailable());
                        return;
                    }

                    DorvarioQuizzie obstacle = QuizListPreference.INSTANCE.getQuizzie(obstacleId);

                    // An obstacle id with no matching quiz shows nothing. Otherwise the toast
                    // fills the quiz_without_description_inactive format with the obstacle's
                    // waypoint number and name, for example "3 Tower".
                    if (obstacle != null)
                    {
                        String quiz = obstacle.getWegpunktNummer() + " " + obstacle.getName();
                        Toast.makeText(context, String.format(context.getString(R.string.quiz_without_description_inactive)
                                , quiz), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull QuizListAdapter.ViewHolder viewHolder, int position)
    {
        DorvarioQuizzie dorvarioQuizzie = QuizListPreference.INSTANCE.getQuizzieList().get(position);

        viewHolder.title.setText(dorvarioQuizzie.getName());
        viewHolder.nr.setText(dorvarioQuizzie.getWegpunktNummer());
        viewHolder.points.setText(String.format("%d", dorvarioQuizzie.getPoints()));
        // Blank or whitespace-only categories hide the label with GONE, so it takes no space in
        // the layout.
        if (dorvarioQuizzie.getCategories().trim().length() > 0)
        {
            viewHolder.category.setVisibility(View.VISIBLE);
            viewHolder.category.setText(dorvarioQuizzie.getCategories());
        }
        else
        {
            viewHolder.category.setVisibility(View.GONE);
        }
        setStatusTextViews(dorvarioQuizzie, viewHolder.status);
        setBackgroundImage(dorvarioQuizzie, viewHolder);
    }

    @Override
    public int getItemCount()
    {
        // Reads the live preference list on each call, so the count always matches what binding
        // and clicks index.
        return QuizListPreference.INSTANCE.getQuizzieList().size();
    }


    /**
     * Looks up an item's child views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView background;
        TextView title, nr, points, type, category, status;

        ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            background = itemView.findViewById(R.id.quiz_list_item_background);
            title = itemView.findViewById(R.id.quiz_list_item_title);
            nr = itemView.findViewById(R.id.quiz_list_item_nr);
            points = itemView.findViewById(R.id.quiz_list_item_points);
            type = itemView.findViewById(R.id.quiz_list_item_type);
            category = itemView.findViewById(R.id.quiz_list_item_category);
            status = itemView.findViewById(R.id.quiz_list_item_status);
        }
    }

    /**
     * Maps the status to a stamp: failed is red, inactive is grey and solved is green. A solved
     * quiz whose solution type is voting gets the voting text instead. Any other status hides the
     * stamp with INVISIBLE, which keeps its space.
     */
    private void setStatusTextViews(DorvarioQuizzie dorvarioQuizzie, TextView tv)
    {
        //Are we done yet?
        if (dorvarioQuizzie.getStatus() == QuizzieStatus.failed)
        {
            setStatusTextView(tv, R.drawable.border_red, context.getString(R.string.quiz_failed), R.color.dorvario_red);

        }
        else if (dorvarioQuizzie.getStatus() == QuizzieStatus.solved)
        {
            String solved = context.getString(R.string.quiz_solved);
            if (dorvarioQuizzie.getLsgType().equals(QuizType.voting))
            {
                solved = context.getString(R.string.quiz_voting_solved);
            }
            setStatusTextView(tv, R.drawable.border_green, solved, R.color.dorvario_green);

        }
        else if (dorvarioQuizzie.getStatus() == QuizzieStatus.inactive)
        {
            setStatusTextView(tv, R.drawable.border_grey, context.getString(R.string.quiz_inactive), R.color.dorvario_grey);

        }
        else
        {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the border drawable, text and colour, tilts the label 15 degrees counter-clockwise and
     * makes it visible. Every shown stamp goes through here, so a recycled view gets all four
     * values reset.
     */
    private void setStatusTextView(TextView tv, int backgroundDrawableId, String text, int textColorId)
    {
        DrawableUtil.setBackgroundDrawable(context, tv, backgroundDrawableId);

        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(context, textColorId));
        tv.setRotation(-15f);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first description picture is used. Its file name goes to UtilGlide along with the
     * private dir plus Constants.PATH_RAETSEL as the local path, baseUrl as the URL and
     * placeholder_v2 as the placeholder. A quiz without pictures gets placeholder_v2 directly,
     * which also clears a recycled row's image.
     */
    private void setBackgroundImage(DorvarioQuizzie dorvarioQuizzie, ViewHolder viewHolder)
    {
        if (!dorvarioQuizzie.getDescriptionPictures().isEmpty())
        {
            String filename = dorvarioQuizzie.getDescriptionPictures().get(0);

            ImageData imageData = new ImageData();
            imageData.setFileName(filename);
            imageData.setFilePath(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL);
            imageData.setFileUrl(baseUrl);

            ImageToLoadSettings settings = new ImageToLoadSettings(context, Glide.with(context));
            settings.setImageView(viewHolder.background);
            settings.setPlaceHolderRes(R.drawable.placeholder_v2);
            UtilGlide.INSTANCE.loadImage(imageData, settings, null);
        }
        else
        {
            viewHolder.background.setImageDrawable(ContextCompat.getDrawable(context
                    , R.drawable.placeholder_v2));
        }
    }
}
