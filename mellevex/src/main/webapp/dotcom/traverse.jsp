<%@ page session="false" trimDirectiveWhitespaces="true" contentType="text/plain; charset=UTF-8"
    import="mellevex.dotcom.DotcomTraversal, mellevex.imsession.IMSession" %>
<%-- Runs the traversal named in cTraversalType on this server and its children. --%>
<%
    IMSession imSession = new IMSession(request, response, out);
    DotcomTraversal traversal = DotcomTraversal.createTraversal(imSession);
    if (traversal != null) {
        traversal.readParams(imSession);
        out.print(traversal.doAndCall(imSession, false));
    }
%>
