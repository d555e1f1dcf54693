package mellevex.imsession;

import mellevex.util.MultipartRequest;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a page hands on to the classes it calls. No sign-in is built: the user and the rights
 * come from the request.
 */
public class IMSession
{
    public HttpServletRequest request;
    public HttpServletResponse response;
    public PrintWriter out;
    /** scheme://host:port plus the context path */
    public String httpx_host;
    public IMRequest imRequest = new IMRequest();
    public Properties sessionVariables = new Properties();
    public String regRights;
    private MultipartRequest m_mpRequest = null;

    public IMSession(HttpServletRequest request, HttpServletResponse response, Writer out)
    {
        this.request = request;
        this.response = response;
        this.out = out instanceof PrintWriter ? (PrintWriter) out : new PrintWriter(out);
        httpx_host = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
            + request.getContextPath();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            imRequest.setProperty(e.getKey(), e.getValue());
        }
        regRights = request.isUserInRole("admin") ? "A" : "";
    }

    /**
     * @return the request's parameters, parsed once: what is added goes on to the children
     */
    public synchronized MultipartRequest getMpRequest()
    {
        if (m_mpRequest == null) {
            m_mpRequest = new MultipartRequest(request);
        }
        return m_mpRequest;
    }

    public String getProfileUser()
    {
        return request.getRemoteUser();
    }

    public boolean isRegisteredViewer()
    {
        return request.getRemoteUser() != null;
    }
}
