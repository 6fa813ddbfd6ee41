/*
 * Converts note content between its stored string form and the text shown on screen. In
 * normal-note content, images are stored as <img>path</img> and audio as <audio>path</audio>.
 * Checklist content is stored as lines that start with "[ ] " or "[x] " and are joined by the
 * platform line separator. parseNormalContent turns the tags into spans that cover the path text,
 * and getNormalText reads those spans back into tags, so the two are used as a pair. The other
 * methods build previews, share text, tag-free text, and placeholder text with the media paths
 * collected into lists.
 */
package color.notes.note.pad.book.reminder.app.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteContentParser {

    /**
     * Read once when the class loads and used both to split and to join checklist lines. It is
     * public and non-final, so reassigning it changes how every method here splits and joins
     * lines.
     */
    public static String lineSeparator = System.getProperty("line.separator");
    /**
     * Both prefixes are four characters long. parseChecklistItem and getShareText's helpers match
     * the same literals directly, so changing these fields alone would stop saved checklists from
     * being read back.
     */
    static String uncheckedPrefix = "[ ] ";
    static String checkedPrefix = "[x] ";

    public static Spanned parseTitle(Context context, Note note) {
        return new SpannedString(note.getTitle());
    }

    public static SpannableStringBuilder parseChecklistContent(Context context, Note note, int layoutType) {
        // The limit is 12 characters when layoutType is 1 and 50 otherwise. At most 3 lines
        // are shown, with an ellipsis on cut lines.
        int maxPreviewTextLength = layoutType == 1 ? 12 : 50;
        return buildPreviewText(note.getContent(), maxPreviewTextLength, 3, true);
    }

    /**
     * Builds a preview with one entry per line. Each line is cut to maxPreviewTextLength
     * characters, its checkbox prefix becomes a bullet, and checked lines get a strikethrough.
     * Once maxLineCountInEachSpan lines have been added, the preview ends with " ...".
     */
    private static SpannableStringBuilder buildPreviewText(String content, int maxPreviewTextLength, int maxLineCountInEachSpan, boolean appendEllipsis) {
        String[] lines = content.split(lineSeparator);

        SpannableStringBuilder previewText = new SpannableStringBuilder();
        int lineCount = 0;
        for (String line : lines) {
            // The count is incremented before the test. With a limit of 3, the fourth line adds "
            // ..." and ends the loop, and later lines are never read.
            if (++lineCount > maxLineCountInEachSpan) {
                previewText.append(" ...");
                break;
            }

            String prefix = "";
            // The cut is made on the raw line before the prefix is replaced, so the four-character
            // prefix counts toward the limit.
            String lineText = line.substring(0, maxPreviewTextLength < line.length() ? maxPreviewTextLength : line.length());
            // Both prefixes become the bullet entity followed by a space. Html.fromHtml turns the
            // entity into a single character, so every shown item starts with a bullet and a
            // space.
            Spanned spanned = Html.fromHtml(lineText.replace(checkedPrefix, "&#x2022; ").replace(uncheckedPrefix, "&#x2022; ")
                    .replace(lineSeparator, "<br/>"));

            // The ellipsis is added only when the line was actually cut.
            if (maxPreviewTextLength < line.length() && appendEllipsis) {
                prefix = " ...";      // Append ellipsis.
            }
            SpannableString wrap = new SpannableString(spanned + prefix);
            // The test runs on the original line, not on the converted text. Index 2 skips the
            // bullet and the space. For example, with layoutType 1, the line "[x] buy groceries"
            // is cut to "[x] buy groc", shown as a bullet followed by " buy groc ...", and struck
            // through from "buy" to the end.
            if (line.startsWith(checkedPrefix)) {
                wrap.setSpan(new StrikethroughSpan(), 2, wrap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A separator follows every line, including the last one.
            previewText.append(wrap).append(lineSeparator);
        }

        return previewText;
    }

    /**
     * Convert an item checklist with markdown checkbox.
     * Lines looks like this:
     * [ ] todo
     * [x] checked
     */
    public static String getChecklistText(List<ChecklistItem> list) {
        // Writes one line per item, with the item's prefix, and drops items whose text is empty.
        // For example, ("buy", unchecked), ("", checked), ("milk", checked) gives "[ ] buy", a
        // separator, then "[x] milk".
        String checklistContent;
        if (list == null || list.isEmpty()) {
            checklistContent = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (ChecklistItem item : list) {
                if (!TextUtils.isEmpty(item.text)) {
                    // Each kept item is written with a separator in front, so the builder always
                    // starts with one extra separator.
                    builder.append(lineSeparator).append(item.checked ? checkedPrefix : uncheckedPrefix).append(item.text);
                }
            }

            // Removes that leading separator. If every item was empty, the builder is empty and
            // the result is "".
            checklistContent = builder.length() > lineSeparator.length() ? builder.substring(lineSeparator.length()) : "";
        }
        return checklistContent;
    }

    /**
     * Convert the generic note to styled text.
     */
    public static SpannableStringBuilder parseNormalContent(Context context, String content, int editTextWidth, StringClickableSpan.OnSpanClickListener listener) throws FileNotFoundException {
        // Builds displayable text from stored content. Each media tag is replaced by its bare
        // path, and that path text is covered with spans that draw the media and mark it as image
        // or audio. Text outside the tags is copied unchanged.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int lastIndex = 0;
        int contentLength = content.length();

        // match image and put ranges in list
        Pattern imgPattern = Pattern.compile("<img>.*?</img>");
        // The reluctant ".*?" makes each tag end at the first closing tag, so two tags side by
        // side match separately. Because "." does not match line terminators, a tag that spans a
        // line break is not matched.
        Matcher imgMatcher = imgPattern.matcher(content);
        List<MediaSpanRange> mediaSpanRanges = new ArrayList<>();
        while (imgMatcher.find()) {
            String match = imgMatcher.group();
            int start = imgMatcher.start();
            int end = start + match.length();
            // Type 1 marks an image range and type 2 an audio range. Each range runs from the
            // tag's start to one past its end, in the original content.
            mediaSpanRanges.add(new MediaSpanRange(match, 1, start, end));
        }

        // match audio and put ranges in list
        Pattern audPattern = Pattern.compile("<audio>.*?</audio>");
        Matcher audMatcher = audPattern.matcher(content);
        while (audMatcher.find()) {
            String match = audMatcher.group();
            int start = audMatcher.start();
            int end = start + match.length();
            mediaSpanRanges.add(new MediaSpanRange(match, 2, start, end));
        }

        if (mediaSpanRanges.size() > 0) {
            // The two searches each produce ranges in order, but together they do not. Sorting by
            // start lets images and audio that are mixed together be copied in text order as
            // lastIndex moves forward.
            Collections.sort(mediaSpanRanges);
            for (MediaSpanRange mediaSpanRange : mediaSpanRanges) {
                if (mediaSpanRange.getType() == 1) {
                    if (lastIndex < mediaSpanRange.getStart()) {
                        String noneMediaSpanRange = content.substring(lastIndex, mediaSpanRange.getStart());
                        sb.append(noneMediaSpanRange);
                    }
                    String imgPath = mediaSpanRange.content.substring("<img>".length(), mediaSpanRange.content.length() - "</img>".length());
                    int spanStart = sb.length();
                    // The path stays in the text as the span's content. The ImageSpan draws the
                    // picture sized with editTextWidth. ImagePathClickSpan is what getNormalText
                    // later looks for to rebuild the <img> tag.
                    sb.append(imgPath);

                    sb.setSpan(NoteFiles.createImageSpan(context, imgPath, editTextWidth), spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new ImagePathClickSpan(imgPath), spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (mediaSpanRange.getType() == 2) {
                    if (lastIndex < mediaSpanRange.getStart()) {
                        String noneMediaSpanRange = content.substring(lastIndex, mediaSpanRange.getStart());
                        sb.append(noneMediaSpanRange);
                    }
                    // Without a listener, no audio text is added. Because lastIndex still moves
                    // past the tag below, the audio tag disappears from the output.
                    if (listener != null) {
                        String audPath = mediaSpanRange.content.substring("<audio>".length(), mediaSpanRange.content.length() - "</audio>".length());
                        int spanStart = sb.length();
                        sb.append(audPath);

                        // The bitmap shows the formatted duration from getAudioDuration. The
                        // clickable span carries the path and sends clicks to the listener.
                        Bitmap bitmap = BitmapUtils.createAudioBitmap(context, getAudioDuration(audPath, context));
                        sb.setSpan(new ImageSpan(context, bitmap), spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StringClickableSpan stringClickableSpan = new StringClickableSpan(audPath);
                        stringClickableSpan.setOnClickListener(listener);
                        sb.setSpan(stringClickableSpan, spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Moves past the whole tag, so the tag markup itself is never copied.
                lastIndex = mediaSpanRange.end;
            }

        }
        // Copies any text after the last tag. If the content has no tags, the whole content is
        // copied here.
        if (lastIndex < contentLength) {
            sb.append(content.substring(lastIndex, content.length()));
        }

        return sb;
    }

    /**
     * Loads the audio with MediaPlayer and formats its length in milliseconds. Under 1000 gives
     * "1''". Otherwise 45000 gives "45''" and 125000 gives 125 seconds, which is "2'5''". Any
     * exception returns "". The finally block releases the player on every path.
     */
    private static String getAudioDuration(String audioPath, Context context) {
        MediaPlayer mediaPlayer = null;

        try {
            Uri uri = Uri.parse(audioPath);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();

            int duration = mediaPlayer.getDuration();

            if (duration < 1000) {
                return "1''";
            } else if (duration > 0) {
                StringBuilder sb = new StringBuilder();
                int second = duration / 1000;
                if (second > 60) {
                    int minutes = second / 60;

                    sb.append(minutes + "'");

                    if (second % 60 > 0) {
                        sb.append(second % 60 + "''");
                    }
                } else {
                    sb.append(second + "''");
                }

                return sb.toString();
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }
    }

    /**
     * Draw the normal note to plain text with attachments.
     */
    public static String getDrawNormalText(Editable editable) {
        if (editable == null) {
            return "";
        } else {
            // Uses only ImageSpan spans, as found by getSpans, and wraps the text under each one
            // in <img> tags. Text between and after the spans is copied as it is.
            ImageSpan[] spans = editable.getSpans(0, editable.toString().length(), ImageSpan.class);
            String contentString = editable.toString();
            StringBuilder content = new StringBuilder();
            int lastIndex = 0;
            int contentLength = contentString.length();
            if (spans.length > 0) {
                for (ImageSpan span : spans) {
                    int start = editable.getSpanStart(span);
                    int end = editable.getSpanEnd(span);

                    if (lastIndex < start) {
                        String noneSpan = contentString.substring(lastIndex, start);
                        content.append(noneSpan);
                    }

                    content.append("<img>")
                            .append(contentString.substring(start, end))
                            .append("</img>");
                    lastIndex = end;
                }
            }
            if (lastIndex < contentLength) {
                content.append(contentString.substring(lastIndex, contentLength));
            }

            return content.toString();
        }
    }

    /**
     * Reverses parseNormalContent. For example, "a/p.jpg b", with image spans over "/p.jpg",
     * becomes "a<img>/p.jpg</img> b". Audio spans are wrapped in <audio> tags the same way.
     */
    public static String getNormalText(Editable editable) {
        if (editable == null) {
            return "";
        }

        String contentString = editable.toString();
        StringBuilder content = new StringBuilder();
        int lastIndex = 0;
        int contentLength = contentString.length();
        ImagePathClickSpan[] spans = editable.getSpans(0, editable.toString().length(),
                ImagePathClickSpan.class);
        StringClickableSpan[] audioSpans = editable.getSpans(0, editable.toString().length(),
                StringClickableSpan.class);
        // The spans must be in position order, because lastIndex only moves forward and text
        // before a span is copied only while lastIndex < start.
        List<ClickableSpan> spanList = mergeAndSortSpans(spans, audioSpans, editable);

        if (spanList != null && spanList.size() > 0) {

            for (ClickableSpan span : spanList) {
                if (span instanceof ImagePathClickSpan) {
                    ImagePathClickSpan imageSpan = (ImagePathClickSpan) span;
                    int start = editable.getSpanStart(imageSpan);
                    int end = editable.getSpanEnd(imageSpan);

                    if (lastIndex < start) {
                        String noneSpan = contentString.substring(lastIndex, start);
                        content.append(noneSpan);
                    }

                    content.append("<img>")
                            .append(contentString.substring(start, end))
                            .append("</img>");
                    lastIndex = end;
                } else if (span instanceof StringClickableSpan) {
                    StringClickableSpan audioSpan = (StringClickableSpan) span;
                    int start = editable.getSpanStart(audioSpan);
                    int end = editable.getSpanEnd(audioSpan);

                    if (lastIndex < start) {
                        String noneSpan = contentString.substring(lastIndex, start);
                        content.append(noneSpan);
                    }

                    content.append("<audio>")
                            .append(contentString.substring(start, end))
                            .append("</audio>");
                    lastIndex = end;
                }
            }

        }

        if (lastIndex < contentLength) {
            content.append(contentString.substring(lastIndex, contentLength));
        }

        return content.toString();
    }

    /**
     * Puts image spans first, then audio spans, and bubble-sorts them by their start in editable.
     * Two neighbours are swapped only when the left one starts strictly later, so spans with the
     * same start keep images ahead of audio. If an exception occurs, it is printed and the list is
     * returned as sorted so far.
     */
    private static List<ClickableSpan> mergeAndSortSpans(ImagePathClickSpan[] imagePathClickSpans,
                                                         StringClickableSpan[] stringClickableSpans, Editable editable) {
        List<ClickableSpan> spans = new ArrayList<>();
        if (imagePathClickSpans != null && imagePathClickSpans.length > 0) {
            spans.addAll(Arrays.asList(imagePathClickSpans));
        }
        if (stringClickableSpans != null && stringClickableSpans.length > 0) {
            spans.addAll(Arrays.asList(stringClickableSpans));
        }

// 冒泡排序
        try {
            int len = spans.size();
            for (int i = len - 1; i > 0; i--) {
                for (int j = 0; j < i; j++) {
                    if (editable.getSpanStart(spans.get(j)) > editable.getSpanStart(spans.get(j + 1))) {
                        ClickableSpan temp = spans.get(j);
                        spans.set(j, spans.get(j + 1));
                        spans.set(j + 1, temp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spans;
    }


    public static List<ChecklistItem> convertToChecklist(String content) {
        List<ChecklistItem> checklistList = new ArrayList<>();
        if (content.length() > 0) {
            // Pattern.quote is needed because split takes a regular expression and the separator
            // must be matched as literal text.
            String[] checklistItem = content.split(Pattern.quote(lineSeparator));
            for (String item : checklistItem) {
                ChecklistItem noteItem = parseChecklistItem(item);
                if (noteItem != null) {
                    checklistList.add(noteItem);
                }
            }
        }

        return checklistList;
    }

    /**
     * An item is checked only when the line starts with "[x] ". Every occurrence of either prefix
     * is then removed from the text, not only the one at the start. An empty line gives an
     * unchecked item with "" text.
     */
    private static ChecklistItem parseChecklistItem(String s) {
        ChecklistItem item = new ChecklistItem();
        if (s.length() != 0) {
            item.checked = s.indexOf("[x] ") == 0;
            item.text = s.replace("[x] ", "").replace("[ ] ", "");
        }
        return item;
    }

    public static class ChecklistItem {
        public String text = "";
        public boolean checked;
    }

    /**
     * Holds one media tag match: its full tag text, its type (1 for an image, 2 for audio), and
     * its start and end positions in the content.
     */
    private static class MediaSpanRange implements Comparable<MediaSpanRange> {
        private int start;
        private int end;
        private int type;
        private String content;

        public MediaSpanRange(String content, int type, int start, int end) {
            this.content = content;
            this.type = type;
            this.start = start;
            this.end = end;
        }

        public int getType() {
            return type;
        }

        public int getStart() {
            return start;
        }

        @Override
        public int compareTo(MediaSpanRange mediaSpanRange) {
            // Orders ranges by start position only. Type and end are ignored.
            return start == mediaSpanRange.getStart() ? 0 : (start > mediaSpanRange.getStart() ? 1 : -1);
        }
    }

    /**
     * Removes every occurrence of the platform separator, joining all lines into one.
     */
    public static CharSequence removeLineSeparator(CharSequence text) {
        StringBuilder sb = new StringBuilder(text);
        String temp = sb.toString();
        return temp.replace(lineSeparator, "");
    }

    /**
     * Removes image tags first and trims, then removes audio tags and trims again. For example, "
     * <img>a</img>hi <audio>b</audio>" becomes "hi".
     */
    public static String parsePureContent(String content) {
        Pattern imgPattern = Pattern.compile("<img>.*?</img>");
        Matcher imgMatcher = imgPattern.matcher(content);
        content = imgMatcher.replaceAll("");
        content = content.trim();

        // strip audio tags
        Pattern audPattern = Pattern.compile("<audio>.*?</audio>");
        Matcher audMatcher = audPattern.matcher(content);
        content = audMatcher.replaceAll("");
        content = content.trim();

        return content;
    }

    /**
     * Gives the same result as the one-argument version. The context is not read.
     */
    @Deprecated
    public static CharSequence parsePureContent(Context context, String content) {
        Pattern imgPattern = Pattern.compile("<img>.*?</img>");
        Matcher imgMatcher = imgPattern.matcher(content);
        content = imgMatcher.replaceAll("");
        content = content.trim();

        // strip audio tags
        Pattern audPattern = Pattern.compile("<audio>.*?</audio>");
        Matcher audMatcher = audPattern.matcher(content);
        content = audMatcher.replaceAll("");
        content = content.trim();

        return content;
    }

    /**
     * Posts the work to the view's message queue so that it runs after pending layout, when
     * getWidth gives the laid-out width used to size the images. Any exception, including a
     * missing image file, is printed and the text is left unchanged.
     */
    public static void parseNoteNormalContent(final Context context, final Note note, final TextView textView, final StringClickableSpan.OnSpanClickListener listener) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (textView != null) {
                        textView.setText(parseNormalContent(context, note.getContent(), textView.getWidth(), listener));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Type 0 gives the content with its media tags removed. Type 2 gives the checklist as marked
     * lines. Any other type, or an exception, gives "".
     */
    public static CharSequence getShareText(Context context, Note note) {
        try {
            if (note.getType() == 0) {
                return NoteContentParser.parsePureContent(context, note.getContent());
            } else if (note.getType() == 2) {
                return formatChecklistForShare(note.getContent());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Types 0 and 3 give text in which the media tags are replaced by placeholders, and the image
     * and audio paths are appended to the two lists in the order they appear. Type 2 gives the
     * checklist share text and leaves the lists unchanged.
     */
    public static CharSequence getTextWithPlaceholders(Context context, Note note, List<String> imgPathList, List<String> audPathList) {

        try {
            if (note.getType() == 0 || note.getType() == 3) {
                return parseContentGetImageAndAudio(note.getContent(), imgPathList, audPathList);
            } else if (note.getType() == 2) {
                return formatChecklistForShare(note.getContent());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Passes a null listener, so audio tags are not shown. For types other than 0, 2 and 3, the
     * view is left unchanged.
     */
    public static void parseShareContent(Context context, Note note, TextView tvContent) {
        if (note.getType() == 0 || note.getType() == 3) {
            parseNoteNormalContent(context, note, tvContent, null);
        } else if (note.getType() == 2) {
            tvContent.setText(formatChecklistForShare(note.getContent()));
        }
    }

    /**
     * Writes one line per non-empty item: a symbol for checked or for unchecked, a space, the
     * text, and "\n". This uses "\n" rather than lineSeparator.
     */
    private static String formatChecklistForShare(String content) {
        List<ChecklistItem> items = convertToChecklist(content);
        StringBuilder checklistContent = new StringBuilder();
        for (ChecklistItem item : items) {
            if (!TextUtils.isEmpty(item.text)) {
                if (item.checked) {
                    checklistContent.append("\u2713");
                } else {
                    checklistContent.append("\u274f");
                }

                checklistContent.append(" ").append(item.text).append("\n");
            }
        }

        return checklistContent.toString();
    }

    /**
     * Returns the path inside the first <img> tag, since the loop returns on its first match. If
     * there is no such tag, it returns null.
     */
    public static String firstImagePath(Note note) {
        String imgPath = null;
        String content = note.getContent();

        Pattern imgPattern = Pattern.compile("<img>.*?</img>");
        Matcher imgMatcher = imgPattern.matcher(content);
        while (imgMatcher.find()) {
            String imgContent = imgMatcher.group();
            imgPath = imgContent.substring("<img>".length(), imgContent.length() - "</img>".length());

            return imgPath;
        }

        return imgPath;
    }

    /**
     * Collects each audio path in text order. For example,
     * "<audio>x.m4a</audio>t<audio>y.m4a</audio>" gives ["x.m4a", "y.m4a"].
     */
    public static List<String> getContentAudioPaths(String content) {
        List<String> audPathLst = new ArrayList<>();
        Pattern audPattern = Pattern.compile("<audio>.*?</audio>");
        Matcher audMatcher = audPattern.matcher(content);
        while (audMatcher.find()) {
            String audPath = audMatcher.group();
            audPath = audPath.replace("<audio>", "");
            audPath = audPath.replace("</audio>", "");

            audPathLst.add(audPath);
        }

        return audPathLst;
    }

    //replace image to 'color_placeholder_image' audio to 'color_placeholder_audio'
    public static CharSequence parseContentGetImageAndAudio(String content, List<String> imgPathList, List<String> audPathList) {
        // Images are replaced first. The audio pass then runs on that result. The placeholders
        // contain no tags, so the audio tags are found just as they would be in the original text.
        CharSequence temp = parseContentReplaceImage(content, imgPathList);  // get image
        if (temp == null) {
            temp = parseContentReplaceAudio(content, audPathList);  // get audio
        } else
            temp = parseContentReplaceAudio(temp.toString(), audPathList);
        return temp;
    }

    /**
     * Replaces each image tag with a placeholder line and appends its path to imgPathList. For
     * example, "hi<img>a.png</img>yo" gives "hi\ncolor_placeholder_image\nyo" and adds "a.png".
     */
    public static CharSequence parseContentReplaceImage(String content, List<String> imgPathList) {
        StringBuilder sb = new StringBuilder();
        int lastIndex = 0;
        int contentLength = content.length();

        // match image tags
        Pattern imgPattern = Pattern.compile("<img>.*?</img>");
        Matcher imgMatcher = imgPattern.matcher(content);
        while (imgMatcher.find()) {
            String match = imgMatcher.group();
            int start = imgMatcher.start();
            int end = start + match.length();

            if (lastIndex <= start) {
                String noneMediaSpanRange = content.substring(lastIndex, start);
                sb.append(noneMediaSpanRange);

                String imgPath = content.substring(start + "<img>".length(), end - "</img>".length());

                if (TextUtils.isEmpty(imgPath)) {
                    continue;
                }
                imgPathList.add(imgPath);
                sb.append("\ncolor_placeholder_image\n");
            }

            lastIndex = end;
        }

        if (lastIndex < contentLength) {
            sb.append(content.substring(lastIndex, content.length()));
        }

        return sb;
    }

    /**
     * Works like parseContentReplaceImage but for <audio> tags. Each path goes to audPathList, and
     * each tag becomes the audio placeholder line between two "\n" characters.
     */
    public static CharSequence parseContentReplaceAudio(String content, List<String> audPathList) {
        StringBuilder sb = new StringBuilder();
        int lastIndex = 0;
        int contentLength = content.length();

        // match audio tags
        Pattern audPattern = Pattern.compile("<audio>.*?</audio>");
        Matcher audMatcher = audPattern.matcher(content);
        while (audMatcher.find()) {
            String match = audMatcher.group();
            int start = audMatcher.start();
            int end = start + match.length();

            if (lastIndex <= start) {
                String noneMediaSpanRange = content.substring(lastIndex, start);
                sb.append(noneMediaSpanRange);

                String audPath = content.substring(start + "<audio>".length(), end - "</audio>".length());

                if (TextUtils.isEmpty(audPath)) {
                    continue;
                }
                audPathList.add(audPath);
                sb.append("\ncolor_placeholder_audio\n");
            }

            lastIndex = end;
        }

        if (lastIndex < contentLength) {
            sb.append(content.substring(lastIndex, content.length()));
        }

        return sb;
    }
}
