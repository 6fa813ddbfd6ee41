/*
 * Stand-in for Google Mobile Vision's on-device TextRecognizer (play-services-vision). It
 * recognizes text for real by handing the frame's bitmap to Debian's tesseract (packages
 * tesseract-ocr, tesseract-ocr-eng) and reading the blocks, lines and words of its TSV output. Where tesseract cannot run, it finds nothing.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    /** Blocks keyed 0..n-1 in tesseract's reading order; empty when nothing is found. */
    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> result = new SparseArray<>();
        try {
            List<TextBlock> blocks = recognize(frame.getBitmap());
            for (int i = 0; i < blocks.size(); i++) {
                result.put(i, blocks.get(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Runs tesseract on the bitmap; throws when it cannot be run. */
    public static List<TextBlock> recognize(Bitmap bitmap) throws IOException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "tsv")
                    .redirectErrorStream(true).start();
            // TSV columns: level page block par line word left top width height conf text.
            // Level 2 is a block, 5 a word; other rows (and tesseract's messages) are skipped.
            Map<String, Rect> blockBoxes = new LinkedHashMap<>();
            Map<String, StringBuilder> lineTexts = new LinkedHashMap<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String row;
            while ((row = reader.readLine()) != null) {
                String[] c = row.split("\t", -1);
                if (c.length < 12 || !c[0].matches("\\d")) {
                    continue;
                }
                // Paragraph is in the key so that, in block 1, "1.1.1" and "1.2.1" stay separate
                // lines while both start with "1.".
                String line = c[2] + "." + c[3] + "." + c[4];
                if ("2".equals(c[0])) {
                    int left = Integer.parseInt(c[6]);
                    int top = Integer.parseInt(c[7]);
                    blockBoxes.put(c[2], new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9])));
                } else if ("5".equals(c[0]) && !c[11].trim().isEmpty()) {
                    StringBuilder text = lineTexts.get(line);
                    if (text == null) {
                        lineTexts.put(line, new StringBuilder(c[11].trim()));
                    } else {
                        text.append(' ').append(c[11].trim());
                    }
                }
            }
            // Waits only after reading all output, so tesseract cannot stall on a full pipe before
            // exiting.
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("tesseract failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            List<TextBlock> blocks = new ArrayList<>();
            for (Map.Entry<String, Rect> block : blockBoxes.entrySet()) {
                List<Line> lines = new ArrayList<>();
                for (Map.Entry<String, StringBuilder> line : lineTexts.entrySet()) {
                    if (line.getKey().startsWith(block.getKey() + ".")) {
                        lines.add(new Line(line.getValue().toString()));
                    }
                }
                // Blocks whose words are all blank are dropped, so detect's keys stay 0..n-1 with
                // no gaps.
                if (!lines.isEmpty()) {
                    blocks.add(new TextBlock(block.getValue(), lines));
                }
            }
            return blocks;
        } finally {
            png.delete();
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
