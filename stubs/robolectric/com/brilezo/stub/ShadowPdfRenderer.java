/*
 * Stand-in for android.graphics.pdf.PdfRenderer under Robolectric, where the real one can't open
 * a file. A shadow registered for every run (src/test/resources/robolectric.properties): it reads
 * the PDF with PDFBox for its page count and page sizes; its pages "render" as blank white pages.
 */
package com.brilezo.stub;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    /** Width and height in points of each page. */
    private final List<int[]> pageSizes = new ArrayList<>();
    /** The descriptor it was given, which it owns and closes, as the real renderer does. */
    private ParcelFileDescriptor input;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // The stream is not closed: close() closes the descriptor.
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        try (PDDocument document = Loader.loadPDF(bytes)) {
            for (PDPage page : document.getPages()) {
                pageSizes.add(new int[]{(int) page.getMediaBox().getWidth(), (int) page.getMediaBox().getHeight()});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPdfRendererPage shadowPage = Shadow.extract(page);
        shadowPage.width = pageSizes.get(index)[0];
        shadowPage.height = pageSizes.get(index)[1];
        return page;
    }

    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException e) {
            // closed quietly, as the real renderer does
        }
    }
}
