<%@ page import="com.lanvebex.enovfederationclient.bean.TableBean, com.lanvebex.enovfederationclient.soap.FFCall" %>
<%@ taglib uri="urn:enovfederationclient:tags" prefix="ff" %>
<html><body>
<ff:FFCall url="ff.url" task="${param.task}" output="emp">
  <ff:FFCondition name="Name" value="${param.name}"/>
  <ff:FFOutput name="EmpID"/>
</ff:FFCall>
<ff:FFXMLDump input="emp"/>
<ff:FFXSL name="list" input="emp"><ff:FFParam name="title" value="${param.title}"/></ff:FFXSL>
<%
  TableBean bean = new TableBean(((FFCall) request.getAttribute("Outcome:emp")).getDocument());
  bean.setDefaultTableProperties();
  out.print(bean.toHTML());
%>
</body></html>
