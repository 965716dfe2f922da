/*
 * Builds a petition PDF with the com.lowagie PDF library: openPdf picks a timestamped file on
 * external storage and opens the shared Document on it, generatePdf writes metadata, a centered
 * title and one block per signee with their signature image, and closePdf finishes the file. The
 * calls must run in that order, because generatePdf writes into the Document that openPdf opened
 * and returns the file that openPdf chose.
 */
package net.allelio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.allelio.adroid.petition.ConfigAttribute;
import net.allelio.adroid.petition.PetitionData;
import net.allelio.adroid.petition.R;

public class PdfGenerator {
    final private Font FONT_BOLD_14 = new Font(Font.HELVETICA, 14, Font.BOLD);
    final private Font FONT_NORMAL_12 = new Font(Font.HELVETICA, 12, Font.NORMAL);
    final private Font FONT_NORMAL_10 = new Font(Font.HELVETICA, 10, Font.NORMAL);

    /**
     * One Document per generator; openPdf opens it and closePdf closes it, so each instance is
     * meant to produce a single PDF.
     */
    private Document document;
    /**
     * Set by getStorageFile during openPdf and handed back by generatePdf; it stays null until
     * openPdf has run.
     */
    private File currentFile;

    public PdfGenerator() {
        document = new Document();
    }

    /**
     * Creates the app folder on first use; if mkdir fails it falls back to the external storage
     * root, so the PDF still gets a writable parent.
     */
    private File getAppRoot() {
        File appRootDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + Constants.APP_FOLDER);
        if (appRootDir.exists() == false) {
            if (appRootDir.mkdir()) {
                return appRootDir;
            }
            else {
                return Environment.getExternalStorageDirectory();
            }
        }
        else {
            return appRootDir;
        }
    }
    
    private File getStorageFile(Context context) {
        // The name follows the pattern year, month, day, underscore, hour, minute, second, so two
        // PDFs started within the same second get the same name and the later one overwrites the
        // earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());        
        currentFile = new File(getAppRoot(), timeStamp + Constants.FILE_TYPE_PDF);
        return currentFile;
    }

    public boolean openPdf(Context context) {
        boolean result = false;
        try {
            File outFile = getStorageFile(context);
            if (outFile != null) {
                // Binding the writer to the file stream before open() is what makes document
                // content go to disk; either failure is logged and reported as false.
                PdfWriter.getInstance(document, new FileOutputStream(outFile));
                document.open();
                result = true;
            }
        }
        catch (FileNotFoundException e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        catch (DocumentException e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }

        return result;
    }
    
    public void closePdf() {
        document.close();
    }
    
    /**
     * Returns the file on success, or null after logging a DocumentException or IOException; the
     * title falls back to an empty string when PETITION_TITLE is not set. The document is not
     * closed here, so the caller still has to call closePdf.
     */
    public File generatePdf(Map<Long, Drawable> signature, 
                            List<PetitionData> signee,
                            Context context,
                            SharedPreferences settings) {
        try {
            Resources res = context.getResources();
            
            addMetaData(res);
            addTitlePage(settings.getString(ConfigAttribute.PETITION_TITLE,
                                                   ""));
            addSignee(signature, signee, res);
            
            return currentFile;
        }
        catch (DocumentException e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        catch (IOException e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }

        return null;
    }

    public void addMetaData(Resources res) {
        document.addTitle(res.getString(R.string.pdf_title));
        document.addSubject(res.getString(R.string.pdf_subject));
        document.addCreationDate();
        document.addAuthor(res.getString(R.string.pdf_author));
        document.addCreator(res.getString(R.string.pdf_header_email));
    }

    /**
     * Puts the title in its own centered paragraph, followed by a blank line, inside a preface
     * block.
     */
    public void addTitlePage(String subject) throws DocumentException,
                                                    IOException {
        Paragraph preface = new Paragraph();
        Paragraph paragraph = new Paragraph(subject, FONT_BOLD_14);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        preface.add(paragraph);
        preface.add(Chunk.NEWLINE);
        document.add(preface);
    }

    public void addSignee(Map<Long, Drawable> signature, 
                          List<PetitionData> signee, 
                          Resources res) throws DocumentException {
        // The heading and the whole signee list are gathered into this one paragraph before it is
        // added to the document.
        Paragraph paragraph = new Paragraph(res.getString(R.string.pdf_subject_signee), FONT_BOLD_14);
        addEmptyLine(paragraph, 1);
        buildSigneeList(paragraph, signature, signee);

        // add the paragraph to the document
        document.add(paragraph);
    }

    private void buildSigneeList(Paragraph paragraph, 
                                 Map<Long, Drawable> signature, 
                                 List<PetitionData> signees) {
        // A null or empty list leaves only the heading on the page.
        if (signees != null && signees.size() > 0) {
            Iterator<PetitionData> it = signees.iterator();
            while (it.hasNext()) {
                PetitionData current = it.next();
                
                paragraph.add(new Phrase(current.getName(), FONT_NORMAL_10));
                addEmptyLine(paragraph, 1);
                paragraph.add(new Phrase(current.getPhone(), FONT_NORMAL_10));
                addEmptyLine(paragraph, 1);
                paragraph.add(new Phrase(current.getEmail(), FONT_NORMAL_10));
                addEmptyLine(paragraph, 1);
                paragraph.add(new Phrase(current.getAddress(), FONT_NORMAL_10));
                addEmptyLine(paragraph, 1);
                // The gesture id is boxed as a Long, so the map must be keyed by Long. A signee
                // with no drawable gets no image, separator or extra spacing.
                Drawable sign = signature.get(new Long(current.gestureId()));
                if (sign != null) {
                    addImage(paragraph, sign); 
                    // The rule is 1pt thick, spans 100 percent of the width, is centered, and sits
                    // 2pt below the baseline.
                    paragraph.add(new LineSeparator(1F, 100F, null, Element.ALIGN_CENTER, -2F));
                    addEmptyLine(paragraph, 2);
                }
            }
        }
    }

    private void addImage(Paragraph paragraph, Drawable sign) {
        Image image = null;
        Paragraph signatureParagraph = new Paragraph();
        try {
            // Any drawable that is not a BitmapDrawable throws here; the generic catch logs it,
            // and that signee simply has no image.
            Bitmap bitmap = ((BitmapDrawable)sign).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            image = Image.getInstance(stream.toByteArray());
            // Scales the image to the A4 page width minus 10 points.
            image.scaleAbsoluteWidth(PageSize.A4.getWidth() - 10);
            signatureParagraph.add(image);

            stream.close();
            
            // The image is attached only after encoding succeeds, so a failed signature leaves the
            // outer paragraph unchanged.
            paragraph.add(signatureParagraph);
        }
        catch (IOException e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Each blank line is a paragraph holding a single space; a number of zero or less adds
     * nothing.
     */
    public void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
}
