<?xml version="1.0"?>
<!-- Lists every leaf element of a document (an outcome, a schema or a WSDL) under a title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:param name="title" select="'Document'"/>
  <xsl:template match="*[not(parent::*)]">
    <h3><xsl:value-of select="$title"/></h3>
    <ul>
      <xsl:for-each select="descendant-or-self::*[not(*)]">
        <li><xsl:value-of select="name()"/>: <xsl:value-of select="."/><xsl:value-of select="@name"/></li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>
