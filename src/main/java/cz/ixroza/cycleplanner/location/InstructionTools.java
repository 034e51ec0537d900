/*
 * Converts a route plan into navigation nodes and grouped instructions. interpolateAndWrapSteps
 * cuts each step but the last into 20 m pieces, wraps them as NavigationNodes and numbers them in
 * route order. createAndWriteInInstructions groups consecutive nodes sharing a manoeuvre and
 * street name into one Instruction each and links nodes to it, then points the last straight nodes
 * before a turn at the turn's instruction.
 */
package cz.ixroza.cycleplanner.location;

import cz.ixroza.cycleplanner.api.backend.Coordinate;
import cz.ixroza.cycleplanner.api.backend.PlanStep;
import cz.ixroza.cycleplanner.location.tools.Manoeuvre;
import cz.ixroza.cycleplanner.utils.DirectionInstructionUtils;
import cz.ixroza.cycleplanner.utils.GeoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class InstructionTools {

    public static List<Instruction> createInstructions(List<PlanStep> plan) {
        return createAndWriteInInstructions(interpolateAndWrapSteps(plan));
    }

    public static List<NavigationNode> interpolateAndWrapSteps(List<PlanStep> planSteps) {
        LinkedList<NavigationNode> nodesBuilder = new LinkedList<>();

        // Walks the plan backwards and prepends, so each step is interpolated toward the
        // coordinate of the step after it; an empty plan skips this and yields an empty list.
        ListIterator<PlanStep> iteratorEnd = planSteps.listIterator(planSteps.size());
        if (iteratorEnd.hasPrevious()) {
            PlanStep last = iteratorEnd.previous();
            NavigationNode lastNode = new NavigationNode(-1, last, last.getCoordinate().getLon(), last.getCoordinate().getLat());
            nodesBuilder.addFirst(lastNode);

            // going down the list
            while (iteratorEnd.hasPrevious()) {
                PlanStep prev = iteratorEnd.previous();

                // Making nodes every 20 m
                int numAdded = prev.getDistanceToNextStep() / 20;
                for (int i = 1; i <= numAdded; i++) {
                    double[] lonLat = GeoUtils.getLonLatOnLine(last.getCoordinate(), prev.getCoordinate(), i * 20);

                    // Each piece gets the step's time scaled by its share of distance: 13 s over
                    // 65 m gives (int)(13*20/65.0) = 4 s per piece.
                    int time = prev.getTravelTimeToNextStep();
                    float dist = prev.getDistanceToNextStep();
                    PlanStep created = new PlanStep(new Coordinate(lonLat[1], lonLat[0]), 20, 180, prev.getSurface(), prev.getRoadType(),
                            prev.getStreetName(), prev.getBicycleRouteNumber(), (int) (time * 20 / dist));
                    NavigationNode node = new NavigationNode(-1, created, lonLat[0], lonLat[1]);
                    // Pieces are prepended with rising i, so afterwards the piece for i = numAdded
                    // sits next to prev and the piece for i = 1 next to last.
                    nodesBuilder.addFirst(node);
                }

                // shortening prev by the interpolated part
                PlanStep prevUpdated = prev;
                if (numAdded > 0) {
                    // The original step keeps the remainder: 65 m and 13 s become 5 m and round((1
                    // - 60/65) * 13) = 1 s, so 3 * 4 + 1 restores 13 s here.
                    float cutDistPercent = (float) (numAdded * 20) / prev.getDistanceToNextStep();
                    prevUpdated = new PlanStep(prev.getCoordinate(), prev.getDistanceToNextStep() - numAdded * 20, prev.getAngle(), prev.getSurface(), prev.getRoadType(),
                            prev.getStreetName(), prev.getBicycleRouteNumber(), Math.round((1 - cutDistPercent) * prev.getTravelTimeToNextStep()));
                }

                NavigationNode prevWrapped = new NavigationNode(-1, prevUpdated, prev.getCoordinate().getLon(), prev.getCoordinate().getLat());
                nodesBuilder.addFirst(prevWrapped);
                last = prev;
            }
        }

        // Set index to every NavigationNode
        int index = 0;
        for (NavigationNode node : nodesBuilder) {
            node.setNodeIndex(index);
            index++;
        }

        return new ArrayList<>(nodesBuilder);
    }

    public static List<Instruction> createAndWriteInInstructions(List<NavigationNode> nodes) {
        List<Instruction> instructions = new ArrayList<>();

        // Create bundles of steps for same instruction
        LinkedList<LinkedList<NavigationNode>> bundles = new LinkedList<>();
        LinkedList<NavigationNode> bundle = new LinkedList<>();

        // A new bundle starts whenever the manoeuvre derived from a node's step or its street name
        // differs from the previous node's; two null street names count as equal.
        for (NavigationNode node : nodes) {
            if (!bundle.isEmpty()) {
                NavigationNode prevNode = bundle.getLast();
                Manoeuvre prevInstruction = DirectionInstructionUtils.stepToInstruction(prevNode.getPlanStep());
                Manoeuvre currInstruction = DirectionInstructionUtils.stepToInstruction(node.getPlanStep());

                if (!prevInstruction.equals(currInstruction) || !compare(prevNode.getPlanStep().getStreetName(), node.getPlanStep().getStreetName())) {
                    bundles.add(bundle);
                    bundle = new LinkedList<>();
                }
            }
            bundle.add(node);
        }
        // Flushes the last bundle; for empty input this adds an empty bundle, which the flush
        // skips, giving no instructions.
        bundles.add(bundle);

        // Flush bundles to instruction
        int bundleIndex = 0;
        for (LinkedList<NavigationNode> thisBundle : bundles) {
            if (!thisBundle.isEmpty()) {
                int totalDist = 0;
                int totalTime = 0;
                for (NavigationNode node : thisBundle) {
                    totalDist += node.getPlanStep().getDistanceToNextStep();
                    totalTime += node.getPlanStep().getTravelTimeToNextStep();
                }
                PlanStep lastStep = thisBundle.getLast().getPlanStep();
                // Sums distance and time over the bundle but takes coordinate, angle and other
                // fields from the bundle's last step.
                PlanStep step = new PlanStep(lastStep.getCoordinate(), totalDist, lastStep.getAngle(), lastStep.getSurface(), lastStep.getRoadType(),
                        lastStep.getStreetName(), lastStep.getBicycleRouteNumber(), totalTime);

                Instruction instruction = new Instruction(bundleIndex, step);
                instructions.add(instruction);

                // Fill bundle by instructions
                for (NavigationNode node : thisBundle) {
                    node.setInstruction(instruction);
                }
                bundleIndex++;
            }
        }

        // Announce an upcoming non-straight manoeuvre on up to 8 last straight nodes of the preceding bundle
        ListIterator<LinkedList<NavigationNode>> iterator = bundles.listIterator(0);
        while (iterator.hasNext()) {
            LinkedList<NavigationNode> thisBundle = iterator.next();
            if (thisBundle.size() > 1 && iterator.hasNext()) {
                NavigationNode next = iterator.next().getFirst();
                // Steps back over the bundle just peeked at so the outer loop's next call returns
                // it again instead of skipping it.
                iterator.previous(); // return iterator one way back
                Manoeuvre nextInstructionType = DirectionInstructionUtils.stepToInstruction(next.getInstruction());

                if (!nextInstructionType.equals(Manoeuvre.STRAIGHT)) {
                    ListIterator<NavigationNode> thisIterator = thisBundle.listIterator(thisBundle.size());
                    int previews = 0;
                    // Examines at most the last 8 nodes, counting non-straight ones too, and
                    // relinks only straight ones; single-node bundles are skipped and the returned
                    // list is unchanged.
                    while (thisIterator.hasPrevious() && previews < 8) {
                        NavigationNode lastNode = thisIterator.previous();
                        Manoeuvre lastInstructionType = DirectionInstructionUtils.stepToInstruction(lastNode.getInstruction());
                        if (lastInstructionType.equals(Manoeuvre.STRAIGHT)) {
                            lastNode.setInstruction(next.getInstruction());
                        }
                        previews++;
                    }
                }
            }
        }

        return instructions;
    }

    private static boolean compare(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

}
