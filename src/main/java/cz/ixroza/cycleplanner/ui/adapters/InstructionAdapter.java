/*
 * Fills a RecyclerView with route instructions. For each row it works out the manoeuvre from the
 * instruction, shows its text, icon, street name and distance, and hides the distance for short
 * turns. Tapping a row posts a MapCenterMessage with the instruction's coordinate on the default
 * EventBus, so a subscriber can centre a map there.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.api.backend.Coordinate;
import cz.ixroza.cycleplanner.location.Instruction;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;
import cz.ixroza.cycleplanner.messages.MapCenterMessage;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class InstructionAdapter extends RecyclerView.Adapter<InstructionAdapter.ViewHolder> {
    /**
     * Stored by reference, so any change to the list needs a notify call on this adapter to show
     * up.
     */
    private List<Instruction> mDataset;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.instruction_row_layout)
        LinearLayout body;

        @Bind(R.id.instruction_icon)
        ImageView icon;

        @Bind(R.id.main_row)
        TextView firstRow;

        @Bind(R.id.second_row)
        TextView secondRow;

        @Bind(R.id.instruction_length)
        TextView edgeLength;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public InstructionAdapter(List<Instruction> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public InstructionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // The parent's context is kept for formatting instruction texts in onBindViewHolder;
        // RecyclerView always creates a holder before binding one.
        mContext = parent.getContext();
        int layoutId = R.layout.instruction_row;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Instruction instruction = mDataset.get(position);
        Manoeuvre manoeuvre = DirectionInstructionUtils.stepToInstruction(instruction);
        final Coordinate coordinate = instruction.getCoordinate();

        holder.firstRow.setText(DirectionInstructionUtils.getTextInstruction(DirectionInstructionUtils.stepToInstruction(instruction), mContext));
        // A turn with under 20 to the next step shows no distance, for example a left turn with
        // 15; straight and waypoint rows always show it, even at 15.
        if ((manoeuvre != Manoeuvre.STRAIGHT && manoeuvre != Manoeuvre.WAYPOINT) && (instruction.getDistanceToNextStep() < 20)) {
            holder.edgeLength.setText("");
        } else {
            holder.edgeLength.setText(DirectionInstructionUtils.getLengthString(instruction.getDistanceToNextStep()));
        }

        holder.secondRow.setText(instruction.getStreetName());
        holder.icon.setImageResource(DirectionInstructionUtils.getDirectionImageIdMedium(manoeuvre));

        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinate is captured when the row is bound, so a recycled row posts the
                // position of the instruction it shows now.
                EventBus.getDefault().post(new MapCenterMessage(coordinate.getLat(), coordinate.getLon()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
