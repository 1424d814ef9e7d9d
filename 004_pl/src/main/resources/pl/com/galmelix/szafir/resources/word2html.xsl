<?xml version="1.0" encoding="UTF-8"?>
<!-- Word 2003 XML (WordprocessingML) to HTML for XmlMSWordViewer: paragraphs, runs (bold, italic,
     underline), line breaks, tabs and tables. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:w="http://schemas.microsoft.com/office/word/2003/wordml" exclude-result-prefixes="w">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html>
      <body><xsl:apply-templates select="//w:body"/></body>
    </html>
  </xsl:template>

  <xsl:template match="w:body | w:sect | w:sub-section">
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="w:p">
    <p><xsl:apply-templates select="w:r | w:hlink | w:fldSimple"/></p>
  </xsl:template>

  <xsl:template match="w:hlink | w:fldSimple">
    <xsl:apply-templates select="w:r"/>
  </xsl:template>

  <xsl:template match="w:r">
    <xsl:choose>
      <xsl:when test="w:rPr/w:b[not(@w:val='off')]"><b><xsl:apply-templates select="." mode="italic"/></b></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="." mode="italic"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="w:r" mode="italic">
    <xsl:choose>
      <xsl:when test="w:rPr/w:i[not(@w:val='off')]"><i><xsl:apply-templates select="." mode="underline"/></i></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="." mode="underline"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="w:r" mode="underline">
    <xsl:choose>
      <xsl:when test="w:rPr/w:u[not(@w:val='none')]"><u><xsl:apply-templates select="w:t | w:br | w:tab"/></u></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="w:t | w:br | w:tab"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="w:t"><xsl:value-of select="."/></xsl:template>
  <xsl:template match="w:br"><br/></xsl:template>
  <xsl:template match="w:tab"><xsl:text>&#160;&#160;&#160;&#160;</xsl:text></xsl:template>

  <xsl:template match="w:tbl">
    <table><xsl:apply-templates select="w:tr"/></table>
  </xsl:template>
  <xsl:template match="w:tr">
    <tr><xsl:apply-templates select="w:tc"/></tr>
  </xsl:template>
  <xsl:template match="w:tc">
    <td><xsl:apply-templates select="w:p | w:tbl"/></td>
  </xsl:template>

  <xsl:template match="text()"/>
</xsl:stylesheet>
