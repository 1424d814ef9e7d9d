<?xml version="1.0" encoding="UTF-8"?>
<!-- Wydruk dokumentu: naglowek z typem, okresem i identyfikatorem, potem kazdy element tresci
     z jego polami (nazwa i wartosc). Czcionka DejaVu Sans z polskimi znakami (fop.xconf). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="tytul" select="'INF-OPR'"/>
  <xsl:template match="/">
    <fo:root font-family="DejaVu Sans" font-size="9pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="1.5cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <xsl:apply-templates select="/wniosek/pytanie/parametry/dokument"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
  <xsl:template match="dokument">
    <fo:block font-size="14pt" font-weight="bold" space-after="4pt"><xsl:value-of select="$tytul"/></fo:block>
    <fo:block space-after="8pt">Okres sprawozdawczy: <xsl:value-of select="@okresSprawozdawczy"/>, wersja <xsl:value-of select="@wersjaTypu"/>, identyfikator <xsl:value-of select="@idDokumentuTemp"/></fo:block>
    <xsl:apply-templates select="tresc//*[@* and not(ancestor-or-self::slowniki)]"/>
  </xsl:template>
  <xsl:template match="*">
    <fo:block font-weight="bold" space-before="6pt"><xsl:value-of select="local-name()"/></fo:block>
    <fo:table table-layout="fixed" width="100%">
      <fo:table-column column-width="45%"/>
      <fo:table-column column-width="55%"/>
      <fo:table-body>
        <xsl:for-each select="@*">
          <fo:table-row>
            <fo:table-cell border="0.5pt solid black" padding="2pt"><fo:block><xsl:value-of select="local-name()"/></fo:block></fo:table-cell>
            <fo:table-cell border="0.5pt solid black" padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
          </fo:table-row>
        </xsl:for-each>
      </fo:table-body>
    </fo:table>
  </xsl:template>
</xsl:stylesheet>
