<%@ taglib uri="urn:enovfederationclient:tags" prefix="ff" %><%
  // FFInput TYPE="BIN" sends the bytes of the request attribute that its VALUE names.
  request.setAttribute("upload", String.valueOf(request.getParameter("bin")).getBytes("UTF-8"));
%><ff:FFCall url="ff.url" task="${param.task}">
  <ff:FFInput name="Name" value="${param.name}" type="STR"/>
  <ff:FFInput name="Count" value="${param.count}" type="INT"/>
  <ff:FFInput name="Rate" value="${param.rate}" type="NUM"/>
  <ff:FFInput name="Upload" value="upload" type="BIN"/>
  <ff:FFParam name="Mode" value="${param.mode}"/>
  <ff:FFContext name="Project" value="${param.project}"/>
  <ff:FFCondition name="Dept" operator="${param.op}" value="${param.dept}"/>
  <ff:FFOutput name="EmpID"/>
</ff:FFCall>
