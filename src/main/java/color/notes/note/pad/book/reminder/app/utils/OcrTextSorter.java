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

/**
 * Puts OCR blocks into reading order. Blocks are sorted by top, and blocks whose tops lie within a
 * small distance are treated as one line.
 */
public class OcrTextSorter {

    /**
     * Returns one string per block, each ending in a newline. A null or empty set gives an empty
     * list. Graphics that are neither Gms nor Cloud types are skipped.
     */
    public static List<String> getSortTextList(Set<OcrGraphic> ocrTextGraphicSet) {
        List<String> resultList = new ArrayList<>();
        List<TextBounds> boundsList = new ArrayList<>();

        if (ocrTextGraphicSet != null && ocrTextGraphicSet.size() != 0) {
            Iterator<OcrGraphic> iterator = ocrTextGraphicSet.iterator();
            while (iterator.hasNext()) {
                OcrGraphic textBlock = iterator.next();
                if (textBlock instanceof GmsTextGraphic) {
                    TextBlock textBlock1 = ((GmsTextGraphic) textBlock).getTextBlock();
                    boundsList.add(new TextBounds(textBlock1.getBoundingBox().left, textBlock1.getBoundingBox().top, textBlock1.getBoundingBox().right, textBlock1.getBoundingBox().bottom, textBlock1.getValue()));
                } else if (textBlock instanceof CloudTextGraphic) {
                    FirebaseVisionDocumentText.Block textBlock1 = ((CloudTextGraphic) textBlock).getTextBlock();
                    boundsList.add(new TextBounds(textBlock1.getBoundingBox().left, textBlock1.getBoundingBox().top, textBlock1.getBoundingBox().right, textBlock1.getBoundingBox().bottom, textBlock1.getText()));
                }
            }
            // 10 is the largest gap between top edges, in bounding-box units, for two blocks to
            // share a line.
            List<TextBounds> boundsList2 = groupIntoLines(boundsList, 10);
            if (boundsList2 != null && boundsList2.size() > 0) {
                for (TextBounds textBounds : boundsList2) {
                    resultList.add(textBounds.getText() + "\n");

                }
            }
        }

        return resultList;
    }

    /**
     * Sorts the given list in place. Each group is anchored on its first block: later blocks are
     * measured against that block's top, not against their neighbour's. With tops 100, 106 and
     * 112, the block at 106 joins the group and the block at 112 (12 away) ends it.
     */
    private static List<TextBounds> groupIntoLines(List<TextBounds> resultList, int topDiff) {
        if (resultList != null && resultList.size() > 0) {
            Collections.sort(resultList);
            List<TextBounds> sortedList = new ArrayList<>();
            int groupLen;

            for (int idx = 0; idx < resultList.size(); ) {
                groupLen = 1;
                int itemNum = 1;
                TextBounds curTextBounds = resultList.get(idx);
                if (idx == resultList.size() - 1) {
                    sortedList.add(curTextBounds);
                    break;
                }
                TextBounds nextTextBounds = resultList.get(idx + 1);
                int diff = Math.abs(nextTextBounds.getTop() - curTextBounds.getTop());
                // A gap of exactly 0 does not start a group, so blocks with identical tops are
                // emitted one by one in sorted order.
                if (diff > 0 && diff <= topDiff) {
                    List<TextBounds> tempList = new ArrayList<>();
                    tempList.add(curTextBounds);
                    tempList.add(nextTextBounds);
                    int nextIdx = idx + 2;
                    if (nextIdx < resultList.size()) {
                        groupLen = 2;
                        for (int tempIdx = nextIdx; tempIdx < resultList.size(); tempIdx++) {
                            nextTextBounds = resultList.get(tempIdx);
                            itemNum = Math.abs(nextTextBounds.getTop() - curTextBounds.getTop());
                            // The same rule applies inside the scan: a gap of 0 or of more than
                            // topDiff ends the group.
                            if (itemNum > 0 && itemNum <= topDiff) {
                                tempList.add(nextTextBounds);
                                groupLen++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        groupLen = 2;
                    }
                    List<TextBounds> tempList2 = orderWithinLine(tempList);

                    if (tempList2 != null && tempList2.size() > 0) {
                        sortedList.addAll(tempList2);
                    }
                } else {
                    sortedList.add(curTextBounds);
                }
                // Skips every block already emitted as part of the group.
                idx += groupLen;
            }
            resultList = sortedList;
        }
        return resultList;
    }

    /**
     * Orders one line. The block with the largest bottom value goes first and the rest follow by
     * ascending left edge. The chosen block is removed from lineList, so the caller's list is
     * modified.
     */
    private static List<TextBounds> orderWithinLine(List<TextBounds> lineList) {
        TextBounds result = null;
        for (TextBounds resultNext : lineList) {
            if (result == null || resultNext.getBottom() > result.getBottom()) {
                result = resultNext;
            }
        }
        List<TextBounds> returnList = new ArrayList<>();
        returnList.add(result);
        lineList.remove(result);

        Map<Integer, TextBounds> diffListMap = new HashMap<>();
        if (lineList != null) {
            for (int idx = 0; idx < lineList.size(); idx++) {
                TextBounds localResult = lineList.get(idx);
                diffListMap.put(localResult.getLeft(), localResult);
            }
        }

        if (diffListMap.size() > 0) {
            Set<Integer> leftKeySet = diffListMap.keySet();
            Integer[] leftArray = new Integer[leftKeySet.size()];
            leftKeySet.toArray(leftArray);
            // Sorting the Integer keys numerically gives left-to-right order.
            Arrays.sort(leftArray);
            for (int idx = 0; idx < leftArray.length; idx++) {
                TextBounds bounds = diffListMap.get(leftArray[idx]);
                returnList.add(bounds);
            }
        }
        return returnList;
    }
}
