/*
 * Builds a consent PDF with the com.lowagie PDF library from a user-details map and a list of
 * section maps, each holding a "title" and an HTML "description". generatePdf opens a writer on
 * the "file_path" entry and registers HeaderFooter to stamp page numbers. It writes a heading and
 * then runs addConsentSections, which splits each description with retrievedata into text, image
 * and video parts and renders them. After a forced page break, addConsentNamesAndSignatures adds a
 * signature table whose images come from Base64 text files, read through the static context that
 * the constructor sets.
 */
package com.teltevia.android.web2rk.consent;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentPDF {

    /**
     * Group 1 captures the src value without its quotes, so <img src="a.png"> yields a.png.
     */
    String imageRegex = "src=\\\"(.*?)\\\"";
    /**
     * Group 1 keeps the surrounding quotes. The \s+.*?\s+ part means src must be preceded by at
     * least two whitespace runs inside the opening tag, so <iframe src="x"></iframe> alone does
     * not match.
     */
    String videoRegex = "<iframe\\s+.*?\\s+src=(\".*?\").*?<\\/iframe>";
    List<HashMap<String, String>> items;
    HashMap<String, String> userDetails;
    /**
     * Replaced on every retrievedata call, so it only ever holds the parts of the most recent
     * description.
     */
    JSONArray jsonArray;
    /**
     * Static and shared by all instances; each constructor call overwrites it, and the static
     * readImagefromFile depends on it having been set.
     */
    static Context context;

    /**
     * Stores the references as given. userDetails is later read for file_path, first_name,
     * last_name, date, investigator_name and app_name.
     */
    public ConsentPDF(HashMap<String, String> userDetails, List<HashMap<String, String>> items, Context context) {
        this.items = items;
        this.userDetails = userDetails;
        this.context = context;
        Log.i("ResearchDroid", "reached ConsentPDF" + "\nData got:" + userDetails + "\nJson got:" + items);
    }

    /**
     * Any DocumentException or IO failure is only printed, not rethrown, so the caller cannot tell
     * whether a file was written.
     */
    public void generatePdf() {
        Log.i("ResearchDroid", "reached generatePdf");
        Document document = new Document();

        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(userDetails.get("file_path")));
            // Left 60, right 40, top 100, bottom 60 points; the deep top margin leaves room above
            // the body text.
            document.setMargins(60, 40, 100, 60);
            HeaderFooter event = new HeaderFooter();
            // The art box spans x 60 to 559 and y 54 to 760; HeaderFooter reads it by this name to
            // place the page number.
            writer.setBoxSize("art", new Rectangle(60, 54, 559, 760));
            // Registered before open so that onStartPage also counts the first page.
            writer.setPageEvent(event);


            document.open();

            Font f1 = new Font(Font.HELVETICA, 18, Font.BOLD);
            Paragraph p2 = new Paragraph("Participant Consent", f1);

            document.add(p2);
            addConsentSections(document);

            document.add(Chunk.NEWLINE);
            document.add(Chunk.NEWLINE);
            document.add(Chunk.NEWLINE);

            // Forces the signature block to start on a fresh page, whatever space the sections
            // leave.
            document.add(Chunk.NEXTPAGE);

            addConsentNamesAndSignatures(document);


            // Closing writes out the final page and finishes the file; content is not complete
            // until then.
            document.close();

        } catch (DocumentException de) {
            de.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Per section, writes the title in 18pt bold and then each part from retrievedata. Text is
     * rewritten and parsed as HTML, images are scaled and followed by a page break, and videos
     * become a plain line plus a link. Each part object has one key, or none for skipped tags.
     */
    public void addConsentSections(Document document) throws DocumentException {
        Font f1 = new Font(Font.HELVETICA, 18, Font.BOLD);
        Font f2 = new Font(Font.HELVETICA, 12, Font.NORMAL);

        for (HashMap<String, String> mItems : items) {

            document.add(new Paragraph(mItems.get("title"), f1));
            document.add(Chunk.NEWLINE);

            JSONArray descJsonArray = retrievedata(mItems.get("description"));

            // A JSONException on one part only abandons that part; the loop carries on with the
            // next index.
            for (int i = 0; i < descJsonArray.length(); i++) {
                try {
                    JSONObject obj = descJsonArray.getJSONObject(i);
                    Iterator iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Keys other than text, image and video fall through and are only logged.
                        if (key.equalsIgnoreCase("")) {
                            continue;
                        } else if (key.equalsIgnoreCase("text")) {
                            String value = obj.optJSONObject(key).getString("value");
                            Paragraph p1 = new Paragraph(value, f2);
                            // Replacing "ins>" rewrites both <ins> and </ins> into <u> and </u>,
                            // so inserted text is rendered underlined.
                            String editedValue = value.replace("ins>", "u>");
                            // bulleted lists become bullet-prefixed paragraphs
                            if (editedValue.contains("<ul")) {
                                // Takes only the first <ul> block, from its opening tag through
                                // its closing tag (+5 is the length of "</ul>").
                                String subStr = editedValue.substring(editedValue.indexOf("<ul>"), editedValue.indexOf("</ul>") + 5);
                                String subStr1 = editedValue.substring(editedValue.indexOf("<ul>"), editedValue.indexOf("</ul>") + 5);
                                // Turns <ul> and </ul> into <p> and </p>, so the list becomes a
                                // wrapping paragraph.
                                String listValue = subStr.replace("ul>", "p>");
                                if (listValue.contains("<li")) {
                                    // Example: <ul><li>A</li></ul> becomes <p><p>• \tA</p></p>.
                                    listValue = listValue.replace("<li>", "<p>" + "\u2022" + " \t").replace("</li>", "</p>");
                                }
                                editedValue = editedValue.replace(subStr1, listValue);

                            }
                            // numbered lists become number-prefixed paragraphs
                            if (editedValue.contains("<ol")) {
                                // As for bullets, only the first <ol> block is rewritten.
                                String subStr = editedValue.substring(editedValue.indexOf("<ol>"), editedValue.indexOf("</ol>") + 5);
                                String subStr1 = editedValue.substring(editedValue.indexOf("<ol>"), editedValue.indexOf("</ol>") + 5);
                                String listValue = subStr.replace("ol>", "p>");
                                if (listValue.contains("<li")) {
                                    int itemNumber = 1;
                                    // Each pass rewrites the first remaining <li>...</li>, so
                                    // numbers follow document order. String.replace also rewrites
                                    // identical items in the same pass, giving them one shared
                                    // number. Example: <ol><li>A</li><li>B</li></ol> becomes
                                    // <p><p>1 A</p><p>2 B</p></p>.
                                    while (listValue.contains("<li")) {
                                        String in = listValue.substring(listValue.indexOf("<li>"), listValue.indexOf("</li>") + 5);
                                        listValue = listValue.replace(listValue.substring(listValue.indexOf("<li>"), listValue.indexOf("</li>") + 5), in.replace("<li>", "<p>" + itemNumber + " ").replace("</li>", "</p>"));
                                        itemNumber++;
                                    }
                                }
                                editedValue = editedValue.replace(subStr1, listValue);
                            }
                            // err0 receives the colour spans, while editedValue is consumed link
                            // by link so the loop can move on.
                            String err0 = editedValue;

                            // colour links that have no styled span of their own
                            if (editedValue.contains("<a")) {
                                // Each pass cuts the first <a ...>...</a> out of editedValue. If
                                // that link has no styled span, the blue span rgb(6,69,173) is
                                // inserted in err0 right after its opening tag.
                                while (editedValue.contains("<a")) {
                                    String s1 = editedValue.substring(editedValue.indexOf("<a"), editedValue.indexOf("</a>") + 4);
                                    if (!s1.contains("<span style")) {
                                        String err = s1.substring(s1.indexOf("<a"), s1.indexOf(">") + 1);
                                        err0 = err0.replace(err, err + "<span style=\"color: rgb(6,69,173);\">");
                                    }
                                    editedValue = editedValue.replace(s1, "");
                                }
                                // Only the colour-annotated copy is parsed; the emptied working
                                // string is discarded.
                                editedValue = err0;
                            }
                            // HTMLWorker adds what it parses straight into the document, so parts
                            // appear in the order they are parsed.
                            HTMLWorker htmlWorker = new HTMLWorker(document);

                            try {
                                htmlWorker.parse(new StringReader(editedValue));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Skips the key log for this part; the remaining parts are still
                                // rendered.
                                continue;
                            }


                        } else if (key.equalsIgnoreCase("image")) {
                            String value = obj.optJSONObject(key).getString("value");
                            Image img = null;
                            try {
                                // The value is the src from imageRegex, loaded as a URL or path.
                                // scaleToFit keeps the aspect ratio within 700 x 350. On any load
                                // failure the image is skipped, and its page break with it.
                                img = Image.getInstance(value);
                                img.scaleToFit(700, 350);
                                document.add(img);
                                document.add(Chunk.NEXTPAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        } else if (key.equalsIgnoreCase("video")) {
                            // The value still carries the quotes captured by videoRegex, and it is
                            // written twice: once as plain text and once as a link whose target is
                            // the same string.
                            String value = obj.optJSONObject(key).getString("value");
                            Paragraph p1 = new Paragraph();
                            p1.add(new Phrase(value));
                            Anchor anchor = new Anchor(value);
                            anchor.setReference(value);
                            p1.add(anchor);
                            document.add(p1);
                            document.add(Chunk.NEWLINE);
                        }

                        Log.d("key in json", key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            document.add(Chunk.NEWLINE);
        }
    }

    // splits an HTML description into a list of text, image and video parts
    private JSONArray retrievedata(String input) {
        // &nbsp; becomes a plain space before splitting
        String str = input.replaceAll("&nbsp;", " ");
        // Consumes str from the front, and each pass appends one object keyed text, image or
        // video, or an empty object. Every branch must shorten str, or the loop never ends.
        jsonArray = new JSONArray();
        try {
            while (str.length() > 0) {
                JSONObject jsonObject_Value_Key = new JSONObject();
                JSONObject jsonObject_Value = new JSONObject();
                // Once no img or iframe remains, the whole remainder becomes a single text part
                // and str becomes empty. Example: "Hi <b>x</b>" yields [{"text":{"value":"Hi
                // <b>x</b>"}}].
                if (!str.contains("<img") && !str.contains("<iframe")) {
                    String removeElements = str.replace(str, "");
                    jsonObject_Value.put("value", str);
                    jsonObject_Value_Key.put("text", jsonObject_Value);
                    str = removeElements;

                } else {
                    if (str.startsWith("<img")) {
                        // The tag runs up to the first ">". Because replace removes every
                        // identical occurrence, a repeated identical img tag yields only one image
                        // part.
                        String retrievedImgTag = str.substring(0, str.indexOf(">") + 1);
                        String removeElements = str.replace(retrievedImgTag, "");
                        str = removeElements;
                        Pattern patzern = Pattern.compile(imageRegex);
                        Matcher matcher = patzern.matcher(retrievedImgTag);
                        if (matcher.find()) {
                            jsonObject_Value.put("value", matcher.group(1));
                            jsonObject_Value_Key.put("image", jsonObject_Value);
                        }
                    } else if (str.startsWith("<iframe")) {
                        // +9 is the length of "</iframe>", so the cut includes the closing tag.
                        String retrievedIframeTag = str.substring(0, str.indexOf("</iframe>") + 9);
                        String removeElements = str.replace(retrievedIframeTag, "");
                        str = removeElements;

                        Pattern patzern = Pattern.compile(videoRegex);
                        Matcher matcher = patzern.matcher(retrievedIframeTag);
                        if (matcher.find()) {
                            jsonObject_Value.put("value", matcher.group(1));
                            jsonObject_Value_Key.put("video", jsonObject_Value);
                        }
                    } else if (str.startsWith("<p")) {
                        // The paragraph runs through the first "</p>" (+4 is its length) and is
                        // kept whole as HTML text.
                        String retrievedPTag = str.substring(0, str.indexOf("</p>") + 4);
                        String removeElements = str.replace(retrievedPTag, "");
                        str = removeElements;

                        jsonObject_Value.put("value", retrievedPTag);
                        jsonObject_Value_Key.put("text", jsonObject_Value);
                    } else if (str.startsWith("<")) {
                        // For a bare tag the block runs to its matching close tag. Example:
                        // "<h2>T</h2><img src="a">" gives the text part "<h2>T</h2>" and leaves
                        // the img for the next pass.
                        String retrievedTag = str.substring(0, str.indexOf(">") + 1);
                        String withoutSlash;
                        String retrievedEndTag;
                        try {
                            withoutSlash = "</" + retrievedTag.substring(1, retrievedTag.indexOf(">") + 1);
                            retrievedEndTag = str.substring(str.indexOf(retrievedTag), str.indexOf(withoutSlash) + withoutSlash.length());
                        } catch (Exception e) {
                            // If cutting that block throws, the fallback takes from the start of
                            // str through the first "/>", as for a self-closing tag.
                            retrievedEndTag = str.substring(str.indexOf(str.substring(0, str.indexOf(" ") + 1)), str.indexOf("/>") + 2);
                            e.printStackTrace();
                        }
                        String removeElements = str.replace(retrievedEndTag, "");
                        str = removeElements;
                        jsonObject_Value.put("value", retrievedEndTag);
                        jsonObject_Value_Key.put("text", jsonObject_Value);
                    } else {
                        // Plain text that precedes the next "<" is dropped from str without
                        // becoming a part, and every identical occurrence is removed with it.
                        str = str.replace(str.substring(0, str.indexOf("<")), "");
                    }
                }
                // Appended on every pass, so skipped text and unmatched tags leave empty objects;
                // addConsentSections ignores them because they have no keys.
                jsonArray.put(jsonObject_Value_Key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Writes a heading and an agreement sentence, then a borderless three-column table. Cells fill
     * row by row, so each group of three addCell calls forms a row: participant name, signature
     * and date, then their labels, then the same two rows for the investigator.
     */
    public void addConsentNamesAndSignatures(Document document) throws DocumentException, IOException {


        Font f1 = new Font(Font.HELVETICA, 18, Font.BOLD);
        Font f2 = new Font(Font.HELVETICA, 12, Font.NORMAL);
        document.add(new Paragraph("Participant Consent Document", f1));
        document.add(Chunk.NEWLINE);
        document.add(new Paragraph("I agree to participate in this research study.", f2));
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);

        PdfPTable nametable = new PdfPTable(3);
        nametable.getDefaultCell().setBorder(0);
        nametable.setWidthPercentage(100f);
        byte[] decodedString;
        Image decodedByte = null;
        try {
            // signature.txt holds Base64 text. Base64.DEFAULT decoding accepts the "\n" that
            // readImagefromFile appends to each line. Any failure is logged and leaves decodedByte
            // null.
            decodedString = Base64.decode(readImagefromFile("signature.txt"), Base64.DEFAULT);
            decodedByte = Image.getInstance(decodedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Image fimage = null;
        try {
            byte[] fdecodedString = Base64.decode(readImagefromFile("in_signature.txt"), Base64.DEFAULT);
            fimage = Image.getInstance(fdecodedString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String concatenation turns a missing name key into the word null in the cell.
        PdfPCell namecellone = createCell(userDetails.get("first_name") + " " + userDetails.get("last_name"), 12, Font.BOLD, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM);
        PdfPCell invcell = new PdfPCell(decodedByte, true);
        invcell.setBorder(0);
        invcell.setPadding(5);
        invcell.setHorizontalAlignment(Element.ALIGN_LEFT);
        invcell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        PdfPCell datecellone = createCell(userDetails.get("date"), 12, Font.BOLD, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM);

        nametable.addCell(namecellone);
        nametable.addCell(invcell);
        nametable.addCell(datecellone);

        PdfPCell nameonecell = createCell("Participant's Name (printed) \n\n\n", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);
        PdfPCell invone = createCell("Participant Signature\n\n\n", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);
        PdfPCell dateone = createCell("Date\n\n\n", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);

        // These blank lines land before the table, because the table reaches the document only
        // when it is added at the end.
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        document.add(Chunk.NEWLINE);
        nametable.addCell(nameonecell);
        nametable.addCell(invone);
        nametable.addCell(dateone);


        PdfPCell namecell = createCell(userDetails.get("investigator_name"), 12, Font.BOLD, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM);

        PdfPCell finvcell = new PdfPCell(fimage, true);
        finvcell.setBorder(0);
        finvcell.setPadding(7);
        finvcell.setHorizontalAlignment(Element.ALIGN_LEFT);
        finvcell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        PdfPCell fdatecell = createCell(userDetails.get("date"), 12, Font.BOLD, Element.ALIGN_LEFT, Element.ALIGN_BOTTOM);

        nametable.addCell(namecell);
        nametable.addCell(finvcell);
        nametable.addCell(fdatecell);

        PdfPCell namecellone1 = createCell("Investigator Name", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);
        PdfPCell invone1 = createCell("Investigator Signature", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);
        PdfPCell dateone1 = createCell("Date", 0, 0, Element.ALIGN_LEFT, Element.ALIGN_TOP);

        nametable.addCell(namecellone1);
        nametable.addCell(invone1);
        nametable.addCell(dateone1);
        // Only here does the finished table enter the document; until then, addCell calls only
        // build it in memory.
        document.add(nametable);

    }

    //read image file from storage
    public static String readImagefromFile(String fileName) {

        // Returns the file's lines with "\n" after each, "" if openFileInput gives null, and null
        // on any exception such as a missing file. The file is read from app-private storage
        // through the static context.
        String ret = "";

        try {
            FileInputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * A non-zero font_size draws content in Helvetica of that size and style, followed by a
     * LineSeparator as the fill-in rule. Zero uses the default font with no rule, which suits the
     * label rows. Every cell is borderless with 5pt padding.
     */
    public PdfPCell createCell(String content, int font_size, int font_style, int halign, int valign) {
        PdfPCell cell = null;
        Paragraph p1;
        if (font_size != 0) {
            p1 = new Paragraph(content + "\n", new Font(Font.HELVETICA, font_size, font_style));
            p1.add(new Chunk(new LineSeparator()));
        } else {
            p1 = new Paragraph(content + "\n");
        }
        cell = new PdfPCell(p1);
        cell.setBorder(0);
        cell.setHorizontalAlignment(halign);
        cell.setVerticalAlignment(valign);
        cell.setPadding(5);
        return cell;
    }

    /**
     * Counts pages in onStartPage and draws "page N" centred below the art box in onEndPage,
     * reading userDetails from the enclosing instance.
     */
    class HeaderFooter extends PdfPageEventHelper {
        int pagenumber = 0;

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            pagenumber++;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            Font ffont = new Font(Font.HELVETICA, 35, Font.NORMAL);
            Phrase header = new Phrase(userDetails.get("app_name"), ffont);

            Rectangle rect = writer.getBoxSize("art");
            // With the box from generatePdf, x = (60 + 559) / 2 = 309.5 and y = 54 - 18 = 36, just
            // inside the 60pt bottom margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(String.format("page %d", pagenumber)), (rect.getLeft() + rect.getRight()) / 2, rect.getBottom() - 18, 0);

        }
    }

}
