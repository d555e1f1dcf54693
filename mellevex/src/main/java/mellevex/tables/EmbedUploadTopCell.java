/*
 * Writes a fixed-size embed tag for an applet-based file uploader, pointing its archive, upload
 * URL and redirect URL at the session's host.
 */
package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;

import java.io.IOException;

public class EmbedUploadTopCell extends TopCell {
    String m_redirectPar = "";
    
    public EmbedUploadTopCell(TableProperties tp, String redirectPar) {
        super(tp, null);
        // A null parameter is kept as the empty string, so the redirect URL then ends at
        // cMode=Client.
        if (redirectPar != null) m_redirectPar = redirectPar;
    }
    
    public void printContent(IMSession session) throws IOException, IMException {
        session.out.print("<embed");
        session.out.print(" type = \"application/x-java-applet\"");
        
        session.out.print(" CODE = \"ep.clients.FileUploader\"");
        session.out.print(" ARCHIVE = \"" + session.httpx_host + "/applets/epapplets.jar\"");
        session.out.print(" WIDTH = \"140\"");
        session.out.print(" HEIGHT = \"30\"");
        session.out.print(" uploadurl =\"" + session.httpx_host + "/cases/uploadFile.jsp\"");
        // m_redirectPar is appended verbatim after cMode=Client, so any extra query parameter it
        // carries needs its own leading ampersand.
        session.out.print(" redirecturl =\"" + session.httpx_host + "/archive/dicomdir.jsp?cMode=Client" + m_redirectPar + "\"");
        session.out.print(" debug = \"false\"");
        
        session.out.print(" jnlp_href=\"../applets/FileUploader.jnlp\"");
        session.out.print(" codebase_lookup=\"false\"");
        session.out.print(" cache_option = \"No\"");
        
        session.out.print(" ></embed>");
        
    }
    
}
