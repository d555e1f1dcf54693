/*
 * Tests the HTML made by EmbedUploadTopCell and ReportImagesMacro. The cell prints through
 * session.out, which is flushed before the StringWriter is read. The macro returns its HTML as a
 * string, built from the session variables pics (names separated by newlines), imageSize, and
 * picSizes (one line per picture, whose last two numbers show up as width and height).
 */
package mellevex.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mellevex.TestUtil;
import mellevex.imsession.IMSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.macro.label.ReportImagesMacro;

import java.io.StringWriter;

import org.junit.Test;

public class PagePartsTest
{
    @Test
    public void uploadCellEmbedsTheUploaderWithThePagesOfThisServer() throws Exception
    {
        StringWriter out = new StringWriter();
        IMSession session = TestUtil.session(out);
        // The extra parameter string is appended after cMode=Client; with null the link ends right
        // after cMode=Client.
        new EmbedUploadTopCell(new TableProperties(), "&cX=1").printContent(session);
        new EmbedUploadTopCell(new TableProperties(), null).printContent(session);
        // Flushing makes sure everything written through session.out has reached the StringWriter
        // before it is read.
        session.out.flush();
        String html = out.toString();
        assertTrue(html.contains("uploadurl =\"http://localhost:8080/app/cases/uploadFile.jsp\""));
        assertTrue(html.contains("dicomdir.jsp?cMode=Client&cX=1\""));
        assertTrue(html.contains("dicomdir.jsp?cMode=Client\""));
    }

    private String reportImages(String imageSize, String... requestParams)
    {
        IMSession session = TestUtil.session(new StringWriter(), requestParams);
        // Repeating a name gives it the next suffix: a, b, a become a.r1, b.r1 and a.r2. Picture i
        // takes its size from line i of picSizes, so 10x20, 30x40 and 50x60.
        session.sessionVariables.setProperty("pics", "a\nb\na");
        session.sessionVariables.setProperty("imageSize", imageSize);
        session.sessionVariables.setProperty("picSizes", "1 2 3 10 20\n1 2 3 30 40\n1 2 3 50 60");
        return new ReportImagesMacro(new LayoutPart()).getHtml("", new OperatingMode("VIEWING"),
            new LayoutDataSource(session), null);
    }

    @Test
    public void reportImagesListsEachPictureWithItsSize()
    {
        String html = reportImages("");
        // An empty imageSize selects Original and uses the sizes from picSizes.
        assertTrue(html.contains("<OPTION VALUE=\"\" selected>&nbsp;Original"));
        assertTrue(html.contains("pitty=\"a.r1.jpg\" width=\"10\" height=\"20\""));
        assertTrue(html.contains("pitty=\"b.r1.jpg\" width=\"30\" height=\"40\""));
        assertTrue(html.contains("pitty=\"a.r2.jpg\" width=\"50\" height=\"60\""));
        assertTrue(html.endsWith("<script language=javascript>addLoadEvent(loadImages);</script>"));

        html = reportImages("256x256");
        assertTrue(html.contains("<OPTION VALUE=\"256x256\" selected>"));
        // Each of the three images gets 256 by 256. Counting split pieces minus one works here
        // only because the HTML does not end with the pattern.
        assertEquals(3, html.split("width=\"256\" height=\"256\"").length - 1);

        // In print-friendly mode there is no form or script, and images use src instead of pitty.
        html = reportImages("", "cPrintFriendly", "true");
        assertFalse(html.contains("<FORM>") || html.contains("<script"));
        assertTrue(html.contains("src=\"a.r1.jpg\""));

        // 'None' keeps the size form but shows no images.
        html = reportImages("None");
        assertTrue(html.endsWith("</FORM>\n"));
        assertFalse(html.contains("<IMG"));
    }

    @Test
    public void reportImagesIsEmptyWithoutPicturesAndHasNoSizesWithoutPicSizes()
    {
        IMSession session = TestUtil.session(new StringWriter());
        // With no pics the macro gives an empty string. With pics but no picSizes, the IMG has no
        // width or height, leaving two spaces before border.
        assertEquals("", new ReportImagesMacro(new LayoutPart()).getHtml("", new OperatingMode("VIEWING"),
            new LayoutDataSource(session), null));
        session.sessionVariables.setProperty("pics", "a");
        assertTrue(new ReportImagesMacro(new LayoutPart()).getHtml("", new OperatingMode("VIEWING"),
            new LayoutDataSource(session), null).contains("<A><IMG pitty=\"a.r1.jpg\"  border=0"));
    }
}
