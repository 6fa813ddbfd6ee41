/*
 * Turns a set of OCR text graphics into strings in reading order. getSortTextList extracts each
 * block's bounding box and text into TextBounds. groupIntoLines sorts these by top edge and
 * gathers blocks whose tops lie close to a group's first block, and orderWithinLine arranges each
 * group. Each resulting block becomes one string ending in a newline, and graphics of other types
 * are skipped.
 */
package color.notes.note.pad.book.reminder.app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import color.notes.note.pad.book.reminder.app.ocr.graphic.CloudTextGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.GmsTextGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.OcrGraphic;

import com.google.android.gms.vision.text.TextBlock;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentText;

public class OcrTextSorter {

    /**
     * Returns an empty list for a null or empty set. Blocks with equal tops keep the set's
     * iteration order, because the sort is stable.
     */
    public static List<String> getSortTextList(Set<OcrGraphic> ocrTextGraphicSet) {
        List<String> resultList = new ArrayList<>();
        List<TextBounds> boundsList = new ArrayList<>();

        if (ocrTextGraphicSet != null && ocrTextGraphicSet.size() != 0) {
            Iterator<OcrGraphic> iterator = ocrTextGraphicSet.iterator();
            while (iterator.hasNext()) {
                OcrGraphic graphic = iterator.next();
                if (graphic instanceof GmsTextGraphic) {
                    TextBlock textBlock = ((GmsTextGraphic) graphic).getTextBlock();
                    boundsList.add(new TextBounds(textBlock.getBoundingBox().left, textBlock.getBoundingBox().top, textBlock.getBoundingBox().right, textBlock.getBoundingBox().bottom, textBlock.getValue()));
                } else if (graphic instanceof CloudTextGraphic) {
                    FirebaseVisionDocumentText.Block textBlock = ((CloudTextGraphic) graphic).getTextBlock();
                    boundsList.add(new TextBounds(textBlock.getBoundingBox().left, textBlock.getBoundingBox().top, textBlock.getBoundingBox().right, textBlock.getBoundingBox().bottom, textBlock.getText()));
                }
            }
            // 10 is the pixel tolerance on top edges for treating blocks as one line.
            List<TextBounds> orderedList = groupIntoLines(boundsList, 10);
            if (orderedList != null && orderedList.size() > 0) {
                for (TextBounds textBounds : orderedList) {
                    resultList.add(textBounds.getText() + "\n");

                }
            }
        }

        return resultList;
    }

    /**
     * Sorts the caller's list in place by top, then walks it. Each group is anchored on its first
     * block, and the following blocks join while their top differs from the anchor's by more than
     * 0 and at most topDiff. For tops 100, 105, 108 and 130, the first group is 100, 105 and 108
     * (differences 5 and 8), and 130 stays alone. A block whose top exactly equals the anchor's
     * neither joins nor lets later blocks join.
     */
    private static List<TextBounds> groupIntoLines(List<TextBounds> resultList, int topDiff) {
        if (resultList != null && resultList.size() > 0) {
            Collections.sort(resultList);
            List<TextBounds> sortedList = new ArrayList<>();
            int groupLen;

            for (int idx = 0; idx < resultList.size(); ) {
                groupLen = 1;
                int nextDiff = 1;
                TextBounds curTextBounds = resultList.get(idx);
                // A final lone block has no neighbour to compare with, so it is added and the loop
                // ends.
                if (idx == resultList.size() - 1) {
                    sortedList.add(curTextBounds);
                    break;
                }
                TextBounds nextTextBounds = resultList.get(idx + 1);
                int diff = Math.abs(nextTextBounds.getTop() - curTextBounds.getTop());
                if (diff > 0 && diff <= topDiff) {
                    List<TextBounds> tempList = new ArrayList<>();
                    tempList.add(curTextBounds);
                    tempList.add(nextTextBounds);
                    int nextIdx = idx + 2;
                    if (nextIdx < resultList.size()) {
                        groupLen = 2;
                        for (int tempIdx = nextIdx; tempIdx < resultList.size(); tempIdx++) {
                            nextTextBounds = resultList.get(tempIdx);
                            // Distance is measured to the anchor, not to the previous block, so
                            // tops 100, 108 and 116 form a group of two and 116 starts the next.
                            nextDiff = Math.abs(nextTextBounds.getTop() - curTextBounds.getTop());
                            if (nextDiff > 0 && nextDiff <= topDiff) {
                                tempList.add(nextTextBounds);
                                groupLen++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Only two blocks remained and both joined, so the walk skips past both.
                        groupLen = 2;
                    }
                    List<TextBounds> orderedLine = orderWithinLine(tempList);

                    if (orderedLine != null && orderedLine.size() > 0) {
                        sortedList.addAll(orderedLine);
                    }
                } else {
                    sortedList.add(curTextBounds);
                }
                // groupLen equals the number of blocks consumed, so no block is visited twice.
                idx += groupLen;
            }
            resultList = sortedList;
        }
        return resultList;
    }

    /**
     * Puts the block with the greatest bottom first, then the rest by ascending left edge.
     * Removing the lowest block mutates the caller's temporary list. Blocks sharing a left edge
     * overwrite one another in the map, so only the last of them is kept.
     */
    private static List<TextBounds> orderWithinLine(List<TextBounds> lineList) {
        TextBounds lowest = null;
        for (TextBounds candidate : lineList) {
            if (lowest == null || candidate.getBottom() > lowest.getBottom()) {
                lowest = candidate;
            }
        }
        List<TextBounds> returnList = new ArrayList<>();
        returnList.add(lowest);
        lineList.remove(lowest);

        Map<Integer, TextBounds> boundsByLeft = new HashMap<>();
        if (lineList != null) {
            for (int idx = 0; idx < lineList.size(); idx++) {
                TextBounds localResult = lineList.get(idx);
                boundsByLeft.put(localResult.getLeft(), localResult);
            }
        }

        if (boundsByLeft.size() > 0) {
            Set<Integer> leftKeySet = boundsByLeft.keySet();
            Integer[] leftArray = new Integer[leftKeySet.size()];
            leftKeySet.toArray(leftArray);
            Arrays.sort(leftArray);
            for (int idx = 0; idx < leftArray.length; idx++) {
                TextBounds bounds = boundsByLeft.get(leftArray[idx]);
                returnList.add(bounds);
            }
        }
        return returnList;
    }
}
