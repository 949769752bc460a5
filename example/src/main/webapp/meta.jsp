<%@ taglib uri="urn:enovfederationclient:tags" prefix="ff" %>
<html><body>
<ff:FFMeta url="ff.url" schema='<%= request.getParameter("schema") %>'
    service='<%= request.getParameter("service") %>' xsl="${param.xsl}"/>
</body></html>
