/*
 * Shows one pager page per route plan. addItems appends plans, and instantiateItem inflates
 * route_info_item for a position, binds it through ViewHolder, and fills it with the plan's
 * length, duration, elevation gain and drop, plus a scrolling list of turn instructions. Header
 * colors, profile names and info texts come from resource arrays indexed by page position, so page
 * i pairs plan i with entry i of each array. The inflated view itself serves as the page key:
 * isViewFromObject compares against it and destroyItem removes it.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.location.InstructionTools;
import cz.ixroza.cycleplanner.ui.RouteFragment;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteInfoAdapter extends PagerAdapter {

    /**
     * PLAN_COUNT only sets the initial capacity; the list can still grow past it.
     */
    private List<Plan> plans = new ArrayList<>(RouteFragment.PLAN_COUNT);

    private Context mContext;

    public RouteInfoAdapter(Context context){
        mContext = context;
    }

    /**
     * Appends rather than replaces, so passing the same plans twice produces duplicate pages.
     * notifyDataSetChanged makes the pager read getCount again.
     */
    public void addItems(List<Plan> plans) {
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    /**
     * Holds one page's bound views together with that page's instruction adapter and layout
     * manager, so all of them share the page's lifetime.
     */
    public static class ViewHolder {

        private RecyclerView.Adapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;

        @Bind(R.id.arrow_left) ImageView arrowLeft;
        @Bind(R.id.arrow_right) ImageView arrowRight;
        @Bind(R.id.profile_header) LinearLayout profileHeader;
        @Bind(R.id.route_color) TextView routeColor;

        @Bind(R.id.route_length_icon) ImageView routeLengthIcon;
        @Bind(R.id.route_length) TextView routeLength;
        @Bind(R.id.route_duration_icon) ImageView routeDurationIcon;
        @Bind(R.id.route_duration) TextView routeDuration;
        @Bind(R.id.route_elevation_gain_icon) ImageView routeElevationGainIcon;
        @Bind(R.id.route_elevation_gain) TextView routeElevationGain;
        @Bind(R.id.route_elevation_drop_icon) ImageView routeElevationDropIcon;
        @Bind(R.id.route_elevation_drop) TextView routeElevationDrop;

        @Bind(R.id.instruction_view) RecyclerView instructionView;
        @Bind(R.id.button_info) ImageButton buttonInfo;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Builds a fresh view for every call; nothing is reused across positions. The view is added to
     * the container and returned as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Plan plan = plans.get(position);
        View convertView = inflater.inflate(R.layout.route_info_item, container, false);

        ViewHolder holder = new ViewHolder(convertView);
        // Tagging the page view lets any code that holds the view recover its holder.
        convertView.setTag(holder);

        holder.mLayoutManager = new LinearLayoutManager(mContext);
        holder.instructionView.setLayoutManager(holder.mLayoutManager);

        // InstructionTools turns the plan's raw steps into the items InstructionAdapter shows in
        // the page's list.
        holder.mAdapter = new InstructionAdapter(InstructionTools.createInstructions(plan.getSteps()));
        holder.instructionView.setAdapter(holder.mAdapter);

        String[] profiles = mContext.getResources().getStringArray(R.array.profiles);
        // Declared final so the click listener below can read it after this method returns.
        final String[] profilesInfo = mContext.getResources().getStringArray(R.array.profiles_info);
        // All three arrays are indexed by position, so each one needs at least as many entries as
        // there are plans. Otherwise indexing throws ArrayIndexOutOfBoundsException.
        int[] colors = mContext.getResources().getIntArray(R.array.route_colors);

        holder.profileHeader.setBackgroundColor(colors[position]);
        holder.routeColor.setText(profiles[position]);
        holder.routeLength.setText(DirectionInstructionUtils.getLengthString(plan.getLength()));
        holder.routeDuration.setText(DirectionInstructionUtils.getDurationString(plan.getDuration()));
        holder.routeElevationGain.setText(DirectionInstructionUtils.getLengthString(plan.getElevationGain()));
        holder.routeElevationDrop.setText(DirectionInstructionUtils.getLengthString(plan.getElevationDrop()));

        // All four statistic icons get the same grey tint; only the header color changes from page
        // to page.
        holder.routeLengthIcon.setColorFilter(mContext.getResources().getColor(R.color.grey_700));
        holder.routeDurationIcon.setColorFilter(mContext.getResources().getColor(R.color.grey_700));
        holder.routeElevationGainIcon.setColorFilter(mContext.getResources().getColor(R.color.grey_700));
        holder.routeElevationDropIcon.setColorFilter(mContext.getResources().getColor(R.color.grey_700));

        // The listener captures the final position, so the dialog shows the info text for this
        // page's profile. The OK button only dismisses the dialog, and it can also be cancelled
        // with back.
        holder.buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(profilesInfo[position])
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Index 0 places the view first among the container's children. The pager identifies pages
        // through isViewFromObject, not by child order.
        container.addView(convertView, 0);

        // Greys out the arrows that point past either end. With three plans, page 0 greys its left
        // arrow and page 2 greys its right arrow. With one plan, both arrows on page 0 are greyed.
        if (position == 0) {
            holder.arrowLeft.setColorFilter(mContext.getResources().getColor(R.color.grey_light));
        }
        if (position == getCount() - 1) {
            holder.arrowRight.setColorFilter(mContext.getResources().getColor(R.color.grey_light));
        }

        return convertView;
    }

    /**
     * object is the view that instantiateItem returned for this position, so removing it takes the
     * page out of the container.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Uses identity, which matches because instantiateItem returns the same view it added to the
     * container.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
