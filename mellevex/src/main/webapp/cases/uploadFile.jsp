<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true"
    import="java.io.File,mellevex.util.MultipartRequest" %><%
// The cFile part of the multipart request is kept as a new file in the upload folder of the settings.
String path = new MultipartRequest(request).getParameter("cFile");
if (path != null) {
    out.print("FILE:" + new File(path).getName());
}
%>
