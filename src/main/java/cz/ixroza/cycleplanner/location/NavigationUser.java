/*
 * Turns location fixes into recorded track points and, when a plan is given, into navigation
 * events. The constructor interpolates the plan's steps into navigation nodes, derives
 * instructions from them and indexes the nodes in a KD-tree for nearest-node lookup. useLocation
 * records sufficiently accurate fixes, posts the record and, with a plan, runs checkInstructions.
 * That method decides between requesting a replan, finishing, reporting a waypoint, and posting an
 * InstructionMessage with the remaining time and distance. lastUsedNode and lastDistance carry
 * over between fixes so that the chosen node keeps moving forward along the route.
 */
package cz.ixroza.cycleplanner.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import cz.ixroza.cycleplanner.api.backend.Plan;
import cz.ixroza.cycleplanner.api.backend.SpecialCoordinateType;
import cz.ixroza.cycleplanner.location.tools.KDTree;
import cz.ixroza.cycleplanner.messages.FinishedMessage;
import cz.ixroza.cycleplanner.messages.InstructionMessage;
import cz.ixroza.cycleplanner.messages.MovementMessage;
import cz.ixroza.cycleplanner.messages.RecordedMessage;
import cz.ixroza.cycleplanner.messages.ReplanRequestMessage;
import cz.ixroza.cycleplanner.messages.WaypointMessage;
import cz.ixroza.cycleplanner.pojos.RecordedRoute;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NavigationUser implements LocationUser {

    private static final String TAG = NavigationUser.class.getSimpleName();

    /**
     * Metres from the nearest route node beyond which a replan is requested.
     */
    private static final int REPLAN_DISTANCE = 70;
    /**
     * Milliseconds, here 40 s, that must pass between two replan requests.
     */
    private static final int MIN_REPLAN_INTERVAL= 40000;

    /**
     * Fixes with a reported accuracy worse than this many metres are neither recorded nor checked.
     */
    private static final int MIN_ACC_TO_LOG = 15;

    private List<NavigationNode> navigationNodes;
    private List<Instruction> instructions;
    private KDTree<NavigationNode> navigationNodesTree;

    /**
     * Distance to the node chosen for the previous fix; it starts at MAX_VALUE so the first fix
     * never passes the moving-away test.
     */
    private double lastDistance = Double.MAX_VALUE;
    /**
     * Starting at 0 lets the first off-route fix post a replan request at once.
     */
    private long replanRequestTimestamp = 0;
    private RecordedRoute record;

    private NavigationNode lastUsedNode;

    private Context context;

    private boolean hasPlan;

    public NavigationUser(Context context, RecordedRoute record, Plan plan) {
        this.record = record;
        this.context = context;
        // Without a plan, the node list, instructions and tree stay null, and only recording
        // happens, because checkInstructions is reached only when hasPlan is true.
        hasPlan = plan != null;
        if (hasPlan) {
            long startTime = System.currentTimeMillis();

            navigationNodes = InstructionTools.interpolateAndWrapSteps(plan.getSteps());
            instructions = InstructionTools.createAndWriteInInstructions(navigationNodes);

            navigationNodesTree = new KDTree<>(navigationNodes);

            long endTime = System.currentTimeMillis();

            Log.d(TAG, "instruction create time " + Long.toString(endTime - startTime) + " ms");
        }
    }

    @Override
    public void useLocation(Location location) {
        Log.d(TAG, "NLoc: " + location);

        // Location reports an accuracy of 0 when it has none, so such fixes are skipped. For
        // example, a fix at 12 m is recorded and a fix at 20 m is dropped.
        if (location.getAccuracy() != 0) {
            Log.d(TAG, "Received loc");
            if (location.getAccuracy() <= MIN_ACC_TO_LOG) {
                record.recordLocation(location);
                EventBus.getDefault().postSticky(new RecordedMessage(record));
                if (hasPlan) {
                    checkInstructions(location);
                }
            }
        }
    }

    @Override
    public void useQuickLocation(Location location) {
        Log.d(TAG, "QLoc: " + location);
        EventBus.getDefault().post(new MovementMessage(location));
    }

    @Override
    public void triggerLastUse() {
        if (record != null) {
            Location lastUsedLocation = record.getLastLocation();
            if (lastUsedLocation != null) {
                EventBus.getDefault().post(new MovementMessage(lastUsedLocation));
                EventBus.getDefault().postSticky(new RecordedMessage(record));
                if (hasPlan) {
                    checkInstructions(lastUsedLocation);
                }
            }
        }
    }

    private void checkInstructions(Location location) {
        Log.d(TAG, "Location to check: " + location);

        int nInstructions = instructions.size();

        // step 1: check the distance from planned route, replan if necessary

        NavigationNode closestNode = navigationNodesTree.findNearest(new NavigationNode(location));

        if (closestNode != null) {
            double distanceToNearestNode = location.distanceTo(closestNode.asLocation());

            // Distance to the coordinate of the instruction that the nearest node belongs to.
            float distanceToNextStep = location.distanceTo(closestNode.getInstruction().getCoordinate().asLocation());

            if (distanceToNearestNode > REPLAN_DISTANCE) {
                Log.d(TAG, "new plan desired");

                long timestamp = System.currentTimeMillis();
                // For example, after a request at time t, another off-route fix at t+30 s posts
                // nothing, while one after t+40 s posts again. lastUsedNode is not updated while
                // the rider is off route.
                if ((timestamp - replanRequestTimestamp) > MIN_REPLAN_INTERVAL) {
                    replanRequestTimestamp = timestamp;
                    ReplanRequestMessage message = new ReplanRequestMessage(location, PrefUtils.isAutoReplan(context));
                    EventBus.getDefault().post(message);
                }
            } else if ((closestNode.getInstruction().getInstructionIndex() == nInstructions - 1)
                    && (distanceToNextStep <= 18)) {
                // Within 18 m of the last instruction's coordinate, the ride counts as finished.
                EventBus.getDefault().post(new FinishedMessage());
            } else {
                //check for waypoints
                if (closestNode.getInstruction().getCoordinate().getType()
                        == SpecialCoordinateType.WAYPOINT
                        && distanceToNextStep <= 18) {
                    EventBus.getDefault().post(
                            new WaypointMessage(location, closestNode.getInstruction()));
                }

                //step 3: check if going away from instruction, but still fit in level of instructions
                if (lastUsedNode != null) {

                    // When the nearest node is the same as or behind the previous one and the
                    // rider is more than 6 m farther from it than before, the rider is taken to be
                    // moving away. A same node advances to the next node if one exists, and an
                    // earlier node falls back to the previous one. For example, with the last node
                    // at 8 m and the same node now at 15 m (15 - 6 = 9 > 8), the following node is
                    // used.
                    if (closestNode.getNodeIndex() <= lastUsedNode.getNodeIndex()
                            && (distanceToNearestNode - 6) > lastDistance) {

                        if ((closestNode.getNodeIndex() == lastUsedNode.getNodeIndex())
                                && ((closestNode.getNodeIndex() + 1) < navigationNodes.size())) {
                            Log.d(TAG, "going to next location FROM: " + closestNode
                                    + " TO " + navigationNodes.get(closestNode.getNodeIndex() + 1));
                            closestNode = navigationNodes.get(closestNode.getNodeIndex() + 1);
                        } else if (closestNode.getNodeIndex() < lastUsedNode.getNodeIndex()) {
                            Log.d(TAG, "going to last location FROM: " + closestNode
                                    + " TO " + navigationNodes.get(closestNode.getNodeIndex() + 1));
                            closestNode = lastUsedNode;
                        }

                        // The distances are recomputed because closestNode may have changed.
                        distanceToNearestNode = location.distanceTo(closestNode.asLocation());
                        distanceToNextStep = location.distanceTo(
                                closestNode.getInstruction().getCoordinate().asLocation());
                    }
                }
                lastDistance = distanceToNearestNode;
                lastUsedNode = closestNode;

                int duration = 0;
                float distance = 0f;

                // Each instruction holds the time and length of its leg to the next step, so
                // summing the legs after the current instruction gives what lies beyond its
                // coordinate.
                for (int i = closestNode.getInstruction().getInstructionIndex() + 1; i < nInstructions; i++) {
                    duration += instructions.get(i).getTravelTimeToNextStep();
                    distance += instructions.get(i).getDistanceToNextStep();
                }

                Instruction instructionForSpeed;

                // The planned speed comes from the preceding instruction's leg, or from the
                // current one when it is the first instruction.
                if (closestNode.getInstruction().getInstructionIndex() - 1 >= 0) {
                    instructionForSpeed = instructions.get(closestNode.getInstruction()
                            .getInstructionIndex() - 1);
                } else {
                    instructionForSpeed = closestNode.getInstruction();
                }

                float computedSpeed = (float) instructionForSpeed.getDistanceToNextStep() / instructionForSpeed.getTravelTimeToNextStep();

                // A fix speed of 0 falls back to the planned speed. For example, 100 m at 5 m/s
                // adds 20 s, and the cast truncates fractions of a second.
                duration += (int) (distanceToNextStep / (location.getSpeed() == 0 ?
                        computedSpeed : location.getSpeed()));

                distance += distanceToNextStep;

                Instruction auxiliaryInstruction = null;

                // When the current instruction's leg is shorter than 20 m and at least two
                // instructions follow, the next one is attached as well. For example, at index 3
                // of 6 with a 15 m leg, instruction 4 is attached.
                if (closestNode.getInstruction().getInstructionIndex() + 2 < instructions.size()
                        && closestNode.getInstruction().getDistanceToNextStep() < 20) {
                    auxiliaryInstruction = instructions.get(closestNode.getInstruction()
                            .getInstructionIndex() + 1);
                }

                InstructionMessage instructionMessage =
                        new InstructionMessage(context, closestNode.getInstruction(),
                                duration, distance, distanceToNextStep, auxiliaryInstruction);
                Log.d(TAG, "closestNode: " + closestNode);
                Log.d(TAG, "instruction: " + instructionMessage);
                EventBus.getDefault().post(instructionMessage);
            }
        }

    }
}
