<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns eArchiwum.xsd into the list of forms the client shows: a form per complex type, its
     fields those of its base type and then its own, labels in the language set below. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:xs="http://www.w3.org/2001/XMLSchema" exclude-result-prefixes="xs">
    <xsl:output method="xml" encoding="UTF-8"/>
    <xsl:param name="lang" select="'en'"/>
    <xsl:template match="/xs:schema">
        <forms>
            <xsl:for-each select="xs:complexType">
                <form name="{@name}" displayName="{xs:annotation/xs:documentation[@xml:lang=$lang]}">
                    <xsl:apply-templates select="." mode="fields"/>
                </form>
            </xsl:for-each>
        </forms>
    </xsl:template>
    <xsl:template match="xs:complexType" mode="fields">
        <xsl:variable name="base" select="xs:complexContent/xs:extension/@base"/>
        <xsl:apply-templates select="/xs:schema/xs:complexType[@name=$base]" mode="fields"/>
        <xsl:for-each select="xs:sequence/xs:element | xs:complexContent/xs:extension/xs:sequence/xs:element">
            <field name="{@name}" type="{@type}"
                    displayName="{xs:annotation/xs:documentation[@xml:lang=$lang]}"
                    helpText="{xs:annotation/xs:appinfo/help[@xml:lang=$lang]}"
                    hidden="{xs:annotation/xs:appinfo/hidden}"
                    emptyValue="{xs:annotation/xs:appinfo/emptyValue}"/>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
